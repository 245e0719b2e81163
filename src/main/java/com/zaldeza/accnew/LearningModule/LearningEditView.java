/*
 * Drives a modal form for editing one existing learning record. openCreateDialogView fills the
 * views from a LearningListingModel, then sends several POSTs to one learning URL, told apart by
 * their "action" parameter, to load option lists, statuses and applicable sites. Picked labels are
 * turned back into ids through per-list HashMaps. Site and top-location choices are kept as id
 * lists plus chip lists, and the sites response starts the top-location request that depends on
 * it. Save validates the form and sends it, with an optional file, as one multipart request; a
 * confirmed success notifies MyDialogListener.
 */
package com.zaldeza.accnew.LearningModule;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.CustomProgressDialog;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.ViewImageActivity;
import com.zaldeza.accnew.model.FileDocModel;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;
import com.zaldeza.accnew.webservices.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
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
 * Every view, option list and selection lives in a field, so the listeners and the Volley
 * callbacks all read and write the same state. Each call to openCreateDialogView replaces the
 * Dialog and its views but keeps fields such as retryCount and nextActionIsSecond.
 */
public class LearningEditView {

    /**
     * The edit form itself. It is created anew on each open and is dismissed by cancel, by the No
     * Internet dialog's OK, and as soon as any save response arrives.
     */
    Dialog dialog;
    LinearLayout cancelLayout, saveLayout, commentLayout;
    TextView titleView, idPostDateView, targetDateView, saveTextView, fileNameView, actTargetDateView1, actTargetDateView2, actTargetDateView3;
    AutoCompleteTextView refObsAutoComplete, learningTypeAutoComplete, relevantHssAutoComplete, priorityAutoComplete, subTypeAutoComplete,
                        applicableSiteAutoComplete, topLocationAutoComplete;
    EditText descriptionEdit, action1Edit, action2Edit, action3Edit, commentEdit;
    Button browseButton;
    private Button btnDelete;
    private ImageView imagefile;
    ImageButton addActionButton, removeAction2Button, removeAction3Button;
    RelativeLayout action1Layout, action2Layout, action3Layout;
    Spinner statusSpinner;
    ProgressDialog progressDialog;
    RecyclerView applicableSiteRecycler, topLocationRecycler;
    TopLocationAdapter topLocationAdapter;
    ApplicableSiteAdapter applicableSiteAdapter;
    /**
     * Chip adapters, replaced on every change; their refreshBlockOverlay methods reach the
     * attached instance through these fields.
     */
    TopLocationRecyclerAdapter topLocationRecyclerAdapter;
    ApplicableSitesRecylerAdapter applicableSitesRecyclerAdapter;
    NetworkConnection networkConnection;
    ArrayList<String> refObsOptions, learningTypeOptions, relevantHssOptions, priorityOptions, statusOptions,
            applicableSiteOptions, subTypeOptions, topLocationOptions;
    /**
     * Each map goes from the label shown in a list to its server id. They are built in the Volley
     * responses, so each is null until its list has loaded, and a duplicate label keeps only the
     * last id put for it.
     */
    HashMap<String, String> refObsIdMap, learningTypeMap, relevantHssMap, priorityMap, statusMap, subTypeMap;
    /**
     * Current ids sent on save. An empty string means no value. Picking a list's prompt entry,
     * whose label is absent from the map, sets the id to null.
     */
    String refObsId, learningTypeId, learningFpeId, priorityId, statusId, subTypeId, applicableSiteIds, statusName,
            convertedIdPostDate, convertedTargetDate, idPostDate, targetDate;
    /**
     * fileName is the shown and uploaded name, taken from a stored attachment or from setFile.
     * fileUrl is set only from a stored attachment and is kept after a local file replaces it.
     */
    String fileName, fileUrl;
    /**
     * Single retry budget shared by every request method. Each network error without a message
     * increments it, and once it reaches 3 such errors only show a toast; nothing in the class
     * sets it back to 0.
     */
    private int retryCount = 0;
    /**
     * Ids of the chosen applicable sites, in pick order. callTopLocationAPI joins them into
     * applicableSiteIds, and save requires at least one.
     */
    ArrayList<String> selectedSiteIds = new ArrayList<>();
    /**
     * Ids of the chosen top locations. They are cleared whenever the site set changes and are
     * joined into the toplocation parameter on save.
     */
    ArrayList<String> selectedTopLocationIds = new ArrayList<>();
    /**
     * True only after setFile, and it decides both numfilecntdoc and whether getByteData adds a
     * part. A file already on the server, shown by checkFileDoc, leaves it false, so that file is
     * not uploaded again.
     */
    boolean fileAttached = false;
    /**
     * selectedBitmap is decoded only for image names and is kept until another image is set.
     * selectedFile is null for a stored attachment and after delete.
     */
    Bitmap selectedBitmap;
    File selectedFile;
    private static final int PICKFILE_RESULT_CODE = 1;
    Context context;
    LearningListingModel listingModel;
    /**
     * applicableSitesSelectedAll is the pool of sites not yet chosen, edited on each pick or chip
     * removal. applicableSitesUnselected is a fresh copy of that pool handed to the dropdown
     * adapter, so the pool and the adapter's list are distinct objects.
     */
    ArrayList<LearningApplicableSiteModel> applicableSitesUnselected, applicableSitesSelectedAll;
    /**
     * Chip list for chosen sites. The chip adapter is given this same list, so removing a chip
     * there removes the entry here too.
     */
    ArrayList<LearningApplicableSiteModel> selectedSites = new ArrayList<>();
    /**
     * topLocationsSelected backs the top-location chips and topLocationsAvailable is the pool of
     * unchosen locations. topLocationsUnselected is filled by the response and each adapter
     * receives it as a copy of the pool.
     */
    ArrayList<LearningTopLocationModel> topLocationsSelected, topLocationsUnselected, topLocationsAvailable;
    /**
     * Action rows loaded from the model; at most the first three entries are shown or have their
     * ids kept.
     */
    ArrayList<ReqActionModel> actionList;
    /**
     * nextActionIsSecond decides which hidden row the add button reveals next. It alternates on
     * every tap and is not derived from which rows are currently visible.
     */
    boolean nextActionIsSecond=true, unusedFlag=false, unusedFlagTrue=true;
    /**
     * Seeded with today before each date picker opens. The picker listeners receive their own
     * same-named parameters, so these fields only supply the initial selection.
     */
    int pickedYear, pickedMonth, pickedDay, unusedCounter=0;
    /**
     * The action ids start empty, so a row not loaded from the model is sent with an empty id.
     * topLocationShowAll stays "0" while the model's stored top locations should be preselected,
     * and becomes "1" after any site chip is removed; from then on every location loads
     * unselected.
     */
    String action1Id="", action2Id="", action3Id="", topLocationShowAll="0";
    /**
     * Called with "1" when the user confirms a successful save. It may be null, and that is
     * checked before the call.
     */
    MyDialogListener dialogListener;

