/*
 * Edits one stored observation: the first ObsEditModel from the launching intent fills the text
 * fields, and each dropdown is loaded from the listing endpoint by a POST whose "action" names the
 * list, then set to the stored value by matching its display text. Every list keeps a map from
 * display text to server id, and the selection listeners turn the chosen text into the id fields
 * that the save sends. Choosing an observation site, top location or observation type refetches
 * the list that depends on it, so those loads chain off the preselection. People for further
 * action move between an autocomplete of remaining candidates and a recycler of chosen chips, and
 * an optional attachment comes from the camera or a file picker. Save checks the form, then posts
 * everything as one multipart request and closes the screen after a reply status of "1".
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Observations;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.zaldeza.accnew.Observation.FurtherActionAdapter;
import com.zaldeza.accnew.Observation.ObsCreateFurtherActnModel;
import com.zaldeza.accnew.Observation.ObsEditModel;
import com.zaldeza.accnew.Observation.ObservationEditView;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widgets, text-to-id maps and the current selection ids all live in fields; network callbacks and
 * view listeners read and write the same fields, and Volley delivers its responses on the main
 * thread alongside the view listeners.
 */
public class OpenItemsObsEditActivity extends AppCompatActivity {

    /**
     * The record being edited; its text values (site, type, status, priority and so on) are looked
     * up in each loaded adapter to preselect rows, and its ids identify the observation on save.
     */
    ObsEditModel editModel;
    NetworkConnection networkConnection;

    Spinner siteSpinner;
    EditText dateReportedField, dateIdentifiedField, otherTopLocationField, otherSubtypeField, thirdPartyField;
    EditText actionTakenField, descriptionField;

    /**
     * Filled in the save click just before sending; the two converted dates come from convertDate
     * and targetDateFormatted from the risk date text.
     */
    String convertedReportedDate, convertedIdentifiedDate, targetDateFormatted;
    /**
     * Display name to server id. Each starts with its prompt mapped to "0", but the list load
     * replaces the whole map with server rows only, so after loading the prompt row looks up to
     * null.
     */
    HashMap<String, String> siteIds, obsSiteIds;

    ArrayList<String> personNames;
    ArrayList<String> employeeNames;
    AutoCompleteTextView furtherActionView, reportedByNameView;
    RelativeLayout topLocationLayout, exactLocationLayout, zoneLayout, subtypeLayout, thirdPartyLayout, reportedByNameLayout;
    ArrayList<String> siteNames, obsSiteNames;
    Spinner obsSiteSpinner;

    /**
     * Set either by picking a person in the reported-by autocomplete or, during the person load,
     * when a row's id equals the stored reporting user; reportedById is what the save sends as the
     * reporting user.
     */
    String reportedByName, reportedById;

    HashMap<String, String> zoneNoIds;
    Spinner zoneSpinner;

    ArrayList<String> topLocationNames;
    ArrayList<String> zoneNames;
    ArrayList<String> exactLocationNames;

    HashMap<String, String> reportedByIds;
    Spinner reportedBySpinner;

    ArrayList<String> reportedByNames;

    HashMap<String, String> obsStatusIds;
    Spinner statusSpinner;

    ArrayList<String> statusNames;

    HashMap<String,String> topLocationIds, exactLocationIds, subtypeIds;
    Spinner topLocationSpinner, exactLocationSpinner, subtypeSpinner;

    HashMap<String,String> hazardTypeIds;
    Spinner observationTypeSpinner;

    HashMap<String,String> relevantHssIds;
    Spinner relevantSpinner;

    HashMap<String,String> riskPriorityIds;
    Spinner riskPrioritySpinner;

    ArrayList<String> furtherActionNames;
    ArrayList<String> typeNames;
    ArrayList<String> subtypeNames;
    ArrayList<String> relevantNames;
    ArrayList<String> priorityNames;

    /**
     * Ids picked from the spinners through their maps. The ones starting as "" have a value even
     * when their spinner never fires, as exact location and zone never do unless the site is
     * "Cement Plant"; the save request turns null, "" and the text "null" into "" for exact
     * location, zone and relevant HSS.
     */
    String selectedSiteId, selectedObsSiteId, selectedTopLocationId, selectedExactLocationId = "", selectedZoneId = "", selectedReportedById,
            selectedStatusId,selectedSubtypeId = "", selectedRelevantId, selectedPriorityId, selectedHazardTypeId = "";

    Button cancelButton, saveButton, browseButton;

    /**
     * Today's date, read each time the identified-date picker opens; the picker starts there
     * rather than at the stored date.
     */
    int pickerYear, pickerMonth, pickerDay;
    LinearLayout editBottomLayout,createBottomLayout;

    RecyclerView furtherActionRecycler;
    FurtherActionAdapter furtherActionAdapter;
    /**
     * Adapter for the chosen-people chips; replaced whenever the chosen list changes, and the chip
     * adapter sends its notify calls through this field.
     */
    FurtherActionRecyclerAdapter recyclerAdapter;

    /**
     * remainingActionList holds the people not yet chosen; filteredActionList is a fresh copy of
     * it handed to each new autocomplete adapter, so the adapter never holds remainingActionList
     * itself.
     */
    ArrayList<ObsCreateFurtherActnModel> filteredActionList, remainingActionList;

    TextView riskDateView, detailsTitleView, fileNameView;

    /**
     * Ids of the chosen people, kept in step with selectedActionList: a pick adds to both and a
     * chip tap removes from both. Joined with commas on save.
     */
    ArrayList<String> selectedActionIds=new ArrayList<>();
    /**
     * "1" only while the observation site text is "Cement Plant"; the top location listener reads
     * it to decide whether to show exact location and zone and load exact locations.
     */
    public String CementPlantSelected="0";

    ArrayList<ObsCreateFurtherActnModel> selectedActionList = new ArrayList<>();

    /**
     * Shared by every request's error handler and never reset, so the automatic resends triggered
     * by a null error message add up to three for the whole screen, not three per request.
     */
    private int retryCount = 0;

    private ImageView imagefile;
    private Button btnDelete;

    Bitmap selectedBitmap;
    ProgressDialog progressDialog;
    ArrayList<String> pendingList;
    ObservationEditView.MyDialogListener dialogListener;

    /**
     * True only after checkActionAndSetFile receives a non-null file; delete sets it back to
     * false. It decides whether numfilecntdoc is "1" and whether a file part is attached.
     */
    boolean hasNewFile = false;
    /**
     * fileUrl is the server path of the stored attachment set by checkFileDoc; fileName is the
     * attachment's display name, whose ending decides image preview and how the upload encodes it.
     */
    String fileUrl="", fileName;
    File selectedFile;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a file picker result.
     */
    private int CAMERA = 1, FILEMANAGER = 2;
    String cameraFilePath = "";
    /**
     * The JPEG bytes last written by onCaptureImageResult; the upload builds its file part from
     * selectedFile or selectedBitmap instead.
     */
    byte[] capturedBytes;


