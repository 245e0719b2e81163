/*
 * Builds a modal form for creating a learning record, fills its pick lists from one server
 * endpoint and posts the finished record as a multipart request. openCreateDialogView inflates the
 * form, resets selections, queues the lookup requests and then wires the listeners, so every
 * response lands after its listeners exist. Each lookup response fills a map from display text to
 * id, and the item-click listeners read those maps to set the chosen ids that save later sends.
 * Picking or removing an applicable site re-joins the site ids and refetches top locations, which
 * feed a second chip picker. A successful save dismisses the form and notifies the caller's
 * listener with "1".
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.CustomProgressDialog;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.ViewImageActivity;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;
import com.zaldeza.accnew.webservices.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and drives the dialog for creating a learning record. It loads lookup lists from the
 * server, tracks picked ids and chips, collects up to three required actions and one attachment,
 * and posts the result. Apart from what openCreateDialogView resets, fields keep their values
 * between openings of the same instance.
 */
public class LearningCreateNewView {

    /**
     * Shown while no file is attached; setFile hides it and the delete button shows it again.
     */
    Button browseButton;
    private static final int PICKFILE_RESULT_CODE = 1;
    private Button btnDelete;
    private ImageView imagefile;

    /**
     * Holds the record's target date as "d . M . yyyy" text from its picker; save converts it to
     * "yyyy-MM-dd" and rejects the form while it is empty.
     */
    TextView targetDateView;
    /**
     * Shows today's date as "dd . M . yyyy"; save parses it with "d . M . yyyy", which still
     * accepts a zero-padded day such as "05".
     */
    TextView setDateView;

    /**
     * Chosen ids, set by the pick listeners from the lookup maps and null until a listed item is
     * picked. applicableSiteIds is the comma-joined text callTopLocationAPI builds from
     * selectedSiteIds.
     */
    String obsId, learningTypeId, subTypeId, relevantHssId, priorityId,statusId,applicableSiteIds;
    AutoCompleteTextView refObsAutoComplete, learningTypeAutoComplete, relevantHssAutoComplete, priorityAutoComplete,subTypeAutoComplete;
    /**
     * Display strings for each autocomplete. initializeArrays puts a prompt as the first entry and
     * each lookup response appends the server names after it, so position 0 is never a real item.
     */
    ArrayList<String> refObsIdList, learningTypeList, relevantHssList, priorityList, subTypeList;
    /**
     * One counter for every request method: each retry of any request raises it, and once it
     * reaches 3 a failure with no message goes straight to the network toast.
     */
    private int retryCount = 0;
    /**
     * Maps "hazard_id-description" text to the reference id; rebuilt on each referenceOBSID
     * response, so it is null until that response arrives.
     */
    HashMap<String, String> refObsIdMap;
    HashMap<String, String> learningTypeMap;
    /**
     * Keys are names with CR, LF and tab removed, matching the text shown in the list.
     */
    HashMap<String, String> relevantHssMap;
    HashMap<String, String> priorityMap;
    /**
     * Status name to id. The spinner's selection listener reads it, and statusList has no prompt
     * entry, so the first selection is always a real status.
     */
    HashMap<String, String> statusMap;
    HashMap<String,String>subTypeMap;
    ArrayList<String> statusList;

    LinearLayout saveLayout, cancelLayout;

    EditText descriptionEditText;

    Context context;
    /**
     * A new Dialog is built on each opening; the response, cancel and no-internet handlers all
     * dismiss whichever dialog this field points to at that moment.
     */
    Dialog dialog;
    /**
     * Only the most recently shown progress dialog is kept here, so hideProgressDialog can dismiss
     * just that one.
     */
    ProgressDialog progressDialog;
    Spinner statusSpinner;
    NetworkConnection networkConnection;

    //applicable site
    ArrayList<LearningApplicableSiteModel> allApplicableSites,filteredApplicableSites,selectedSiteModels = new ArrayList<>();
    /**
     * Receives the site names from the sites response; the dropdown itself is driven by the model
     * lists, not by these strings.
     */
    ArrayList<String> applicableSiteNameList;
    AutoCompleteTextView applicableSiteInput;
    ApplicableSiteAdapter applicableSiteAutoAdapter;
    RecyclerView applicableSiteRecyclerView;
    ApplicableSitesRecyclerAdapter applicableSitesRecyclerAdapter;
    /**
     * Ids in the same order as the site chips; callTopLocationAPI joins them into
     * applicableSiteIds, and save requires at least one.
     */
    ArrayList<String> selectedSiteIds = new ArrayList<>();


    //toplocation
    ArrayList<LearningTopLocationModel>allTopLocations,filteredTopLocations,selectedTopLocationModels = new ArrayList<>();
    /**
     * selectedTopLocationIds is joined with commas on save; topLocationNameList is cleared on
     * every site pick.
     */
    ArrayList<String> topLocationNameList,selectedTopLocationIds = new ArrayList<>();
    AutoCompleteTextView topLocationInput;
    TopLocationAdapter topLocationAutoAdapter;
    RecyclerView topLocationRecyclerView;
    TopLocationRecyclerAdapter topLocationRecyclerAdapter;
    /**
     * Notified only from the success dialog's OK button.
     */
    MyDialogListener listener;

    //Action Add
    EditText requiredAction1EditText,requiredAction2EditText,requiredAction3EditText;
    /**
     * Three required-action rows; only row 1 is visible at first, and rows 2 and 3 are revealed by
     * the add button.
     */
    RelativeLayout actionLayout1,actionLayout2,actionLayout3;
    ImageButton addButton,removeButton1,removeButton2;
    TextView actionTargetDateView1,actionTargetDateView2,actionTargetDateView3;
    /**
     * True means the next add reveals row 2, false means it reveals row 3. Example: add shows row
     * 2 and sets false, add again shows row 3 and sets true, and a third add shows row 2, which is
     * already visible. The remove buttons hide rows without changing this flag.
     */
    boolean secondActionShown = true;
    /**
     * Shared by both date pickers as the starting date; month is zero-based as Calendar returns
     * it.
     */
    int year, month, day;
    /**
     * fileName is the display name passed to setFile; the image checks and the upload part name
     * both use it.
     */
    String currentDate,fileName;
    TextView fileNameView;
    File selectedFile;
    /**
     * Decoded only when the display name ends in png, jpg or jpeg; the upload sends it as JPEG in
     * place of the raw file bytes.
     */
    Bitmap selectedBitmap;