    /**
     * The context must be a LearningModuleActivity for the browse button to work, because that
     * button casts it. It also supplies resources and system services.
     */
    public LearningEditView(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Builds and shows the edit form for listingModel, which must not be null. The text getters
     * that setSpinnerValues reads must return non-null strings, because they are compared with
     * equalsIgnoreCase. Can be called again on the same instance for another record.
     */
    public void openCreateDialogView(LearningListingModel listingModel, MyDialogListener dialogListener)
    {
        this.dialogListener = dialogListener;
        this.listingModel = listingModel;
        networkConnection = new NetworkConnection(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.learning_create_new_dialog);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

        cancelLayout = dialog.findViewById(R.id.linear_cancel);
        saveLayout = dialog.findViewById(R.id.linear_save);
        commentLayout = dialog.findViewById(R.id.linear_comment);
        browseButton = dialog.findViewById(R.id.btnBrowse);
        fileNameView = dialog.findViewById(R.id.tvFileName);
        dialog.setTitle(null);
        idPostDateView = dialog.findViewById(R.id.tv_setDate);
        targetDateView = dialog.findViewById(R.id.tv_setTargetDate);
        descriptionEdit = dialog.findViewById(R.id.etLearningDescription);
        commentEdit = dialog.findViewById(R.id.et_Comment);
        saveTextView = dialog.findViewById(R.id.tvSave);
        saveTextView.setText("SAVE");
        imagefile = dialog.findViewById(R.id.imagefile);
        btnDelete = dialog.findViewById(R.id.btnDelete);
        // The delete button stays hidden unless checkFileDoc finds a stored attachment or setFile
        // records a new one. Both of those also hide the browse button, so only one of the two
        // shows.
        btnDelete.setVisibility(View.GONE);
        action1Layout = dialog.findViewById(R.id.rlAction1);
        action2Layout = dialog.findViewById(R.id.rlAction2);
        action3Layout = dialog.findViewById(R.id.rlAction3);
        // Only the first action row is visible by default; setSpinnerValues reveals the others
        // from the model's action count.
        action2Layout.setVisibility(View.GONE);  action3Layout.setVisibility(View.GONE);
        addActionButton = dialog.findViewById(R.id.ibAdd);
        removeAction2Button = dialog.findViewById(R.id.ibMinus1);
        removeAction3Button = dialog.findViewById(R.id.ibMinus2);
        action1Edit = dialog.findViewById(R.id.etReqAction1);
        action2Edit = dialog.findViewById(R.id.etReqAction2);
        action3Edit = dialog.findViewById(R.id.etReqAction3);
        actTargetDateView1 = dialog.findViewById(R.id.tvActTargetDate1);
        actTargetDateView2 = dialog.findViewById(R.id.tvActTargetDate2);
        actTargetDateView3 = dialog.findViewById(R.id.tvActTargetDate3);

        applicableSiteRecycler = dialog.findViewById(R.id.applicableSite_recycler_view);
        // Chips for chosen sites and for chosen top locations are each laid out in two vertical
        // columns.
        StaggeredGridLayoutManager gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        applicableSiteRecycler.setLayoutManager(gaggeredGridLayoutManager);
        topLocationRecycler = dialog.findViewById(R.id.topLocation_recycler_view);
        StaggeredGridLayoutManager gaggeredGridLayoutManager1 = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        topLocationRecycler.setLayoutManager(gaggeredGridLayoutManager1);

        titleView = dialog.findViewById(R.id.tvLrn);
        titleView.setText("Edit Learning - "+listingModel.getLearning_id_());
        descriptionEdit.setText(listingModel.getDescription_());

        // Both dates are shown exactly as the model holds them. On save the target date is read
        // back from its view and converted, while the ID post date comes from idPostDate, so only
        // the target date can be changed here.
        targetDate = listingModel.getTarget_date_();
        targetDateView.setText(targetDate);
        idPostDate = listingModel.getIdpost_date_();
        idPostDateView.setText(idPostDate);

        refObsAutoComplete = dialog.findViewById(R.id.autoComplete_RefOBSID);
        learningTypeAutoComplete = dialog.findViewById(R.id.autoComplete_RefLearningType);
        relevantHssAutoComplete = dialog.findViewById(R.id.autoComplete_RefRelevantHSS);
        priorityAutoComplete = dialog.findViewById(R.id.autoComplete_priority);
        subTypeAutoComplete = dialog.findViewById(R.id.autoComplete_RefLearningSubType);
        applicableSiteAutoComplete = dialog.findViewById(R.id.multiAutoComplete_ApplicableSite);
        topLocationAutoComplete = dialog.findViewById(R.id.multiAutoComplete_Toplocation);
        statusSpinner = dialog.findViewById(R.id.spinner_Status);
        // Prefilled even though its layout is shown only while the selected status is Closed.
        commentEdit.setText(listingModel.getComment_());

        // Clears ids, site chips, the show-all flag and the attachment left from an earlier open of
        // this instance before the site and location lists preselect again.
        selectedSiteIds.clear(); selectedTopLocationIds.clear(); selectedSites.clear();
        fileAttached = false; selectedFile = null; topLocationShowAll = "0";
        // Order matters. initializeArrays must run before callAPIservice because each response
        // appends to those lists. setSpinnerValues sets the starting ids that later picks replace.
        initializeArrays(); setSpinnerValues(); callAPIservice();
        // Volley delivers responses on the main thread after this method returns, so these
        // listeners are attached before any response sets an adapter.
        spinner_autoCompleteview(); linearListener(); btnListener(); checkFileDoc();
        dialog.show();
    }

    /**
     * Every list except statusOptions begins with a prompt label. The prompt is a real adapter
     * item: picking it looks up a label the map does not hold, so the matching id becomes null.
     */
    private void initializeArrays(){
        refObsOptions = new ArrayList<>();  refObsOptions.add("Select Reference OBS IDs");
        learningTypeOptions = new ArrayList<>();  learningTypeOptions.add("Select Reference Learning Type");
        relevantHssOptions = new ArrayList<>();  relevantHssOptions.add("Select Reference Relevant HSS");
        priorityOptions = new ArrayList<>();  priorityOptions.add("Select Priority");
        subTypeOptions = new ArrayList<>();   subTypeOptions.add("Select Reference Learning Sub-type");
        statusOptions = new ArrayList<>();
        applicableSiteOptions = new ArrayList<>(); applicableSiteOptions.add("Select ApplicableSites");
        topLocationOptions = new ArrayList<>();  topLocationOptions.add("Select TopLocation");
    }

    /**
     * Copies each reference value from the model. Blank text or the literal string "null" clears
     * both the shown text and the id; otherwise the model's text and id become the current pick.
     * It then shows up to three action rows and keeps their ids for the save payload.
     */
    private void setSpinnerValues(){
        if (listingModel.getRefobsTxt_().equalsIgnoreCase("") || listingModel.getRefobsTxt_().equals("null")) {
            refObsId = "";
            refObsAutoComplete.setText("");
        }
        else {
            refObsAutoComplete.setText(listingModel.getRefobsTxt_());
            refObsId = listingModel.getRefobsid_();
        }
        if (listingModel.getLearning_type_().equalsIgnoreCase("") || listingModel.getLearning_type_().equals("null")) {
            learningTypeId = "";
            learningTypeAutoComplete.setText("");
        }
        else {
            learningTypeAutoComplete.setText(listingModel.getLearning_type_());
            learningTypeId = listingModel.getLearning_typeid_();
        }
        if (listingModel.getLearning_subtype_().equalsIgnoreCase("") || listingModel.getLearning_subtype_().equalsIgnoreCase("null")) {
             subTypeId = "";
             subTypeAutoComplete.setText("");
        }
        else {
            subTypeAutoComplete.setText(listingModel.getLearning_subtype_());
            subTypeId = listingModel.getLearning_subtypeid_();
        }
        if (listingModel.getLearning_fpe_().equalsIgnoreCase("") || listingModel.getLearning_fpe_().equalsIgnoreCase("null")) {
            learningFpeId = "";
            relevantHssAutoComplete.setText("");
        }
        else {
            relevantHssAutoComplete.setText(listingModel.getLearning_fpe_());
            learningFpeId = listingModel.getLearning_fpeid_();
        }
        if (listingModel.getPriority_().equalsIgnoreCase("") || listingModel.getPriority_().equalsIgnoreCase("null")) {
            priorityId = "";
            priorityAutoComplete.setText("");
        }
        else {
            priorityAutoComplete.setText(listingModel.getPriority_());
            priorityId = listingModel.getPriorityid_();
        }
        // Example: with two actions where the second has empty text and an empty target date, row
        // 2 is hidden but action2Id is kept, so save still sends that id with empty values. An
        // empty list, or one with more than three entries, shows row 1 alone and loads no ids.
        actionList = listingModel.getActDataArrayList();
        if (actionList.size()==1){
            action1Layout.setVisibility(View.VISIBLE); action2Layout.setVisibility(View.GONE);
            action3Layout.setVisibility(View.GONE);
            action1Id = actionList.get(0).getRqid();
            action1Edit.setText(actionList.get(0).getRqaction());
            actTargetDateView1.setText(actionList.get(0).getRqacttarget());
        }
        else if (actionList.size()==2){
            action1Layout.setVisibility(View.VISIBLE); action3Layout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(actionList.get(1).getRqaction()) && TextUtils.isEmpty(actionList.get(1).getRqacttarget()))
                action2Layout.setVisibility(View.GONE);
            else action2Layout.setVisibility(View.VISIBLE);
            action1Id = actionList.get(0).getRqid(); action2Id = actionList.get(1).getRqid();
            action1Edit.setText(actionList.get(0).getRqaction());
            action2Edit.setText(actionList.get(1).getRqaction());
            actTargetDateView1.setText(actionList.get(0).getRqacttarget());
            actTargetDateView2.setText(actionList.get(1).getRqacttarget());
        }
        else if (actionList.size()==3){
            action1Layout.setVisibility(View.VISIBLE); action2Layout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(actionList.get(2).getRqaction()) && TextUtils.isEmpty(actionList.get(2).getRqacttarget()))
                action3Layout.setVisibility(View.GONE);
            else action3Layout.setVisibility(View.VISIBLE);
            action1Id = actionList.get(0).getRqid(); action2Id = actionList.get(1).getRqid();
            action3Id = actionList.get(2).getRqid();
            action1Edit.setText(actionList.get(0).getRqaction());
            action2Edit.setText(actionList.get(1).getRqaction());
            action3Edit.setText(actionList.get(2).getRqaction());
            actTargetDateView1.setText(actionList.get(0).getRqacttarget());
            actTargetDateView2.setText(actionList.get(1).getRqacttarget());
            actTargetDateView3.setText(actionList.get(2).getRqacttarget());
        }
        else {
            action1Layout.setVisibility(View.VISIBLE); action2Layout.setVisibility(View.GONE);
            action3Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts six independent POSTs that finish in any order, each filling its own list, map and
     * adapter. Sub-types are not requested here; they load only after a learning type is picked.
     * When offline, the No Internet dialog's OK also closes the edit form.
     */
    private void callAPIservice(){
        if (networkConnection.isConnectingToInternet()) {
            syncLearningRefOBSIDs("referenceOBSID", refObsAutoComplete, refObsOptions);
            syncLearningRefOBSIDs("referencelearningtype", learningTypeAutoComplete, learningTypeOptions);
            syncLearningRefOBSIDs("relevantHSS", relevantHssAutoComplete, relevantHssOptions);
            syncLearningRefOBSIDs("lrngriskpriority", priorityAutoComplete, priorityOptions);
            syncLearningStatus("lrngstatus", statusSpinner, statusOptions);
            syncLearningApplicableSites("applicablesites", applicableSiteAutoComplete, applicableSiteOptions);
        }
        else{
            NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    /**
     * Connects the views to the id fields. Each plain autocomplete pick resolves its label through
     * the matching map, because those adapters hold only strings. The site and top-location
     * pickers instead work on model objects and move them between pools and chip lists.
     */
    private void spinner_autoCompleteview()
    {
        refObsAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tempValue = parent.getItemAtPosition(position).toString();
                // The adapter and the map are created in the same response, so by the time an item
                // can be picked the map exists.
                refObsId = refObsIdMap.get(tempValue);
                System.out.println("RefOBSIDIDDD======"+refObsId);
            }
        });
        learningTypeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subTypeAutoComplete.setText(""); subTypeId = ""; subTypeOptions.clear();
                String tempValue = parent.getItemAtPosition(position).toString();
                learningTypeId = learningTypeMap.get(tempValue);
                // The prompt entry has no id, so it starts no sub-type request. The sub-type text,
                // id and list are cleared on any pick. Sub-types are loaded only from here, so
                // subTypeMap stays null until a learning type is picked.
                if (!tempValue.equalsIgnoreCase("Select Reference Learning Type"))
                    syncLearningRefSubType("referencelearningsubtype", learningTypeId,
                            subTypeAutoComplete, subTypeOptions);
            }
        });
        relevantHssAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tempValue = parent.getItemAtPosition(position).toString();
                learningFpeId = relevantHssMap.get(tempValue);
            }
        });
        priorityAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tempValue = parent.getItemAtPosition(position).toString();
                priorityId = priorityMap.get(tempValue);

            }
        });
        // Runs for the status selected by syncLearningStatus as well as for user picks. "Closed",
        // compared ignoring case, shows the comment field, which save then requires to be filled.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                statusName = statusSpinner.getSelectedItem().toString();
                statusId = statusMap.get(statusName);
                if (statusName.equalsIgnoreCase("Closed"))
                    commentLayout.setVisibility(View.VISIBLE);
                else
                    commentLayout.setVisibility(View.GONE);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        subTypeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tempValue = parent.getItemAtPosition(position).toString();
                subTypeId = subTypeMap.get(tempValue);

            }
        });

        // Moves the picked site from the pool to the chips; the cast requires
        // ApplicableSiteAdapter to return LearningApplicableSiteModel items. The top-location text
        // and ids are cleared because locations are reloaded for the new site set. While
        // topLocationShowAll is still "0", that reload preselects the model's stored top locations
        // again.
        applicableSiteAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                try {
                    Log.e("Applicable", "Autocomplete");
                    applicableSiteAutoComplete.setText("");
                    topLocationAutoComplete.setText("");selectedTopLocationIds.clear();
                    LearningApplicableSiteModel siteModel = (LearningApplicableSiteModel) parent
                            .getItemAtPosition(i);
                    String tempValue = siteModel.getId();
                    // Removes only the first pool entry with the picked id, then rebuilds the
                    // adapter over a new copy so the picked site no longer appears.
                    for (Iterator<LearningApplicableSiteModel> iter = applicableSitesSelectedAll.iterator(); iter.hasNext(); ) {
                        LearningApplicableSiteModel one = iter.next();
                        if (one.getId().equals(tempValue)) {
                            iter.remove();
                            break;
                        }
                    }
                    applicableSitesUnselected = new ArrayList<>();
                    applicableSitesUnselected.addAll(applicableSitesSelectedAll);
                    applicableSiteAdapter = new ApplicableSiteAdapter(context, R.layout.autocomplete_list_items, applicableSitesUnselected);
                    applicableSiteAutoComplete.setAdapter(applicableSiteAdapter);
                    applicableSiteAdapter.notifyDataSetChanged();
                    // The chip adapter is rebuilt over selectedSites itself, so it shows every
                    // chosen site including the new one.
                    selectedSiteIds.add(siteModel.getId());
                    LearningApplicableSiteModel applicableSiteModel = new LearningApplicableSiteModel(siteModel.getId(), siteModel.getApplicableSite());
                    selectedSites.add(applicableSiteModel);
                    applicableSitesRecyclerAdapter = new ApplicableSitesRecylerAdapter(context, selectedSites);
                    applicableSiteRecycler.setAdapter(applicableSitesRecyclerAdapter);
                    // Reloads top locations for the updated site ids.
                    callTopLocationAPI();
                } catch (Exception e) {
                    // Any exception, including a failed cast, is printed, and the steps already
                    // done stay done.
                    e.printStackTrace();
                }
            }
        });

        // Moves the picked location from the pool to the chips in the same way as the site picker.
        // It starts no reload, because no other list is built from top locations.
        topLocationAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                try {
                    Log.e("TopLocation", "Autocomplete");
                    topLocationAutoComplete.setText("");
                    view.getContext();
                    // Hides the soft keyboard using the picked row's window token.
                    InputMethodManager inputManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    LearningTopLocationModel topLocationModel = (LearningTopLocationModel) parent
                            .getItemAtPosition(i);
                    String tempValue = topLocationModel.getIdTop();
                    // If a pick arrives while a reload is pending, callTopLocationAPI has already
                    // emptied the pool, so this loop removes nothing and the chip is still added.
                    for (Iterator<LearningTopLocationModel> iter = topLocationsAvailable.iterator(); iter.hasNext(); ) {
                        LearningTopLocationModel one = iter.next();
                        if (one.getIdTop().equals(tempValue)) {
                            iter.remove();
                            break;
                        }
                    }
                    topLocationsUnselected = new ArrayList<>();
                    topLocationsUnselected.addAll(topLocationsAvailable);
                    topLocationAdapter = new TopLocationAdapter(context, R.layout.autocomplete_list_items, topLocationsUnselected);
                    topLocationAutoComplete.setAdapter(topLocationAdapter);
                    topLocationAdapter.notifyDataSetChanged();
                    selectedTopLocationIds.add(topLocationModel.getIdTop());
                    LearningTopLocationModel selectedModel = new LearningTopLocationModel(topLocationModel.getIdTop(), topLocationModel.getTopLocationName());
                    topLocationsSelected.add(selectedModel);
                    topLocationRecyclerAdapter = new TopLocationRecyclerAdapter(context, topLocationsSelected);
                    topLocationRecycler.setAdapter(topLocationRecyclerAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Save validates in a fixed order and shows only the first failing message. Nothing is sent
     * unless every check passes.
     */
    private void linearListener(){
        saveLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String action1="", action2="", action3="", actTarget1, actTarget2, actTarget3;
                action1 = action1Edit.getText().toString().trim();
                action2 = action2Edit.getText().toString().trim();
                action3 = action3Edit.getText().toString().trim();
                actTarget1 = actTargetDateView1.getText().toString();
                actTarget2 = actTargetDateView2.getText().toString();
                actTarget3 = actTargetDateView3.getText().toString();
                String insId = listingModel.getId_();
                // Parallel arrays build one JSON object per row, always three rows whatever is
                // visible, each carrying the record's id as insert_id. A hidden row is sent with
                // its id and whatever text it holds; rows never revealed and rows closed by the
                // minus buttons hold empty text.
                String[] actID = {action1Id, action2Id, action3Id};
                String[] actIns_id = {insId, insId, insId};
                String[] actData = {action1, action2, action3};
                String[] actTarget = {actTarget1, actTarget2, actTarget3};
                JSONArray rqActionArray = new JSONArray();
                for (int i=0;i<actData.length;i++){
                    if (i < actData.length && i < actTarget.length) {
                        JSONObject actionDetails = new JSONObject();
                        try {
                            actionDetails.put("id", actID[i]);
                            actionDetails.put("insert_id", actIns_id[i]);
                            actionDetails.put("rqaction", actData[i]);
                            actionDetails.put("acttarget", actTarget[i]);
                            rqActionArray.put(actionDetails);
                            System.out.println("rqActionArray====="+rqActionArray);
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                }
                // Example: a target date picked as "5 . 3 . " plus the year becomes "5.3." plus
                // the year once spaces are removed. convertDate turns that into the year followed
                // by "-03-05". A value it cannot parse is passed on unchanged.
                convertedIdPostDate = convertDate(idPostDate);
                convertedTargetDate = convertDate(targetDateView.getText().toString().replace(" ", ""));
                String desc = descriptionEdit.getText().toString().trim();
                String comment = commentEdit.getText().toString().trim();
                String refObsIdl = refObsId;
                String learnTypeId = learningTypeId;
                String subTpId = subTypeId;
                String learningFpIdl = learningFpeId;
                String priorId = priorityId;
                // applSiteId holds the comma-joined applicable-site ids built in callTopLocationAPI
                // and is passed as applicableSite (sent as "aplsite"). topLocId holds the joined
                // top-location ids and is passed as toplocation.
                String applSiteId = applicableSiteIds;
                // Example: selected top-location ids "4" and "9" give ",4,9", and removing the
                // leading comma yields "4,9"; no ids give an empty string.
                String topLocId = "", appId = "";
                for (String str : selectedTopLocationIds)
                    appId = appId + "," + str;
                topLocId = appId.replaceFirst("^,", "");
                String statId = statusId;
                // Read from the value ApiClient holds under the key "user_id".
                String userId = ApiClient.getDataFromKey(context, "user_id");
                String applicSiteIds = "", applsiteId = "";
                for (String str : selectedSiteIds)
                    applsiteId = applsiteId+","+str;
                applicSiteIds = applsiteId;
                String rfid = listingModel.getLearning_id_();
                String tbid = listingModel.getId_();

                if (descriptionEdit.getText().toString().trim().length()==0)
                    CustomDialog("Please enter description", "");
                else if (priorityAutoComplete.getText().toString().trim().length()==0 || priorityId == null
                        || priorityMap != null && !priorityId.equals(priorityMap.get(priorityAutoComplete.getText().toString())))
                    CustomDialog("Please select priority", "");
                else if (targetDateView.getText().toString().trim().length()==0)
                    CustomDialog("Please select target date", "");
                else if (selectedSiteIds.size()==0)
                    CustomDialog("Please select applicable sites", "");
                else if ("Closed".equalsIgnoreCase(statusName) && commentEdit.getText().toString().trim().length()==0)
                    CustomDialog("Please enter comment", "");
                else{
                    // Connectivity is checked again at save time. When offline, the No Internet
                    // dialog's OK closes the form without sending anything.
                    if (networkConnection.isConnectingToInternet())
                        syncLearningEdit("createlrning", tbid, rfid, userId, "0", desc, refObsIdl, learnTypeId, subTpId, learningFpIdl,
                                convertedIdPostDate, priorId, applSiteId, topLocId, convertedTargetDate,
                                statId, comment,"", rqActionArray);
                    else
                        NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }
        });
        // Closes the form and sends no request.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Wires the action-row buttons, the three action date views, the attachment controls and the
     * target date picker.
     */
    private void btnListener(){
        // Example: starting with nextActionIsSecond true, the first tap reveals row 2 and the
        // second tap reveals row 3. A third tap reveals row 2 again, which changes nothing if that
        // row is already visible.
        addActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (nextActionIsSecond) {
                    action2Layout.setVisibility(View.VISIBLE);
                    nextActionIsSecond=false;
                }
                else{
                    action3Layout.setVisibility(View.VISIBLE);
                    nextActionIsSecond=true;
                }
            }
        });
        // Hiding a row also clears its text and date, so save sends that row with empty values
        // while keeping its id.
        removeAction2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                action2Layout.setVisibility(View.GONE);
                action2Edit.setText("");
                actTargetDateView2.setText("");
            }
        });
        removeAction3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                action3Layout.setVisibility(View.GONE);
                action3Edit.setText("");
                actTargetDateView3.setText("");
            }
        });
        actTargetDateView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePicker(actTargetDateView1);
            }
        });
        actTargetDateView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePicker(actTargetDateView2);
            }
        });
        actTargetDateView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                datePicker(actTargetDateView3);
            }
        });
        // The file chooser is opened by LearningModuleActivity in "edit" mode. This cast throws
        // ClassCastException if the context is of any other type.
        browseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((LearningModuleActivity)context).showBrowseDialog("edit");
            }
        });
        // Clears the name and the local file, and restores the placeholder image and the browse
        // button. A fileUrl from a stored attachment is kept.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                imagefile.setImageResource(R.mipmap.image);
                btnDelete.setVisibility(View.GONE);
                browseButton.setVisibility(View.VISIBLE);
                fileName = "";
                fileNameView.setText(fileName);
                selectedFile = null;
            }
        });
        // Opens ViewImageActivity only when a name is set. It passes the local file, which is null
        // for a stored attachment, and the stored URL, which is null if the record never had one.
        imagefile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!TextUtils.isEmpty(fileName)) {
                    Intent in = new Intent(context, ViewImageActivity.class);
                    in.putExtra("file", selectedFile);
                    in.putExtra("fileUrl", fileUrl);
                    context.startActivity(in);
                }
            }
        });
        // Writes the date as day, month and year separated by spaced dots. The spaces are stripped
        // on save before convertDate parses the value as dd.MM.yyyy, and setMinDate blocks picks
        // before the current moment.
        targetDateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                pickedYear = c.get(Calendar.YEAR);
                pickedMonth = c.get(Calendar.MONTH);
                pickedDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog (context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                        // DatePicker months are zero-based, which is why 1 is added.
                        targetDateView.setText(new StringBuilder().append(pickedDay).append(" . ")
                                .append(pickedMonth + 1).append(" . ").append(pickedYear));
                    }
                }, pickedYear, pickedMonth, pickedDay);
                dialog.setTitle("Please select date");
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() );
                dialog.show();
            }
        });

    }

    /**
     * Shows a picker that starts at today and writes the choice into tv as day-month-year,
     * separated by dashes with no zero padding. These action target dates are sent as written,
     * without going through convertDate.
     */
    public void datePicker(TextView tv){
        final Calendar c = Calendar.getInstance();
        pickedYear = c.get(Calendar.YEAR);
        pickedMonth = c.get(Calendar.MONTH);
        pickedDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog (context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                tv.setText(new StringBuilder().append(pickedDay)
                        .append("-").append(pickedMonth + 1).append("-").append(pickedYear));
            }
        }, pickedYear, pickedMonth, pickedDay);
        dialog.setTitle("Please select date");
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() );
        dialog.show();
    }

    /**
     * Shows only the first stored attachment. Its name and URL come from the model, and the delete
     * button replaces browse. A name ending in png, jpg or jpeg, checked case-sensitively, gets a
     * Glide image with a half-size thumbnail, and the placeholder is used while loading and on
     * error.
     */
    private void checkFileDoc(){
        ArrayList<FileDocModel> fileDoc = listingModel.getFileDocModelArrayList();
        if (fileDoc.size()!=0){
            FileDocModel model = fileDoc.get(0);
            fileName = model.getFileName();
            fileNameView.setText(fileName);
            btnDelete.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            fileUrl = model.getFullpath();
            if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")){
                Glide.with(context).load(fileUrl).thumbnail(0.5f)
                        .placeholder(R.mipmap.image).error(R.mipmap.image)
                        .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(imagefile);
            }
        }
    }

    /**
     * Records a newly chosen file. path becomes both the shown name and the multipart filename.
     * For image names the file is decoded at full size into selectedBitmap for the preview and the
     * upload. Setting fileAttached makes save send the file.
     */
    public void setFile(String path, File file){
        selectedFile = file;
        fileNameView.setText(path);
        fileName = path;
        btnDelete.setVisibility(View.VISIBLE);
        browseButton.setVisibility(View.GONE);
        if(fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")){
            selectedBitmap = getBitMapData(selectedFile);
            imagefile.setImageBitmap(selectedBitmap);
        }
        fileAttached = true;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file cannot be decoded; the preview then
     * receives a null bitmap.
     */
    private Bitmap getBitMapData(File file){
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Bottom-sheet message with one OK button that only dismisses it. It is not cancelable, so OK
     * is the only way to close it. Used for validation messages and failed saves.
     */
    public void CustomDialog(String title, String msg){
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
        builder.addButton("OK", Color.parseColor("#FFFFFF"),
                Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Rebuilds the site id string and requests top locations for it. The pool is emptied first, so
     * picks made before the response arrives remove nothing from it. Example: site ids "2" and "7"
     * give "2,7"; with no sites an empty string is still sent.
     */
    private void callTopLocationAPI(){

        topLocationsAvailable = new ArrayList<>();
        String appId = "";
        for (String element : selectedSiteIds) {
            Log.i("Value of element:", element);
            appId = appId + "," + element;
        }
        applicableSiteIds = appId.replaceFirst("^,", "");
        System.out.println("LappSiteId====="+applicableSiteIds);
        syncLearningTopLocation("toplocation", applicableSiteIds, topLocationAutoComplete, topLocationOptions);
    }

    /**
     * Toggles rather than only showing: if a progress dialog is already showing, the call
     * dismisses it and shows nothing. dismissProgressDialog does nothing when none is showing.
     */
    void showProgressDialog()
    {
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
        else {
            progressDialog = CustomProgressDialog.custom(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    void dismissProgressDialog(){
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Renders chosen sites as removable chips. The list it receives is selectedSites itself, so
     * edits made here change that field directly.
     */
    public class ApplicableSitesRecylerAdapter extends RecyclerView.Adapter<ApplicableSitesRecylerAdapter.ViewHolder> {

        private Context mContext;
        List<LearningApplicableSiteModel> applicableSites;

        public ApplicableSitesRecylerAdapter(Context context, List<LearningApplicableSiteModel> applicableSites) {
            this.mContext = context;
            this.applicableSites = applicableSites;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeView) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.obs_further_action_rowlayout, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            viewHolder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            viewHolder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);
            LearningApplicableSiteModel model = applicableSites.get(position);
            String nm = model.getApplicableSite();  // to load text on view

            // Load model data in the itemView
            viewHolder.checkedTextView.setText(nm);
            viewHolder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks that the site choices changed, so the next top-location load puts
                    // every location in the pool instead of preselecting the model's stored ones.
                    topLocationShowAll = "1";
                    LearningApplicableSiteModel model = applicableSites.get(position);
                    String appSiteId = model.getId();
                    // Removes the id by value and the chip by index, returns the model to the
                    // pool, and rebuilds the dropdown adapter over a new copy.
                    selectedSiteIds.remove(appSiteId);
                    applicableSites.remove(position);
                    refreshBlockOverlay(position);
                    applicableSitesSelectedAll.add(model);
                    applicableSitesUnselected = new ArrayList<>();
                    applicableSitesUnselected.addAll(applicableSitesSelectedAll);
                    applicableSiteAdapter = new ApplicableSiteAdapter(mContext, R.layout.autocomplete_list_items,
                            applicableSitesUnselected);
                    applicableSiteAutoComplete.setAdapter(applicableSiteAdapter);
                    applicableSiteAdapter.notifyDataSetChanged();
                    // The shown top-location chips and their ids are dropped because they depend
                    // on the site set. callTopLocationAPI then reloads locations for the remaining
                    // site ids.
                    topLocationsSelected = new ArrayList<>(); selectedTopLocationIds.clear();
                    topLocationRecyclerAdapter = new TopLocationRecyclerAdapter(mContext, topLocationsSelected);
                    topLocationRecycler.setAdapter(topLocationRecyclerAdapter);
                    callTopLocationAPI();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView = (CheckedTextView) itemView.findViewById(R.id.checkedTextView);
            }
        }

        @Override
        public int getItemCount() {
            return applicableSites.size();
        }

        /**
         * Notifies through the outer applicableSitesRecyclerAdapter field, which refers to the
         * adapter currently attached, and ends with a full data-set change.
         */
        public void refreshBlockOverlay(int position){
            notifyItemChanged(position);
            applicableSitesRecyclerAdapter.notifyItemRemoved(position);
            applicableSitesRecyclerAdapter.notifyItemRangeChanged(position, applicableSites.size());
            applicableSitesRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs once the sites response has sorted sites into chips and pool. Chips are attached only
     * when something was preselected, and the pool is seeded from the unselected list. The final
     * callTopLocationAPI loads top locations for the preselected site ids, which is how the
     * model's stored top locations appear.
     */
    private void displayApplicableRecyclerView() {
        if (selectedSites.size() > 0) {
            applicableSitesRecyclerAdapter = new ApplicableSitesRecylerAdapter(context, selectedSites);
            applicableSiteRecycler.setAdapter(applicableSitesRecyclerAdapter);
        }
        applicableSitesSelectedAll = new ArrayList<>();
        applicableSitesSelectedAll.addAll(applicableSitesUnselected);
        // Create the adapter to convert the array to views
        applicableSiteAdapter = new ApplicableSiteAdapter(context, R.layout.autocomplete_list_items, applicableSitesUnselected);
        applicableSiteAutoComplete.setAdapter(applicableSiteAdapter);
        // On touch, if unchosen sites remain, the dropdown opens; when text is present, the
        // adapter's filter is first run with null. Returning false lets the view handle the touch
        // as usual.
        applicableSiteAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (applicableSitesUnselected.size() > 0) {
                    if (applicableSiteAutoComplete.getText().toString().equals("")) {
                    } else
                        applicableSiteAdapter.getFilter().filter(null);
                    applicableSiteAutoComplete.showDropDown();
                }
                return false;
            }
        });
        callTopLocationAPI();
    }

    /**
     * Chips for chosen top locations, backed by topLocationsSelected as passed in. Removing a chip
     * returns the location to the pool without any reload.
     */
    public class TopLocationRecyclerAdapter extends RecyclerView.Adapter<TopLocationRecyclerAdapter.ViewHolder> {

        private Context mContext;
        List<LearningTopLocationModel> topLocations;

        public TopLocationRecyclerAdapter(Context context, List<LearningTopLocationModel> topLocations) {
            this.mContext = context;
            this.topLocations = topLocations;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeView) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.obs_further_action_rowlayout, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            viewHolder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            viewHolder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);
            LearningTopLocationModel model = topLocations.get(position);
            String id = model.getIdTop();
            String nm = model.getTopLocationName();  // to load text on view

            viewHolder.checkedTextView.setText(nm);
            viewHolder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the id by value and the chip by index, returns the model to
                    // topLocationsAvailable, and rebuilds the dropdown over a new copy.
                    LearningTopLocationModel model = topLocations.get(position);
                    String topLocId = model.getIdTop();
                    selectedTopLocationIds.remove(topLocId);
                    topLocations.remove(position);
                    refreshBlockOverlay(position);
                    topLocationsAvailable.add(model);
                    topLocationsUnselected = new ArrayList<>();
                    topLocationsUnselected.addAll(topLocationsAvailable);
                    topLocationAdapter = new TopLocationAdapter(mContext, R.layout.autocomplete_list_items,
                            topLocationsUnselected);
                    topLocationAutoComplete.setAdapter(topLocationAdapter);
                    topLocationAdapter.notifyDataSetChanged();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView = (CheckedTextView) itemView.findViewById(R.id.checkedTextView);
            }
        }

        @Override
        public int getItemCount() {
            return topLocations.size();
        }

        /**
         * Same notification sequence as the site chips, made through the outer
         * topLocationRecyclerAdapter field.
         */
        public void refreshBlockOverlay(int position){
            notifyItemChanged(position);
            topLocationRecyclerAdapter.notifyItemRemoved(position);
            topLocationRecyclerAdapter.notifyItemRangeChanged(position, topLocations.size());
            topLocationRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when top locations arrive. topLocationsAvailable becomes the pool of unchosen
     * locations, kept separate from the adapter's list; chips are (re)built when some were
     * preselected or chips were shown before, so they always match selectedTopLocationIds.
     */
    private void displayTopLocationRecyclerView() {
        if (topLocationsSelected.size() > 0 || topLocationRecyclerAdapter != null) {
            topLocationRecyclerAdapter = new TopLocationRecyclerAdapter(context, topLocationsSelected);
            topLocationRecycler.setAdapter(topLocationRecyclerAdapter);
        }
        topLocationsAvailable = new ArrayList<>();
        topLocationsAvailable.addAll(topLocationsUnselected);
        // Create the adapter to convert the array to views
        topLocationAdapter = new TopLocationAdapter(context, R.layout.autocomplete_list_items, topLocationsUnselected);
        topLocationAutoComplete.setAdapter(topLocationAdapter);

        // Same touch behavior as the site field: the dropdown opens whenever some location is
        // still unchosen.
        topLocationAutoComplete.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (topLocationsUnselected.size() > 0) {
                    if (topLocationAutoComplete.getText().toString().equals("")) {
                    } else
                        topLocationAdapter.getFilter().filter(null);
                    topLocationAutoComplete.showDropDown();
                }
                return false;
            }
        });
    }

    /**
     * Loads one of four label lists, chosen by action, into dynamicArrayList and the matching map,
     * then binds an ArrayAdapter to the autocomplete. The list already holds its prompt, so labels
     * are appended after it. An action matching no branch still binds an adapter over the prompt
     * alone.
     */
    private void syncLearningRefOBSIDs(final String action,final AutoCompleteTextView spinner,final ArrayList<String> dynamicArrayList){
        StringRequest strReq = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) +
                context.getResources().getString(R.string.learning_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                try {
                    Log.d("response=========", Response);
                    JSONArray obj2 = new JSONArray(Response);
                    System.out.println("json----" + obj2);
                    if (action.equalsIgnoreCase("referenceOBSID")) {
                        refObsIdMap = new HashMap<>();
                        for (int a = 0 ; a < obj2.length() ; a++) {
                            JSONObject json_data = obj2.getJSONObject(a);
                            String refobsIdNo = json_data.getString("hazard_id");
                            String refobsId = json_data.getString("id");
                            String refobsIdText = json_data.getString("description");
                            // OBS labels join hazard_id and description with a hyphen, and the map
                            // is keyed by that label. Example: hazard_id 12 and description Spill
                            // give the label 12-Spill, which is both shown and looked up.
                            refObsIdMap.put(refobsIdNo+"-"+refobsIdText, refobsId);
                            dynamicArrayList.add(refobsIdNo+"-"+refobsIdText);
                            // Each entry overwrites the value stored under the key "id", so after
                            // the loop it holds the id of the last entry of whichever list loaded
                            // last.
                            ApiClient.saveDataWithKeyAndValue(context, "id", refobsId);
                        }
                    }
                    else if (action.equalsIgnoreCase("referencelearningtype")) {
                        learningTypeMap = new HashMap<>();
                        for (int a = 0 ; a < obj2.length() ; a++) {
                            JSONObject json_data = obj2.getJSONObject(a);
                            String name = json_data.getString("name");
                            String id = json_data.getString("id");
                            learningTypeMap.put(name,id);
                            dynamicArrayList.add(name);
                            ApiClient.saveDataWithKeyAndValue(context, "id", id);
                        }
                    }
                    else if (action.equalsIgnoreCase("relevantHSS")) {
                        relevantHssMap = new HashMap<>();
                        for (int a = 0 ; a < obj2.length() ; a++) {
                            JSONObject json_data = obj2.getJSONObject(a);
                            // Carriage returns, newlines and tabs are removed, so the shown label
                            // and the map key are the same single-line text.
                            String name = json_data.getString("name").replaceAll("(\\r|\\n|\\t)", "");
                            String id = json_data.getString("id");
                            relevantHssMap.put(name,id);
                            dynamicArrayList.add(name);
                            ApiClient.saveDataWithKeyAndValue(context, "id", id);
                        }
                    }
                    else if (action.equalsIgnoreCase("lrngriskpriority")) {
                        priorityMap = new HashMap<>();
                        for (int a = 0 ; a < obj2.length() ; a++) {
                            JSONObject json_data = obj2.getJSONObject(a);
                            String name = json_data.getString("name");
                            String id = json_data.getString("id");
                            priorityMap.put(name,id);
                            dynamicArrayList.add(name);
                            ApiClient.saveDataWithKeyAndValue(context, "id", id);
                        }
                    }
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_items, dynamicArrayList);
                    // Threshold 1 shows suggestions after one typed character.
                    spinner.setThreshold(1);
                    spinner.setAdapter(adapter);
                    // A touch opens the whole list; with text present, filter(null) first resets
                    // the ArrayAdapter's filter to every label. Returning false keeps normal touch
                    // handling.
                    spinner.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(dynamicArrayList.size()>0){
                                if (spinner.getText().toString().equals(""))
                                { }
                                else
                                    adapter.getFilter().filter(null);
                                spinner.showDropDown();
                            }
                            return false;
                        }
                    });
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A VolleyError with no message retries the same call while the shared
                        // retryCount is below 3. An error with a message is shown as a toast and
                        // is not retried.
                        if (error.getMessage()==null)
                        {
                            if (retryCount<3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncLearningRefOBSIDs(action, spinner, dynamicArrayList);
                            }
                            else
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(context, error.getMessage() , Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                Log.d("params are :",""+params);
                return params;
            }
        };
        // Setting timeout time & post limit for volley request if there is a bad network.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "sync_LearningRefOBSIDs");
    }


    /**
     * Loads sub-types for the learning type id, which is sent as typeId. subTypeOptions was
     * cleared by the learning-type pick, so the loaded list has no prompt entry.
     */
    private void syncLearningRefSubType(final String action, final String valueId,final AutoCompleteTextView spinner,final ArrayList<String> dynamicArrayList){
        StringRequest strReq = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) +
                context.getResources().getString(R.string.learning_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                try {
                    Log.d("response=========", Response);
                    JSONArray obj2 = new JSONArray(Response);
                    System.out.println("json----" + obj2);
                    // A new map for each response, so labels from an earlier learning type no
                    // longer resolve.
                    subTypeMap = new HashMap<>();
                    for (int a = 0 ; a < obj2.length() ; a++) {
                        JSONObject json_data = obj2.getJSONObject(a);
                        String name = json_data.getString("name");
                        String id = json_data.getString("id");
                        subTypeMap.put(name,id);
                        dynamicArrayList.add(name);
                        ApiClient.saveDataWithKeyAndValue(context, "id", id);
                    }
                    final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_items, dynamicArrayList);
                    spinner.setThreshold(1);
                    spinner.setAdapter(adapter);
                    spinner.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (dynamicArrayList.size()>0){
                                if (spinner.getText().toString().equals(""))
                                { }
                                else
                                    adapter.getFilter().filter(null);
                                spinner.showDropDown();
                            }
                            return false;
                        }
                    });
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.getMessage()==null)
                        {
                            if (retryCount<3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncLearningRefSubType(action, valueId, spinner, dynamicArrayList);
                            }
                            else
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(context, error.getMessage() , Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("typeId", valueId);
                Log.d("params are :",""+params);
                return params;
            }
        };
        // Setting timeout time & post limit for volley request if there is a bad network.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "sync_LearningRefOBSIDs");
    }

    /**
     * Fills statusOptions and statusMap, binds a plain spinner, and selects the model's status by
     * name.
     */
    private void syncLearningStatus(final String action,final Spinner spinner,final ArrayList<String> dynamicArrayList){
        StringRequest strReq = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) +
                context.getResources().getString(R.string.learning_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                try {
                    Log.d("response=========", Response);
                    JSONArray obj2 = new JSONArray(Response);
                    System.out.println("json----"+obj2);
                    statusMap = new HashMap<>();
                    for (int a = 0 ; a < obj2.length() ; a++) {
                        JSONObject json_data = obj2.getJSONObject(a);
                        String name = json_data.getString("name");
                        String id = json_data.getString("id");
                        statusMap.put(name,id);
                        dynamicArrayList.add(name);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_items, dynamicArrayList);
                    spinner.setAdapter(adapter);
                    // ArrayAdapter.getPosition matches by equals, so the model's status must equal
                    // a returned name exactly; when nothing matches it returns -1.
                    if (listingModel.getLearningStatus_()!=null){
                        int positionStat = ((ArrayAdapter) spinner.getAdapter()).getPosition(listingModel.getLearningStatus_());
                        spinner.setSelection(positionStat);
                    }
                    else
                        spinner.setSelection(0);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.getMessage()==null)
                        {
                            if (retryCount<3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncLearningStatus(action, spinner, dynamicArrayList);
                            }
                            else
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(context, error.getMessage() , Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                Log.d("params are :",""+params);
                return params;
            }
        };
        // Setting timeout time & post limit for volley request if there is a bad network.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "sync_LearningStatus");
    }

    /**
     * Shows the progress dialog, which the response or a final error dismisses. The returned sites
     * are split into preselected entries and pool entries, then handed to
     * displayApplicableRecyclerView.
     */
    private void syncLearningApplicableSites(final String action,final AutoCompleteTextView spinner,final ArrayList<String> dynamicArrayList){
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) +
                context.getResources().getString(R.string.learning_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                try {
                    // Dismissed before parsing, so a reply that is not valid JSON leaves no
                    // progress dialog behind.
                    dismissProgressDialog();
                    JSONArray obj2 = new JSONArray(Response);
                    System.out.println("json----" + obj2);

                    applicableSitesUnselected = new ArrayList<>();
                    for (int a = 0; a < obj2.length(); a++) {
                        JSONObject json_data = obj2.getJSONObject(a);
                        String name = json_data.getString("name");
                        String id = json_data.getString("id");
                        // dynamicArrayList receives every name, but the dropdown is fed from the
                        // model lists instead.
                        dynamicArrayList.add(name);
                        // Example: stored ids "1, 4" split on commas with optional spaces into "1"
                        // and "4". An empty stored value gives a single empty string, which
                        // matches no id. The split is redone for every entry.
                        List<String> list = Arrays.asList(listingModel.getAplsiteid_().split("\\s*,\\s*"));
                        System.out.println("Applicable Ids--"+list);
                        if (list.contains(id)) {
                            selectedSiteIds.add(id);
                            LearningApplicableSiteModel site = new LearningApplicableSiteModel(id, name);
                            selectedSites.add(site);
                        }
                        else{
                            LearningApplicableSiteModel site = new LearningApplicableSiteModel(id, name);
                            applicableSitesUnselected.add(site);
                        }
                    }
                    displayApplicableRecyclerView();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.getMessage()==null)
                        {
                            if (retryCount<3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncLearningApplicableSites(action, spinner, dynamicArrayList);
                            }
                            else{
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                                dismissProgressDialog();
                            }
                        }
                        else {
                            Toast.makeText(context, error.getMessage() , Toast.LENGTH_LONG).show();
                            dismissProgressDialog();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                Log.d("params are :",""+params);
                return params;
            }
        };
        // Setting timeout time & post limit for volley request if there is a bad network.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "sync_LearningApplicableSites");
    }

    /**
     * Requests top locations for the joined site ids, sent as obsid. Each response builds new chip
     * and unselected lists, so chips shown before the reload are replaced.
     */
    private void syncLearningTopLocation(final String action, final String action_obs_id, final AutoCompleteTextView spinner,
                                         final ArrayList<String> dynamicArrayList) {
        StringRequest strReq = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) +
                context.getResources().getString(R.string.learning_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                try {
                    Log.d("topLocationlist==", Response);
                    JSONArray obj2 = new JSONArray(Response);
                    topLocationsUnselected = new ArrayList<>();
                    topLocationsSelected = new ArrayList<>();
                    for (int a = 0; a < obj2.length(); a++) {
                        JSONObject json_data = obj2.getJSONObject(a);
                        String name = json_data.getString("title");
                        String id = json_data.getString("id");
                        List<String> list = Arrays.asList(listingModel.getToplocationid_().split("\\s*,\\s*"));
                        System.out.println("Top Loc Id--"+list);
                        // With topLocationShowAll "1", every location goes to the unselected list.
                        // Otherwise, ids found in the model's stored list become chips and are
                        // appended to selectedTopLocationIds, which is cleared before each reload.
                        if (topLocationShowAll.equalsIgnoreCase("1")){
                            LearningTopLocationModel topLocationModel = new LearningTopLocationModel(id, name);
                            topLocationsUnselected.add(topLocationModel);
                        }
                        else if (list.contains(id)) {
                            selectedTopLocationIds.add(id);
                            LearningTopLocationModel topLocationModel = new LearningTopLocationModel(id, name);
                            topLocationsSelected.add(topLocationModel);
                        }
                        else{
                            LearningTopLocationModel topLocationModel = new LearningTopLocationModel(id, name);
                            topLocationsUnselected.add(topLocationModel);
                        }
                    }
                    displayTopLocationRecyclerView();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.getMessage()==null)
                        {
                            if (retryCount<3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncLearningTopLocation(action, action_obs_id, spinner, dynamicArrayList);
                            }
                            else
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(context, error.getMessage() , Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("obsid", action_obs_id);
                Log.d("params are :",""+params);
                return params;
            }
        };
        // Setting timeout time & post limit for volley request if there is a bad network.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "sync_LearningApplicableSites");
    }

    /**
     * Sends the edit as one multipart POST. getParams carries the form fields, with actionDetails
     * as JSON text, and getByteData adds the file part. Status "1" in the reply shows the success
     * dialog; any other status shows the server's message.
     */
    private void syncLearningEdit(final String action, final String aid, final String learningId, final String userId, final String del,
                               final String description, final String refObsId1, final String learningType, final String learningSubType,
                               final String learningFpe, final String idPostDate1, final String priority, final String applicableSite,
                               final String toplocation, final String targetDate, final String learningStatus, final String comment,
                               final String action1, final JSONArray actionArray){
        showProgressDialog();
        String urlUpload = context.getResources().getString(R.string.base_url)+context.getResources().getString(R.string.learning_url);
        Response.Listener<NetworkResponse> successListener = new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse _response) {
                // The edit form closes before the reply is parsed, so it closes even when the
                // reply is not valid JSON; in that case only the stack trace is printed.
                dialog.dismiss();
                try {
                    dismissProgressDialog();
                    // new String(byte[]) decodes with the platform default charset, which is UTF-8
                    // on Android.
                    String jsonString = new String(_response.data);
                    Log.d("response=========", jsonString);
                    JSONObject obj = new JSONObject(jsonString);
                    String message = obj.getString("message");
                    System.out.println("json----" + obj);
                    if (obj.getString("status").equalsIgnoreCase("1"))
                        successCustomDialog(message, "");
                    else
                        CustomDialog(message, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retries with the same arguments, building a new request with a fresh copy of the
                // file bytes, while the shared retryCount is below 3.
                if (error.getMessage() == null) {
                    if (retryCount<3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncLearningEdit(action, aid, learningId, userId, del, description, refObsId1, learningType, learningSubType, learningFpe,
                                idPostDate1, priority, applicableSite, toplocation, targetDate, learningStatus, comment,
                                action1, actionArray);
                    }
                    else{
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        dismissProgressDialog();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                }
            }
        };
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, urlUpload, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("aid", aid);
                params.put("learning_id", learningId);
                params.put("user_id", userId);
                params.put("description", description);
                if(refObsId1 != null && !refObsId1.isEmpty() && !refObsId1.equals("null"))
                    params.put("refobsid",refObsId1);
                else
                    params.put("refobsid","");
                params.put("refobsid",refObsId1);
                params.put("learning_type", learningType);
                params.put("learning_subtype", learningSubType);
                params.put("learning_fpe", learningFpe);
                // Dates that are null, empty or the text "null" are sent as empty strings.
                if(idPostDate1 != null && !idPostDate1.isEmpty() && !idPostDate1.equals("null"))
                    params.put("idpost_date", idPostDate1);
                else
                    params.put("idpost_date","");
                params.put("priority", priority);
                params.put("aplsite", applicableSite);
                params.put("toplocation", toplocation);
                if(targetDate != null && !targetDate.isEmpty() && !targetDate.equals("null"))
                    params.put("target_date", targetDate);
                else
                    params.put("target_date","");
                params.put("learningStatus", learningStatus);
                params.put("comment", comment);
                // numfilecntdoc is "1" only after setFile.
                if (fileAttached)
                    params.put("numfilecntdoc", "1");
                else
                    params.put("numfilecntdoc", "0");
                // String.valueOf on the JSONArray yields its JSON text, which always holds three
                // objects.
                params.put("actionDetails", String.valueOf(actionArray));
                Log.d("params are :", "" + params);
                return params;
            }
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (fileAttached){
                    if (selectedFile!=null && selectedFile.getName().endsWith("pdf"))
                        params.put("actiondoc", new DataPart(fileName, getFileData()));
                    else if (selectedFile!=null && selectedFile.getName().endsWith("doc"))
                        params.put("actiondoc", new DataPart(fileName, getFileData()));
                    else if (selectedFile!=null && selectedFile.getName().endsWith("xls"))
                        params.put("actiondoc", new DataPart(fileName, getFileData()));
                    else if ((selectedFile!=null && selectedFile.getName().endsWith("jpeg"))
                            || (selectedFile!=null && selectedFile.getName().endsWith("png"))
                            || (selectedFile!=null && selectedFile.getName().endsWith("jpg")))
                        params.put("actiondoc", new DataPart(fileName, selectedBitmap != null ? getFileDataFromDrawable(selectedBitmap) : getFileData()));
                }
                return params;
            }
        };
        // Setting timeout time & post limit for volley request if there is a bad network.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the request to volley
        AppController.getInstance().addToRequestQueue(multipartRequest, "sync_SubmitAction");
    }

    /**
     * Reads the whole of selectedFile into one array sized from File.length, which must fit in an
     * int. A short first read is completed by reading the rest into tmpBuff and copying it to the
     * right offset. Example: a 5000-byte file first read as 4096 bytes leaves 904, which the loop
     * copies in at offset 4096. On IOException the array is returned as filled so far.
     */
    private byte[] getFileData(){
        int size = (int) selectedFile.length();
        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];
        try (FileInputStream fis = new FileInputStream(selectedFile)) {
            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        }
        catch (IOException e) { e.printStackTrace(); }
        return bytes;
    }

    /**
     * Image files are sent as the decoded bitmap re-encoded as JPEG at quality 80, so a png keeps
     * its name but carries JPEG bytes. A null bitmap, which BitmapFactory returns for a file it
     * cannot decode, would throw NullPointerException here, so getByteData sends such a file's own
     * bytes instead.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Same bottom sheet as CustomDialog, except that OK also reports "1" to dialogListener when
     * one is set.
     */
    private void successCustomDialog(String title, String msg){
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
        builder.addButton("OK", Color.parseColor("#FFFFFF"),
                Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog, int which){
                        dialog.dismiss();
                        try {
                            if (dialogListener!=null)
                                dialogListener.OnCloseDialog("1");
                        }
                        catch (ClassCastException e)
                        { e.printStackTrace(); }
                    }
                });
        builder.show();
    }

    /**
     * OK closes this alert and the edit form. The dialog parameter shadows the field, which is why
     * the form is reached through LearningEditView.this.
     */
    private void NoInternetDialog(String title, String msg){
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
        builder.addButton("OK", Color.parseColor("#FFFFFF"),
                Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LearningEditView.this.dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Turns dd.MM.yyyy text into yyyy-MM-dd. SimpleDateFormat is lenient by default, so an
     * out-of-range day such as 32 rolls into the next month instead of failing. Empty or
     * unparseable text throws ParseException and is returned unchanged.
     */
    private String convertDate(String dt){
        DateFormat inputFormat, outputFormat;
        inputFormat = new SimpleDateFormat("dd.MM.yyyy");
        outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = inputFormat.parse(dt);
            dt = outputFormat.format(date);
            System.out.println(dt);
            Log.e("FRM_DT", dt);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return dt;
    }

    /**
     * Callback for the hosting screen. The code here only ever passes "1", after the user confirms
     * a successful save.
     */
    public interface MyDialogListener {
        public void OnCloseDialog(String pageCreateLearning);
    }
}