    /**
     * Binds the views, copies the record into the fields, then queues the list requests and
     * attaches the listeners; onCreate returns before any reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_items_obs_edit);

        // Back and cancel both close the screen without sending anything.
        ImageView backbtn = findViewById(R.id.ivBack);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent in = getIntent();
        // The caller must put an ArrayList holding at least one ObsEditModel under "editModel";
        // only element 0 is edited, and an empty list throws here.
        ArrayList<ObsEditModel> editModels = (ArrayList<ObsEditModel>) in.getSerializableExtra("editModel");
        editModel = editModels.get(0);

        networkConnection=new NetworkConnection(this);
        editBottomLayout = findViewById(R.id.editBottomView);
        // The layout carries both an edit bar and a create bar; this screen shows only the edit
        // bar.
        editBottomLayout.setVisibility(View.VISIBLE);
        createBottomLayout=findViewById(R.id.createBottomView);
        createBottomLayout.setVisibility(View.GONE);

        imagefile = (ImageView) findViewById(R.id.imagefile);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        // Stays hidden until checkFileDoc finds a stored attachment or a new file is chosen;
        // browse and delete are shown alternately.
        btnDelete.setVisibility(View.GONE);

        cancelButton=(Button)findViewById(R.id.btnEditCancel);
        saveButton=(Button)findViewById(R.id.btnSave);
        browseButton = (Button) findViewById(R.id.btnBrowse);
        otherTopLocationField=(EditText)findViewById(R.id.et_OthersTopLocation);

        dateReportedField=(EditText)findViewById(R.id.etDateReportedOn);
        otherSubtypeField=(EditText)findViewById(R.id.et_OthersSubType);
        actionTakenField=(EditText)findViewById(R.id.etActionTaken);
        descriptionField=(EditText)findViewById(R.id.et_Description);
        thirdPartyField=(EditText)findViewById(R.id.et_thirdparty);

        riskDateView=(TextView)findViewById(R.id.tv_setRiskDate);
        detailsTitleView=(TextView)findViewById(R.id.tvObservationDetails);
        fileNameView=(TextView)findViewById(R.id.tvFileName);
        dateIdentifiedField=(EditText)findViewById(R.id.etDateObsIdentified);

        siteSpinner =(Spinner)findViewById(R.id.spinner_site);
        obsSiteSpinner =(Spinner)findViewById(R.id.spinner_observation_site);
        reportedBySpinner =(Spinner)findViewById(R.id.spinner_reportedBy);
        statusSpinner =(Spinner)findViewById(R.id.spinner_observationStatus);
        topLocationSpinner=(Spinner)findViewById(R.id.spinner_topLocation);
        exactLocationSpinner=(Spinner)findViewById(R.id.spinner_exactloacation);
        zoneSpinner=(Spinner)findViewById(R.id.spinner_zoneNumber);
        observationTypeSpinner =(Spinner)findViewById(R.id.spinner_ObservationType);
        subtypeSpinner =(Spinner)findViewById(R.id.spinner_ObservationSubtype);
        relevantSpinner =(Spinner)findViewById(R.id.spinner_Relevant);
        riskPrioritySpinner =(Spinner)findViewById(R.id.spinner_RiskPriority);
        furtherActionView = (AutoCompleteTextView)findViewById(R.id.actv_FurtherAction);
        reportedByNameView = (AutoCompleteTextView)findViewById(R.id.actv_ReportedByName);

        topLocationLayout = (RelativeLayout)findViewById(R.id.llTopLocation);
        exactLocationLayout = (RelativeLayout)findViewById(R.id.rlExactLocation);
        zoneLayout=(RelativeLayout)findViewById(R.id.rlZoneNumber);
        subtypeLayout=(RelativeLayout)findViewById(R.id.rlObservationSubtype);
        thirdPartyLayout=(RelativeLayout)findViewById(R.id.rlThirdParty);
        reportedByNameLayout=(RelativeLayout)findViewById(R.id.rlReportedByName);
        furtherActionRecycler=(RecyclerView)findViewById(R.id.actionRequiredBy_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(OpenItemsObsEditActivity.this);
        furtherActionRecycler.setLayoutManager(layoutManager);

        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });

        saveButton.setVisibility(View.VISIBLE);
        // The title carries the record's hazard id.
        detailsTitleView.setText("Edit Observation Details - "+editModel.getHazard_id());
        // The reported date cannot be changed here; the save sends the record's stored added date,
        // not this field's text.
        dateReportedField.setEnabled(false);
        // Not focusable, so a tap goes to the click listener below and opens the date picker
        // instead of the keyboard.
        dateIdentifiedField.setFocusable(false);

        // Must run before callWebService: it creates the name lists that the replies append to and
        // personList, so each prompt row sits at index 0 ahead of the server rows.
        initializeSpinnerValues();

        pendingList = new ArrayList<>();

        dateIdentifiedField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at today each time, not at the date already in the field.
                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(OpenItemsObsEditActivity.this,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, hence the +1: day 5 of the third month is
                        // written "5.3." followed by the year, with no zero padding; convertDate
                        // reads this form on save.
                        dateIdentifiedField.setText(dayOfMonth + "."
                                + (monthOfYear + 1) + "." + year);
                    }
                }, pickerYear, pickerMonth, pickerDay);
                datePickerDialog.setTitle("Please select date");
                // Days after today are disabled, so the identified date cannot lie in the future.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        // Each stored value is copied into its field when present and the field is cleared
        // otherwise; the identified date keeps the record's format until the picker replaces it.
        if(editModel.getOthertoplocation() !=null){
            otherTopLocationField.setText(editModel.getOthertoplocation());
            System.out.println("otherTopLocation==="+editModel.getOthertoplocation());
        }else{
            otherTopLocationField.setText("");
        }
        if(editModel.getDate_added() !=null){
            dateReportedField.setText(editModel.getDate_added());
        }else{
            dateReportedField.setText("");
        }
        if(editModel.getDate_identified() !=null){
            dateIdentifiedField.setText(editModel.getDate_identified());
        }else{
            dateIdentifiedField.setText("");
        }
        if(editModel.getReported_contractor() !=null){
            thirdPartyField.setText(editModel.getReported_contractor());
        }else{
            thirdPartyField.setText("");
        }
        if(editModel.getTarget_date() !=null){
            // The stored target date shows here until the risk priority listener writes a new one.
            riskDateView.setText(editModel.getTarget_date());
        }else{
            riskDateView.setText("");
        }
        if(editModel.getActionTaken() !=null){
            actionTakenField.setText(editModel.getActionTaken());
        }else{
            actionTakenField.setText("");
        }
        if(editModel.getDescription() !=null){
            descriptionField.setText(editModel.getDescription());
        }else{
            descriptionField.setText("");
        }

        // Replies arrive only after onCreate returns, so spinnerListener below is attached before
        // any adapter or stored selection is set; the stored selections then fire the listeners,
        // which record the ids and, for observation site, top location and type, load the
        // dependent lists.
        callWebService();
        spinnerListener();
        btnListener();
        // Needs the views bound above; it reads the record's attachment list, which must not be
        // null.
        checkFileDoc();

    }


    /**
     * Wires browse, delete, image preview and save. Save gathers every field, converts the dates,
     * runs the checks and only then calls syncObservationEditSave.
     */
    private void btnListener() {


        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrowseDialog();
            }
        });

        // Clears the attachment on screen only: the placeholder returns, fileName empties so
        // tapping the image no longer opens a preview, and with hasNewFile false the save sends
        // numfilecntdoc "0" and no file part.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagefile.setImageResource(R.mipmap.image);
                btnDelete.setVisibility(View.GONE);
                browseButton.setVisibility(View.VISIBLE);
                fileName="";
                fileNameView.setText(fileName);
                selectedFile=null;
                hasNewFile=false;

            }
        });
        imagefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preview only for names ending in png, jpg or jpeg, compared case-sensitively.
                // Both selectedFile, which is null for a stored attachment, and fileUrl, the
                // stored path or "", go to the viewer.
                if (!TextUtils.isEmpty(fileName) && (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg"))) {
                    Intent in = new Intent(OpenItemsObsEditActivity.this, ViewImageActivity.class);
                    in.putExtra("file", selectedFile);
                    in.putExtra("fileUrl", fileUrl);
                    startActivity(in);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no connection at the moment of the tap nothing happens at all; the "No
                // Internet!" dialog at the end of the checks is reached only if the connection
                // drops between this check and the second one.
                if(networkConnection.isConnectingToInternet()) {
                    // Ids are collected with a leading comma that the replaceFirst below strips:
                    // chosen ids "12" and "7" give ",12,7" and then "12,7". With nothing chosen
                    // the result is "", which fails the further-action check.
                    String actionCommaJoin = "";
                    for (String string : selectedActionIds) {
                        Log.i("Value of element:", string);
                        actionCommaJoin += "," + string;
                    }
                    String id = editModel.getId();
                    String hazardId = editModel.getHazard_id();
                    // Display texts of the selected rows; the ids for the same choices come from
                    // the selected*Id fields that the listeners keep.
                    String selectedSite = String.valueOf(siteSpinner.getSelectedItem());
                    String selectedOtherTopLoc = otherTopLocationField.getText().toString().trim();
                    String selectedreportedby = String.valueOf(reportedBySpinner.getSelectedItem());
                    String thirdParty = thirdPartyField.getText().toString().trim();
                    // Taken from the record, not from the disabled field.
                    String dateReportedOn = editModel.getDate_added();
                    // Either the record's stored text or the picker's "d.M.yyyy" form, whichever
                    // the field holds now.
                    String dateObsIdentified = dateIdentifiedField.getText().toString().trim();

                    String selectedActionReqBy = actionCommaJoin.replaceFirst("^,", "");
                    String actionTaken = actionTakenField.getText().toString().trim();
                    String otherSubtype = otherSubtypeField.getText().toString().trim();

                    String description = descriptionField.getText().toString().trim();
                    String targetDate = riskDateView.getText().toString().trim();

                    // The signed-in user's id, read from ApiClient's stored data under the key
                    // "user_id".
                    String userId = ApiClient.getDataFromKey(OpenItemsObsEditActivity.this,
                            "user_id");

                    String selectedObsSite = String.valueOf(obsSiteSpinner.getSelectedItem());
                    String selectedTopLoc = String.valueOf(topLocationSpinner.getSelectedItem());
                    String selectedObsType = String.valueOf(observationTypeSpinner.getSelectedItem());
                    String selectedObsSubtype = String.valueOf(subtypeSpinner.getSelectedItem());
                    String selectedObsRiskPrior = String.valueOf(riskPrioritySpinner.getSelectedItem());

                    // Both go through convertDate, so a stored added date that does not fit
                    // "dd.M.yyyy" is sent unchanged.
                    convertedReportedDate = convertDate(dateReportedOn);
                    convertedIdentifiedDate = convertDate(dateObsIdentified);

                    // Matches the "d . M . yyyy" text the risk priority listener writes, spaces
                    // included: day 5 and month 3 come out as the year followed by "-03-05". Text
                    // in another form, such as a stored date or "", throws here; the trace is
                    // logged and targetDateFormatted keeps its earlier value, null if nothing has
                    // parsed yet.
                    SimpleDateFormat input2 = new SimpleDateFormat("d . M . yyyy");
                    SimpleDateFormat output2 = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date parsedTargetDate = input2.parse(targetDate);
                        targetDateFormatted = output2.format(parsedTargetDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Checks run in this order and stop at the first failure with one dialog;
                    // nothing is sent until all pass. With site "Others" the typed top location
                    // replaces the spinner check, as the typed subtype does with type "Other", and
                    // Contractor or Third Party need a typed name.
                    // Spinner texts are compared with the prompt rows from
                    // initializeSpinnerValues, so both must change together.
                    if (selectedSite.equals("Select Site")) {
                        CustomDialog("Please select site", "");
                    } else if (selectedObsSite.equals("Select Observation Site")) {
                        CustomDialog("Please select observation site","");
                    }
                    else if (selectedObsSite.equals("Others") && selectedOtherTopLoc.length() == 0) {
                        CustomDialog("Please enter top location", "");
                    }
                    else if (selectedTopLoc.equals("Select Location") && !selectedObsSite.equals("Others")) {
                        CustomDialog("Please select top location", "");
                    }
                    else if (selectedreportedby.equals("Select Reported By")) {
                        CustomDialog("Please select reported by", "");
                    }
                    else if (selectedreportedby.equals("Contractor") && thirdParty.length() == 0) {
                        CustomDialog("Please enter name of contractor", "");
                    }
                    else if (selectedreportedby.equals("Third Party") && thirdParty.length() == 0) {
                        CustomDialog("Please enter name of third party", "");
                    }
                    else if (dateObsIdentified.length() == 0) {
                        CustomDialog("Please enter identified date", "");
                    }
                    else if (selectedActionReqBy.length() == 0) {
                        CustomDialog("Please select further action required by", "");
                    }

                    else if (selectedObsType.equals("Select Observation Type")) {
                        CustomDialog("Please select type of observation identified", "");
                    }
                    else if (selectedObsType.equals("Other") && otherSubtype.length() == 0) {
                        CustomDialog("Please enter observation subtype)", "");
                    }
                    else if (selectedObsSubtype.equals("Select Observation Subtype") && !selectedObsType.equals("Other")) {
                        CustomDialog("Please select observation subtype", "");
                    }
                    else if (selectedObsRiskPrior.equals("Select Observation Risk Priority")) {
                        CustomDialog("Please select observation risk priority", "");
                    }
                    else if (actionTaken.length() == 0) {
                        CustomDialog("Please enter immediate action taken", "");
                    }
                    else if (description.length() == 0) {
                        CustomDialog("Please enter description of observation", "");
                    }
                    else if(networkConnection.isConnectingToInternet()){

                        // Arguments bind by position and several differ from the parameter names:
                        // the record id goes into the hazardId parameter (sent as edithazId) and
                        // again into editHazardId (sent as hid), the hazard id goes into typeofobs
                        // (sent as editHazardID), and "0" goes into numfilecnt, which the request
                        // later replaces with the file flag. The reported-by value is the spinner
                        // text, while reportedById is the person id from the autocomplete.
                        syncObservationEditSave("editobs",id,hazardId,"0",selectedSiteId,
                                selectedObsSiteId,selectedTopLocationId,selectedOtherTopLoc,
                                selectedExactLocationId,selectedZoneId,selectedreportedby,
                                reportedById,thirdParty,convertedReportedDate,
                                convertedIdentifiedDate,selectedStatusId,selectedActionReqBy,actionTaken,
                                selectedHazardTypeId,selectedSubtypeId, otherSubtype,selectedRelevantId,description,selectedPriorityId,id,targetDateFormatted,userId);
                    }
                    else {
                        // Reached only when the first connection check passed and this second one
                        // failed.
                        CustomDialog("No Internet!","Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }
                }
            }
        });

    }


    //Date format conversion; returns the input unchanged if it cannot be parsed
    private String convertDate(String dateObsIdentified){

        Date databaseDateFormat = null;
        String convertedDate = dateObsIdentified;
        try {
            // Parsing "dd.M.yyyy" accepts one- or two-digit days and months, and the output pads
            // only the day: "5.3." with a year becomes that year then "-3-05", and "15.11."
            // becomes the year then "-11-15".
            SimpleDateFormat fpd = new SimpleDateFormat("dd.M.yyyy");
            databaseDateFormat = fpd.parse(dateObsIdentified);
            SimpleDateFormat pfd = new SimpleDateFormat("yyyy-M-dd");
            convertedDate = pfd.format(databaseDateFormat);

            System.out.println(convertedDate);
            Log.e("FRM_DT", convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * Puts a prompt row at index 0 of each list and maps it to "0"; the list replies append server
     * rows after it. Status gets no prompt, so its list holds only server rows, and personList
     * starts empty here.
     */
    private void initializeSpinnerValues() {

        siteNames = new ArrayList<>();
        siteNames.add("Select Site");
        siteIds = new LinkedHashMap<>();
        siteIds.put("Select Site","0");

        obsSiteNames=new ArrayList<>();
        obsSiteNames.add("Select Observation Site");
        obsSiteIds=new LinkedHashMap<>();
        obsSiteIds.put("Select Observation Site","0");

        zoneNames=new ArrayList<>();
        zoneNames.add("Select Zone");
        zoneNoIds=new LinkedHashMap<>();
        zoneNoIds.put("Select Zone","0");

        reportedByNames=new ArrayList<>();
        reportedByNames.add("Select Reported By");
        reportedByIds=new LinkedHashMap<>();
        reportedByIds.put("Select Reporeted By","0");

        statusNames=new ArrayList<>();
        obsStatusIds=new HashMap<>();

        personList = new ArrayList<>();

        furtherActionNames=new ArrayList<>();
        furtherActionNames.add("Select Name");

        typeNames=new ArrayList<>();
        typeNames.add("Select Observation Type");
        hazardTypeIds=new LinkedHashMap<>();
        hazardTypeIds.put("Select Observation Type","0");

        relevantNames=new ArrayList<>();
        relevantNames.add("Select Relevant HSS");
        relevantHssIds=new LinkedHashMap<>();
        relevantHssIds.put("Select Relevant HSS","0");

        priorityNames=new ArrayList<>();
        priorityNames.add("Select Observation Risk Priority");
        riskPriorityIds=new LinkedHashMap<>();
        riskPriorityIds.put("Select Observation Risk Priority","0");

    }

    /**
     * Each listener maps the selected text back to an id through its map, so a map must hold the
     * exact display text of its rows; several also show or hide dependent fields and start the
     * load of a dependent list.
     */
    private void spinnerListener() {

        // After loading, the prompt row maps to null, since the site map then holds only server
        // rows.
        siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String siteTxt = siteSpinner.getSelectedItem().toString();
                selectedSiteId = siteIds.get(siteTxt);
                System.out.println("SiteID==="+selectedSiteId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The adapter rows are ObsCreateFurtherActnModel objects built by syncPersonList, so the
        // cast holds; the pick sets the id and name the save uses.
        reportedByNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ObsCreateFurtherActnModel items = (ObsCreateFurtherActnModel)parent.getItemAtPosition(position);
                reportedById = items.getId();
                reportedByName = items.getFullName();

            }
        });

        // Moves one person from the candidates to the chips. Example: candidates A, B, C with B
        // picked leave A and C in remainingActionList and a new autocomplete adapter over a copy
        // of them, add B's id to selectedActionIds and a new B model to selectedActionList, and
        // rebuild the chip adapter. The typed text is cleared and the keyboard hidden first.
        furtherActionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        Log.e("inside of ", "Further Action");
                        furtherActionView.setText("");
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                        ObsCreateFurtherActnModel items = (ObsCreateFurtherActnModel)parent.getItemAtPosition(position);
                        String id_name = items.getId();
                        String email = items.getEmail();
                        String name = items.getFullName();

                        // Removes only the first candidate whose id matches, then stops.
                        for (Iterator<ObsCreateFurtherActnModel> iterator = remainingActionList.iterator(); iterator.hasNext(); ) {
                            ObsCreateFurtherActnModel value = iterator.next();
                            if (value.getId().equals(id_name)) {
                                iterator.remove();
                                break;
                            }
                        }
                        // A new copy for the new adapter, so remainingActionList itself stays the
                        // record of who can still be chosen.
                        filteredActionList=new ArrayList<>();
                        filteredActionList.addAll(remainingActionList);
                        furtherActionAdapter = new FurtherActionAdapter(OpenItemsObsEditActivity.this,
                                R.layout.autocomplete_list_items,filteredActionList);
                        furtherActionView.setAdapter(furtherActionAdapter);
                        furtherActionAdapter.notifyDataSetChanged();
                        selectedActionIds.add(items.getId());
                        ObsCreateFurtherActnModel objectModel = new ObsCreateFurtherActnModel(id_name, email, name);
                        selectedActionList.add(objectModel);
                        // Built over the same selectedActionList object, so the chip adapter's
                        // items and the activity's chosen list are one list.
                        recyclerAdapter=new FurtherActionRecyclerAdapter(OpenItemsObsEditActivity.this,selectedActionList);
                        furtherActionRecycler.setAdapter(recyclerAdapter);

                }catch (Exception e){
                    // Any exception in the steps above is only logged; the steps already done stay
                    // done.
                    e.printStackTrace();
                }

            }
        });

        // Exact location rows have no prompt, so once loaded the first row is selected and its id
        // is sent unless the user picks another.
        exactLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String exactLocTxt = exactLocationSpinner.getSelectedItem().toString();
                selectedExactLocationId = exactLocationIds.get(exactLocTxt);
                System.out.println("exactLocID==="+selectedExactLocationId);

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Status rows have no prompt, so a status is always selected once the list loads, and the
        // save performs no status check.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String statusTxt = statusSpinner.getSelectedItem().toString();
                selectedStatusId = obsStatusIds.get(statusTxt);
                System.out.println("obsStatus==="+selectedStatusId);

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Zone ids are the zone names themselves, since the zone map pairs each name with itself;
        // the prompt row looks up to null after loading and is then sent as "".
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String zoneTxt = zoneSpinner.getSelectedItem().toString();
                selectedZoneId = zoneNoIds.get(zoneTxt);
                System.out.println("zoneNoID==="+selectedZoneId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Fires again each time the subtype list is reloaded for a new type.
        subtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String subtypeTxt = subtypeSpinner.getSelectedItem().toString();
                selectedSubtypeId = subtypeIds.get(subtypeTxt);
                System.out.println("zoneNoID==="+selectedSubtypeId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Relevant HSS has no save check; after loading, the prompt row maps to null, which the
        // save sends as "".
        relevantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String relevantTxt = relevantSpinner.getSelectedItem().toString();
                selectedRelevantId = relevantHssIds.get(relevantTxt);
                System.out.println("relevantID==="+selectedRelevantId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Shows the top location area by site: the prompt hides it, "Cement Plant" and every other
        // named site load that site's top locations into the spinner, and "Others" swaps the
        // spinner for the typed field. Exact location and zone stay hidden in each case until a
        // top location is chosen.
        obsSiteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String obsSiteTxt = obsSiteSpinner.getSelectedItem().toString();
                selectedObsSiteId = obsSiteIds.get(obsSiteTxt);

                System.out.println("idTxtobsSite==="+selectedObsSiteId);
                if (obsSiteTxt.equalsIgnoreCase("Select Observation Site")) {

                    // Back to the prompt: the whole top location area hides and the Cement Plant
                    // flag clears.
                    CementPlantSelected="0";
                    topLocationLayout.setVisibility(View.GONE);
                    otherTopLocationField.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);

                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);

                }
                else if (obsSiteTxt.equalsIgnoreCase("Cement Plant")) {
                    // Marks the Cement Plant path so that a later top location choice reveals
                    // exact location and zone.
                    CementPlantSelected="1";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    otherTopLocationField.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);

                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);

                    // A fresh list with its prompt for every site change, so rows from an earlier
                    // site do not stay; the reply replaces topLocationIds with the new site's
                    // rows.
                    topLocationNames = new ArrayList<>();
                    topLocationNames.add("Select Location");
                    topLocationIds=new HashMap<>();
                    topLocationIds.put("Select Location", "0");
                    syncObservationTopLocation("toplocation", selectedObsSiteId, topLocationSpinner, topLocationNames);

                }
                else if (obsSiteTxt.equalsIgnoreCase("Others")) {

                    CementPlantSelected="0";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    otherTopLocationField.setVisibility(View.VISIBLE);
                    topLocationSpinner.setVisibility(View.GONE);

                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                    // The stored text comes back with the stored site; another site's is cleared.
                    otherTopLocationField.setText(obsSiteTxt.equals(editModel.getObssite()) ? editModel.getOthertoplocation() : "");

                }
                else {
                    CementPlantSelected="0";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    otherTopLocationField.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);

                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);

                    // Same load as for Cement Plant; topLocationIds is not reset here, but the
                    // reply replaces it anyway.
                    topLocationNames = new ArrayList<>();
                    topLocationNames.add("Select Location");
                    syncObservationTopLocation("toplocation", selectedObsSiteId, topLocationSpinner, topLocationNames);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Fires after each top location load and selection. Only on the Cement Plant path does a
        // real top location reveal exact location and zone and fetch the exact locations for it;
        // every other case hides both.
        topLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String topLocationTxt = topLocationSpinner.getSelectedItem().toString();
                // Runs only after a reply has set both the adapter and topLocationIds, so the map
                // is in place for the lookup.
                selectedTopLocationId = topLocationIds.get(topLocationTxt);

                System.out.println("id==="+selectedTopLocationId);

                if (topLocationTxt.equalsIgnoreCase("Select Location")) {
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);

                }

                else if (CementPlantSelected.equalsIgnoreCase("1")) {

                    exactLocationLayout.setVisibility(View.VISIBLE);
                    zoneLayout.setVisibility(View.VISIBLE);

                    // Starts empty with no prompt row; syncObservationExactLoc clears it again and
                    // fills it from the reply. The action text is sent exactly as spelled here.
                    exactLocationNames = new ArrayList<>();

                    exactLocationIds=new HashMap<>();
                    exactLocationIds.put("Select Exact Location","0");
                    syncObservationExactLoc("exactloaction",selectedTopLocationId,exactLocationSpinner,exactLocationNames);

                }
                else {

                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reacts to the observation type: the prompt hides the subtype area, "Other" shows the
        // typed subtype in place of the spinner, and any other type loads that type's subtypes.
        observationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String idTxt = observationTypeSpinner.getSelectedItem().toString();
                // After loading, the prompt row maps to null, because the reply replaced
                // hazardTypeIds with server rows only.
                selectedHazardTypeId = hazardTypeIds.get(idTxt);
                // A subtype belongs to its type: it is chosen again from the list loaded below.
                selectedSubtypeId = "";

                System.out.println("idTxt==="+selectedHazardTypeId);

                if (idTxt.equalsIgnoreCase("Select Observation Type")) {

                    otherSubtypeField.setVisibility(View.GONE);
                    subtypeLayout.setVisibility(View.GONE);

                }
                else if (idTxt.equalsIgnoreCase("Other")) {

                    otherSubtypeField.setVisibility(View.VISIBLE);
                    subtypeLayout.setVisibility(View.VISIBLE);
                    subtypeSpinner.setVisibility(View.GONE);

                }
                else {
                    subtypeLayout.setVisibility(View.VISIBLE);
                    subtypeSpinner.setVisibility(View.VISIBLE);
                    otherSubtypeField.setVisibility(View.GONE);

                    subtypeNames = new ArrayList<>();
                    subtypeNames.add("Select Observation Subtype");
                    subtypeIds=new HashMap<>();
                    subtypeIds.put("Select Observation Subtype","0");
                    // Reuses the top location request with action "observationsubtype", which
                    // sends the type id as typeId and reads "name" rather than "title" from each
                    // row.
                    syncObservationTopLocation("observationsubtype", selectedHazardTypeId, subtypeSpinner, subtypeNames);

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The local reportedByName shadows the field of the same name, so this listener changes
        // only selectedReportedById. "Employee" shows the person autocomplete and loads the
        // people; any other named choice, such as "Contractor" or "Third Party", shows the typed
        // name field, which the save requires for those two.
        reportedBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String reportedByName = reportedBySpinner.getSelectedItem().toString();
                selectedReportedById = reportedByIds.get(reportedByName);

                System.out.println("reportedByName==="+reportedByName);

                if (reportedByName.equalsIgnoreCase("Select Reported By")) {

                    thirdPartyLayout.setVisibility(View.GONE);
                    reportedByNameLayout.setVisibility(View.GONE);
                }
                else if (reportedByName.equalsIgnoreCase("Employee")) {
                    thirdPartyLayout.setVisibility(View.GONE);
                    reportedByNameLayout.setVisibility(View.VISIBLE);
                    employeeNames=new ArrayList<>();
                    employeeNames.add("Select Name");
                    // Requested again each time "Employee" is selected; the reply replaces
                    // personList and the autocomplete adapter.
                    syncPersonList("actionrequiredby",reportedByNameView,personNames);
                }
                else {
                    thirdPartyLayout.setVisibility(View.VISIBLE);
                    reportedByNameLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Every selection of a named priority, including the one set after the list loads,
        // rewrites riskDateView from today's date, replacing the stored target date shown at
        // start.
        riskPrioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String priorityTxt = riskPrioritySpinner.getSelectedItem().toString();
                selectedPriorityId = riskPriorityIds.get(priorityTxt);
                System.out.println("SiteID==="+selectedPriorityId);
                String selectedPriority = riskPrioritySpinner.getSelectedItem().toString();

                // target date is today plus a number of days that depends on the risk level
                if (selectedPriority.equalsIgnoreCase("Select observation Risk Priority")) {
                    // Compared ignoring case, so this matches the "Select Observation Risk
                    // Priority" prompt row.
                    riskDateView.setText("");
                }

                else if (selectedPriority.equalsIgnoreCase("Low Risk - Risk of minor injury / incident")) {
                    // Low adds 30 days, Medium 15 and High 7, and Calendar rolls into the next
                    // month as needed: 15 days after the 20th of a 30-day month is the 5th of the
                    // next, shown as "5 . " then the month and year. Names must match the server
                    // text apart from case, spacing included; any other priority text leaves the
                    // date as it was.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 30);
                    SimpleDateFormat simple = new SimpleDateFormat("d . M . yyyy", Locale.getDefault());
                    String dt = (simple.format(cal.getTime()));
                    riskDateView.setText(dt);

                }

                else if (selectedPriority.equalsIgnoreCase("Medium Risk - Risk of major injury/ incident")) {
                    Calendar calm = Calendar.getInstance();
                    calm.add(Calendar.DATE, 15);
                    SimpleDateFormat simplem = new SimpleDateFormat("d . M . yyyy", Locale.getDefault());
                    String dtm = (simplem.format(calm.getTime()));
                    riskDateView.setText(dtm);

                }

                else if (selectedPriority.equalsIgnoreCase("High Risk - Risk of fatality")) {
                    Calendar calh = Calendar.getInstance();
                    calh.add(Calendar.DATE, 7);
                    SimpleDateFormat simpleh = new SimpleDateFormat("d . M . yyyy", Locale.getDefault());
                    String dth = (simpleh.format(calh.getTime()));
                    riskDateView.setText(dth);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Queues nine list requests at once with no order among their replies; each reply fills only
     * its own spinner or list. Offline, only a dialog shows and the spinners get no adapters.
     */
    private void callWebService() {

        if(networkConnection.isConnectingToInternet()) {
            syncObservationList("site",siteSpinner, siteNames);
            syncObservationList("obssite",obsSiteSpinner, obsSiteNames);
            syncObservationList("reportedby",reportedBySpinner, reportedByNames);
            syncObservationList("obsstatus",statusSpinner, statusNames);
            // The candidate load also splits the record's stored further-action ids into chosen
            // chips and remaining candidates.
            syncObservationFurtherActionList("actionrequiredby",furtherActionView, furtherActionNames);
            syncObservationList("typeofobservation",observationTypeSpinner, typeNames);
            syncObservationList("relevantHSS",relevantSpinner, relevantNames);
            syncObservationList("obseriskpriority",riskPrioritySpinner, priorityNames);
            syncObservationZoneNo("zone",zoneSpinner, zoneNames);

        }
        else {
            CustomDialog("No Internet!","Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    /**
     * Runs once the candidate list has loaded. Chips show only when the record already had chosen
     * people; remainingActionList starts as a copy of the unchosen candidates, while the
     * autocomplete receives filteredActionList itself.
     */
    private void displayFurtherActionRecyclerView() {

        if(selectedActionList.size()>0){
            recyclerAdapter=new FurtherActionRecyclerAdapter(OpenItemsObsEditActivity.this,selectedActionList);
            furtherActionRecycler.setAdapter(recyclerAdapter);
        }

        remainingActionList =new ArrayList<>();
        remainingActionList.addAll(filteredActionList);
        furtherActionAdapter = new FurtherActionAdapter(OpenItemsObsEditActivity.this,
                R.layout.autocomplete_list_items,filteredActionList);

        furtherActionView.setAdapter(furtherActionAdapter);
    }

    /**
     * Shows the chosen people as removable chips. Its items field is the very list passed in,
     * selectedActionList at every call, so removing a chip removes the person from the activity's
     * chosen list too.
     */
    public class FurtherActionRecyclerAdapter extends RecyclerView.Adapter<FurtherActionRecyclerAdapter.ViewHolder> {

        private Context mContext;
        List<ObsCreateFurtherActnModel> items;


        @Override
        public FurtherActionRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.obs_further_action_rowlayout, viewGroup, false);
            return new FurtherActionRecyclerAdapter.ViewHolder(view);
        }
        public FurtherActionRecyclerAdapter(Context context, List<ObsCreateFurtherActnModel> items) {
            mContext = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(final FurtherActionRecyclerAdapter.ViewHolder viewHolder, final int position) {


            // Each chip gets the capsule background and the delete icon as its check mark.
            viewHolder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            viewHolder.checkedTextView. setCheckMarkDrawable(R.drawable.icon_delete_capsule);

            ObsCreateFurtherActnModel objectModel = items.get(position);
            String email=objectModel.getEmail();
            String name=objectModel.getFullName();

            viewHolder.checkedTextView.setText(name+"\n"+email);

            // position is fixed when the row is bound; the full refresh after each removal rebinds
            // the rows so later taps see current positions. Example: chips A, B, C with B tapped
            // drop B's id, leave A and C, append B to remainingActionList and rebuild the
            // autocomplete over a copy, so B can be picked again.
            viewHolder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ObsCreateFurtherActnModel objectModel = items.get(position);
                    String id=objectModel.getId();

                    // Removes the first id string equal to this one.
                    selectedActionIds.remove(id);
                    items.remove(position);
                    refreshBlockOverlay(position);
                    remainingActionList.add(objectModel);
                    filteredActionList=new ArrayList<>();
                    filteredActionList.addAll(remainingActionList);
                    furtherActionAdapter = new FurtherActionAdapter(mContext,
                            R.layout.autocomplete_list_items,filteredActionList);
                    furtherActionView.setAdapter(furtherActionAdapter);
                    furtherActionAdapter.notifyDataSetChanged();

                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Notifies through the recyclerAdapter field rather than this; that field is assigned each
         * adapter as it is set on the recycler, so both refer to the adapter on screen. The final
         * notifyDataSetChanged rebinds every row.
         */
        public void refreshBlockOverlay(int position) { notifyItemChanged(position);
            recyclerAdapter.notifyItemRemoved(position);
            recyclerAdapter.notifyItemRangeChanged(position, items.size());
            recyclerAdapter.notifyDataSetChanged(); }

        /**
         * Holds the single CheckedTextView of obs_further_action_rowlayout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder  {
            public CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView=(CheckedTextView)itemView.findViewById(R.id.checkedTextView);
            }

        }
    }

    /**
     * Shows the stored attachment, using only the first entry of the record's file list: its name
     * and server path are kept for preview, browse gives way to delete, and names ending in png,
     * jpg or jpeg are loaded from the path into the image view. hasNewFile stays false, so the
     * stored file is not sent again.
     */
    private void checkFileDoc() {

        ArrayList<FileDocModel> fileDocModelArrayList = editModel.getFileDocModelArrayList();
        // With no stored file nothing changes and browse stays visible.
        if (fileDocModelArrayList.size() != 0) {
            FileDocModel fileDocModel = fileDocModelArrayList.get(0);
            fileName = fileDocModel.getFileName();
            fileNameView.setText(fileName);
            btnDelete.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            fileUrl = fileDocModel.getFullpath();

            if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {

                // Glide shows a half-size thumbnail first, the placeholder while loading and the
                // same image on failure, and caches on disk.
                Glide.with(this)
                        .load(fileUrl)
                        .thumbnail(.5f)
                        .placeholder(R.mipmap.image)
                        .error(R.mipmap.image)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imagefile);
            }
        }

    }

    /**
     * Every file route ends here. A null file only sets the label, e.g. "" for a refused pick, and
     * leaves the current file state as it was. A non-null file becomes the pending upload: its
     * name is stored, delete replaces browse, image names are decoded into selectedBitmap, which
     * the upload recompresses, and hasNewFile turns true.
     */
    public void checkActionAndSetFile(String fileName, File file) {
        selectedFile = file;
        fileNameView.setText(fileName);
        if (selectedFile != null) {
            this.fileName = fileName;
            btnDelete.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            if (this.fileName.endsWith("png") || this.fileName.endsWith("jpg") || this.fileName.endsWith("jpeg")) {
                selectedBitmap = getBitMapData(selectedFile);
                imagefile.setImageBitmap(selectedBitmap);
            }
            hasNewFile = true;
        }
    }

    /**
     * Decodes the whole file at full size.
     */
    private Bitmap getBitMapData(File path){
       return BitmapFactory.decodeFile(path.getPath());
    }

    /**
     * Any MIME type, offered through a chooser; the pick returns to onActivityResult under
     * FILEMANAGER.
     */
    public void openFolder() {

        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), FILEMANAGER);
    }

    /**
     * resultCode is not read; a result that comes back with no intent is ignored by the null
     * checks.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == FILEMANAGER) {
            if (data != null) {
                final Uri originalUri = data.getData();
                getFilePath(originalUri);
            }
        } else if (requestCode == CAMERA) {
            if (data != null) {
                onCaptureImageResult(data);
            }
        }
    }
    /* get file path from URI*/

    private void getFilePath(Uri originalUri) {
        // Four outcomes, tested in order: a size of "0.00 KB" and paths containing an audio or
        // video extension are refused by passing null; paths containing png, jpeg or jpg are
        // recompressed into a new gallery image whose path becomes the file; anything else goes to
        // setRealPath. The tests use contains on the whole path, so "clip.mp4" is refused before
        // the image test and a folder name holding "png" also counts as an image. Any exception is
        // logged and the current file stays.
        if (originalUri != null) {
            try {
                String realPath = RealPathUtil.getRealPath(originalUri, this);
                String filesize = RealPathUtil.getFileSize(realPath);
                // The size text from RealPathUtil is compared as a string, so only this exact form
                // counts as empty.
                if ("0.00 KB".equalsIgnoreCase(filesize)) {
                    checkActionAndSetFile("", null);
                } else {
                    File selectedfile = new File(realPath);
                    if (selectedfile.toString().contains(".wav") || selectedfile.toString().contains(".mp3") || selectedfile.toString().contains(".3gp")
                            || selectedfile.toString().contains(".mpg") || selectedfile.toString().contains(".mpeg") || selectedfile.toString().contains(".mpe")
                            || selectedfile.toString().contains(".mp4") || selectedfile.toString().contains(".avi")) {
                        checkActionAndSetFile("", null);

                    } else if (selectedfile.toString().contains("png") || selectedfile.toString().contains("jpeg") ||
                            selectedfile.toString().contains("jpg")) {

                        // The compressed bitmap is written as JPEG at quality 100, decoded again
                        // and inserted into MediaStore, so the uploaded file is the new gallery
                        // entry under the name MediaStore gives it, not the picked file.
                        Bitmap bitmap = ImageUtils.getInstant().getCompressedBitmap(selectedfile.getAbsolutePath());
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        Bitmap photo = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes.toByteArray()));
                        Uri selectedUri = getImageUricameranew(getApplicationContext(), photo);

                        final File finalFile = new File(getRealPathFromURI(selectedUri));
                        final String realPathFromURI = getRealPathFromURI(selectedUri);
                        // The name is the text after the last "/" of the gallery entry's path.
                        final String fileName = realPathFromURI.substring(realPathFromURI.lastIndexOf("/") + 1);
                        checkActionAndSetFile(fileName, finalFile);
                    } else {
                        setRealPath(originalUri);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the bitmap into the gallery with the title "Title" and returns the content URI
     * string the resolver gives back, parsed into a Uri.
     */
    public Uri getImageUricameranew(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * Reads the DATA column of the first row for the URI, which for a MediaStore image is its file
     * path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = managedQuery(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * The File always comes from RealPathUtil; its name comes from the provider's display name for
     * content URIs and from the path for file URIs. Any other scheme leaves the current file as it
     * was.
     */
    private void setRealPath(Uri uri) {
        Cursor cursor = null;
        final String fileTempPath = uri.toString();
        final File selectedfile = new File(RealPathUtil.getRealPath(uri, this));
        if (fileTempPath.startsWith("content://")) {
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // DISPLAY_NAME is the provider's name for the document, which may differ from
                    // the last part of the real path.
                    String fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    checkActionAndSetFile(fileName, selectedfile);
                }
            } finally {
                cursor.close();
            }
        } else if (fileTempPath.startsWith("file://")) {
            checkActionAndSetFile(selectedfile.getName(), selectedfile);
        }

    }


    /**
     * One POST with only "action" set. The reply is a JSON array of objects with "name" and "id";
     * the branch for the action replaces that list's map with the server rows, appends the names
     * after the prompt row already in arrayList, sets a new adapter and selects the record's
     * stored text. Example: ["Select Site"] and a reply with one row named A, id 3, give rows
     * ["Select Site", "A"] and siteIds {A=3}, and a stored site A selects position 1.
     */
    private void syncObservationList(final String action, final Spinner holderSpinner, final ArrayList<String> arrayList) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            Log.d("response=========", response);
                            JSONArray jArray = new JSONArray(response);
                            System.out.println("json----" + jArray);

                            if(action.equalsIgnoreCase("obssite")) {
                                // The new map holds only server rows, so the prompt entry set up
                                // in initializeSpinnerValues is gone from here on; the same holds
                                // for every branch below.
                                obsSiteIds = new LinkedHashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    String id = json.getString("id");

                                    obsSiteIds.put(name, id);
                                    arrayList.add(name);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);

                                System.out.println("obsEditModel_.getObssite()==="+editModel.getObssite());
                                if(editModel.getObssite()!=null){

                                    // ArrayAdapter.getPosition gives the index of the first equal
                                    // row, or -1 when the stored text is not in the list.
                                    int spinnerPosition = siteAdapter.getPosition(editModel.getObssite());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }

                            }
                            else if(action.equalsIgnoreCase("typeofobservation")) {
                                hazardTypeIds = new LinkedHashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    String id = json.getString("id");

                                    hazardTypeIds.put(name, id);
                                    arrayList.add(name);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);
                                System.out.println("========="+editModel.getHazard_type());
                                if(editModel.getHazard_type()!=null){

                                    int spinnerPosition = siteAdapter.getPosition(editModel.getHazard_type());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }

                            }

                            else if(action.equalsIgnoreCase("obsstatus")) {
                                // Status rows come without a prompt, so index 0 is the first
                                // server status.
                                obsStatusIds = new LinkedHashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    String id = json.getString("id");

                                    obsStatusIds.put(name, id);
                                    arrayList.add(name);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);

                                System.out.println("========="+editModel.getStatus());
                                if(editModel.getStatus()!=null){

                                    int spinnerPosition = siteAdapter.getPosition(editModel.getStatus());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }
                            }

                            else if(action.equalsIgnoreCase("reportedby")) {
                                // These names are the rows the save compares with "Contractor" and
                                // "Third Party" and the listener with "Employee".
                                reportedByIds = new LinkedHashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    String id = json.getString("id");

                                    reportedByIds.put(name, id);
                                    arrayList.add(name);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);

                                System.out.println("reportedby========="+editModel.getReported_by());
                                if(editModel.getReported_by()!=null){

                                    int spinnerPosition = siteAdapter.getPosition(editModel.getReported_by());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }
                            }
                            else if(action.equalsIgnoreCase("site")) {
                                siteIds = new LinkedHashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    String id = json.getString("id");

                                    siteIds.put(name, id);
                                    arrayList.add(name);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);
                                System.out.println("========="+editModel.getSite());
                                if(editModel.getSite()!=null){

                                    int spinnerPosition = siteAdapter.getPosition(editModel.getSite());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }


                            }
                            else if(action.equalsIgnoreCase("relevantHSS")) {
                                relevantHssIds = new LinkedHashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    // Carriage returns, line feeds and tabs are removed before a
                                    // name becomes both row and key, so the stored value is
                                    // matched against the cleaned text.
                                    name=name.replaceAll("(\\r|\\n|\\t)","");
                                    String id = json.getString("id");

                                    relevantHssIds.put(name, id);
                                    arrayList.add(name);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);

                                System.out.println("========="+editModel.getFpe());
                                if(editModel.getFpe()!=null){

                                    int spinnerPosition = siteAdapter.getPosition(editModel.getFpe());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }

                            }
                            else if(action.equalsIgnoreCase("obseriskpriority")) {
                                riskPriorityIds = new LinkedHashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    String id = json.getString("id");

                                    riskPriorityIds.put(name, id);
                                    arrayList.add(name);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);

                                System.out.println("========="+editModel.getPriority());
                                if(editModel.getPriority()!=null){

                                    int spinnerPosition = siteAdapter.getPosition(editModel.getPriority());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }

                            }

                            else {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    String id = json.getString("id");


                                    arrayList.add(name);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A null error message sends the same request again while the shared
                        // counter is below 3; a non-null message is shown as a toast.
                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncObservationList(action,holderSpinner, arrayList);
                            } else {
                                Toast.makeText(OpenItemsObsEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(OpenItemsObsEditActivity.this,
                                    error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                Log.d("params are :",""+params);
                return params;
            }

        };

        // Volley's own retries are off: one attempt with a 30-second timeout, so resends happen
        // only through the error listener above.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Queued on the app's shared request queue under this tag.
        AppController.getInstance().addToRequestQueue(strReq, "sync_site");
    }

    /**
     * People for the reported-by autocomplete, created in initializeSpinnerValues and replaced by
     * each person load.
     */
    ArrayList<ObsCreateFurtherActnModel> personList;

    /**
     * Reply rows carry id, email and name parts. Each person whose id appears in the record's
     * comma-separated further-action ids becomes a chip and a selected id; the rest become
     * candidates, and displayFurtherActionRecyclerView then shows both. selectedActionIds and
     * selectedActionList are added to without being cleared first.
     */
    private void syncObservationFurtherActionList(final String action, final AutoCompleteTextView holderSpinner, final ArrayList<String> arrayList) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            Log.d("actionrequiredby=", response);
                            JSONArray jArray = new JSONArray(response);

                            System.out.println("json----" + jArray);
                            // Replaced on every reply, so the candidates are exactly this reply's
                            // unchosen people.
                            filteredActionList = new ArrayList<>();
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String id_name = json.getString("id");
                                    String email = json.getString("email");
                                    String fName = json.getString("first_name");
                                    String mName = json.getString("middle_name");
                                    String lName = json.getString("last_name");

                                    // Middle and last names are skipped when empty or the text
                                    // "null": parts "first", "null", "last" give "first last".
                                    String name = "";
                                    if (mName != null && !mName.isEmpty() && !mName.equals("null")) {
                                        name = fName + " " + mName;
                                    } else {
                                        name = fName;
                                    }
                                    if (lName != null && !lName.isEmpty() && !lName.equals("null")) {
                                        name = name + " " + lName;
                                    }
                                    // Splits on commas with any spaces around them: "4, 9 ,12"
                                    // gives ["4", "9", "12"], matched exactly against each row's
                                    // id. The record's further-action ids must not be null.
                                    List<String> mArray = Arrays.asList(editModel.getAction_requirebyid().split("\\s*,\\s*"));
                                    System.out.println("mArray--"+mArray);

                                    if(mArray.contains(id_name)) {
                                        selectedActionIds.add(id_name);
                                        ObsCreateFurtherActnModel objectModel = new ObsCreateFurtherActnModel(id_name, email, name);
                                        selectedActionList.add(objectModel);

                                    }else{

                                        ObsCreateFurtherActnModel objectModel = new ObsCreateFurtherActnModel(id_name, email, name);
                                        filteredActionList.add(objectModel);
                                    }

                                }

                                displayFurtherActionRecyclerView();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The failure is counted but nothing is sent again; a non-null message
                        // shows as a toast.
                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                            } else {
                                Toast.makeText(OpenItemsObsEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(OpenItemsObsEditActivity.this,
                                    error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                Log.d("params are :",""+params);
                return params;
            }

        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "sync_FurtherAction");
    }

    /**
     * Loads everyone for the reported-by autocomplete and, for the row whose id equals the
     * record's reporting user ignoring case, fills the field with the name and "<email>" on a
     * second line and sets the name and id the save uses.
     */
    private void syncPersonList(final String action, final AutoCompleteTextView holderSpinner, final ArrayList<String> arrayList) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            JSONArray jArray = new JSONArray(response);

                            personList= new ArrayList<>();

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json = jArray.getJSONObject(i);

                                String idName = json.getString("id");
                                String email = json.getString("email");
                                String fName = json.getString("first_name");
                                String mName = json.getString("middle_name");
                                String lName = json.getString("last_name");

                                String name="";
                                if(mName != null && !mName.isEmpty() && !mName.equals("null")) {
                                    name=fName+" "+mName;
                                } else {
                                    name=fName;
                                }
                                if(lName != null && !lName.isEmpty() && !lName.equals("null")) {
                                    name=name+" "+lName;
                                }

                                // Matched ignoring case; if no row matches, reportedById stays as
                                // it was.
                                if(idName.equalsIgnoreCase(editModel.getReported_userid())){
                                    reportedByNameView.setText(name+"\n<"+email+">");
                                    reportedByName=name;
                                    reportedById=idName;
                                }
                                ObsCreateFurtherActnModel objectModel = new ObsCreateFurtherActnModel(idName, email, name);
                                personList.add(objectModel);
                            }

                            FurtherActionAdapter adapter = new FurtherActionAdapter(OpenItemsObsEditActivity.this,
                                    R.layout.autocomplete_list_items,personList);
                            holderSpinner.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                            } else {
                                Toast.makeText(OpenItemsObsEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(OpenItemsObsEditActivity.this,
                                    error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                Log.d("params are :",""+params);
                return params;
            }

        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "person");
    }

    /**
     * The zone reply is a plain array of strings; each becomes both row and id, so selectedZoneId
     * is the zone text. The prompt row stays first and the stored zone number is selected by its
     * text.
     */
    private void syncObservationZoneNo(final String action, final Spinner holderSpinner, final ArrayList<String> arrayList) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            JSONArray jArray = new JSONArray(response);
                            System.out.println("json----" + jArray);
                            zoneNoIds = new HashMap<>();

                            for (int i = 0; i < jArray.length(); i++) {
                                // getString turns a numeric entry into its text, so a zone 3
                                // becomes "3".
                                String zoneName = jArray.getString(i);

                                zoneNoIds.put(zoneName, zoneName);
                                arrayList.add(zoneName);
                            }

                            ArrayAdapter zoneAdapter=new ArrayAdapter<>(OpenItemsObsEditActivity.this,R.layout.spinner_items,arrayList);
                            holderSpinner.setAdapter(zoneAdapter);

                            System.out.println("========="+editModel.getZoneNum());
                            if(editModel.getZoneNum()!=null){

                                int spinnerPosition = zoneAdapter.getPosition(editModel.getZoneNum());
                                holderSpinner.setSelection(spinnerPosition);
                            }
                            else{
                                holderSpinner.setSelection(0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncObservationZoneNo(action,holderSpinner, arrayList);
                            } else {
                                Toast.makeText(OpenItemsObsEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(OpenItemsObsEditActivity.this,
                                    error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                Log.d("params are :",""+params);
                return params;
            }

        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "sync_ObservationZoneNo");
    }

    /**
     * Shared by top locations and subtypes: the progress dialog opens before sending and closes on
     * a reply or a final error. Top location rows use "title" and are requested with "obsid";
     * subtype rows use "name" and are requested with "typeId". Each reply fills its map, appends
     * after the prompt row, sets the adapter and selects the stored top location or subtype.
     */
    private void syncObservationTopLocation(final String action, final String pId, final Spinner holderSpinner, final ArrayList<String> arrayList) {
        showProgressDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            // Closed before parsing, so a reply that fails to parse still closes
                            // it.
                            hideProgressDialog();

                            Log.d("response=========", response);
                            JSONArray jArray = new JSONArray(response);
                            System.out.println("json----" + jArray);

                            if(action.equalsIgnoreCase("toplocation")) {

                                topLocationIds = new HashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String title = json.getString("title");
                                    String id = json.getString("id");

                                    topLocationIds.put(title, id);
                                    arrayList.add(title);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);

                                System.out.println("========="+editModel.getTop_location());
                                if(editModel.getTop_location()!=null){

                                    int spinnerPosition = siteAdapter.getPosition(editModel.getTop_location());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }

                            }
                            else if(action.equalsIgnoreCase("observationsubtype")) {
                                subtypeIds = new HashMap<>();

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String name = json.getString("name");
                                    String id = json.getString("id");

                                    subtypeIds.put(name, id);
                                    arrayList.add(name);
                                }

                                ArrayAdapter siteAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                                holderSpinner.setAdapter(siteAdapter);

                                System.out.println("========="+editModel.getHazard_subtype());
                                if(editModel.getHazard_subtype()!=null){

                                    int spinnerPosition = siteAdapter.getPosition(editModel.getHazard_subtype());
                                    holderSpinner.setSelection(spinnerPosition);
                                }
                                else{
                                    holderSpinner.setSelection(0);
                                }

                            }
                            else {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json = jArray.getJSONObject(i);

                                    String title = json.getString("name");
                                    String id = json.getString("id");

                                    arrayList.add(title);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                // The resend calls showProgressDialog while the first dialog still
                                // shows, which dismisses it, so no dialog shows during the resend.
                                syncObservationTopLocation(action, pId, holderSpinner, arrayList);
                            } else {
                                Toast.makeText(OpenItemsObsEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();

                                hideProgressDialog();
                            }
                        } else {
                            Toast.makeText(OpenItemsObsEditActivity.this,
                                    error.getMessage(), Toast.LENGTH_LONG).show();
                            hideProgressDialog();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Sends the parent id under "obsid" for top locations and under "typeId" for every
                // other action.
                if (action.equalsIgnoreCase("toplocation")) {
                    params.put("action", action);
                    params.put("obsid", pId);
                }
                else if (action.equalsIgnoreCase("observationsubtype")) {
                    params.put("action", action);
                    params.put("typeId", pId);
                }
                else {
                    params.put("action", action);
                    params.put("typeId", pId);

                }
                Log.d("params are :",""+params);
                return params;
            }

        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "sync_topLocation");
    }

    private void syncObservationExactLoc(final String action, final String toplocationId, final Spinner holderSpinner, final ArrayList<String> arrayList) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            Log.d("response=========", response);

                            JSONArray jArray = new JSONArray(response);
                            System.out.println("json----" + jArray);
                            // Cleared first, so loads for different top locations do not pile up
                            // rows; there is no prompt row and the stored exact location is not
                            // preselected.
                            arrayList.clear();
                            exactLocationIds = new HashMap<>();

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json = jArray.getJSONObject(i);

                                String text = json.getString("text");
                                String id = json.getString("id");

                                exactLocationIds.put(text, id);

                                arrayList.add(text);
                            }
                            ArrayAdapter arrayAdapter = new ArrayAdapter<>(OpenItemsObsEditActivity.this, R.layout.spinner_items, arrayList);
                            holderSpinner.setAdapter(arrayAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncObservationExactLoc(action, toplocationId, holderSpinner, arrayList);
                            } else {
                                Toast.makeText(OpenItemsObsEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(OpenItemsObsEditActivity.this,
                                    error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("toplocid", toplocationId);
                Log.d("params are :",""+params);
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "sync_ObservationExactLoc");
    }

    /**
     * Sends the edit as a multipart POST: text fields from getParams and an optional file part
     * from getByteData. A reply whose "status" is "1" shows its message in a dialog whose OK
     * closes the screen; any other status shows the message in a plain dialog, and an unreadable
     * reply shows a connection error. The progress dialog closes on a reply or a final failure.
     */
    private void syncObservationEditSave(final String action, final String hazardId, final String typeofobs,
                                         final String numfilecnt,final String hazard_site,
                                         final String obssite,final String toplocation,final String othertoplocation,
                                         final String exactloaction,final String zonenum,final String reportedby,
                                         final String roporteduser,final String thirdparty,final String reportdate,
                                         final String identifydate,final String hazardStatus,final String actionuser,
                                         final String actionTaken,final String hazardType,final String hazardSubType,
                                         final String others,final String relevantHSS,final String hazardDescription,
                                         final String priority,final String editHazardId,final String target_date,
                                         final String userId) {

        showProgressDialog();
        VolleyMultipartRequest strReq = new VolleyMultipartRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(final NetworkResponse response) {

                        hideProgressDialog();
                        try {
                            // The body is decoded with the platform default charset and must be a
                            // JSON object with "status" and "message".
                            String jsonResponse = new String(response.data);
                            JSONObject jObj = new JSONObject(jsonResponse);
                            System.out.println("jsonEditSave----" + jObj);
                            String status=jObj.getString("status");
                            String message=jObj.getString("message");

                            // Only the exact text "1", ignoring case, counts as success.
                            if(status.equalsIgnoreCase("1")){

                                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(OpenItemsObsEditActivity.this)
                                        .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                                        .setTextGravity(Gravity.CENTER_HORIZONTAL)
                                        .setTitle(message)
                                        .setCancelable(false)
                                        .setMessage("")
                                        .addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                                                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                builder.show();
                            }
                            else {
                                CustomDialog(message,"");
                            }
                        }
                        catch (ClassCastException | JSONException exception){
                            // A reply that is not a JSON object, or lacks either key, ends here.
                            CustomDialog("Connection Error!","Something went wrong, please try again later.");
                        }

                        catch (Exception e) {
                            e.printStackTrace();
                            CustomDialog("Connection Error!","Something went wrong, please try again later.");

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                // The resend builds a new request, so getParams and getByteData
                                // read hasNewFile, selectedFile and selectedBitmap again as they
                                // are at that moment.
                                syncObservationEditSave(action, hazardId, typeofobs, numfilecnt, hazard_site, obssite, toplocation, othertoplocation,
                                        exactloaction, zonenum, reportedby, roporteduser, thirdparty, reportdate, identifydate, hazardStatus,
                                        actionuser, actionTaken, hazardType, hazardSubType, others, relevantHSS, hazardDescription, priority, editHazardId,
                                        target_date, userId);
                            } else {
                                Toast.makeText(OpenItemsObsEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();

                                hideProgressDialog();
                            }
                        } else {
                            Toast.makeText(OpenItemsObsEditActivity.this,
                                    error.getMessage(), Toast.LENGTH_LONG).show();
                            hideProgressDialog();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", action);

                // edithazId takes the record id and editHazardID the hazard id, as the save click
                // passes them.
                params.put("edithazId", hazardId);
                params.put("editHazardID", typeofobs);
                // Replaced near the end by the hasNewFile result, since a second put on the same
                // key overwrites the value.
                params.put("numfilecntdoc", numfilecnt);
                params.put("hazardSite", hazard_site);
                params.put("obssite", obssite);
                // An observation site id of "5" sends an empty top location; any other id sends
                // the selected top location id.
                if(obssite.equalsIgnoreCase("5")){

                    params.put("toplocation", "");

                }
                else{
                    params.put("toplocation", toplocation);
                }
                params.put("othertoplocation", othertoplocation);

                // Null, empty or the text "null" are all sent as "", here and for zone and
                // relevant HSS below.
                if(exactloaction !=null && !exactloaction.isEmpty() && !exactloaction.equals("null")) {
                    params.put("exact_location", exactloaction);
                }
                else {
                    params.put("exact_location", "");
                }

                if(zonenum !=null && !zonenum.isEmpty() && !zonenum.equals("null")) {
                    params.put("zoneNum", zonenum);
                }
                else {
                    params.put("zoneNum", "");
                }

                params.put("reported_by", reportedby);
                params.put("roported_user", roporteduser);
                params.put("action_user", actionuser);
                params.put("hard_thirdparty", thirdparty);
                params.put("reported_date", reportdate);
                params.put("identified_date", identifydate);
                params.put("hazardStatus", hazardStatus);
                params.put("actionTaken", actionTaken);

                params.put("hazard_type", hazardType);

                params.put("hazard_subtype", hazardSubType);
                params.put("others", others);

                if(relevantHSS !=null && !relevantHSS.isEmpty() && !relevantHSS.equals("null")) {
                    params.put("hazard_fpe", relevantHSS);
                }
                else {
                    params.put("hazard_fpe", "");
                }

                params.put("hazardDescription", hazardDescription);
                params.put("priority", priority);
                params.put("hid", editHazardId);
                params.put("target_date", target_date);
                // Always sent empty.
                params.put("fileimpdocicon", "");

                params.put("user_id", userId);

                // "1" when a new file is pending and "0" otherwise, overwriting the value put
                // earlier.
                if (hasNewFile){
                    params.put("numfilecntdoc", "1");
                }else{
                    params.put("numfilecntdoc", "0");
                }

                Log.d("params are :",""+params);
                return params;
            }
            // Adds the part "filecntimpidoc", named by fileName, only for a new file whose name
            // ends in pdf, doc or xls, sent as raw bytes, or in jpeg, png or jpg, sent as
            // selectedBitmap recompressed to JPEG at quality 80. A name ending otherwise, such as
            // ".txt", adds no part.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (hasNewFile) {
                    if (selectedFile != null && selectedFile.getName().endsWith("pdf")) {
                        params.put("filecntimpidoc", new DataPart(fileName , getFileData()));
                    } else if (selectedFile != null && selectedFile.getName().endsWith("doc")) {
                        params.put("filecntimpidoc", new DataPart(fileName , getFileData()));
                    } else if (selectedFile != null && selectedFile.getName().endsWith("xls")) {
                        params.put("filecntimpidoc", new DataPart(fileName , getFileData()));
                    }
                    else if ((selectedFile != null && selectedFile.getName().endsWith("jpeg"))||
                            (selectedFile != null && selectedFile.getName().endsWith("png") ) ||
                            (selectedFile != null && selectedFile.getName().endsWith("jpg") )  ) {
                        params.put("filecntimpidoc", new DataPart(fileName , getFileDataFromDrawable(selectedBitmap)));
                    }
                }
                return params;
            }
        };

        int socketTimeout = 30000;//30 seconds
        // No Volley retries and no backoff; a 30-second timeout for the single attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0f);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, "sync_edit_saveData");
    }

    /**
     * Reads the whole selected file into one array sized by its length. If the first read comes up
     * short, the rest is read in a loop and copied into place: for 10 bytes with 6 read first, the
     * remaining 4 land at offset 6. A read error is logged and the array is returned as filled so
     * far.
     */
    private byte[] getFileData() {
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
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * JPEG at quality 80 for every image upload, whatever the source format.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Toggles: with a dialog already showing, the call dismisses it and opens none; otherwise it
     * opens a non-cancelable one.
     */
    void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            progressDialog = CustomProgressDialog.custom(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }
    /**
     * Does nothing when no dialog is showing, so it is safe to call on every reply and error path.
     */
    void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * A non-cancelable bottom sheet whose only button dismisses it; used for validation messages,
     * server messages and connection errors.
     */
    public void CustomDialog(String title, String message) {

        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                        CFAlertDialog.CFAlertActionStyle.POSITIVE,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
        builder.show();
    }

    /**
     * Like CustomDialog, except that OK also calls dialogListener with "1" when one is set.
     */
    private void successCustomDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                        CFAlertDialog.CFAlertActionStyle.POSITIVE,
                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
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

    /**
     * Row 0 opens the camera and row 1 the file picker.
     */
    public void showBrowseDialog() {
        final CharSequence[] items = new CharSequence[]{"Camera", "File Manager"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("BROWSE");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int position) {
                switch (position) {
                    case 0:
                        takePhotoFromCamera();
                        break;
                    case 1:
                        openFolder();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * No output URI is passed, so the result carries only the small bitmap under the "data" extra,
     * which onCaptureImageResult reads.
     */
    private void takePhotoFromCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    /**
     * Saves the camera bitmap as JPEG at quality 90 in the external storage root, named by the
     * current time in milliseconds plus ".jpg", then hands that file to checkActionAndSetFile,
     * which decodes it again for the upload. A write failure is logged and the file is still
     * handed over.
     */
    private void onCaptureImageResult(Intent data) {

        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        cameraFilePath = destination.toString();
        String fileName = destination.getName();
        BitmapFactory.decodeFile(cameraFilePath);
        try {
            destination.createNewFile();
            FileOutputStream fo = new FileOutputStream(destination);
            capturedBytes = bytes.toByteArray();
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        checkActionAndSetFile(fileName, destination);

    }

}