    /**
     * The context must be a LearningModuleActivity, because the browse button casts it to that
     * type.
     */
    public LearningCreateNewView(Context context) {
        this.context = context;
    }

    /**
     * Builds a new dialog on each call and resets the chip selections, the picked ids and the
     * attachment. The listener is notified only after a successful save.
     */
    public void openCreateDialogView(MyDialogListener listener) {
        this.listener = listener;
        // Connectivity is checked when the form opens and again on save.
        networkConnection = new NetworkConnection(context);
        dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing if the order is reversed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.learning_create_new_dialog);

        Window window = dialog.getWindow();
        // Full screen width, height only as tall as the form needs.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();

        cancelLayout = dialog.findViewById(R.id.linear_cancel);
        saveLayout = dialog.findViewById(R.id.linear_save);
        browseButton = dialog.findViewById(R.id.btnBrowse);
        fileNameView = dialog.findViewById(R.id.tvFileName);


        dialog.setTitle(null);
        imagefile = dialog.findViewById(R.id.imagefile);
        btnDelete = dialog.findViewById(R.id.btnDelete);
        // Hidden until setFile attaches a file.
        btnDelete.setVisibility(View.GONE);

        actionLayout1 = dialog.findViewById(R.id.rlAction1);
        actionLayout2 = dialog.findViewById(R.id.rlAction2);
        actionLayout3 = dialog.findViewById(R.id.rlAction3);
        // Rows 2 and 3 start hidden so that each opening begins with a single action row.
        actionLayout2.setVisibility(View.GONE);
        actionLayout3.setVisibility(View.GONE);

        addButton = dialog.findViewById(R.id.ibAdd);
        removeButton1 = dialog.findViewById(R.id.ibMinus1);
        removeButton2 = dialog.findViewById(R.id.ibMinus2);


        requiredAction1EditText = dialog.findViewById(R.id.etReqAction1);
        requiredAction2EditText = dialog.findViewById(R.id.etReqAction2);
        requiredAction3EditText = dialog.findViewById(R.id.etReqAction3);

        actionTargetDateView1 = dialog.findViewById(R.id.tvActTargetDate1);
        actionTargetDateView2 = dialog.findViewById(R.id.tvActTargetDate2);
        actionTargetDateView3 = dialog.findViewById(R.id.tvActTargetDate3);

        selectedSiteModels.clear();
        selectedTopLocationModels.clear();
        selectedFile = null;
        obsId = learningTypeId = subTypeId = relevantHssId = priorityId = null;

        setDateView =  dialog.findViewById(R.id.tv_setDate);
        // Today's date with a zero-padded day and an unpadded month, e.g. day 5 of month 3 is
        // shown as "05 . 3 . " followed by the year.
        currentDate = new SimpleDateFormat("dd . M . yyyy", Locale.getDefault()).format(new Date());
        setDateView.setText(currentDate);

        targetDateView = dialog.findViewById(R.id.tv_setTargetDate);

        descriptionEditText = dialog.findViewById(R.id.etLearningDescription);

        applicableSiteRecyclerView =  dialog.findViewById(R.id.applicableSite_recycler_view);
        // Two-column vertical grid, so chips wrap into two columns.
        StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        applicableSiteRecyclerView.setLayoutManager(linearLayoutManager);

        topLocationRecyclerView = dialog.findViewById(R.id.topLocation_recycler_view);
        StaggeredGridLayoutManager topLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        topLocationRecyclerView.setLayoutManager(topLayoutManager);

        selectedSiteIds.clear();
        selectedTopLocationIds.clear();

        refObsAutoComplete = dialog.findViewById(R.id.autoComplete_RefOBSID);
        learningTypeAutoComplete = dialog.findViewById(R.id.autoComplete_RefLearningType);
        relevantHssAutoComplete = dialog.findViewById(R.id.autoComplete_RefRelevantHSS);
        priorityAutoComplete = dialog.findViewById(R.id.autoComplete_priority);
        subTypeAutoComplete = dialog.findViewById(R.id.autoComplete_RefLearningSubType);

        applicableSiteInput = dialog.findViewById(R.id.multiAutoComplete_ApplicableSite);
        topLocationInput = dialog.findViewById(R.id.multiAutoComplete_Toplocation);

        statusSpinner = dialog.findViewById(R.id.spinner_Status);
        // The user cannot change the status; statusId comes from the selection the spinner reports
        // once its adapter is set.
        statusSpinner.setEnabled(false);

