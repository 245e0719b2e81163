/*
 * Edits one open learning record. The screen is filled from a serialized listing model passed in
 * the starting intent, its pick lists are loaded by form-encoded POSTs to one learning endpoint,
 * and the edited values go back in one multipart POST. Each lookup response builds a map from
 * shown text to server id and the list behind an auto-complete field, and item clicks turn the
 * picked text back into an id kept in a field. Applicable sites must load before top locations,
 * because the top-location request carries the comma-joined ids of the selected sites and is
 * repeated whenever that selection changes. An attached file comes from the camera or a document
 * picker, is held as a File, and is read into the upload only when the save request builds its
 * body.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Learnings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.CustomProgressDialog;
import com.zaldeza.accnew.ImageUtils;
import com.zaldeza.accnew.LearningModule.ApplicableSiteAdapter;
import com.zaldeza.accnew.LearningModule.LearningApplicableSiteModel;
import com.zaldeza.accnew.LearningModule.LearningEditView;
import com.zaldeza.accnew.LearningModule.LearningTopLocationModel;
import com.zaldeza.accnew.LearningModule.ReqActionModel;
import com.zaldeza.accnew.LearningModule.TopLocationAdapter;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.RealPathUtil;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.ViewImageActivity;
import com.zaldeza.accnew.model.FileDocModel;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;
import com.zaldeza.accnew.webservices.VolleyMultipartRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in package-private fields that click listeners, Volley callbacks and the two
 * inner adapters read and overwrite directly, so the value a field holds depends on which of those
 * ran last.
 */
public class OpenItemLearningEditActivity extends AppCompatActivity {
    /**
     * The single record being edited, taken from the starting intent; its texts, ids, saved site
     * and top-location ids, action rows and attachments seed the form.
     */
    OpenItemLearningListingModel learningModel;
    TextView titleText, idpostDateText, targetDateText, fileNameText, actionTargetDate1, actionTargetDate2, actionTargetDate3;
    EditText descriptionEdit, commentEdit, actionEdit1, actionEdit2, actionEdit3;
    ImageView fileImageView, backImageView;
    Button browseButton, deleteButton;
    LinearLayout cancelLayout, saveLayout, commentLayout;
    /**
     * Lookup tables from the exact text shown in a drop-down to the server id; each is built when
     * its list response arrives and stays null until then.
     */
    HashMap<String, String> refObsIdMap, learningTypeIdMap, hssIdMap, subtypeIdMap, statusIdMap, priorityIdMap;
    AutoCompleteTextView refObsInput, learningTypeInput, hssInput, priorityInput, subtypeInput, applicableSiteInput, topLocationInput;
    /**
     * Items behind the auto-complete fields; all but the status list start with a placeholder from
     * initializeArrays, and responses append after it, so the placeholder stays at index 0.
     */
    ArrayList<String> refObsNames, learningTypeNames, hssNames, priorityNames, subtypeNames, statusNames, applicableSiteNames, topLocationNames;
    Spinner statusSpinner;
    /**
     * Ids chosen for each lookup, kept apart from the visible text; an empty string means none.
     * applicableSiteIds is the comma-joined site list rebuilt by callTopLocationAPI and is what
     * the save request sends as aplsite.
     */
    String refObsId, learningTypeId, hssId, priorityId, statusId, subtypeId, statusName, idpostDate, targetDate, formattedIdpostDate, formattedTargetDate, applicableSiteIds;
    RecyclerView applicableSiteRecycler, topLocationRecycler;
    ApplicableSitesRecylerAdapter applicableSiteRecyclerAdapter;
    TopLocationRecylerAdapter topLocationRecyclerAdapter;
    ApplicableSiteAdapter applicableSiteAdapter;
    TopLocationAdapter topLocationAdapter;
    /**
     * Unselected sites offered in the site drop-down; rebuilt from remainingApplicableSites after
     * every pick or removal.
     */
    ArrayList<LearningApplicableSiteModel> applicableSiteSuggestions;
    /**
     * Master copy of the unselected sites; a site leaves it when picked and is appended back when
     * its chip is removed.
     */
    ArrayList<LearningApplicableSiteModel> remainingApplicableSites;
    /**
     * The same pair of suggestion and master lists for top locations, both replaced on every
     * top-location response.
     */
    ArrayList<LearningTopLocationModel> topLocationSuggestions, remainingTopLocations;
    /**
     * Ids of the chosen sites in selection order; joined with commas for the top-location request
     * and the save.
     */
    ArrayList<String> selectedApplicableSiteIds = new ArrayList<>();
    /**
     * Ids of the chosen top locations; cleared before each top-location reload, because the reload
     * adds the record's saved ids back and would otherwise repeat them.
     */
    ArrayList<String> selectedTopLocationIds = new ArrayList<>();
    /**
     * One counter shared by every request in this screen; it is only ever incremented, so at most
     * three retries are made across all requests together.
     */
    private int retryCount = 0;
    NetworkConnection networkConnection;
    /**
     * True once a local file has been attached through setFile or checkActionAndSetFile; a file
     * already saved on the server leaves it false. It decides numfilecntdoc and whether an upload
     * part is built.
     */
    boolean fileAttached = false;
    /**
     * Local file to upload; null when nothing is picked, after a rejected pick and after delete.
     */
    File selectedFile;
    /**
     * fileName is tested by its ending to decide whether to preview or re-encode as an image;
     * fileFullPath holds the server URL of an attachment already saved.
     */
    String fileName, fileFullPath = "";
    Bitmap selectedBitmap;
    int year, month, day;
    /**
     * Sites shown as removable chips; the recycler adapter is given this same list object, so
     * removing a chip removes the site here too.
     */
    ArrayList<LearningApplicableSiteModel> selectedApplicableSites = new ArrayList<>();
    /**
     * Chosen top locations shown as chips; created by the first top-location response.
     */
    ArrayList<LearningTopLocationModel> selectedTopLocations;
    LearningEditView.MyDialogListener dialogListener;
    //for action
    RelativeLayout actionLayout1, actionLayout2, actionLayout3;
    ImageButton addButton, minusButton1, minusButton2;
    /**
     * Action rows from the model; setSpinnerValues fills the three fixed rows only when there are
     * one to three of them.
     */
    ArrayList<ReqActionModel> actDataList;
    ProgressDialog progressDialog;
    /**
     * Server ids of the shown action rows; empty when a row has no saved action.
     */
    String actionId1 = "", actionId2 = "", actionId3 = "";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a file pick.
     */
    private int CAMERA = 1;
    private int FILEMANAGER = 2;
    /**
     * JPEG bytes of the last camera capture.
     */
    byte[] fileBytes;
    /**
     * Path the last camera capture was written to.
     */
    String capturedFilePath = "";
    /**
     * Reads the record, binds views and runs the setup chain. The order matters: views must be
     * bound before setSpinnerValues writes into them, and initializeArrays must run before
     * callAPIservice, because the requests append their results to those lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_item_learning_edit);
        Intent intent = getIntent();
        // The intent must carry an ArrayList under openLearningModel; only its first element is
        // used, and a missing extra or empty list makes this line throw.
        ArrayList<OpenItemLearningListingModel> modelArrayList = (ArrayList<OpenItemLearningListingModel>) intent.getSerializableExtra("openLearningModel");
        learningModel = modelArrayList.get(0);

        //initialize dependent classes
        networkConnection = new NetworkConnection(OpenItemLearningEditActivity.this);

        //initialize views
        cancelLayout = (LinearLayout) findViewById(R.id.linear_cancel);
        saveLayout = (LinearLayout) findViewById(R.id.linear_save);
        commentLayout = (LinearLayout) findViewById(R.id.linear_comment);
        browseButton = (Button) findViewById(R.id.btnBrowse);
        fileImageView = (ImageView) findViewById(R.id.imagefile);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        // Hidden until a file is attached; checkFileDoc shows it again when the record has a saved
        // attachment.
        deleteButton.setVisibility(View.GONE);
        fileNameText = (TextView) findViewById(R.id.tvFileName);
        idpostDateText = (TextView) findViewById(R.id.tv_setDate);
        targetDateText = (TextView) findViewById(R.id.tv_setTargetDate);
        descriptionEdit = (EditText) findViewById(R.id.etLearningDescription);
        commentEdit = (EditText) findViewById(R.id.et_Comment);
        backImageView = (ImageView) findViewById(R.id.ivBack);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        applicableSiteRecycler = (RecyclerView) findViewById(R.id.applicableSite_recycler_view);
        // Two-column staggered grids lay out the selected sites and top locations as chips.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        applicableSiteRecycler.setLayoutManager(layoutManager);
        topLocationRecycler = (RecyclerView) findViewById(R.id.topLocation_recycler_view);
        topLocationRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        topLocationRecycler.setLayoutManager(layoutManager1);
        titleText = (TextView) findViewById(R.id.tv1);
        /* actions */
        actionLayout1 = (RelativeLayout) findViewById(R.id.rlAction1);
        actionLayout2 = (RelativeLayout) findViewById(R.id.rlAction2);
        actionLayout3 = (RelativeLayout) findViewById(R.id.rlAction3);
        // Only the first action row is visible until setSpinnerValues decides from the saved
        // actions.
        actionLayout2.setVisibility(View.GONE);
        actionLayout3.setVisibility(View.GONE);
        addButton = (ImageButton) findViewById(R.id.ibAdd);
        minusButton1 = (ImageButton) findViewById(R.id.ibMinus1);
        minusButton2 = (ImageButton) findViewById(R.id.ibMinus2);
        actionEdit1 = (EditText) findViewById(R.id.etReqAction1);
        actionEdit2 = (EditText) findViewById(R.id.etReqAction2);
        actionEdit3 = (EditText) findViewById(R.id.etReqAction3);
        actionTargetDate1 = (TextView) findViewById(R.id.tvActTargetDate1);
        actionTargetDate2 = (TextView) findViewById(R.id.tvActTargetDate2);
        actionTargetDate3 = (TextView) findViewById(R.id.tvActTargetDate3);
        titleText.setText("Edit Learning - " + learningModel.getLearning_id_());
        descriptionEdit.setText(learningModel.getDescription_());
        // Dates are shown as stored in the model; the save handler converts them from dd.MM.yyyy
        // to yyyy-MM-dd.
        targetDate = learningModel.getTarget_date_();
        targetDateText.setText(targetDate);
        idpostDate = learningModel.getIdpost_date_();
        idpostDateText.setText(idpostDate);
        refObsInput = (AutoCompleteTextView) findViewById(R.id.autoComplete_RefOBSID);
        learningTypeInput = (AutoCompleteTextView) findViewById(R.id.autoComplete_RefLearningType);
        hssInput = (AutoCompleteTextView) findViewById(R.id.autoComplete_RefRelevantHSS);
        priorityInput = (AutoCompleteTextView) findViewById(R.id.autoComplete_priority);
        subtypeInput = (AutoCompleteTextView) findViewById(R.id.autoComplete_RefLearningSubType);
        applicableSiteInput = (AutoCompleteTextView) findViewById(R.id.multiAutoComplete_ApplicableSite);
        topLocationInput = (AutoCompleteTextView) findViewById(R.id.multiAutoComplete_Toplocation);
        statusSpinner = (Spinner) findViewById(R.id.spinner_Status);
        commentEdit.setText(learningModel.getComment_());
        // Cleared before the lookups start, because the site and top-location responses add the
        // record's saved ids to these lists.
        selectedApplicableSiteIds.clear();
        selectedTopLocationIds.clear();
        initializeArrays();
        setSpinnerValues();
        callAPIservice();
        spinner_autoCompleteview();
        linearListener();
        btnListener();
        checkFileDoc();
    }

    /**
     * Seeds each drop-down list with a placeholder at index 0; the status list gets none, so the
     * spinner starts on the first status the server returns.
     */
    private void initializeArrays() {
        refObsNames = new ArrayList<>();
        refObsNames.add("Select Reference OBS IDs");
        learningTypeNames = new ArrayList<>();
        learningTypeNames.add("Select Reference Learning Type");
        hssNames = new ArrayList<>();
        hssNames.add("Select Reference Relevant HSS");
        priorityNames = new ArrayList<>();
        priorityNames.add("Select Priority");
        subtypeNames = new ArrayList<>();
        subtypeNames.add("Select Reference Learning Sub-type");
        statusNames = new ArrayList<>();
        applicableSiteNames = new ArrayList<>();
        applicableSiteNames.add("Select ApplicableSites");
        topLocationNames = new ArrayList<>();
        topLocationNames.add("Select TopLocation");
    }

    /**
     * Copies saved lookup texts and ids from the model into the form. A value that is empty or the
     * text null counts as unset and leaves both the field and its id empty, so an unset lookup
     * sends an empty id on save unless the user picks one.
     */
    private void setSpinnerValues() {
        if (!learningModel.getRefobsTxt_().equalsIgnoreCase("") && !learningModel.getRefobsTxt_().equals("null")) {
            refObsInput.setText(learningModel.getRefobsTxt_());
            refObsId = learningModel.getRefobsid_();
        } else {
            refObsId = "";
            refObsInput.setText("");
        }
        if (!learningModel.getLearning_type_().equalsIgnoreCase("") && !learningModel.getLearning_type_().equals("null")) {
            learningTypeInput.setText(learningModel.getLearning_type_());
            learningTypeId = learningModel.getLearning_typeid_();
        } else {
            learningTypeId = "";
            learningTypeInput.setText("");
        }

        if (!learningModel.getLearning_subtype_().equalsIgnoreCase("") && !learningModel.getLearning_subtype_().equalsIgnoreCase("null")) {
            subtypeInput.setText(learningModel.getLearning_subtype_());
            subtypeId = learningModel.getLearning_subtypeid_();

        } else {
            subtypeId = "";
            subtypeInput.setText("");
        }

        if (!learningModel.getLearning_fpe_().equalsIgnoreCase("") && !learningModel.getLearning_fpe_().equalsIgnoreCase("null")) {
            hssInput.setText(learningModel.getLearning_fpe_());
            hssId = learningModel.getLearning_fpeid_();
        } else {
            hssId = "";
            hssInput.setText("");
        }
        if (!learningModel.getPriority_().equalsIgnoreCase("") && !learningModel.getPriority_().equalsIgnoreCase("null")) {
            priorityInput.setText(learningModel.getPriority_());
            priorityId = learningModel.getPriorityid_();
        } else {
            priorityId = "";
            priorityInput.setText("");
        }
        // One saved action fills row 1; two or three fill that many rows, except that the last row
        // stays hidden when both its text and target date are empty. For example, two actions with
        // an empty second one show only row 1, though actionId2 still holds its id. Zero or more
        // than three actions leave a blank row 1.
        actDataList = learningModel.getActDataArrayList();
        if (actDataList.size() == 1) {
            actionLayout1.setVisibility(View.VISIBLE);
            actionLayout2.setVisibility(View.GONE);
            actionLayout3.setVisibility(View.GONE);
            actionId1 = actDataList.get(0).getRqid();
            actionEdit1.setText(actDataList.get(0).getRqaction());
            actionTargetDate1.setText(actDataList.get(0).getRqacttarget());
        } else if (actDataList.size() == 2) {
            actionLayout1.setVisibility(View.VISIBLE);
            actionLayout3.setVisibility(View.GONE);
            if (TextUtils.isEmpty(actDataList.get(1).getRqaction()) && TextUtils.isEmpty(actDataList.get(1).getRqacttarget())) {
                actionLayout2.setVisibility(View.GONE);
            } else {
                actionLayout2.setVisibility(View.VISIBLE);
            }
            actionId1 = actDataList.get(0).getRqid();
            actionId2 = actDataList.get(1).getRqid();
            actionEdit1.setText(actDataList.get(0).getRqaction());
            actionEdit2.setText(actDataList.get(1).getRqaction());
            actionTargetDate1.setText(actDataList.get(0).getRqacttarget());
            actionTargetDate2.setText(actDataList.get(1).getRqacttarget());
        } else if (actDataList.size() == 3) {
            actionLayout1.setVisibility(View.VISIBLE);
            actionLayout2.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(actDataList.get(2).getRqaction()) && TextUtils.isEmpty(actDataList.get(2).getRqacttarget())) {
                actionLayout3.setVisibility(View.GONE);
            } else {
                actionLayout3.setVisibility(View.VISIBLE);
            }
            actionId1 = actDataList.get(0).getRqid();
            actionId2 = actDataList.get(1).getRqid();
            actionId3 = actDataList.get(2).getRqid();
            actionEdit1.setText(actDataList.get(0).getRqaction());
            actionEdit2.setText(actDataList.get(1).getRqaction());
            actionEdit3.setText(actDataList.get(2).getRqaction());
            actionTargetDate1.setText(actDataList.get(0).getRqacttarget());
            actionTargetDate2.setText(actDataList.get(1).getRqacttarget());
            actionTargetDate3.setText(actDataList.get(2).getRqacttarget());
        } else {
            actionLayout1.setVisibility(View.VISIBLE);
            actionLayout2.setVisibility(View.GONE);
            actionLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the lookup requests together; they run independently and fill their fields as
     * responses arrive. Subtypes are not requested here, only after a learning type is picked, and
     * top locations follow from the site response.
     */
    private void callAPIservice() {
        syncLearningRefOBSIDs("referenceOBSID", refObsInput, refObsNames);
        syncLearningRefOBSIDs("referencelearningtype", learningTypeInput, learningTypeNames);
        syncLearningRefOBSIDs("relevantHSS", hssInput, hssNames);
        syncLearningRefOBSIDs("lrngriskpriority", priorityInput, priorityNames);
        syncLearningStatus("lrngstatus", statusSpinner, statusNames);
        syncLearningApplicableSites("applicablesites", applicableSiteInput, applicableSiteNames);
    }

    /**
     * Toggles rather than just shows: if a progress dialog is already up it is dismissed and no
     * new one appears. For example, a save started while the site-loading dialog is still open
     * closes that dialog and shows nothing.
     */
    void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            progressDialog = CustomProgressDialog.custom(OpenItemLearningEditActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Does nothing when no dialog was created or it is already closed, so several responses can
     * call it in turn.
     */
    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Attaches the item listeners that turn a picked drop-down entry into the id kept in a field.
     * Plain lookups only resolve text to id; the site and top-location fields instead move the
     * picked entry from the suggestions into the chip list and clear the typed text.
     */
    private void spinner_autoCompleteview() {
        //refObsInput
        refObsInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                // Looks up by the shown text, which for this list is the hazard id and description
                // joined with a dash, matching the key built in syncLearningRefOBSIDs.
                refObsId = refObsIdMap.get(item);
                System.out.println("RefOBSIDIDDD======" + refObsId);
            }
        });
        //learningTypeInput
        learningTypeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The subtype depends on the type, so the shown subtype and its id are cleared
                // whenever a type is picked.
                subtypeInput.setText("");
                subtypeId = "";
                String item = parent.getItemAtPosition(position).toString();
                // Picking the placeholder gives a null id because the placeholder is never put in
                // the map; in that case no subtype request is made.
                learningTypeId = learningTypeIdMap.get(item);
                if (!item.equalsIgnoreCase("Select Reference Learning Type"))
                    syncLearningRefSubType("referencelearningsubtype", learningTypeId, subtypeInput, subtypeNames);
            }
        });
        //hssInput
        hssInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                hssId = hssIdMap.get(item);
            }
        });
        //priorityInput
        priorityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                priorityId = priorityIdMap.get(item);
            }
        });
        //status spinner select action
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {

                // Also fires for the selection made in code when statuses load, so statusName and
                // statusId are set even if the user never touches the spinner.
                statusName = statusSpinner.getSelectedItem().toString();
                statusId = statusIdMap.get(statusName);
                // A Closed status reveals the comment box, and the save check then requires a
                // comment.
                if (statusName.equalsIgnoreCase("Closed")) {
                    commentLayout.setVisibility(View.VISIBLE);
                } else {
                    commentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //subtypeInput
        subtypeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                subtypeId = subtypeIdMap.get(item);
            }
        });

        //Applicable site
        applicableSiteInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                try {
                    Log.e("Applicable", "Autocomplete");
                    // Clears the typed text so the field is ready for the next site.
                    applicableSiteInput.setText("");
                    topLocationInput.setText("");
                    // Top locations are reloaded below for the new site set and the reload adds
                    // back the saved ones, so the ids chosen so far are dropped first; top
                    // locations picked on this screen that are not saved on the record are lost at
                    // that point.
                    selectedTopLocationIds.clear();
                    LearningApplicableSiteModel item = (LearningApplicableSiteModel) parent.getItemAtPosition(position);
                    String selectedId = item.getId();
                    // Removes the picked site from the master list by id, stopping at the first
                    // match.
                    Iterator<LearningApplicableSiteModel> iterator = remainingApplicableSites.iterator();
                    while (iterator.hasNext()) {
                        LearningApplicableSiteModel model = iterator.next();
                        String modelId = model.getId();
                        if (modelId.equals(selectedId)) {
                            iterator.remove();
                            break;
                        }
                    }
                    // A fresh suggestion list and adapter are built instead of filtering the old
                    // one, so the drop-down no longer offers the picked site.
                    applicableSiteSuggestions = new ArrayList<>();
                    applicableSiteSuggestions.addAll(remainingApplicableSites);
                    applicableSiteAdapter = new ApplicableSiteAdapter(OpenItemLearningEditActivity.this, R.layout.autocomplete_list_items, applicableSiteSuggestions);
                    applicableSiteInput.setAdapter(applicableSiteAdapter);
                    // the recycler adapter only exists once a site has been selected
                    if (applicableSiteRecyclerAdapter != null) {
                        applicableSiteRecyclerAdapter.notifyDataSetChanged();
                    }
                    selectedApplicableSiteIds.add(item.getId());
                    // A new model is built from the picked id and name, so the chip list holds its
                    // own objects rather than the suggestion entries.
                    LearningApplicableSiteModel applicableSiteModel = new LearningApplicableSiteModel(item.getId(), item.getApplicableSite());
                    selectedApplicableSites.add(applicableSiteModel);
                    applicableSiteRecyclerAdapter = new ApplicableSitesRecylerAdapter(OpenItemLearningEditActivity.this, selectedApplicableSites);
                    applicableSiteRecycler.setAdapter(applicableSiteRecyclerAdapter);
                    // Rebuilds applicableSiteIds and reloads the top locations for the enlarged
                    // site list.
                    callTopLocationAPI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //topLocations
        topLocationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Log.e("TopLocation", "Autocomplete");
                    topLocationInput.setText("");
                    // Hides the keyboard after a pick.
                    InputMethodManager imm = (InputMethodManager) getSystemService(view.getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    LearningTopLocationModel topLocationModel = (LearningTopLocationModel) parent.getItemAtPosition(position);
                    String selectedId = topLocationModel.getIdTop();
                    Iterator<LearningTopLocationModel> iterator = remainingTopLocations.iterator();
                    while (iterator.hasNext()) {
                        LearningTopLocationModel model = iterator.next();
                        String modelId = model.getIdTop();
                        if (modelId.equals(selectedId)) {
                            iterator.remove();
                            break;
                        }
                    }
                    topLocationSuggestions = new ArrayList<>();
                    topLocationSuggestions.addAll(remainingTopLocations);
                    topLocationAdapter = new TopLocationAdapter(OpenItemLearningEditActivity.this, R.layout.autocomplete_list_items, topLocationSuggestions);
                    topLocationInput.setAdapter(topLocationAdapter);
                    topLocationAdapter.notifyDataSetChanged();
                    // selectedTopLocations is created by the same top-location response that
                    // installs these suggestions, so it exists by the time any top location can be
                    // picked.
                    selectedTopLocationIds.add(topLocationModel.getIdTop());
                    LearningTopLocationModel model = new LearningTopLocationModel(topLocationModel.getIdTop(), topLocationModel.getTopLocationName());
                    selectedTopLocations.add(model);
                    topLocationRecyclerAdapter = new TopLocationRecylerAdapter(OpenItemLearningEditActivity.this, selectedTopLocations);
                    topLocationRecycler.setAdapter(topLocationRecyclerAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Save validates the form and then sends every field in one request; Cancel closes the screen
     * without saving.
     */
    private void linearListener() {
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The posting date comes from the model value; only the target date is read back
                // from the screen, with the spaces the date picker inserts removed so dd.MM.yyyy
                // can parse it. For example, 5 . 3 . Y becomes 5.3.Y, which convertDate turns into
                // Y-03-05.
                formattedIdpostDate = convertDate(idpostDate);
                formattedTargetDate = convertDate(targetDateText.getText().toString().replace(" ", ""));
                String description = descriptionEdit.getText().toString().trim();
                String comment = commentEdit.getText().toString().trim();
                String rerfObsid = refObsId;
                String learningType = learningTypeId;
                String learningSubtype = subtypeId;
                String learningRefFPE = hssId;
                String priority = priorityId;
                // Sites are sent from applicableSiteIds, which callTopLocationAPI rebuilds each
                // time the site selection changes.
                String applicableSite = applicableSiteIds;
                String topLocation = "";
                // Joins ids as ,a,b and then strips the first comma, giving a,b; an empty list
                // gives an empty string.
                Iterator topLocIter = selectedTopLocationIds.iterator();
                while (topLocIter.hasNext()) {
                    topLocation = topLocation + "," + (String) topLocIter.next();
                }
                topLocation = topLocation.replaceFirst("^,", "");
                String learningStatus = statusId;
                // The user id is read from the values stored through ApiClient under user_id.
                String userid = ApiClient.getDataFromKey(OpenItemLearningEditActivity.this, "user_id");
                String aplsiteID = "";
                Iterator iterator = selectedApplicableSiteIds.iterator();
                while (iterator.hasNext()) {
                    aplsiteID = aplsiteID + "," + (String) iterator.next();
                }
                // The record's learning id goes as learning_id and its row id as aid.
                String automationID = learningModel.getLearning_id_();
                String obsID = learningModel.getId_();
                // The checks run in this order, and only the first failure is shown. They read the
                // visible field text rather than the ids, except that the priority id must be the
                // one of the priority shown.
                if (descriptionEdit.getText().toString().trim().length() == 0)
                    CustomDialog("Description can't be blank", "Please Enter comments");
                else if (learningTypeInput.getText().toString().trim().length() == 0)
                    CustomDialog("Reference Learning Type can't be blank", "Please Select Reference Learning Type");
                else if (priorityInput.getText().toString().trim().length() == 0
                        || priorityIdMap != null && !String.valueOf(priorityIdMap.get(priorityInput.getText().toString())).equals(priorityId))
                    CustomDialog("Priority can't be blank", "Please select Priority");
                else if (targetDateText.getText().toString().trim().length() == 0)
                    CustomDialog("Target Date can't be blank", "Please set Target Date");
                else if ("Closed".equalsIgnoreCase(statusName) && commentEdit.getText().toString().trim().length() == 0)
                    CustomDialog("Comment can't be blank", "Please enter Comment");
                else {
                    // The connection check happens only after validation passes, so an offline
                    // user still sees field errors first.
                    if (networkConnection.isConnectingToInternet()) {
                        // Passes 0 as rqid and an empty file name; the attachment itself is added
                        // from fields when the request body is built.
                        syncLearningEdit("createlrning",obsID, automationID, userid, "0", description, rerfObsid, learningType,
                                learningSubtype, learningRefFPE, formattedIdpostDate, priority, applicableSite, topLocation,
                                formattedTargetDate, learningStatus, comment, "");
                    } else {
                        CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }
                }
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Attaches the file browse and delete actions, the image preview tap and the target date
     * picker.
     */
    private void btnListener() {
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrowseDialog();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the preview, name and local file on screen only; nothing reaches the
                // server until save, which then reports numfilecntdoc 0.
                fileImageView.setImageResource(R.mipmap.image);
                deleteButton.setVisibility(View.GONE);
                browseButton.setVisibility(View.VISIBLE);
                fileName = "";
                fileNameText.setText("");
                selectedFile = null;
                fileAttached = false;
            }
        });
        fileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-screen viewer only for a local image file; a saved server
                // attachment has no selectedFile and does not open.
                if (selectedFile != null && (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg"))) {
                    Intent intent = new Intent(OpenItemLearningEditActivity.this, ViewImageActivity.class);
                    intent.putExtra("file", selectedFile);
                    intent.putExtra("fileUrl", "");
                    startActivity(intent);
                }
            }
        });
        targetDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, and setMinDate below keeps earlier days from
                // being chosen.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(OpenItemLearningEditActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Picker months start at 0, hence the +1; the text puts a spaced
                                // dot between day, month and year, so day 5 of month index 2 shows
                                // as 5 . 3 . followed by the year.
                                targetDateText.setText(new StringBuilder().append(dayOfMonth)
                                        .append(" . ").append(monthOfYear + 1).append(" . ").append(year));
                            }
                        }, year, month, day);
                dialog.setTitle("Please select date");
                // restrict past dates
                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                dialog.show();

            }
        });
    }

    /**
     * Shows the record's first saved attachment, if any, by name, with delete in place of browse.
     * Images are loaded from the server URL into the preview; other types keep the default icon.
     * fileAttached stays false, so the saved file is not uploaded again.
     */
    private void checkFileDoc() {
        ArrayList<FileDocModel> models = learningModel.getFileDocModelArrayList();
        if (models.size() != 0) {
            FileDocModel fileDocModel = models.get(0);
            fileName = fileDocModel.getFileName();
            fileNameText.setText(fileName);
            deleteButton.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            fileFullPath = fileDocModel.getFullpath();
            if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                Glide.with(OpenItemLearningEditActivity.this).load(fileFullPath).thumbnail(0.5f).placeholder(R.mipmap.image).error(R.mipmap.image).
                        dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(fileImageView);
            }
        }
    }

    /**
     * Attaches a file without touching the buttons or preview, unlike checkActionAndSetFile; an
     * image is decoded now because the upload re-encodes that bitmap.
     */
    public void setFile(String myfileName, File fileUri) {
        this.selectedFile = fileUri;
        fileNameText.setText(myfileName);
        fileName = myfileName;
        if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            selectedBitmap = getBitMapData(selectedFile);
        }
        fileAttached = true;
    }

    //for action
    public void checkActionAndSetFile(String myfileName, File fileUri) {
        // Attaches a picked or captured file and updates the screen. A null file marks nothing
        // attached and sets the name text to the given name, which callers pass as empty; a
        // non-null file swaps browse for delete and previews an image.
        this.selectedFile = fileUri;
        // fileAttached follows whether a file was given, so a rejected pick also clears the flag
        // set by an earlier pick.
        fileAttached = selectedFile != null;
        fileNameText.setText(myfileName);
        if (selectedFile != null) {
            fileName = myfileName;
            deleteButton.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                selectedBitmap = getBitMapData(selectedFile);
                fileImageView.setImageBitmap(selectedBitmap);
            }
        }


    }

    /**
     * Decodes the whole file at full size; BitmapFactory returns null when the file can't be
     * decoded as an image.
     */
    private Bitmap getBitMapData(File fileUri) {
        File image = fileUri;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        return bitmap;
    }

    /*Open File Manager*/
    public void openFolder() {
        // Lets the user pick a file of any type through a chooser; the result returns to
        // onActivityResult under FILEMANAGER.
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), FILEMANAGER);
    }

    /**
     * A null data intent, as from a cancelled picker, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILEMANAGER) {
            if (data != null)
                getFilePath(data.getData());
        } else if (requestCode == CAMERA) {
            if (data != null)
                onCaptureImageResult(data);
        }
    }

    /**
     * Sorts a picked file into three outcomes. An empty file, whose size text is 0.00 KB, or an
     * audio or video file clears the attachment. An image is compressed, saved as a new gallery
     * image, and that copy is attached. Anything else is attached through setRealPath. Extension
     * tests match the substring anywhere in the path, not only at the end. Any exception is logged
     * and leaves the attachment as it was.
     */
    private void getFilePath(Uri data) {
        Uri sourceUri = data;
        File myFile;
        try {
            if (sourceUri != null) {
                String sourcePath = RealPathUtil.getRealPath(sourceUri, this);
                String filesize = RealPathUtil.getFileSize(sourcePath);
                if ("0.00 KB".equalsIgnoreCase(filesize)) {
                    checkActionAndSetFile("", null);
                } else {
                    myFile = new File(sourcePath);
                    if (myFile.toString().contains(".wav") || myFile.toString().contains(".mp3") || myFile.toString().contains(".3gp") || myFile.toString().contains(".mpg") ||
                            myFile.toString().contains(".mpeg") || myFile.toString().contains(".mpe") || myFile.toString().contains(".mp4") || myFile.toString().contains(".avi"))
                        checkActionAndSetFile("", null);
                    else {
                        if (myFile.toString().contains("png") || myFile.toString().contains("jpeg") || myFile.toString().contains("jpg")) {
                            // Shrinks the image with ImageUtils, round-trips it through JPEG at
                            // quality 100 and writes it into the media store, so the attached file
                            // is a new gallery entry, not the picked original.
                            Bitmap compressedImageBitmap = ImageUtils.getInstant().getCompressedBitmap(myFile.getAbsolutePath());
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            compressedImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
                            Uri tempUri = getImageUricameranew(getApplicationContext(), decoded);
                            File finalFile = new File(getRealPathFromURI(tempUri));
                            String realPathFromURI = getRealPathFromURI(tempUri);
                            // The display name is the last path segment of the stored copy.
                            checkActionAndSetFile(realPathFromURI.substring(realPathFromURI.lastIndexOf("/") + 1), finalFile);
                        } else
                            setRealPath(sourceUri);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts the bitmap into the device's image collection with the title Title and returns the
     * content URI string parsed into a Uri.
     */
    public Uri getImageUricameranew(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Resolves a media-store URI to a filesystem path by reading the DATA column of the first row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * For a content URI the shown name is the provider's display name, while the File points at
     * the path from RealPathUtil; for a file URI both come from that path. Other schemes attach
     * nothing.
     */
    private void setRealPath(Uri uri) {
        String path = uri.toString();
        String fileName;
        File fileNameFile = new File(RealPathUtil.getRealPath(uri, this));
        if (path.startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    checkActionAndSetFile(fileName, fileNameFile);
                }
            } finally {
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            fileName = fileNameFile.getName();
            checkActionAndSetFile(fileName, fileNameFile);

        }
    }

    /**
     * Shows a bottom-sheet message that can only be closed with its OK button.
     */
    public void CustomDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(OpenItemLearningEditActivity.this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#FF4CAF50"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /*Loads the top locations of the selected applicable sites*/
    private void callTopLocationAPI() {
        // Rebuilds applicableSiteIds from the selected site ids and requests their top locations;
        // ids 3 and 7 give 3,7, and no sites give an empty string.
        String topLocmaster = "";
        for (String siteId : selectedApplicableSiteIds) {
            Log.i("Value of element:", siteId);
            topLocmaster = topLocmaster + "," + siteId;
        }

        applicableSiteIds = topLocmaster.replaceFirst("^,", "");
        System.out.println("LappSiteId=====" + applicableSiteIds);
        syncLearningTopLocation("toplocation", applicableSiteIds, topLocationInput, topLocationNames);
    }

    /**
     * Runs once the site list arrives: shows the saved sites as chips, makes the unselected ones
     * both the master list and the suggestions, then starts the top-location request, which needs
     * the selected site ids.
     */
    private void displayApplicableRecyclerView() {
        if (selectedApplicableSites.size() > 0) {
            applicableSiteRecyclerAdapter = new ApplicableSitesRecylerAdapter(OpenItemLearningEditActivity.this, selectedApplicableSites);
            applicableSiteRecycler.setAdapter(applicableSiteRecyclerAdapter);
        }
        remainingApplicableSites = new ArrayList<>();
        remainingApplicableSites.addAll(applicableSiteSuggestions);
        applicableSiteAdapter = new ApplicableSiteAdapter(OpenItemLearningEditActivity.this, R.layout.autocomplete_list_items, applicableSiteSuggestions);
        applicableSiteInput.setAdapter(applicableSiteAdapter);
        // A touch clears any text filter and opens the full list; returning false lets the field
        // handle the touch as usual.
        applicableSiteInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (applicableSiteSuggestions.size() > 0) {
                    if (!applicableSiteInput.getText().toString().equals("")) {
                        applicableSiteAdapter.getFilter().filter(null);
                    }
                    applicableSiteInput.showDropDown();
                }
                return false;
            }
        });
        callTopLocationAPI();
    }

    /**
     * Loads one of four lookup lists, chosen by action, and binds it to the given field. Each
     * item's shown text becomes the map key so item clicks can map text back to id; for
     * referenceOBSID the text is hazard_id, a dash and description, for the others it is name. An
     * error without a message is retried through the shared counter; other errors show their
     * message.
     */
    private void syncLearningRefOBSIDs(final String action, final AutoCompleteTextView autoCompleteTextView, final ArrayList<String> spinnerValues) {
        String url = getResources().getString(R.string.base_url) + getResources().getString(R.string.learning_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("response=========", response);
                    JSONArray json = new JSONArray(response);
                    System.out.println("json----" + json);
                    if (action.equalsIgnoreCase("referenceOBSID")) {
                        refObsIdMap = new HashMap<String, String>();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);
                            String hazardId = jsonObject.getString("hazard_id");
                            String id = jsonObject.getString("id");
                            String description = jsonObject.getString("description");
                            refObsIdMap.put(hazardId + "-" + description, id);
                            spinnerValues.add(hazardId+ "-" + description);
                            // Every item writes the same stored key, so after the loop the stored
                            // value is the last item's id.
                            ApiClient.saveDataWithKeyAndValue(OpenItemLearningEditActivity.this, "id", id);
                        }
                    } else if (action.equalsIgnoreCase("referencelearningtype")) {
                        learningTypeIdMap = new HashMap<String, String>();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);
                            String name = jsonObject.getString("name");
                            String id = jsonObject.getString("id");
                            learningTypeIdMap.put(name,id);
                            spinnerValues.add(name);
                            ApiClient.saveDataWithKeyAndValue(OpenItemLearningEditActivity.this, "id", id);
                        }
                    } else if (action.equalsIgnoreCase("relevantHSS")) {
                        hssIdMap = new HashMap<String, String>();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);
                            // Line breaks and tabs are removed so the map key equals the text
                            // shown in the list.
                            String name = jsonObject.getString("name").replaceAll("(\\r|\\n|\\t)", "");
                            String id = jsonObject.getString("id");
                            hssIdMap.put(name,id);
                            spinnerValues.add(name);
                            ApiClient.saveDataWithKeyAndValue(OpenItemLearningEditActivity.this, "id", id);
                        }
                    } else if (action.equalsIgnoreCase("lrngriskpriority")) {
                        priorityIdMap = new HashMap<String, String>();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);
                            String name = jsonObject.getString("name");
                            String id = jsonObject.getString("id");
                            priorityIdMap.put(name,id);
                            spinnerValues.add(name);
                            ApiClient.saveDataWithKeyAndValue(OpenItemLearningEditActivity.this, "id", id);
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(OpenItemLearningEditActivity.this, R.layout.spinner_items, spinnerValues);
                    // A threshold of 1 starts filtering after one typed character.
                    autoCompleteTextView.setThreshold(1);
                    autoCompleteTextView.setAdapter(adapter);
                    // With text already in the field, a touch resets the filter so the full list
                    // shows instead of only the matches.
                    autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        @SuppressLint("ClickableViewAccessibility")
                        public boolean onTouch(View v, MotionEvent event) {
                            if (spinnerValues.size() > 0) {
                                if (!autoCompleteTextView.getText().toString().equals("")) {
                                    adapter.getFilter().filter(null);
                                }
                                autoCompleteTextView.showDropDown();

                            }
                            return false;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retries only when the error has no message and fewer than three retries have
                // been made by this screen in total.
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount = retryCount + 1;
                        syncLearningRefOBSIDs(action, autoCompleteTextView, spinnerValues);
                    } else {
                        Toast.makeText(OpenItemLearningEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(OpenItemLearningEditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);

                Log.d("params are :", "" + params);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        // Volley makes no retries of its own here (0); the only retries are the manual ones in the
        // error handler. The timeout is 30 seconds.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningRefOBSIDs");
    }

    /**
     * Loads the subtypes of one learning type; called on each type pick with the picked type's id.
     */
    private void syncLearningRefSubType(final String action, final String typeId, final AutoCompleteTextView autoCompleteTextView, final ArrayList<String> spinnerValues) {
        String url = getResources().getString(R.string.base_url) + getResources().getString(R.string.learning_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("response=========", response);
                    JSONArray json = new JSONArray(response);
                    System.out.println("json----" + json);
                    subtypeIdMap = new HashMap<String, String>();
                    // The subtypes of an earlier type go, so the list and the map hold the same
                    // names; the placeholder stays first.
                    spinnerValues.subList(1, spinnerValues.size()).clear();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String id = jsonObject.getString("id");
                        subtypeIdMap.put(name,id);
                        spinnerValues.add(name);
                        ApiClient.saveDataWithKeyAndValue(OpenItemLearningEditActivity.this, "id", id);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(OpenItemLearningEditActivity.this, R.layout.spinner_items, spinnerValues);
                    autoCompleteTextView.setThreshold(1);
                    autoCompleteTextView.setAdapter(adapter);
                    autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        @SuppressLint("ClickableViewAccessibility")
                        public boolean onTouch(View v, MotionEvent event) {
                            if (spinnerValues.size() > 0) {
                                if (!autoCompleteTextView.getText().toString().equals("")) {
                                    adapter.getFilter().filter(null);
                                }
                                autoCompleteTextView.showDropDown();
                            }
                            return false;
                        }

                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount = retryCount + 1;
                        syncLearningRefSubType(action, typeId, autoCompleteTextView, spinnerValues);
                    } else {
                        Toast.makeText(OpenItemLearningEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(OpenItemLearningEditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("typeId", typeId);

                Log.d("params are :", "" + params);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningRefOBSIDs");
    }

    /**
     * Loads the statuses into the spinner and selects the record's current status;
     * adapter.getPosition finds the exact text, and a record without a status selects the first
     * entry.
     */
    private void syncLearningStatus(final String action, final Spinner spinnerInput, final ArrayList<String> spinnerValues) {
        String url = getResources().getString(R.string.base_url) + getResources().getString(R.string.learning_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("response=========", response);
                    JSONArray json = new JSONArray(response);
                    System.out.println("json----" + json);
                    statusIdMap = new HashMap<String, String>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String id = jsonObject.getString("id");
                        // Status names map to ids so the selected spinner text can be turned back
                        // into statusId.
                        statusIdMap.put(name, id);
                        spinnerValues.add(name);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(OpenItemLearningEditActivity.this, R.layout.spinner_items, spinnerValues);
                    spinnerInput.setAdapter(adapter);
                    if (learningModel.getLearningStatus_() != null) {
                        int spinnerPosition = adapter.getPosition(learningModel.getLearningStatus_());
                        spinnerInput.setSelection(spinnerPosition);
                    } else {
                        spinnerInput.setSelection(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount = retryCount + 1;
                        syncLearningStatus(action, spinnerInput, spinnerValues);
                    } else {
                        Toast.makeText(OpenItemLearningEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(OpenItemLearningEditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);

                Log.d("params are :", "" + params);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningStatus");
    }
    /**
     * Shows selected sites as chips, and tapping a chip removes that site. It works on the
     * activity's selectedApplicableSites list directly, so its changes are seen wherever that list
     * is used.
     */
    public class ApplicableSitesRecylerAdapter extends RecyclerView.Adapter<ApplicableSitesRecylerAdapter.ViewHolder> {
        List<LearningApplicableSiteModel> models;
        private Context mContext;

        public ApplicableSitesRecylerAdapter(Context mContext, List<LearningApplicableSiteModel> models) {
            this.mContext = mContext;
            this.models = models;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.obs_further_action_rowlayout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            holder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);
            LearningApplicableSiteModel item = models.get(position);
            String location = item.getApplicableSite();
            holder.checkedTextView.setText(location);
            holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id;
                    LearningApplicableSiteModel model = models.get(position);
                    id = model.getId();
                    selectedApplicableSiteIds.remove(id);
                    // The reload below adds back the saved top locations of the remaining sites.
                    selectedTopLocationIds.clear();
                    models.remove(position);
                    refreshBlockOverlay(position);
                    // The removed site is appended to the master list and the suggestion adapter
                    // is rebuilt from it, so it can be picked again, now at the end of the list.
                    remainingApplicableSites.add(model);
                    applicableSiteSuggestions = new ArrayList<>();
                    applicableSiteSuggestions.addAll(remainingApplicableSites);
                    applicableSiteAdapter = new ApplicableSiteAdapter(mContext, R.layout.autocomplete_list_items, applicableSiteSuggestions);
                    applicableSiteInput.setAdapter(applicableSiteAdapter);
                    applicableSiteAdapter.notifyDataSetChanged();
                    // Reloads top locations for the smaller site set; with no sites left the
                    // request carries an empty id list.
                    callTopLocationAPI();
                }
            });


        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Tells the recycler that the row at position left and the rows after it moved up.
         */
        public void refreshBlockOverlay(int position) {

            // performed the operation on the data and below code for recyclerview
            notifyItemChanged(position);
            applicableSiteRecyclerAdapter.notifyItemRemoved(position);
            applicableSiteRecyclerAdapter.notifyItemRangeChanged(position, models.size());
            applicableSiteRecyclerAdapter.notifyDataSetChanged();

        }

        /**
         * Each row is a single CheckedTextView whose check-mark drawable is the delete icon.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckedTextView checkedTextView;

            public ViewHolder(View v) {
                super(v);
                checkedTextView = (CheckedTextView) v.findViewById(R.id.checkedTextView);
            }
        }
    }

    /**
     * Loads every applicable site and splits them by the record's saved site ids: saved ones
     * become chips and selected ids, the rest become suggestions. The saved ids are split on
     * commas with spaces around them trimmed, so 3 , 7 gives 3 and 7. Shows the progress dialog
     * while it runs.
     */
    private void syncLearningApplicableSites(final String action, final AutoCompleteTextView autoCompleteTextView, final ArrayList<String> spinnerValues) {
        showProgress();
        String url = getResources().getString(R.string.base_url) + getResources().getString(R.string.learning_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is hidden before parsing, so a malformed response still closes
                    // it.
                    hideProgress();
                    JSONArray json = new JSONArray(response);
                    System.out.println("json----" + json);
                    applicableSiteSuggestions = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        String id = jsonObject.getString("id");
                        // Every site name goes into the name list, but the field's adapter is
                        // built from the model lists, not from these names.
                        spinnerValues.add(name);
                        List<String> myList = Arrays.asList(learningModel.getAplsiteid_().split("\\s*,\\s*"));
                        System.out.println("Applicable Ids--" + myList);
                        if (myList.contains(id)) {
                            selectedApplicableSiteIds.add(id);
                            LearningApplicableSiteModel applicableSiteModel = new LearningApplicableSiteModel(id, name);
                            selectedApplicableSites.add(applicableSiteModel);
                        } else {
                            LearningApplicableSiteModel applicableSiteModel = new LearningApplicableSiteModel(id, name);
                            applicableSiteSuggestions.add(applicableSiteModel);
                        }
                    }
                    displayApplicableRecyclerView();

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount = retryCount + 1;
                        syncLearningApplicableSites(action, autoCompleteTextView, spinnerValues);
                    } else {
                        Toast.makeText(OpenItemLearningEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(OpenItemLearningEditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningApplicableSites");
    }

    /**
     * The same chip list for top locations; removing one returns it to the suggestions but, unlike
     * removing a site, sends no request.
     */
    public class TopLocationRecylerAdapter extends RecyclerView.Adapter<TopLocationRecylerAdapter.ViewHolder> {
        List<LearningTopLocationModel> models;
        private Context mContext;

        public TopLocationRecylerAdapter(Context mContext, List<LearningTopLocationModel> models) {
            this.mContext = mContext;
            this.models = models;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.obs_further_action_rowlayout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            holder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);
            LearningTopLocationModel item = models.get(position);
            item.getIdTop();
            String topLoc = item.getTopLocationName();
            holder.checkedTextView.setText(topLoc);
            holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LearningTopLocationModel model = models.get(position);
                    String idTop = model.getIdTop();
                    selectedTopLocationIds.remove(idTop);

                    // The chip is removed from the shared selectedTopLocations list, since this
                    // adapter holds that same list.
                    models.remove(position);
                    refreshBlockOverlay(position);
                    remainingTopLocations.add(model);
                    topLocationSuggestions = new ArrayList<>();
                    topLocationSuggestions.addAll(remainingTopLocations);
                    topLocationAdapter = new TopLocationAdapter(mContext, R.layout.autocomplete_list_items, topLocationSuggestions);
                    topLocationInput.setAdapter(topLocationAdapter);
                    topLocationAdapter.notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * The same row notifications as the site adapter, applied to the top-location chip list.
         */
        public void refreshBlockOverlay(int position) {
            notifyItemChanged(position);
            topLocationRecyclerAdapter.notifyItemRemoved(position);
            topLocationRecyclerAdapter.notifyItemRangeChanged(position, models.size());
            topLocationRecyclerAdapter.notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckedTextView checkedTextView;

            public ViewHolder(View v) {
                super(v);
                checkedTextView = (CheckedTextView) v.findViewById(R.id.checkedTextView);
            }
        }
    }

    /**
     * Loads the top locations for the sites in obsId, which every caller passes as the
     * comma-joined site ids. Each response picks as chips the locations whose ids are among the
     * record's saved top-location ids and adds those ids to selectedTopLocationIds; callers clear
     * that list first.
     */
    private void syncLearningTopLocation(final String action, final String obsId, final AutoCompleteTextView autoCompleteTextView, final ArrayList<String> spinnerValues) {
        String url = getResources().getString(R.string.base_url) + getResources().getString(R.string.learning_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // This response also closes the dialog the site request opened.
                    hideProgress();
                    Log.d("topLocationlist==", response);
                    JSONArray json = new JSONArray(response);
                    // Both lists are replaced, not appended to, so each reload reflects only the
                    // current site set.
                    topLocationSuggestions = new ArrayList<>();
                    selectedTopLocations = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);
                        String topLocationName = jsonObject.getString("title");
                        String id = jsonObject.getString("id");
                        // Saved top-location ids are split on commas with spaces around them
                        // trimmed; for example 4 , 9 gives 4 and 9.
                        List<String> myList = Arrays.asList(learningModel.getToplocationid_().split("\\s*,\\s*"));
                        System.out.println("Top Loc Id--" + myList);
                        if (myList.contains(id)) {
                            selectedTopLocationIds.add(id);
                            LearningTopLocationModel topLocationModel = new LearningTopLocationModel(id, topLocationName);
                            selectedTopLocations.add(topLocationModel);
                        } else {
                            LearningTopLocationModel topLocationModel = new LearningTopLocationModel(id, topLocationName);
                            topLocationSuggestions.add(topLocationModel);
                        }
                    }
                    // The chip adapter is replaced only when there are chips to show.
                    if (selectedTopLocations.size() > 0) {
                        topLocationRecyclerAdapter = new TopLocationRecylerAdapter(OpenItemLearningEditActivity.this, selectedTopLocations);
                        topLocationRecycler.setAdapter(topLocationRecyclerAdapter);
                    }
                    remainingTopLocations = new ArrayList<>();
                    remainingTopLocations.addAll(topLocationSuggestions);
                    topLocationAdapter = new TopLocationAdapter(OpenItemLearningEditActivity.this, R.layout.autocomplete_list_items, topLocationSuggestions);
                    autoCompleteTextView.setAdapter(topLocationAdapter);
                    autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        @SuppressLint("ClickableViewAccessibility")
                        public boolean onTouch(View v, MotionEvent event) {
                            if (topLocationSuggestions.size() > 0) {
                                if (!autoCompleteTextView.getText().toString().equals("")) {
                                    topLocationAdapter.getFilter().filter(null);
                                }
                                autoCompleteTextView.showDropDown();
                            }
                            return false;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount = retryCount + 1;
                        syncLearningTopLocation(action, obsId, autoCompleteTextView, spinnerValues);
                    } else {
                        Toast.makeText(OpenItemLearningEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(OpenItemLearningEditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("obsid", obsId);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningApplicableSites");
    }

    /**
     * Sends the edited record as a multipart POST: text fields from getParams and at most one file
     * part from getByteData. On status 1 the server message is shown and its OK closes the screen;
     * any other status shows the message and keeps the form open. Progress is shown on start and
     * hidden when a response arrives or retries run out.
     */
    private void syncLearningEdit(final String action, final String aid, final String learning_id, final String user_id, final String rqid, final String description, final String refobsid, final String learning_type
            , final String learning_subtype, final String learning_fpe, final String idpost_date, final String priority, final String aplsite, final String toplocation, final String target_date, final String learningStatus, final String comment, final String file) {
        showProgress();
        String url = getResources().getString(R.string.base_url) + getResources().getString(R.string.learning_url);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            hideProgress();
                            // The body is decoded with the platform default charset and must be a
                            // JSON object holding message and status.
                            String resultResponse = new String(response.data);
                            Log.d("response=========", resultResponse);
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            String message = jsonObject.getString("message");
                            System.out.println("json----" + jsonObject);
                            String status = jsonObject.getString("status");
                            // getString turns a numeric status into text, so 1 sent as a number or
                            // as a string both match.
                            if (status.equalsIgnoreCase("1")) {
                                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(OpenItemLearningEditActivity.this)
                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                        .setTextGravity(Gravity.CENTER_HORIZONTAL)
                                        .setTitle(message)
                                        .setCancelable(false)
                                        .setMessage("");
                                builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        });
                                builder.show();
                            } else {
                                CustomDialog(message, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount = retryCount + 1;
                        syncLearningEdit(action, aid, learning_id, user_id, rqid, description, refobsid, learning_type
                                , learning_subtype, learning_fpe, idpost_date, priority, aplsite, toplocation, target_date, learningStatus, comment, file);
                    } else {
                        Toast.makeText(OpenItemLearningEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(OpenItemLearningEditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("aid", aid);
                params.put("learning_id", learning_id);
                params.put("user_id", user_id);
                params.put("description", description);
                if (refobsid != null && !refobsid.isEmpty() && !refobsid.equals("null")) {
                    params.put("refobsid", refobsid);
                } else {
                    params.put("refobsid", "");
                }
                params.put("refobsid", refobsid);
                params.put("learning_type", learning_type);
                params.put("learning_subtype", learning_subtype);
                params.put("learning_fpe", learning_fpe);
                // A null, empty or literal null date is sent as empty; anything else is sent as
                // converted, which is the unchanged input when convertDate could not parse it.
                if (idpost_date != null && !idpost_date.isEmpty() && !idpost_date.equals("null")) {
                    params.put("idpost_date", idpost_date);
                } else {
                    params.put("idpost_date", "");
                }
                params.put("priority", priority);
                params.put("aplsite", aplsite);
                params.put("toplocation", toplocation);
                if (target_date != null && !target_date.isEmpty() && !target_date.equals("null")) {
                    params.put("target_date", target_date);
                } else {
                    params.put("target_date", "");
                }
                params.put("learningStatus", learningStatus);
                params.put("comment", comment);
                // numfilecntdoc tells the server whether a file part follows: 1 when a local file
                // is attached, else 0.
                if (fileAttached) {
                    params.put("numfilecntdoc", "1");
                } else {
                    params.put("numfilecntdoc", "0");
                }
                Log.d("params are :", "" + params);
                return params;
            }

            // Builds the file part named actiondoc only when a local file is attached. Names
            // ending in pdf, doc or xls are sent as the raw file bytes; names ending in jpeg, png
            // or jpg are sent as selectedBitmap re-encoded as JPEG at quality 80. Any other ending
            // adds no part.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (fileAttached) {
                    if (selectedFile != null && selectedFile.getName().endsWith("pdf")) {
                        DataPart fileDataPart = new DataPart(fileName, getFileData());
                        params.put("actiondoc", fileDataPart);
                    } else if (selectedFile != null && selectedFile.getName().endsWith("doc")) {
                        DataPart fileDataPart = new DataPart(fileName, getFileData());
                        params.put("actiondoc", fileDataPart);
                    } else if (selectedFile != null && selectedFile.getName().endsWith("xls")) {
                        DataPart fileDataPart = new DataPart(fileName, getFileData());
                        params.put("actiondoc", fileDataPart);
                    } else if ((selectedFile != null && selectedFile.getName().endsWith("jpeg")) || (selectedFile != null && selectedFile.getName().endsWith("png"))
                            || (selectedFile != null && selectedFile.getName().endsWith("jpg"))) {
                        DataPart fileDataPart = new DataPart(fileName, getFileDataFromDrawable(selectedBitmap));
                        params.put("actiondoc", fileDataPart);
                    }
                }
                return params;
            }
        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(multipartRequest, "sync_SubmitAction");
    }

    /**
     * Reads the whole file into an array sized to the file's length. An IOException is logged and
     * the partly filled array is returned.
     */
    private byte[] getFileData() {
        int size = (int) selectedFile.length();
        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];
        try (FileInputStream fis = new FileInputStream(selectedFile)) {
            int read = fis.read(bytes, 0, size);
            // A single read may return fewer bytes than asked; the loop copies the rest in after
            // what was already read.
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 80 for the upload.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Shows a bottom-sheet message whose OK also reports 1 to dialogListener when one is set.
     */
    private void successCustomDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(OpenItemLearningEditActivity.this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            if (dialogListener != null) {
                                dialogListener.OnCloseDialog("1");
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.show();
    }

    /*Converts dd.MM.yyyy to yyyy-MM-dd; returns the input unchanged if it can't be parsed*/
    private String convertDate(String date) {
        // One-digit day and month values such as 5.3 parse under dd.MM, so picker output needs no
        // padding.
        try {
            Date parsedDate = new SimpleDateFormat("dd.MM.yyyy").parse(date);
            date = new SimpleDateFormat("yyyy-MM-dd").format(parsedDate);
            System.out.println(date);
            Log.e("FRM_DT", date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Offers camera or file manager; item 0 takes a photo and item 1 opens the picker.
     */
    public void showBrowseDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("BROWSE");
        CharSequence items[] = new CharSequence[]{"Camera", "File Manager"};
        builder1.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        takePhotoFromCamera();
                        break;
                    case 1:
                        openFolder();
                        break;
                    default:
                        break;
                }
            }
        });
        builder1.show();

    }

    /**
     * No output URI is given, so the camera returns only a small bitmap in the data extra, which
     * onCaptureImageResult saves.
     */
    private void takePhotoFromCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA);
    }

    /**
     * Saves the camera bitmap as a JPEG at quality 90 in the external storage root, named by the
     * current time in milliseconds, and attaches that file. Write errors are logged and the file
     * is still attached.
     */
    private void onCaptureImageResult(Intent data) {

        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        capturedFilePath = destination.toString();
        String capturedFileName = destination.getName();
        Bitmap myBitmap = BitmapFactory.decodeFile(capturedFilePath);

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fileBytes = bytes.toByteArray();
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        checkActionAndSetFile(capturedFileName, destination);
    }
}