        // Order matters: the lists must exist before callAPIService queues requests whose
        // responses append to them. Responses are delivered later, so the listeners registered by
        // the next calls are already in place when data arrives.
        initializeArrays();
        callAPIService();
        linearListener();
        spinner_autoCompleteview();
        btnListener();
        dialog.show();

    }

    /**
     * Creates fresh lists on each opening so entries from an earlier opening do not pile up. The
     * prompt strings are not map keys, so picking a prompt yields a null id from map.get.
     */
    private void initializeArrays() {
        refObsIdList = new ArrayList<>();
        refObsIdList.add("Select Reference OBS IDs");
        learningTypeList = new ArrayList<>();
        learningTypeList.add("Select Reference Learning Type");
        relevantHssList = new ArrayList<>();
        relevantHssList.add("Select Reference Relevant HSS");
        priorityList = new ArrayList<>();
        priorityList.add("Select Priority");
        subTypeList = new ArrayList<>();
        subTypeList.add("Select Reference Learning Sub-type");
        statusList = new ArrayList<>();
        applicableSiteNameList = new ArrayList<>();
        applicableSiteNameList.add("Select ApplicableSites");
        topLocationNameList = new ArrayList<>();
        topLocationNameList.add("Select TopLocation");


    }

    /**
     * Queues six lookups. Sub-types are fetched later for the picked learning type, and top
     * locations are first requested once the sites response has been displayed. When offline, the
     * OK button of the notice also closes the form.
     */
    private void callAPIService() {
        if (networkConnection.isConnectingToInternet()) {
            syncLearningRefOBSIDs("referenceOBSID", refObsAutoComplete,refObsIdList);
            syncLearningRefOBSIDs("referencelearningtype",learningTypeAutoComplete,learningTypeList);
            syncLearningRefOBSIDs("relevantHSS",relevantHssAutoComplete,relevantHssList);
            syncLearningRefOBSIDs("lrngriskpriority",priorityAutoComplete,priorityList);
            syncLearningStatus("lrngstatus",statusSpinner,statusList);
            syncLearningApplicableSites("applicablesites",applicableSiteInput,applicableSiteNameList);

        } else {
            NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    /**
     * Wires the record's target-date picker, the cancel button and the save button.
     */
    private void linearListener() {
        targetDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today, and setMinDate blocks earlier days.
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                // This local dialog hides the form field of the same name only within this
                // handler.
                DatePickerDialog dialog = new DatePickerDialog(
                        context,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int month, int day) {
                                // Month is zero-based in DatePicker, hence +1. Example: day 7 with
                                // month index 2 becomes "7 . 3 . " plus the year, the form save
                                // parses with "d . M . yyyy".
                                targetDateView
                                        .setText(day + " . " + (month + 1) + " . " + year);

                            }
                        }, year, month, day);
                dialog.setTitle("Please select date");
                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                dialog.show();
            }


        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the form only; requests already queued still run and deliver to this
                // instance.
                dialog.dismiss();
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden rows have had their text cleared by the remove buttons, so they
                // contribute empty strings here.
                String action1 = requiredAction1EditText.getText().toString().trim();
                String action2 = requiredAction2EditText.getText().toString().trim();
                String action3 = requiredAction3EditText.getText().toString().trim();
                String targetDate1 = actionTargetDateView1.getText().toString();
                String targetDate2 = actionTargetDateView2.getText().toString();
                String targetDate3 = actionTargetDateView3.getText().toString();

                // All three rows are always sent, empty ones included; both arrays hold three
                // entries, so the loop runs exactly three times. Example with one filled row:
                // [{"rqaction":"Check
                // valve","acttarget":"12-5-yyyy"},{"rqaction":"","acttarget":""},{"rqaction":"","acttarget":""}].
                String[] actionReqArray = {action1, action2, action3};
                String[] targetDateArray = {targetDate1, targetDate2, targetDate3};
                JSONArray rqActionArray = new JSONArray();
                for (int i = 0; i < actionReqArray.length && i < targetDateArray.length; i++) {

                    JSONObject mainObject = new JSONObject();
                    try {
                        mainObject.put("rqaction", actionReqArray[i]);
                        // Action dates are sent in the "d-M-yyyy" form datePicker writes and are
                        // not converted.
                        mainObject.put("acttarget", targetDateArray[i]);
                        rqActionArray.put(mainObject);
                        System.out.println("rqActionArray=====" + rqActionArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String postDate = "";
                String setDateInputFormat = setDateView.getText().toString().trim();
                String targetDateInputFormat = targetDateView.getText().toString().trim();

                // Both dates are converted in one try block. If the posting date parses but the
                // target date is empty, the ParseException leaves postDate converted and sets the
                // target to "". If the posting date fails, postDate stays "". Example: "7 . 3 .
                // yyyy" becomes "yyyy-03-07".
                SimpleDateFormat inputFormat = new SimpleDateFormat("d . M . yyyy");
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    postDate = outputFormat.format(inputFormat.parse(setDateInputFormat));
                    targetDateInputFormat = outputFormat.format(inputFormat.parse(targetDateInputFormat));
                } catch (ParseException e) {
                    e.printStackTrace();
                    targetDateInputFormat = "";
                }

                String description = descriptionEditText.getText().toString().trim();
                String refObsId = obsId;
                String learningType = learningTypeId;
                String learningSubType = subTypeId;
                String learningFpe = relevantHssId;
                String priority = priorityId;
                // Comes from the last callTopLocationAPI, which runs on every site add and chip
                // removal, so it matches selectedSiteIds at the time of saving.
                String applicableSites = applicableSiteIds;
                String topLocations = "";
                // Joins with a leading comma and then strips it: ids 4 and 9 give ",4,9", then
                // "4,9"; no ids give "".
                for(String id:selectedTopLocationIds){
                    topLocations = topLocations+","+id;
                }
                topLocations = topLocations.replaceFirst("^,", "");

                String learningStatus = statusId;
                String comment = "";
                String extra = "";
                // The user id is read from the ApiClient key store under "user_id".
                String userId = ApiClient.getDataFromKey(context, "user_id");
                // Checks run in this order and only the first failure is shown. Priority is
                // checked by its visible text and by priorityId, which is set only when an item is
                // picked from the list and must still be the id of the text shown.
                if (descriptionEditText.getText().toString().trim().length() == 0) {
                    CustomDialog("Description can't be blank", "Please Enter comments");
                } else if (priorityAutoComplete.getText().toString().trim().length() == 0 || priorityId == null
                        || !priorityId.equals(priorityMap.get(priorityAutoComplete.getText().toString()))) {
                    CustomDialog("Priority can't be blank", "Please select Priority");
                } else if (selectedSiteIds.size() == 0) {
                    CustomDialog("Applicable Sites can't be blank", "Please select Applicable Sites");
                }else if (targetDateView.getText().toString().trim().length() == 0) {
                    CustomDialog("Target Date can't be blank", "Please set Target Date");
                } else if (networkConnection.isConnectingToInternet()) {
                    // aid and learningId are empty and addOrEdit is "0" for a new record.
                    syncSaveCreateNew("createlrning", "", "",userId, "0", description, refObsId,learningType,learningSubType,learningFpe,postDate,priority,
                            applicableSites, topLocations, targetDateInputFormat ,learningStatus,comment,extra,rqActionArray );
                } else {
                    NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }

        });
    }

    /**
     * The dropdown items only appear after each response has set an adapter, and each response
     * builds its map before setting the adapter, so the map a listener reads is already filled
     * when the user can pick.
     */
    private void spinner_autoCompleteview() {
        try {
            refObsAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hides keyboard after an item is picked
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    // The key is the same "hazard_id-description" text the list shows.
                    obsId = refObsIdMap.get(selectedItem);
                    System.out.println("RefOBSIDIDDD======" + obsId);
                }
            });
            learningTypeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Sub-types depend on the learning type, so the old text, id and list are
                    // cleared before the new ones arrive. The response appends into this same list.
                    subTypeAutoComplete.setText("");
                    subTypeId = null;
                    subTypeList.clear();
                    // Hides keyboard after an item is picked
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    learningTypeId = learningTypeMap.get(selectedItem);
                    System.out.println("LearningTYPEid=====" + learningTypeId);
                    // A picked prompt leaves learningTypeId null and sends no request, so the
                    // sub-type list stays empty.
                    if(!selectedItem.equalsIgnoreCase("Select Reference Learning Type"))
                    syncLearningRefSubType("referencelearningsubtype",learningTypeId,subTypeAutoComplete,subTypeList);
                }
            });
            relevantHssAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hides keyboard after an item is picked
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    relevantHssId = relevantHssMap.get(selectedItem);
                }
            });
            priorityAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hides keyboard after an item is picked
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    priorityId = priorityMap.get(selectedItem);
                }
            });
            // Fires for the initial selection as well, which is how statusId is set while the
            // spinner is disabled.
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // The spinner shows names, so the id is looked up by the selected name.
                    String selectedItem = statusSpinner.getSelectedItem().toString();
                    statusId = statusMap.get(selectedItem);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            subTypeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hides keyboard after an item is picked
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    subTypeId = subTypeMap.get(selectedItem);
                }
            });

            // Moves a picked site from the dropdown pool to the chips, then refetches top
            // locations for the full set of selected sites.
            applicableSiteInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Clears both inputs so the next search starts empty, since the
                        // top-location choices are about to be refetched.
                        applicableSiteInput.setText("");
                        topLocationInput.setText("");
                        topLocationNameList.clear();

                        LearningApplicableSiteModel site = (LearningApplicableSiteModel) parent.getItemAtPosition(position);
                        String selectedItemId = site.getId();
                        // Removes only the first pool entry with the picked id; equality is by id
                        // string, not by object.
                        Iterator<LearningApplicableSiteModel> iter = allApplicableSites.iterator();

                        while (iter.hasNext()) {
                            LearningApplicableSiteModel siteObj = iter.next();
                            String siteId = siteObj.getId();

                            if (siteId.equals(selectedItemId)) {
                                iter.remove();
                                break;
                            }
                        }
                        // A new copy and a new adapter are needed, because the adapter works on
                        // the list it was given and the pool has just shrunk.
                        filteredApplicableSites = new ArrayList<>();
                        filteredApplicableSites.addAll(allApplicableSites);

                        applicableSiteAutoAdapter = new ApplicableSiteAdapter(context, R.layout.autocomplete_list_items, filteredApplicableSites);
                        applicableSiteInput.setAdapter(applicableSiteAutoAdapter);

                        applicableSiteAutoAdapter.notifyDataSetChanged();

                        //Add selected item in selected ID array
                        selectedSiteIds.add(site.getId());

                        LearningApplicableSiteModel selectedModel = new LearningApplicableSiteModel(site.getId(), site.getApplicableSite());
                        selectedSiteModels.add(selectedModel);

                        // Each pick builds a new adapter over the same selectedSiteModels list.
                        applicableSitesRecyclerAdapter = new ApplicableSitesRecyclerAdapter(context, selectedSiteModels);
                        applicableSiteRecyclerView.setAdapter(applicableSitesRecyclerAdapter);
                        // Rebuilds applicableSiteIds and requests top locations for every selected
                        // site, not just the new one.
                        callTopLocationAPI();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Same pool-to-chip move as for sites, but picking a top location triggers no further
            // request.
            topLocationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        topLocationInput.setText("");

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                        // The adapter yields model objects, so the item is cast rather than looked
                        // up by text.
                        LearningTopLocationModel topLocation = (LearningTopLocationModel) parent.getItemAtPosition(position);
                        String selectedItemIdTop = topLocation.getIdTop();

                        Iterator<LearningTopLocationModel> iter = allTopLocations.iterator();

                        while (iter.hasNext()) {
                            LearningTopLocationModel topLocationObj = iter.next();
                            String topLocationId = topLocationObj.getIdTop();

                            if (topLocationId.equals(selectedItemIdTop)) {
                                iter.remove();
                                break;
                            }
                        }
                        filteredTopLocations = new ArrayList<>();
                        filteredTopLocations.addAll(allTopLocations);

                        topLocationAutoAdapter = new TopLocationAdapter(context, R.layout.autocomplete_list_items, filteredTopLocations);
                        topLocationInput.setAdapter(topLocationAutoAdapter);

                        topLocationAutoAdapter.notifyDataSetChanged();

                        //Add selected item in selected ID array
                        selectedTopLocationIds.add(topLocation.getIdTop());

                        LearningTopLocationModel selectedModel = new LearningTopLocationModel(topLocation.getIdTop(), topLocation.getTopLocationName());
                        selectedTopLocationModels.add(selectedModel);

                        topLocationRecyclerAdapter = new TopLocationRecyclerAdapter(context, selectedTopLocationModels);
                        topLocationRecyclerView.setAdapter(topLocationRecyclerAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Wires the action-row controls, the attachment buttons, the action-date pickers and the image
     * preview.
     */
    private void btnListener() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(secondActionShown){
                    actionLayout2.setVisibility(View.VISIBLE);
                    secondActionShown = false;
                } else {
                    actionLayout3.setVisibility(View.VISIBLE);
                    secondActionShown = true;
                }
            }
        });

        removeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text as well as hiding the row is what makes save send empty values
                // for a removed row.
                actionLayout2.setVisibility(View.GONE);
                requiredAction2EditText.setText("");
                actionTargetDateView2.setText("");
            }
        });

        removeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionLayout3.setVisibility(View.GONE);
                requiredAction3EditText.setText("");
                actionTargetDateView3.setText("");
            }
        });

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LearningModuleActivity)context).showBrowseDialog("new");
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the preview and shows browse again. Clearing selectedFile is what stops
                // save from counting or uploading the removed file.
                imagefile.setImageResource(R.mipmap.image);
                btnDelete.setVisibility(View.GONE);
                browseButton.setVisibility(View.VISIBLE);
                fileName = "";
                fileNameView.setText("");
                selectedFile = null;
            }
        });

        actionTargetDateView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker(actionTargetDateView1);
            }

        });

        actionTargetDateView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker(actionTargetDateView2);
            }

        });

        actionTargetDateView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker(actionTargetDateView3);
            }

        });

        imagefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFile != null) {
                    // The suffix check is case-sensitive and uses the display name, so "plan.PNG"
                    // opens nothing; non-image files do nothing either.
                    if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                        Intent intent = new Intent(context, ViewImageActivity.class);
                        // File is Serializable, so it travels as a Serializable extra; the empty
                        // URL extra accompanies the local file.
                        intent.putExtra("file", selectedFile);
                        intent.putExtra("fileUrl","");
                        context.startActivity(intent);
                    }
                }
            }
        });

    }

    //for date picker
    public void datePicker(final TextView textView) {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(
                context,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int month, int day) {
                        textView
                                .setText(day + "-" + (month + 1) + "-" + year);

                    }
                }, year, month, day);
        dialog.setTitle("Please select date");
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * The display name, not thisFile's own name, decides whether the file is shown as an image. A
     * null file still sets the name text but leaves the buttons and preview as they were.
     */
    public void setFile(String displayName, File thisFile){
        selectedFile = thisFile;
        fileNameView.setText(displayName);
        if (selectedFile != null) {
            fileName= displayName;
            btnDelete.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                // BitmapFactory returns null for a file it cannot decode, which clears the preview
                // and makes the upload fall back to raw bytes.
                selectedBitmap = getBitMapData(selectedFile);
                imagefile.setImageBitmap(selectedBitmap);
            }

        }

    }

    private Bitmap getBitMapData(File imgFile) {
        return BitmapFactory.decodeFile(imgFile.getPath());
    }

    /**
     * Non-cancelable bottom-sheet alert with a single green OK that closes only this alert, so the
     * form stays open for correction.
     */
    public void CustomDialog(String header, String bodytext) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(header)
                .setCancelable(false)
                .setMessage(bodytext);


        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#FF4CAF50"), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Non-cancelable, so it stays until hideProgressDialog runs; a second call replaces the stored
     * reference.
     */
    void showProgressDialog(){
        progressDialog = CustomProgressDialog.custom(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Guards against a call before any show and against a dialog that is already gone.
     */
    void hideProgressDialog(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Takes a copy of the freshly loaded sites as the selectable pool, while the adapter works on
     * filteredApplicableSites. It then makes the first top-location request, with obsid "" when no
     * site has been picked yet.
     */
    private void displayApplicableRecyclerView() {
        allApplicableSites = new ArrayList<>();
        allApplicableSites.addAll(filteredApplicableSites);

        applicableSiteAutoAdapter = new ApplicableSiteAdapter(context, R.layout.autocomplete_list_items, filteredApplicableSites);
        applicableSiteInput.setAdapter(applicableSiteAutoAdapter);

        applicableSiteInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Touching the field opens the full list. Resetting the filter when text is
                // present stops the dropdown from showing only matches for leftover text.
                if (filteredApplicableSites.size() > 0) {

                    if (!applicableSiteInput.getText().toString().equals("")) {
                        applicableSiteAutoAdapter.getFilter().filter(null);
                    }
                    applicableSiteInput.showDropDown();
                }
                // Returning false lets the normal touch handling (focus, cursor) still run.
                return false;
            }
        });


        callTopLocationAPI();
    }

    /**
     * Resets the top-location pool to the latest server list and points the dropdown at a copy of
     * it, with the same touch-to-open behaviour as the site field.
     */
    private void displayTopLocationRecyclerView(){
        allTopLocations = new ArrayList<>();
        allTopLocations.addAll(filteredTopLocations);

        topLocationAutoAdapter = new TopLocationAdapter(context, R.layout.autocomplete_list_items, filteredTopLocations);
        topLocationInput.setAdapter(topLocationAutoAdapter);

        topLocationInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (filteredTopLocations.size() > 0) {

                    if (!topLocationInput.getText().toString().equals("")) {
                        topLocationAutoAdapter.getFilter().filter(null);
                    }
                    topLocationInput.showDropDown();
                }
                return false;
            }
        });

    }
    /**
     * Joins selected site ids, e.g. "3" and "8" give ",3,8", then "3,8", stores that for save, and
     * requests top locations for it. The local obsId hides the field of the same name.
     */
    private void callTopLocationAPI(){
        String obsId = "";
        for(String id:selectedSiteIds){
            obsId = obsId+","+id;
        }
        applicableSiteIds = obsId.replaceFirst("^,", "");
        System.out.println("LappSiteId=====" + applicableSiteIds);
        syncLearningTopLocation("toplocation",applicableSiteIds,topLocationInput,topLocationNameList);
    }

    /**
     * Handles four lookups, told apart by the action string compared case-insensitively. Each
     * success rebuilds that lookup's map, appends names after the prompt in the given list, and
     * sets a one-character-threshold adapter with touch-to-open.
     */
    private void syncLearningRefOBSIDs(final String action, final AutoCompleteTextView autoCompleteTextView, final ArrayList<String> arraylist) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.learning_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Log.d("response=========", response.toString());
                            JSONArray jsonarray = new JSONArray(response);
                            System.out.println("json----"+jsonarray);

                            if(action.equalsIgnoreCase("referenceOBSID")){
                                refObsIdMap = new HashMap<String,String>();
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    String hazardId = jsonobject.getString("hazard_id");
                                    String id = jsonobject.getString("id");
                                    String description = jsonobject.getString("description");

                                    // Duplicate texts overwrite the map value while the list gets
                                    // both entries, so both rows resolve to the later id.
                                    refObsIdMap.put(hazardId+"-"+description,id);
                                    arraylist.add(hazardId+"-"+description);

                                }
                            } else if(action.equalsIgnoreCase("referencelearningtype")){
                                learningTypeMap = new HashMap<String,String>();
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    String learningtype = jsonobject.getString("name");
                                    String id = jsonobject.getString("id");

                                    learningTypeMap.put(learningtype,id);
                                    arraylist.add(learningtype);
                                    // Each item overwrites the stored "id" key, so after the loop
                                    // it holds the last item's id.
                                    ApiClient.saveDataWithKeyAndValue(context,"id",id);
                                }
                            } else if(action.equalsIgnoreCase("relevantHSS")){
                                relevantHssMap = new HashMap<String,String>();
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    // Strips CR, LF and tab so names show on one line; the map key
                                    // uses the stripped text so a pick still resolves.
                                    String hssname = jsonobject.getString("name").replaceAll("(\\r|\\n|\\t)", "");
                                    String id = jsonobject.getString("id");

                                    relevantHssMap.put(hssname,id);
                                    arraylist.add(hssname);
                                    ApiClient.saveDataWithKeyAndValue(context,"id",id);
                                }
                            } else if(action.equalsIgnoreCase("lrngriskpriority")){
                                priorityMap = new HashMap<String,String>();
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    String priority = jsonobject.getString("name");
                                    String id = jsonobject.getString("id");

                                    priorityMap.put(priority,id);
                                    arraylist.add(priority);
                                    ApiClient.saveDataWithKeyAndValue(context,"id",id);
                                }
                            }

                            // The adapter wraps the same list the loop filled, prompt first.
                            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_items, arraylist);
                            autoCompleteTextView.setThreshold(1);
                            autoCompleteTextView.setAdapter(adapter);
                            autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                                @SuppressLint("ClickableViewAccessibility")
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    if (arraylist.size() > 0) {

                                        if (!autoCompleteTextView.getText().toString().equals("")) {
                                            // filter(null) clears the typed constraint so the
                                            // dropdown lists every item.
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

                // Only errors without a message are retried; an error with a message is shown in a
                // toast and not retried.
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        // A retry queues a fresh request with the same arguments; the list is only
                        // appended to on success, so a failed attempt adds nothing.
                        syncLearningRefOBSIDs(action,autoCompleteTextView,arraylist);

                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgressDialog();

                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                Log.d("params are :", "" + params);
                return params;
            }

        };
        // 30-second timeout with zero Volley retries, so the manual retries above are the only
        // ones.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningRefOBSIDs");

    }
    /**
     * Loads the sub-types for one learning type into the list the type click has just cleared. The
     * error handling is the same retry scheme as the other lookups.
     */
    private void syncLearningRefSubType(final String action,final String typeId, final AutoCompleteTextView autoCompleteTextView, final ArrayList<String> arraylist) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.learning_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Log.d("response=========", response.toString());
                            JSONArray jsonarray = new JSONArray(response);
                            System.out.println("json----"+jsonarray);


                                // Rebuilt on each response, so only the latest type's sub-types
                                // resolve to ids.
                                subTypeMap = new HashMap<String,String>();
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    String subType = jsonobject.getString("name");
                                    String id = jsonobject.getString("id");

                                    subTypeMap.put(subType,id);
                                    arraylist.add(subType);
                                    ApiClient.saveDataWithKeyAndValue(context,"id",id);
                                }


                            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_items, arraylist);
                            autoCompleteTextView.setThreshold(1);
                            autoCompleteTextView.setAdapter(adapter);
                            autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                                @SuppressLint("ClickableViewAccessibility")
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    if (arraylist.size() > 0) {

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
                        retryCount++;
                        syncLearningRefSubType(action,typeId,autoCompleteTextView,arraylist);

                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgressDialog();

                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("typeId", typeId);
                Log.d("params are :", "" + params);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningRefOBSIDs");

    }
    /**
     * Fills the status spinner; no prompt entry is added, so the first server status becomes the
     * initial selection.
     */
    private void syncLearningStatus(final String action, final Spinner spinner, final ArrayList<String> arraylist) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.learning_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            Log.d("response=========", response.toString());
                            JSONArray jsonarray = new JSONArray(response);
                            System.out.println("json----"+jsonarray);


                            statusMap = new HashMap<String,String>();
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String status = jsonobject.getString("name");
                                String id = jsonobject.getString("id");

                                statusMap.put(status,id);
                                arraylist.add(status);
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_items , arraylist);
                            // Setting the adapter leads the spinner to report its first item,
                            // which sets statusId through the listener.
                            spinner.setAdapter(adapter);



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
                        retryCount++;
                        syncLearningStatus(action,spinner,arraylist);

                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgressDialog();

                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                Log.d("params are :", "" + params);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningStatus");

    }
    /**
     * Builds one model per site for the dropdown and also appends the names to the given list,
     * then hands off to displayApplicableRecyclerView.
     */
    private void syncLearningApplicableSites(final String action, final AutoCompleteTextView autoCompleteTextView, final ArrayList<String> arraylist) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.learning_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONArray jsonarray = new JSONArray(response);
                            System.out.println("json----"+jsonarray);

                            // Replaced rather than appended to, so a repeat response does not
                            // duplicate sites.
                            filteredApplicableSites = new ArrayList<>();

                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String sitename = jsonobject.getString("name");
                                String id = jsonobject.getString("id");

                                arraylist.add(sitename);
                                LearningApplicableSiteModel model = new LearningApplicableSiteModel(id,sitename);
                                filteredApplicableSites.add(model);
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
                        retryCount++;
                        syncLearningApplicableSites(action,autoCompleteTextView,arraylist);

                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgressDialog();

                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                Log.d("params are :", "" + params);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningApplicableSites");

    }

    /**
     * Shows a progress dialog on every call, retries included. The success path hides it, as does
     * every failure before any retry. obsid carries the comma-joined applicable site ids and may
     * be empty.
     */
    private void syncLearningTopLocation(final String action, final String obsId,final AutoCompleteTextView autoCompleteTextView, final ArrayList<String> arraylist) {
        showProgressDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.learning_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            hideProgressDialog();

                            Log.d("topLocationlist==", response.toString());
                            JSONArray jsonarray = new JSONArray(response);

                            // A new list on each response, so the choices always match the sites
                            // selected when the request was made.
                            filteredTopLocations = new ArrayList<>();

                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                String title = jsonobject.getString("title");
                                String id = jsonobject.getString("id");

                                LearningTopLocationModel model = new LearningTopLocationModel(id,title);
                                filteredTopLocations.add(model);
                            }
                            displayTopLocationRecyclerView();



                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden before any retry, since each retry call shows a new progress dialog.
                hideProgressDialog();

                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncLearningTopLocation(action,obsId,autoCompleteTextView,arraylist);

                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgressDialog();

                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("obsid",obsId);
                Log.d("params are :", "" + params);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_LearningApplicableSites");

    }

    /**
     * Posts the record as multipart form fields plus an optional file part. Any parsed response
     * dismisses the form; status "1" shows the success alert whose OK notifies the listener, and
     * any other status shows the server message.
     */
    private void syncSaveCreateNew(final String action, final String aid,final String learningId, final String userId, final String addOrEdit,final String description,
                             final String refobsid,final String learningType,final String learningSubType,final String learningFpe,final String postDate,
                             final String priority,final String applicableSite, final String topLocation,final String targetDate,
                             final String learningStatus, final String comment,final String extraImage, final JSONArray rqActionArray) {
        showProgressDialog();
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.learning_url);
        Response.Listener<NetworkResponse> responseListener = new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                // The form closes on every response, before the status is even read.
                dialog.dismiss();
                try {
                    hideProgressDialog();
                    // The raw response bytes are decoded with the platform default charset.
                    String resultResponse = new String(response.data);
                    JSONObject mainObject = null;
                    Log.d("response=========", resultResponse);

                    mainObject = new JSONObject(resultResponse);
                    String message = mainObject.getString("message");
                    System.out.println("json----"+mainObject);
                    String status = mainObject.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        successCustomDialog(message, "");


                    } else {
                        CustomDialog(message, "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();

                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncSaveCreateNew(action,aid,learningId,userId,addOrEdit,description,refobsid,learningType,learningSubType,learningFpe
                        ,postDate,priority,applicableSite,topLocation,targetDate,learningStatus,comment,extraImage,rqActionArray);

                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgressDialog();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        };

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams(){

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("aid", aid);
                params.put("learning_id", learningId);
                params.put("user_id", userId);
                params.put("description", description);
                // Optional ids go out as "" when null, empty or the text "null", which org.json's
                // getString gives for a JSON null.
                if(refobsid!=null && !refobsid.isEmpty() && !refobsid.equals("null")){
                    params.put("refobsid", refobsid);
                }else {
                    params.put("refobsid", "");
                }
                if(learningType!=null && !learningType.isEmpty() && !learningType.equals("null")){
                    params.put("learning_type", learningType);
                }else {
                    params.put("learning_type", "");
                }
                if(learningSubType!=null && !learningSubType.isEmpty() && !learningSubType.equals("null")){
                    params.put("learning_subtype", learningSubType);
                }else {
                    params.put("learning_subtype", "");
                }
                if(learningFpe!=null && !learningFpe.isEmpty() && !learningFpe.equals("null")){
                    params.put("learning_fpe", learningFpe);
                }else {
                    params.put("learning_fpe", "");
                }
                params.put("idpost_date", postDate);
                params.put("priority", priority);
                params.put("aplsite", applicableSite);

                params.put("toplocation", topLocation);
                params.put("target_date", targetDate);
                params.put("learningStatus", learningStatus);
                params.put("comment", comment);
                // The count is 1 whenever a file is set, whatever its type.
                if(selectedFile != null){
                    params.put("numfilecntdoc","1");
                }else {
                    params.put("numfilecntdoc","0");
                }

                // String.valueOf gives the JSON text of the three action objects.
                params.put("actionDetails",String.valueOf(rqActionArray));
                Log.d("params are :", "" + params);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();

                // Here the suffix is taken from the File's own name, unlike the display-name
                // checks elsewhere. pdf, doc and xls go as raw bytes; a name ending in "docx"
                // matches none of the branches and attaches no part.
                if (selectedFile != null && selectedFile.getName().endsWith("pdf")) {
                    params.put("actiondoc", new DataPart(fileName, getFileData()));
                }else if (selectedFile != null && selectedFile.getName().endsWith("doc")) {
                    params.put("actiondoc", new DataPart(fileName, getFileData()));
                }else if (selectedFile != null && selectedFile.getName().endsWith("xls")) {
                    params.put("actiondoc", new DataPart(fileName, getFileData()));
                }else if((selectedFile != null && selectedFile.getName().endsWith("jpeg")) ||
                        (selectedFile != null && selectedFile.getName().endsWith("png")) ||
                        (selectedFile != null && selectedFile.getName().endsWith("jpg"))){
                    // Images are sent as JPEG even when the name ends in png, so transparency is
                    // lost while the part name keeps its original suffix. An image that cannot be
                    // decoded goes as its own bytes.
                    params.put("actiondoc", new DataPart(fileName, selectedBitmap != null ? getFileDataFromDrawable(selectedBitmap) : getFileData()));
                }



                return params;
            }

        };

        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(volleyMultipartRequest, "sync_SubmitAction");

    }

    /**
     * Reads the whole file into an array sized by its length. If the first read returns fewer
     * bytes, the loop reads the rest through a scratch buffer. Example: size 1000, first read 600,
     * the next read copies up to 400 bytes to offset 600. On IOException the array is returned
     * with whatever had been read.
     */
    private byte[] getFileData() {
        int size = (int) selectedFile.length();
        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];
        try {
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

        } catch (IOException ex) {

            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 80.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Red-buttoned alert whose OK closes both itself and the form, so the form is never left open
     * without connectivity.
     */
    private void NoInternetDialog(String header, String bodytext) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(header)
                .setCancelable(false)
                .setMessage(bodytext);


        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The qualified name is needed because the handler's dialog parameter
                        // hides the form field.
                        LearningCreateNewView.this.dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Non-cancelable alert whose OK closes it and tells the listener "1"; the form itself was
     * already dismissed by the save response.
     */
    private void successCustomDialog(String header, String bodytext) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(header)
                .setCancelable(false)
                .setMessage(bodytext);


        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            if (listener != null) {
                                listener.OnCloseDialog("1");
                            }

                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Receives "1" after a record is saved.
     */
    public interface MyDialogListener {
        void OnCloseDialog(String data);
    }

    /**
     * An inner (non-static) adapter, so it can update the outer selection lists and inputs
     * directly. It shows the chosen sites as chips, and tapping a chip removes that site.
     */
    public  class ApplicableSitesRecyclerAdapter extends RecyclerView.Adapter<ApplicableSitesRecyclerAdapter.ViewHolder> {

        List<LearningApplicableSiteModel> items;
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView = itemView.findViewById(R.id.checkedTextView);
            }
        }

        public ApplicableSitesRecyclerAdapter(Context context, List<LearningApplicableSiteModel> items){
            mContext = context;
            this.items = items;
        }

        @Override
        public ApplicableSitesRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.obs_further_action_rowlayout, viewGroup, false);

            ApplicableSitesRecyclerAdapter.ViewHolder holder = new ApplicableSitesRecyclerAdapter.ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ApplicableSitesRecyclerAdapter.ViewHolder viewHolder, final int i) {
            // Capsule background with a delete mark makes each row look like a removable chip.
            viewHolder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            viewHolder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);
            LearningApplicableSiteModel site = items.get(i);
            site.getId();
            String siteName = site.getApplicableSite();
            viewHolder.checkedTextView.setText(siteName);
            viewHolder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // i is the position captured at bind time; refreshBlockOverlay ends with a
                    // full data change, so all rows are rebound with fresh positions.
                    LearningApplicableSiteModel model = items.get(i);
                    String selectedItemId = model.getId();
                    // Removes the first equal id string from the selected ids.
                    selectedSiteIds.remove(selectedItemId);
                    items.remove(i);
                    refreshBlockOverlay(i);
                    // Returns the site to the pool and rebuilds the dropdown, so the site can be
                    // picked again.
                    allApplicableSites.add(model);
                    filteredApplicableSites = new ArrayList<>();
                    filteredApplicableSites.addAll(allApplicableSites);
                    applicableSiteAutoAdapter = new ApplicableSiteAdapter(mContext, R.layout.autocomplete_list_items, filteredApplicableSites);
                    applicableSiteInput.setAdapter(applicableSiteAutoAdapter);
                    applicableSiteAutoAdapter.notifyDataSetChanged();

                    // The top-location chip list is replaced by a new empty list, and the chosen
                    // ids are cleared with it. Later picks add to this new list, which the adapter
                    // created here displays.
                    selectedTopLocationModels = new ArrayList<>();
                    selectedTopLocationIds.clear();
                    topLocationRecyclerAdapter = new TopLocationRecyclerAdapter(mContext, selectedTopLocationModels);
                    topLocationRecyclerView.setAdapter(topLocationRecyclerAdapter);

                    // Refetches top locations for the remaining sites, or with obsid "" if none
                    // remain.
                    callTopLocationAPI();



                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The final notifyDataSetChanged rebinds every chip, which keeps the positions captured in
         * the click handlers in line with the list after a removal.
         */
        public void refreshBlockOverlay(int position) {
            notifyItemChanged(position);
            applicableSitesRecyclerAdapter.notifyItemRemoved(position);
            applicableSitesRecyclerAdapter.notifyItemRangeChanged(position, items.size());
            applicableSitesRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same chip behaviour as the site adapter, except that removing a top location triggers no
     * request.
     */
    public  class TopLocationRecyclerAdapter extends RecyclerView.Adapter<TopLocationRecyclerAdapter.ViewHolder> {

        List<LearningTopLocationModel> items;
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView = itemView.findViewById(R.id.checkedTextView);
            }
        }

        public TopLocationRecyclerAdapter(Context context, List<LearningTopLocationModel> items){
            mContext = context;
            this.items = items;
        }

        @Override
        public TopLocationRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.obs_further_action_rowlayout, viewGroup, false);

            TopLocationRecyclerAdapter.ViewHolder holder = new TopLocationRecyclerAdapter.ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(TopLocationRecyclerAdapter.ViewHolder viewHolder, final int i) {
            viewHolder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            viewHolder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);
            LearningTopLocationModel topLocation = items.get(i);
            topLocation.getIdTop();
            String topLocationName = topLocation.getTopLocationName();
            viewHolder.checkedTextView.setText(topLocationName);
            viewHolder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LearningTopLocationModel model = items.get(i);
                    String selectedItemId = model.getIdTop();
                    // Dropping the id here is what removes it from the comma-joined list sent on
                    // save.
                    selectedTopLocationIds.remove(selectedItemId);
                    items.remove(i);
                    refreshBlockOverlay(i);
                    // Returns the location to the pool so it appears in the dropdown again.
                    allTopLocations.add(model);
                    filteredTopLocations = new ArrayList<>();
                    filteredTopLocations.addAll(allTopLocations);
                    topLocationAutoAdapter = new TopLocationAdapter(mContext, R.layout.autocomplete_list_items, filteredTopLocations);
                    topLocationInput.setAdapter(topLocationAutoAdapter);
                    topLocationAutoAdapter.notifyDataSetChanged();


                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Ends with a full rebind for the same reason as the site adapter, so click positions stay
         * current.
         */
        public void refreshBlockOverlay(int position) {
            notifyItemChanged(position);
            topLocationRecyclerAdapter.notifyItemRemoved(position);
            topLocationRecyclerAdapter.notifyItemRangeChanged(position, items.size());
            topLocationRecyclerAdapter.notifyDataSetChanged();
        }
    }


}
