/*
 * Builds and runs the dialog form that creates a new observation: openCreateDialogView inflates
 * the layout, seeds every dropdown list with a placeholder entry, sends POST requests whose JSON
 * replies fill those lists, and attaches the listeners. Spinner listeners turn the chosen display
 * text into a server id through name-to-id maps, and some choices start dependent requests:
 * observation site leads to top location, then exact location; type leads to subtype; the Employee
 * reporter loads a person list. Submit checks the fields in a fixed order and posts them, plus an
 * optional file, as one multipart request. Success is reported through MyDialogListener. All
 * requests share one retry counter and one progress indicator.
 */
package com.zaldeza.accnew.Observation;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.ViewImageActivity;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;
import com.zaldeza.accnew.webservices.VolleyMultipartRequest;
import com.wang.avi.AVLoadingIndicatorView;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every view and every chosen id in fields, so the anonymous listeners and the Volley
 * callbacks can read and write the same state. The Context given at construction is used for
 * views, resources and requests, and the browse button casts it to ObservationDashboardActivity.
 */
public class ObservationCreateNewView {

    /**
     * The form's own dialog. Cancel, the create reply and the OK button of NoInternetDialog all
     * dismiss it.
     */
    Dialog dialog;
    private static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Visible only while a file is attached. It swaps places with the browse button.
     */
    private Button btnDelete;
    /**
     * Preview of an attached image. Tapping it opens the full-screen viewer, but only for png, jpg
     * or jpeg names.
     */
    private ImageView imagefile;
    /**
     * Checked before the dropdown lists are loaded and again just before submitting.
     */
    NetworkConnection network;
    Context context;
    /**
     * A non-null value means a file part is sent and numfilecntdoc is "1". setFile sets it and the
     * delete button clears it.
     */
    File selectedFile;
    /**
     * Decoded image from setFile. For image files it is re-encoded as JPEG at upload time, so its
     * pixels are sent instead of the file's bytes.
     */
    Bitmap selectedBitmap;
    /**
     * One indicator shared by every request. Each request shows it and the first callback to hide
     * it removes it, with no count of pending requests.
     */
    AVLoadingIndicatorView progressIndicator;
    TextView fileNameView, riskDateView;
    Spinner siteSpinner, obsSiteSpinner, topLocationSpinner, exactLocationSpinner, zoneSpinner, reportedBySpinner, statusSpinner, typeSpinner, subtypeSpinner, relevantSpinner, riskSpinner;
    AutoCompleteTextView reportedByNameInput, furtherActionInput;
    RelativeLayout topLocationLayout, exactLocationLayout, zoneLayout, subtypeLayout, thirdPartyLayout, reportedByNameLayout;
    EditText identifiedDateEdit, thirdPartyEdit, descriptionEdit, actionTakenEdit, othersTopLocationEdit, othersSubtypeEdit;
    Button browseButton, submitButton, cancelButton;
    LinearLayout editBottomView, createBottomView;
    /**
     * Receives "1" once the server accepts the new observation and the user taps OK on the success
     * dialog.
     */
    MyDialogListener dialogListener;
    /**
     * Ids and dates collected for submit. siteId holds the observation-site id, while
     * selectedSiteId holds the id from the first site spinner. reportedById is set only by picking
     * a suggestion.
     */
    String identifiedDateIso, targetDateIso, currentDateIso, displayDate, fileName, siteId, typeId = "", riskPriorityId, obsStatusId, topLocationId, reportedByChosenId, reportedById, reportedByDisplay, reportedByFullName, reportedUserId, selectedSiteId;
    /**
     * Backing lists for the dropdown adapters. Each is created by initializeSpinnerValues or by a
     * listener with its placeholder first, and server names are appended after it, so the
     * placeholder sits at position 0.
     */
    ArrayList<String> siteList, obsSiteList, topLocationList, reportedByList, furtherActionNames, zoneList, typeList, subtypeList, riskList, relevantList, statusList, nameList, personList;
    /**
     * Ids of the people picked for further action, in pick order. Picking the same person twice
     * stores the id twice. Submit joins the list with commas.
     */
    ArrayList<String> selectedUserIds = new ArrayList<String>();
    /**
     * Display-name to id maps. The placeholder maps to "0" until a reply arrives; the reply
     * replaces the map with one built from server rows only, so selecting the placeholder
     * afterwards yields a null id.
     */
    HashMap<String, String> siteIds, obsSiteIds, topLocationIds, reportedByIds, zoneIds, typeIds, subtypeIds, riskPriorityIds, relevantIds, statusIds,furtherActionIds;
    /**
     * "1" only while the observation site is "Cement Plant". The top-location listener reads it to
     * decide whether exact location and zone apply.
     */
    public String CementPlantSelected = "0";
    /**
     * One counter for every request method in this view. Each retry of any request increments it,
     * and once it reaches 3 no request made by this object retries again.
     */
    private int retryCount = 0;
    /**
     * Created fresh by the top-location listener each time; syncObservationExactLoc clears it and
     * refills it with its own placeholder.
     */
    ArrayList<String> exactLocationList;
    HashMap<String, String> obsSiteIdsCopy, exactLocationIds;
    /**
     * Optional ids default to "" so submit sends empty values when nothing was chosen.
     * syncObservationCreateNew also turns null or "null" into "" for these.
     */
    String exactLocationIdValue = "";
    String zoneIdValue = "";
    String subtypeIdValue = "";
    String relevantIdValue = "";
    /**
     * Reset to today each time the date picker opens and used as its starting date; the callback's
     * own parameters shadow them.
     */
    int year;
    int month;
    int day;
    /**
     * Shows the chosen further-action people as removable chips, one row per entry in
     * furtherActionModels.
     */
    RecyclerView actionRecyclerView;
    /**
     * Shared with every FurtherActionRecylerAdapter built here, so removing a chip removes the
     * entry from this list too.
     */
    ArrayList<ObsCreateFurtherActnModel> furtherActionModels = new ArrayList<>();
    /**
     * Suggestions for the Employee name field, rebuilt by syncPersonList on each reply.
     */
    ArrayList<ObsCreateFurtherActnModel> personModels;

    /**
     * Only stores the context. Views exist only after openCreateDialogView, which must run before
     * setFile or any other method that touches a view.
     */
    public ObservationCreateNewView(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog, looks up the views, then in order prepares the lists, queues the list
     * requests and attaches the listeners. Every later step depends on the fields filled here.
     */
    public void openCreateDialogView(MyDialogListener dialogListener) {
        this.dialogListener = dialogListener;
        network = new NetworkConnection(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature has to be removed before setContentView, which is why
        // requestWindowFeature comes first.
        dialog.setContentView(R.layout.observation_create_new_layout);
        Window window = dialog.getWindow();
        // Full screen width, height follows the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // findViewById below works because the content view is already set; showing first only
        // makes the dialog visible sooner.
        dialog.show();

        // Shown in the read-only reported-on field. Day and month have no leading zeros and are
        // separated by " . ".
        SimpleDateFormat sdf = new SimpleDateFormat("d . M . yyyy", Locale.getDefault());
        Date date = new Date();
        displayDate = sdf.format(date);
        // Sent as reported_date. The single-letter pattern leaves month and day unpadded, unlike
        // identified_date and target_date, which use yyyy-MM-dd.
        SimpleDateFormat sdf1 = new SimpleDateFormat("y-M-d", Locale.getDefault());
        currentDateIso = sdf1.format(date);
        progressIndicator = (AVLoadingIndicatorView) dialog.findViewById(R.id.progressDialog);
        createBottomView = (LinearLayout) dialog.findViewById(R.id.createBottomView);
        // The layout holds both a create bar and an edit bar; only the create bar is shown here.
        createBottomView.setVisibility(View.VISIBLE);
        editBottomView = (LinearLayout) dialog.findViewById(R.id.editBottomView);
        editBottomView.setVisibility(View.GONE);

        imagefile = (ImageView) dialog.findViewById(R.id.imagefile);
        btnDelete = (Button) dialog.findViewById(R.id.btnDelete);
        // Hidden until setFile attaches a file.
        btnDelete.setVisibility(View.GONE);
        submitButton = (Button) dialog.findViewById(R.id.btnSubmit);
        cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
        browseButton = (Button) dialog.findViewById(R.id.btnBrowse);
        othersTopLocationEdit = (EditText) dialog.findViewById(R.id.et_OthersTopLocation);
        othersSubtypeEdit = (EditText) dialog.findViewById(R.id.et_OthersSubType);

        actionTakenEdit = (EditText) dialog.findViewById(R.id.etActionTaken);
        descriptionEdit = (EditText) dialog.findViewById(R.id.et_Description);
        thirdPartyEdit = (EditText) dialog.findViewById(R.id.et_thirdparty);
        riskDateView = (TextView) dialog.findViewById(R.id.tv_setRiskDate);
        siteSpinner = (Spinner) dialog.findViewById(R.id.spinner_site);
        obsSiteSpinner = (Spinner) dialog.findViewById(R.id.spinner_observation_site);
        reportedBySpinner = (Spinner) dialog.findViewById(R.id.spinner_reportedBy);
        statusSpinner = (Spinner) dialog.findViewById(R.id.spinner_observationStatus);
        topLocationSpinner = (Spinner) dialog.findViewById(R.id.spinner_topLocation);
        exactLocationSpinner = (Spinner) dialog.findViewById(R.id.spinner_exactloacation);
        zoneSpinner = (Spinner) dialog.findViewById(R.id.spinner_zoneNumber);
        typeSpinner = (Spinner) dialog.findViewById(R.id.spinner_ObservationType);
        subtypeSpinner = (Spinner) dialog.findViewById(R.id.spinner_ObservationSubtype);
        relevantSpinner = (Spinner) dialog.findViewById(R.id.spinner_Relevant);
        riskSpinner = (Spinner) dialog.findViewById(R.id.spinner_RiskPriority);
        furtherActionInput = (AutoCompleteTextView) dialog.findViewById(R.id.actv_FurtherAction);
        reportedByNameInput = (AutoCompleteTextView) dialog.findViewById(R.id.actv_ReportedByName);

        topLocationLayout = (RelativeLayout) dialog.findViewById(R.id.llTopLocation);
        exactLocationLayout = (RelativeLayout) dialog.findViewById(R.id.rlExactLocation);
        zoneLayout = (RelativeLayout) dialog.findViewById(R.id.rlZoneNumber);
        subtypeLayout = (RelativeLayout) dialog.findViewById(R.id.rlObservationSubtype);
        thirdPartyLayout = (RelativeLayout) dialog.findViewById(R.id.rlThirdParty);
        reportedByNameLayout = (RelativeLayout) dialog.findViewById(R.id.rlReportedByName);
        actionRecyclerView = (RecyclerView) dialog.findViewById(R.id.actionRequiredBy_recycler_view);
        // A RecyclerView needs a layout manager before it can display the chips added later.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        actionRecyclerView.setLayoutManager(linearLayoutManager);

        // The user cannot change the status. obsStatusId comes from the first status in the server
        // reply, because statusList has no placeholder and position 0 is selected when its adapter
        // is set.
        statusSpinner.setEnabled(false);
        EditText reportedDateEdit = (EditText) dialog.findViewById(R.id.etDateReportedOn);
        fileNameView = (TextView) dialog.findViewById(R.id.tvFileName);
        identifiedDateEdit = (EditText) dialog.findViewById(R.id.etDateObsIdentified);
        reportedDateEdit.setText(displayDate);
        // The reported date is always today and is not editable.
        reportedDateEdit.setEnabled(false);
        // Not focusable, so a tap goes to the click listener and opens the date picker instead of
        // the keyboard.
        identifiedDateEdit.setFocusable(false);
        dialog.setTitle(null);
        // Order matters: the lists must exist before callWebService queues requests that append to
        // them. Volley delivers replies on the main thread only after this method returns, so the
        // listeners are already attached when the adapters are set.
        initializeSpinnerValues();
        callWebService();
        spinnerListener();
        btnListener();
        identifiedDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker opens on today's date every time, not on the date already entered.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Writes day, month and year with " . " separators; the month from
                                // the picker is 0-based, hence +1. Submit later parses this with
                                // "dd . M . yyyy", which also accepts a one-digit day.
                                identifiedDateEdit.setText(dayOfMonth + " . " + (monthOfYear + 1) + " . " + year);
                            }
                        }, year, month, day);
                datePickerDialog.setTitle("Please select date");
                // Dates after now cannot be picked, so the identified date is never in the future.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        // The suggestions hold ObsCreateFurtherActnModel objects from syncPersonList, which is
        // what makes the cast below work.
        reportedByNameInput.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ObsCreateFurtherActnModel rowItem = (ObsCreateFurtherActnModel) parent.getItemAtPosition(position);
                        // Only a picked suggestion sets the reporter id. Typed text alone leaves
                        // the earlier value, and submit falls back to the logged-in user id when
                        // it is null, empty or "null".
                        reportedById = rowItem.getId();
                        reportedByFullName = rowItem.getFullName();
                    }
                }
        );
    }

    /**
     * Attaches a file chosen outside this class. The label is always updated; the rest runs only
     * for a non-null file. Names ending in lowercase png, jpg or jpeg are decoded at once for the
     * preview and later for the upload.
     */
    public void setFile(final String fileName, File filepath) {
        selectedFile = filepath;
        fileNameView.setText(fileName);
        if (selectedFile != null) {
            this.fileName = fileName;
            btnDelete.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            // The check is case-sensitive, so a name ending in "PNG" gets no preview and is
            // uploaded as raw bytes.
            if (this.fileName.endsWith("png") || this.fileName.endsWith("jpg") || this.fileName.endsWith("jpeg")) {
                selectedBitmap = getBitMapData(selectedFile);
                imagefile.setImageBitmap(selectedBitmap);
            }
        }
    }

    /**
     * Decodes the whole file at full size with BitmapFactory, which returns null when the file
     * cannot be decoded.
     */
    private Bitmap getBitMapData(File f) {
        //this is a string representing your file, its full path name.
        String fileName = f.getPath();
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        return bitmap;
    }

    /**
     * Attaches the cancel, browse, delete, preview and submit handlers. It needs the views found
     * in openCreateDialogView.
     */
    private void btnListener() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the form without sending anything; no other state is reset.
                dialog.dismiss();
            }
        });

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ObservationDashboardActivity) context).showBrowseDialog("new");
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes setFile: default image, browse button back, and file name and file
                // cleared. With selectedFile null no file part is sent and numfilecntdoc is "0".
                imagefile.setImageResource(R.mipmap.image);
                btnDelete.setVisibility(View.GONE);
                browseButton.setVisibility(View.VISIBLE);
                fileName = "";
                fileNameView.setText("");
                selectedFile = null;
            }
        });

        imagefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking selectedFile first keeps fileName from being read before any file was
                // set. File is Serializable, so it can travel as an Intent extra; the empty
                // fileUrl marks a local file.
                if (selectedFile != null && (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg"))) {
                    Intent intent = new Intent(context, ViewImageActivity.class);
                    intent.putExtra("file", selectedFile);
                    intent.putExtra("fileUrl", "");
                    context.startActivity(intent);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a comma-separated id list. For ids "12" and "40" the loop gives ",12,40",
                // and the replaceFirst below strips the leading comma to give "12,40". An empty
                // selection gives "" and fails validation.
                String chosenIds = "";
                for (String element : selectedUserIds) {
                    Log.i("Value of element:", element);
                    chosenIds = chosenIds + "," + element;
                }

                // String.valueOf turns an unloaded spinner's null selection into "null", so the
                // equals checks below cannot throw.
                String siteMsg = String.valueOf(siteSpinner.getSelectedItem());
                String obsSiteMsg = String.valueOf(obsSiteSpinner.getSelectedItem());
                String topLocationMsg = String.valueOf(topLocationSpinner.getSelectedItem());
                String othersTopLocationMsg = othersTopLocationEdit.getText().toString().trim();
                String exactLocationMsg = String.valueOf(exactLocationSpinner.getSelectedItem());
                String zoneMsg = String.valueOf(zoneSpinner.getSelectedItem());
                String reportedByMsg = String.valueOf(reportedBySpinner.getSelectedItem());
                // The reporter defaults to the logged-in user unless an Employee suggestion was
                // picked.
                if (reportedById == null || reportedById.isEmpty() || reportedById.equals("null")) {
                    reportedUserId = ApiClient.getDataFromKey(context, "user_id");
                } else {
                    reportedUserId = reportedById;
                }
                // Third-party text field. It holds the name for both Contractor and Third Party
                // and is sent as hard_thirdparty; an Employee name is checked through the
                // autocomplete text instead.
                String  reportedByNameMsg = thirdPartyEdit.getText().toString().trim();
                // Taken from openCreateDialogView, so it stays the date the form was opened.
                String reportedOnMsg = currentDateIso;
                String identifiedOnMsg = identifiedDateEdit.getText().toString().trim();
                String statusMsg = String.valueOf(statusSpinner.getSelectedItem());
                String chosenIdsValue = chosenIds.replaceFirst("^,", "");
                String immediateActionMsg = actionTakenEdit.getText().toString().trim();
                String typeMsg = String.valueOf(typeSpinner.getSelectedItem());
                String subtypeMsg = String.valueOf(subtypeSpinner.getSelectedItem());
                String othersSubtypeMsg = othersSubtypeEdit.getText().toString().trim();
                String descriptionMsg = descriptionEdit.getText().toString().trim();
                String riskMsg = String.valueOf(riskSpinner.getSelectedItem());
                String user_id = ApiClient.getDataFromKey(context, "user_id");
                String riskDate = riskDateView.getText().toString().trim();
                String reportedByName = reportedByNameInput.getText().toString().trim();

                // Converts the " . " display dates to yyyy-MM-dd, which pads the parts; a day of 7
                // and a month of 3 come out as "-03-07" after the year.
                SimpleDateFormat format1 = new SimpleDateFormat("dd . M . yyyy");
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                // The risk date is parsed first. If it is empty or unparsable, the exception skips
                // the identified date too, and both ISO fields keep their previous values, which
                // are null on a first submit.
                try {
                    targetDateIso = format2.format(format1.parse(riskDate));
                    identifiedDateIso = format2.format(format1.parse(identifiedOnMsg));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Checks run in this order and only the first failure is shown; the form stays
                // open for a correction. The network is checked last, after every field has
                // passed.
                if (siteMsg.equals("Select Site")) {
                    CustomDialog("Please select site", "");
                } else if (obsSiteMsg.equals("Select Observation Site")) {
                    CustomDialog("Please select observation site", "");
                } else if (obsSiteMsg.equals("Others") && othersTopLocationMsg.length() == 0) {
                    CustomDialog("Please enter top location", "");
                } else if (topLocationMsg.equals("Select Location") && !obsSiteMsg.equals("Others")) {
                    CustomDialog("Please select top location", "");
                } else if (reportedByMsg.equals("Select Reported By")) {
                    CustomDialog("Please select reported by", "");
                } else if (reportedByMsg.equals("Employee") && reportedByName.length() == 0) {
                    CustomDialog("Please select Name of the person", "");
                } else if (reportedByMsg.equals("Contractor") && reportedByNameMsg.length() == 0) {
                    CustomDialog("Please enter name of contractor", "");
                } else if (reportedByMsg.equals("Third Party") && reportedByNameMsg.length() == 0) {
                    CustomDialog("Please enter name of third party", "");
                } else if (identifiedOnMsg.length() == 0) {
                    CustomDialog("Please enter identified date", "");
                } else if (chosenIdsValue.length() == 0) {
                    CustomDialog("Please select further action required by", "");
                } else if (typeMsg.equals("Select Observation Type")) {
                    CustomDialog("Please select type of observation identified", "");
                } else if (typeMsg.equals("Other") && othersSubtypeMsg.length() == 0) {
                    CustomDialog("Please enter observation subtype", "");
                } else if (subtypeMsg.equals("Select Observation Subtype") && !typeMsg.equals("Other")) {
                    CustomDialog("Please select observation subtype", "");
                } else if (riskMsg.equals("Select Observation Risk Priority")) {
                    CustomDialog("Please select observation risk priority", "");
                } else if (immediateActionMsg.length() == 0) {
                    CustomDialog("Please enter immediate action taken", "");
                } else if (descriptionMsg.length() == 0) {
                    CustomDialog("Please enter description of observation", "");
                } else if (network.isConnectingToInternet()) {
                    // Positional arguments: selectedSiteId goes to hazardSite, siteId to obssite,
                    // and relevantIdValue to hazard_fpe. Changing the order changes which server
                    // field gets which value.
                    syncObservationCreateNew("createobs", selectedSiteId, siteId, topLocationId, othersTopLocationMsg, exactLocationIdValue, zoneIdValue, reportedByMsg, reportedUserId, reportedByNameMsg, reportedOnMsg, identifiedDateIso, obsStatusId, chosenIdsValue, immediateActionMsg, typeId, subtypeIdValue, othersSubtypeMsg, relevantIdValue, descriptionMsg, riskPriorityId, user_id, targetDateIso);
                } else {
                    // On OK this dialog also closes the form, so entered data is lost.
                    NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }

        });
    }

    /**
     * Gives each list its placeholder entry and each map a placeholder-to-"0" pair, and empties
     * the chosen further-action ids. Must run before callWebService, whose replies append to these
     * lists.
     */
    public void initializeSpinnerValues() {
        siteList = new ArrayList<>();
        siteList.add("Select Site");
        siteIds = new HashMap<>();
        siteIds.put("Select Site", "0");

        obsSiteList = new ArrayList<>();
        obsSiteList.add("Select Observation Site");
        obsSiteIds = new HashMap<>();
        obsSiteIds.put("Select Observation Site", "0");

        zoneList = new ArrayList<>();
        zoneList.add("Select Zone");
        zoneIds = new HashMap<>();
        zoneIds.put("Select Zone", "0");

        reportedByList = new ArrayList<>();
        reportedByList.add("Select Reported By");
        reportedByIds = new HashMap<>();
        reportedByIds.put("Select Reported By", "0");

        // No placeholder here, so the first server status becomes the selection.
        statusList = new ArrayList<>();
        statusIds = new HashMap<>();

        // This placeholder never reaches the suggestions, because the further-action reply
        // replaces the string adapter with a model adapter.
        furtherActionNames = new ArrayList<>();
        furtherActionNames.add("Select Name");

        typeList = new ArrayList<String>();
        typeList.add("Select Observation Type");
        typeIds = new HashMap<>();
        typeIds.put("Select Observation Type", "0");

        relevantList = new ArrayList<String>();
        relevantList.add("Select Relevant HSS");
        relevantIds = new HashMap<>();
        relevantIds.put("Select Relevant HSS", "0");

        riskList = new ArrayList<String>();
        riskList.add("Select Observation Risk Priority");
        riskPriorityIds = new HashMap<>();
        riskPriorityIds.put("Select Observation Risk Priority", "0");
        // Chosen ids from an earlier opening of the dialog do not carry over into this one.
        selectedUserIds.clear();
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Attaches every selection listener. Setting an adapter typically fires onItemSelected for
     * position 0, so each id field first receives the placeholder's id, or null once the reply map
     * has replaced the placeholder map.
     */
    public void spinnerListener() {
        siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenSite = siteSpinner.getSelectedItem().toString();
                // Null while the placeholder is selected after the site reply, since the reply map
                // has no placeholder key; validation uses the text, so that null is not submitted.
                selectedSiteId = siteIds.get(chosenSite);
                System.out.println("SiteID===" + selectedSiteId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        // Each pick adds one chip and one id. The text is cleared so the user can type the next
        // name.
        furtherActionInput.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Clearing first empties the field for the next search even if a later
                            // step throws.
                            furtherActionInput.setText("");
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                            ObsCreateFurtherActnModel rowItem = (ObsCreateFurtherActnModel) parent.getItemAtPosition(position);
                            // A copy is stored, so the suggestion objects are not shared with the
                            // chips.
                            ObsCreateFurtherActnModel furtherActionModel = new ObsCreateFurtherActnModel(rowItem.getId(), rowItem.getEmail(), rowItem.getFullName());
                            furtherActionModels.add(furtherActionModel);
                            selectedUserIds.add(rowItem.getId());
                            // A new adapter is built over the same furtherActionModels list on
                            // every pick, so the chips always match that list.
                            FurtherActionRecylerAdapter furtherActionAdapter = new FurtherActionRecylerAdapter(context, furtherActionModels);
                            actionRecyclerView.setAdapter(furtherActionAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        );
        // Exact-location ids come from the map that syncObservationExactLoc fills; the placeholder
        // has no entry, which gives null, and submit sends "" for that.
        exactLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenExactLocation = exactLocationSpinner.getSelectedItem().toString();
                exactLocationIdValue = exactLocationIds.get(chosenExactLocation);
                System.out.println("exactLocID===" + exactLocationIdValue);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Fires only from the adapter being set, because the spinner is disabled.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenStatus = statusSpinner.getSelectedItem().toString();
                // Null if the status name is missing from statusIds.
                obsStatusId = statusIds.get(chosenStatus);
                System.out.println("obsStatus===" + obsStatusId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Zone ids equal the zone text, because syncObservationZoneNo stores each string as both
        // key and value.
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenZone = zoneSpinner.getSelectedItem().toString();
                // Null when the placeholder is selected after the zone reply; submit then sends
                // zoneNum as "".
                zoneIdValue = zoneIds.get(chosenZone);
                System.out.println("zoneNoID===" + zoneIdValue);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        subtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenSubtype = subtypeSpinner.getSelectedItem().toString();
                subtypeIdValue = subtypeIds.get(chosenSubtype);
                System.out.println("zoneNoID===" + subtypeIdValue);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Relevant HSS is optional: submit does not validate it and sends it as hazard_fpe.
        relevantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenRelevantHss = relevantSpinner.getSelectedItem().toString();
                relevantIdValue = relevantIds.get(chosenRelevantHss);
                System.out.println("relevantID===" + relevantIdValue);

            }

            // With nothing selected the id goes back to "" instead of staying on the old choice.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                relevantIdValue = "";
            }

        });

        // Decides which location inputs are shown for the chosen observation site and, for real
        // sites, loads that site's top locations. Names are compared ignoring case.
        obsSiteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenSite = obsSiteSpinner.getSelectedItem().toString();
                siteId = obsSiteIds.get(chosenSite);
                System.out.println("idTxtobsSite===" + siteId);

                // Placeholder: every location input is hidden.
                if (chosenSite.equalsIgnoreCase("Select Observation Site")) {
                    CementPlantSelected = "0";
                    topLocationLayout.setVisibility(View.GONE);
                    othersTopLocationEdit.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);


                } else if (chosenSite.equalsIgnoreCase("Cement Plant")) {
                    // Only this branch enables exact location and zone, through the flag that the
                    // top-location listener reads.
                    CementPlantSelected = "1";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    othersTopLocationEdit.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                    // A fresh list and map each time, so top locations from an earlier site do not
                    // pile up.
                    topLocationList = new ArrayList<>();
                    topLocationList.add("Select Location");
                    topLocationIds = new HashMap<String, String>();
                    topLocationIds.put("Select Location", "0");
                    syncObservationTopLocation("toplocation", siteId, topLocationSpinner, topLocationList);
                } else if (chosenSite.equalsIgnoreCase("Others")) {
                    // "Others" uses free text instead of the spinner, and the text is cleared on
                    // each selection.
                    CementPlantSelected = "0";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    othersTopLocationEdit.setVisibility(View.VISIBLE);
                    topLocationSpinner.setVisibility(View.GONE);
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                    othersTopLocationEdit.setText("");
                } else {
                    // Other sites: top location only, no exact location or zone.
                    CementPlantSelected = "0";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    othersTopLocationEdit.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                    // Only the list is renewed here; topLocationIds is replaced when the reply
                    // arrives.
                    topLocationList = new ArrayList<>();
                    topLocationList.add("Select Location");
                    syncObservationTopLocation("toplocation", siteId, topLocationSpinner, topLocationList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Records the top-location id and loads exact locations only when the Cement Plant flag is
        // "1".
        topLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenTopLocation = topLocationSpinner.getSelectedItem().toString();
                topLocationId = topLocationIds.get(chosenTopLocation);
                System.out.println("id===" + topLocationId);

                // The placeholder hides the exact-location and zone rows whatever the site is.
                if (chosenTopLocation.equalsIgnoreCase("Select Location")) {
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);

                } else if (CementPlantSelected.equalsIgnoreCase("1")) {
                    // Exact location and zone apply only to Cement Plant top locations.
                    exactLocationLayout.setVisibility(View.VISIBLE);
                    zoneLayout.setVisibility(View.VISIBLE);
                    exactLocationList = new ArrayList<>();
                    exactLocationIds = new HashMap<>();
                    exactLocationIds.put("Select Zone", "0");
                    // The action string is sent exactly as written; syncObservationExactLoc clears
                    // this list and adds its own placeholder.
                    syncObservationExactLoc("exactloaction", topLocationId, exactLocationSpinner, exactLocationList);
                } else {
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Records the type id and shows the matching subtype input.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenType = typeSpinner.getSelectedItem().toString();
                typeId = typeIds.get(chosenType);
                System.out.println("idTxt===" + typeId);

                // Placeholder: both subtype inputs are hidden.
                if (chosenType.equalsIgnoreCase("Select Observation Type")) {
                    othersSubtypeEdit.setVisibility(View.GONE);
                    subtypeLayout.setVisibility(View.GONE);

                } else if (chosenType.equalsIgnoreCase("Other")) {
                    // The "Other" type shows the free-text subtype inside the subtype row, with
                    // the spinner hidden.
                    othersSubtypeEdit.setVisibility(View.VISIBLE);
                    subtypeLayout.setVisibility(View.VISIBLE);
                    subtypeSpinner.setVisibility(View.GONE);
                } else {
                    // Other types show the subtype spinner and load that type's subtypes.
                    subtypeLayout.setVisibility(View.VISIBLE);
                    subtypeSpinner.setVisibility(View.VISIBLE);
                    othersSubtypeEdit.setVisibility(View.GONE);
                    subtypeList = new ArrayList<>();
                    subtypeList.add("Select Observation Subtype");
                    subtypeIds = new HashMap<String, String>();
                    subtypeIds.put("Select Observation Subtype", "0");
                    // Reuses the top-location loader: with the "observationsubtype" action it
                    // sends typeId and reads each row's "name" into subtypeIds.
                    syncObservationTopLocation("observationsubtype", typeId, subtypeSpinner, subtypeList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Records the reporter-type id and switches between the Employee name field and the
        // third-party text field.
        reportedBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenReportedBy = reportedBySpinner.getSelectedItem().toString();
                reportedByChosenId = reportedByIds.get(chosenReportedBy);
                System.out.println("idTxt===" + reportedByChosenId);

                if (chosenReportedBy.equalsIgnoreCase("Select Reported By")) {
                    thirdPartyLayout.setVisibility(View.GONE);
                    reportedByNameLayout.setVisibility(View.GONE);
                } else if (chosenReportedBy.equalsIgnoreCase("Employee")) {
                    // Employee: the name field is shown prefilled with the logged-in user as "name
                    // <email>", and the person list is loaded for suggestions.
                    thirdPartyLayout.setVisibility(View.GONE);
                    reportedByNameLayout.setVisibility(View.VISIBLE);
                    nameList = new ArrayList<>();
                    nameList.add("Select Name");
                    String name = ApiClient.getDataFromKey(context, "user_name");
                    String email = ApiClient.getDataFromKey(context, "email");
                    reportedByDisplay = name + " <" + email + ">";
                    reportedByNameInput.setText(reportedByDisplay);
                    // The reply fills personModels and replaces this field's adapter; the list
                    // argument is only passed along on a retry.
                    syncPersonList("actionrequiredby", reportedByNameInput, personList);

                } else {
                    // Contractor, Third Party or any other type: the text field is shown and both
                    // name inputs are cleared, so nothing carries over between reporter types.
                    thirdPartyLayout.setVisibility(View.VISIBLE);
                    reportedByNameLayout.setVisibility(View.GONE);
                    reportedByNameInput.setText("");
                    thirdPartyEdit.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // Sets the target date from the chosen risk label by adding days to today: 30 for low, 15
        // for medium, 7 for high. Any other label leaves the shown date as it was.
        riskSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String chosenRisk = riskSpinner.getSelectedItem().toString();
                riskPriorityId = riskPriorityIds.get(chosenRisk);
                System.out.println("SiteID===" + riskPriorityId);

                String chosenString = riskSpinner.getSelectedItem().toString();

                // equalsIgnoreCase lets this match the placeholder despite the different capital
                // letters.
                if (chosenString.equalsIgnoreCase("Select observation Risk Priority")) {
                    riskDateView.setText("");
                } else if (chosenString.equalsIgnoreCase("Low Risk - Risk of minor injury / incident")) {
                    // Calendar.add moves across month and year ends, so 30 days from late in a
                    // month lands in the next month.
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, 30);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd . M . yyyy", Locale.getDefault());
                    String targetDate = sdf.format(c.getTime());
                    riskDateView.setText(targetDate);
                } else if (chosenString.equalsIgnoreCase("Medium Risk - Risk of major injury/ incident")) {
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, 15);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd . M . yyyy", Locale.getDefault());
                    String targetDate = sdf.format(c.getTime());
                    riskDateView.setText(targetDate);
                } else if (chosenString.equalsIgnoreCase("High Risk - Risk of fatality")) {
                    final Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, 7);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd . M . yyyy", Locale.getDefault());
                    String targetDate = sdf.format(c.getTime());
                    riskDateView.setText(targetDate);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }

    /**
     * Queues all nine list requests at once; they run in parallel and each fills its own list and
     * map when it replies.
     */
    public void callWebService() {
        if (network.isConnectingToInternet()) {
            // Each request also shows the indicator, and the first reply hides it while others may
            // still be pending.
            showProgress();
            syncObservationList("site", siteSpinner, siteList);
            syncObservationList("obssite", obsSiteSpinner, obsSiteList);
            syncObservationList("reportedby", reportedBySpinner, reportedByList);
            syncObservationList("obsstatus", statusSpinner, statusList);
            syncObservationFurtherActionList("actionrequiredby", furtherActionInput, furtherActionNames);
            syncObservationList("typeofobservation", typeSpinner, typeList);
            syncObservationList("relevantHSS", relevantSpinner, relevantList);
            syncObservationList("obseriskpriority", riskSpinner, riskList);
            syncObservationZoneNo("zone", zoneSpinner, zoneList);

        } else {
            // Offline, no list is loaded and OK also closes the form.
            NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    /**
     * Loads one named list. It POSTs only the action, expects a JSON array of objects with "name"
     * and "id", appends each name to the given list, and for the known actions replaces the
     * matching field map. It then sets a new adapter on the spinner.
     */
    private void syncObservationList(final String action, final Spinner spinner, final ArrayList<String> list) {
        showProgress();
        // All list, create and lookup requests use the same endpoint; the action parameter picks
        // the data.
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            Log.d("response=========", response);
                            // A reply that is not a JSON array lands in the JSONException handler,
                            // and the spinner keeps its earlier adapter.
                            JSONArray json = new JSONArray(response);
                            System.out.println("json----" + json);

                            // Each branch builds a fresh map, so the map holds only server rows
                            // and no placeholder key. With duplicate names the later id wins in
                            // the map, while both names stay in the list.
                            if (action.equalsIgnoreCase("obssite")) {
                                obsSiteIds = new HashMap<String, String>();
                                obsSiteIdsCopy = new HashMap<String, String>();
                                // This branch also fills obsSiteIdsCopy with the same pairs.
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    obsSiteIds.put(name, id);
                                    obsSiteIdsCopy.put(name, id);
                                    list.add(name);
                                }
                            }
                            else if (action.equalsIgnoreCase("typeofobservation")) {
                                typeIds = new HashMap<String, String>();
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    typeIds.put(name, id);
                                    list.add(name);
                                }
                            } else if (action.equalsIgnoreCase("obsstatus")) {
                                statusIds = new HashMap<String, String>();
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    statusIds.put(name, id);
                                    list.add(name);
                                }
                            } else if (action.equalsIgnoreCase("reportedby")) {
                                reportedByIds = new HashMap<String, String>();
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    reportedByIds.put(name, id);
                                    list.add(name);
                                }
                            }else if (action.equalsIgnoreCase("site")) {
                                siteIds = new HashMap<String, String>();
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    siteIds.put(name, id);
                                    list.add(name);
                                }
                            }
                            else if (action.equalsIgnoreCase("relevantHSS"))
                            {
                                relevantIds = new HashMap<String, String>();
                                for (int i = 0; i < json.length(); i++)
                                {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    // Carriage returns, newlines and tabs are stripped so that the
                                    // map key equals the text the spinner shows and later looks
                                    // up.
                                    String newStr = name.replaceAll("(\\r|\\n|\\t)", "");
                                    String id = cutModal.getString("id");
                                    relevantIds.put(newStr, id);
                                    list.add(newStr);
                                }
                            }else if (action.equalsIgnoreCase("obseriskpriority")) {
                                riskPriorityIds = new HashMap<String, String>();
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    riskPriorityIds.put(name, id);
                                    list.add(name);
                                }
                            } else {
                                // Actions without a map only add names; ids are dropped.
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    list.add(name);
                                }
                            }
                            // Replacing the adapter resets the selection to position 0, the
                            // placeholder.
                            spinner.setAdapter(new ArrayAdapter<String>(context,
                                    R.layout.spinner_items, list));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors without a message are retried, by calling this method again, which
                // queues a new request. Errors with a message show that message in a toast and are
                // not retried.
                if (error.getMessage() == null) {
                    // The shared counter allows three retries in total across all requests of this
                    // object.
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncObservationList(action, spinner, list);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The action is the only form field this request sends.
                params.put("action", action);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        // 30-second timeout with zero Volley retries, so the retries above are the only ones.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag names the request in the shared queue.
        AppController.getInstance().addToRequestQueue(strRequest, "sync_site");
    }

    /**
     * Loads the people who can be asked for further action. Each row's first, middle and last
     * names and email become an ObsCreateFurtherActnModel, and the field's suggestions become
     * those models.
     */
    private void syncObservationFurtherActionList(final String action, AutoCompleteTextView spinner, final ArrayList<String> list) {
        showProgress();
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            Log.d("response=========", response);
                            JSONArray json = new JSONArray(response);
                            System.out.println("json----" + json);
                            // Rebuilt on each reply, so the suggestions reflect only the latest
                            // reply.
                            ArrayList<ObsCreateFurtherActnModel> furtherActnmodels = new ArrayList<>();
                                for (int i = 0; i < json.length(); i++) {
                                    furtherActionIds = new HashMap<String, String>();
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String id = cutModal.getString("id");
                                    String email = cutModal.getString("email");
                                    String fname = cutModal.getString("first_name");
                                    String mname = cutModal.getString("middle_name");
                                    String lname = cutModal.getString("last_name");
                                    // Names are joined with single spaces, with no filter on empty
                                    // parts.
                                    String fullName = fname+" "+mname+" "+lname ;
                                    String displayName = fname+" "+mname+" "+lname+"\n <"+email+">" ;
                                    furtherActionIds.put(displayName, id);
                                    // Display strings are appended to the list, but the final
                                    // adapter shows models instead.
                                    list.add(fullName+"\n<"+email+">");
                                    ObsCreateFurtherActnModel obsCreateFurtherActnModel = new ObsCreateFurtherActnModel(id, email, fullName);
                                    furtherActnmodels.add(obsCreateFurtherActnModel);
                                }

                            // Uses the autocomplete row layout for each suggestion.
                            FurtherActionAdapter adapter = new FurtherActionAdapter(context, R.layout.autocomplete_list_items, furtherActnmodels);
                            // Immediately replaced by the line below, so the suggestions are model
                            // objects; the onItemClick cast to ObsCreateFurtherActnModel depends
                            // on this.
                            spinner.setAdapter(new ArrayAdapter<String>(context,
                                    R.layout.spinner_items, list));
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
                        // The retry passes the same field and list, so a later reply appends to
                        // the same list.
                        syncObservationFurtherActionList(action, spinner, list);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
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
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "sync_FurtherAction");
    }

    /**
     * Loads people for the Employee name field, with the same request as the further-action list
     * but a different name rule. Middle and last names are added only when not empty and not
     * "null". For first "A", middle "null" and last "B" the name becomes "A B".
     */
    private void syncPersonList(final String action, AutoCompleteTextView spinner, final ArrayList<String> list) {
        showProgress();
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            JSONArray json = new JSONArray(response);
                            // A new list on each reply, so suggestions from earlier loads are
                            // dropped.
                            personModels = new ArrayList<>();
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject cutModal = json.getJSONObject(i);
                                String id = cutModal.getString("id");
                                String email = cutModal.getString("email");
                                String fname = cutModal.getString("first_name");
                                String mname = cutModal.getString("middle_name");
                                String lname = cutModal.getString("last_name");

                                // The first name is always kept, even if empty.
                                String fullName = fname;
                                if (mname != null && !mname.isEmpty() && !mname.equals("null")) {
                                    fullName = fname + " " + mname;
                                }
                                if (lname != null && !lname.isEmpty() && !lname.equals("null")) {
                                    fullName = fullName + " " + lname;
                                }
                                ObsCreateFurtherActnModel obsCreateFurtherActnModel = new ObsCreateFurtherActnModel(id, email, fullName);
                                personModels.add(obsCreateFurtherActnModel);
                            }

                            // The reporter onItemClick handler casts items from this adapter to
                            // read the id and full name.
                            FurtherActionAdapter adapter = new FurtherActionAdapter(context, R.layout.autocomplete_list_items, personModels);
                            spinner.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other loaders, the indicator is hidden on every error before the
                // retry decision, and the retried request shows it again.
                hideProgress();
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncPersonList(action, spinner, list);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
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
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "person");
    }

    /**
     * Loads zones, expected as a JSON array of plain strings rather than objects.
     */
    private void syncObservationZoneNo(final String action, final Spinner spinner, final ArrayList<String> list) {
        showProgress();
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            JSONArray json = new JSONArray(response);
                            System.out.println("json----" + json);

                            // Each zone string is both key and id, so the submitted zoneNum is the
                            // zone text itself.
                            zoneIds = new HashMap<String, String>();
                            for (int i = 0; i < json.length(); i++) {
                               // getString(i) converts a non-string element to its text instead of
                               // failing.
                               String cutModal = json.getString(i);
                                zoneIds.put(cutModal, cutModal);
                                list.add(cutModal);
                            }

                            // Setting the adapter selects the "Select Zone" placeholder at
                            // position 0.
                            spinner.setAdapter(new ArrayAdapter<String>(context,
                                    R.layout.spinner_items, list));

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
                        syncObservationZoneNo(action, spinner, list);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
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
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "sync_ObservationZoneNo");
    }

    /**
     * Shared loader for ids that depend on a parent id. With "toplocation" it sends obsid and
     * reads each row's "title"; with "observationsubtype" it sends typeId and reads "name". Any
     * other action sends typeId and only adds names.
     */
    private void syncObservationTopLocation(final String action, final String id, final Spinner spinner, final ArrayList<String> list) {
        showProgress();
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            Log.d("response=========", response);
                            JSONArray json = new JSONArray(response);
                            System.out.println("json----" + json);

                            // Callers hand in a newly created list, so entries are appended after
                            // a single placeholder.
                            if (action.equalsIgnoreCase("toplocation")) {
                                topLocationIds = new HashMap<String, String>();
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    // Top-location rows carry their display text under "title"
                                    // rather than "name".
                                    String name = cutModal.getString("title");
                                    String id = cutModal.getString("id");
                                    topLocationIds.put(name, id);
                                    list.add(name);
                                }
                            } else if (action.equalsIgnoreCase("observationsubtype")) {
                                // The subtype map is replaced; the caller's placeholder entry in
                                // subtypeIds is dropped.
                                subtypeIds = new HashMap<String, String>();
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    subtypeIds.put(name, id);
                                    list.add(name);
                                }
                            } else {
                                // Fallback for other actions: names only, no ids kept.
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject cutModal = json.getJSONObject(i);
                                    String name = cutModal.getString("name");
                                    String id = cutModal.getString("id");
                                    list.add(name);
                                }
                            }
                            spinner.setAdapter(new ArrayAdapter<String>(context,
                                    R.layout.spinner_items, list));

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
                        syncObservationTopLocation(action, id, spinner, list);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The parent id goes under a different key per action; the last two branches send
                // the same fields.
                if (action.equalsIgnoreCase("toplocation")) {
                    params.put("action", action);
                    params.put("obsid", id);
                } else if (action.equalsIgnoreCase("observationsubtype")) {
                    params.put("action", action);
                    params.put("typeId", id);
                } else {
                    params.put("action", action);
                    params.put("typeId", id);
                }

                Log.d("params are :", "" + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "sync_topLocation");
    }

    /**
     * Loads exact locations for one top location. Rows carry "text" and "id", and the given list
     * is cleared and refilled with its own placeholder.
     */
    private void syncObservationExactLoc(final String action, final String toplocid, final Spinner spinner, final ArrayList<String> list) {
        showProgress();
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            Log.d("response=========", response);
                            JSONArray json = new JSONArray(response);
                            System.out.println("json----" + json);
                            // Clearing here drops the placeholder and any rows from an earlier top
                            // location.
                            list.clear();
                            exactLocationIds = new HashMap<String, String>();
                            // Not in exactLocationIds, so selecting it gives a null id, which
                            // submit sends as "".
                            list.add("Select Exact Location");
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject cutModal = json.getJSONObject(i);
                                // Exact-location rows carry their display text under "text".
                                String name = cutModal.getString("text");
                                String id = cutModal.getString("id");
                                exactLocationIds.put(name, id);
                                list.add(name);
                            }
                            spinner.setAdapter(new ArrayAdapter<String>(context,
                                    R.layout.spinner_items, list));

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
                        syncObservationExactLoc(action, toplocid, spinner, list);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                // The top-location id goes under the key "toplocid".
                params.put("toplocid", toplocid);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "sync_ObservationExactLoc");
    }


    /**
     * Sends the whole form as a multipart POST. Form fields come from getParams and the optional
     * file from getDataParts. The server reply is a JSON object whose "status" and "message"
     * decide which dialog is shown.
     */
    private void syncObservationCreateNew(final String action, final String hazardSite, final String obssite,
                                          final String toplocation, final String othertoplocation, final String exact_location, final String zoneNum, final String reported_by,
                                          final String roported_user, final String hard_thirdparty, final String reported_date, final String identified_date,
                                          final String hazardStatus, final String action_user, final String actionTaken, final String hazard_type, final String hazard_subtype,
                                          final String ohazard_fpe_others, final String hazard_fpe_str, final String hazardDescription,
                                          final String priority, final String user_id, final String target_date) {
        // The indicator stays until the reply or the final error.
        showProgress();
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        // Multipart is used so the form fields and the file travel in one request.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The form closes before the reply is read, so a rejected submission also
                        // closes it and the entered data is lost.
                        dialog.dismiss();
                        hideProgress();
                        try {
                            // Decoded with the platform default charset.
                            String responseStr = new String(response.data);
                            JSONObject json = new JSONObject(responseStr);
                            System.out.println("json----" + json);

                            String status = json.getString("status");
                            String message = json.getString("message");
                            // Only status "1" counts as success; the message becomes the success
                            // dialog's title.
                            if (status.equalsIgnoreCase("1")) {
                                successCustomDialog(message, "");
                            } else {
                                // Any other status shows the server message as the body, with an
                                // empty title.
                                CustomDialog("", message);
                            }
                        } catch (ClassCastException | JSONException cce) {
                            // A reply without the expected JSON fields shows the generic error.
                            CustomDialog("Connection Error!", "Something went wrong, please try again later.");
                        } catch (Exception e) {
                            CustomDialog("Connection Error!", "Something went wrong, please try again later.");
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
                        // Retrying passes the same values again, so the form's current state is
                        // not read a second time.
                        syncObservationCreateNew(action, hazardSite, obssite, toplocation, othertoplocation, exact_location, zoneNum, reported_by, roported_user, hard_thirdparty, reported_date, identified_date, hazardStatus, action_user, actionTaken, hazard_type, hazard_subtype, ohazard_fpe_others, hazard_fpe_str, hazardDescription, priority, user_id, target_date);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("hazardSite", hazardSite);
                params.put("obssite", obssite);
                // For the obssite id "5" the top location is sent empty whatever was selected.
                if (obssite.equalsIgnoreCase("5")) {
                    params.put("toplocation", "");
                } else {
                    params.put("toplocation", toplocation);
                }
                params.put("othertoplocation", othertoplocation);
                // Null, empty and the text "null" all become "", so the server never gets the word
                // "null" for these optional ids.
                if (exact_location != null && !exact_location.isEmpty() && !exact_location.equals("null")) {
                    params.put("exact_location", exact_location);
                } else {
                    params.put("exact_location", "");
                }
                if (zoneNum != null && !zoneNum.isEmpty() && !zoneNum.equals("null")) {
                    params.put("zoneNum", zoneNum);
                } else {
                    params.put("zoneNum", "");
                }
                params.put("reported_by", reported_by);
                // The parameter names here are the server's field names and are sent exactly as
                // spelled.
                params.put("roported_user", roported_user);
                params.put("hard_thirdparty", hard_thirdparty);
                params.put("reported_date", reported_date);
                params.put("identified_date", identified_date);
                params.put("hazardStatus", hazardStatus);
                params.put("action_user", action_user);
                params.put("actionTaken", actionTaken);
                params.put("hazard_type", hazard_type);
                params.put("hazard_subtype", hazard_subtype);
                // The free-text subtype goes under the key "others".
                params.put("others", ohazard_fpe_others);
                System.out.println("hazard_fpe--->" + hazard_fpe_str);
                // The relevant-HSS id, same rule: missing values are sent as "".
                if (hazard_fpe_str != null && !hazard_fpe_str.isEmpty() && !hazard_fpe_str.equals("null")) {
                    params.put("hazard_fpe", hazard_fpe_str);
                } else {
                    params.put("hazard_fpe", "");
                }
                params.put("hazardDescription", hazardDescription);
                params.put("priority", priority);
                params.put("user_id", user_id);
                params.put("target_date", target_date);

                // Tells the server whether a file part is attached; it follows selectedFile, the
                // same test getDataParts uses.
                if (selectedFile != null) {
                    params.put("numfilecntdoc", "1");
                } else {
                    params.put("numfilecntdoc", "0");
                }
                Log.d("params are :", "" + params);
                return params;
            }

            // Every file goes under the single part name "filecntimpidoc", with the name given to
            // setFile as its file name.
            @Override
            protected Map<String, DataPart> getDataParts() {
                Map<String, DataPart> dataParts = new HashMap<>();

                // Files ending in jpeg, png or jpg (case-sensitive) are sent as re-encoded JPEG;
                // any other file is sent as its raw bytes.
                if (selectedFile != null && selectedFile.getName().endsWith("pdf")) {
                    // The pdf, doc and xls branches do the same as the last branch and send the
                    // raw bytes.
                    dataParts.put("filecntimpidoc", new DataPart(fileName, getFileData()));

                } else if (selectedFile != null && selectedFile.getName().endsWith("doc")) {
                    dataParts.put("filecntimpidoc", new DataPart(fileName, getFileData()));
                } else if (selectedFile != null && selectedFile.getName().endsWith("xls")) {
                    dataParts.put("filecntimpidoc", new DataPart(fileName, getFileData()));
                } else if ((selectedFile != null && selectedFile.getName().endsWith("jpeg")) || (selectedFile != null && selectedFile.getName().endsWith("png")) || (selectedFile != null && selectedFile.getName().endsWith("jpg"))) {
                    Log.e("file type ", "image");
                    // Sends the bitmap decoded in setFile, re-encoded as JPEG, under the original
                    // file name even when that ends in png.
                    dataParts.put("filecntimpidoc", new DataPart(fileName, getFileDataFromDrawable(selectedBitmap)));
                } else if (selectedFile != null) {
                    dataParts.put("filecntimpidoc", new DataPart(fileName, getFileData()));
                }
                return dataParts;
            }
        };
        // 30-second timeout, no Volley retries and no backoff, so a slow server is not sent the
        // same observation twice by Volley.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));
        // Queued on the shared request queue under this tag.
        AppController.getInstance().addToRequestQueue(multipartRequest, "sync_signup_data");
    }

    /*
        * Reading file contents as bytes
        */
    private byte[] getFileData() {
        // Sizes the buffer from the file length cast to int. One read may return fewer bytes, so
        // the loop below keeps reading into the rest of the array.
        int size = (int) selectedFile.length();
        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];
        try (FileInputStream fis = new FileInputStream(selectedFile);
        ) {
            // A single read may return fewer bytes than asked, which the remaining-count loop
            // handles.
            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                // Each pass copies the newly read bytes to the position where the last read
                // stopped, until size bytes are filled.
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the array is still returned, with zeros wherever reading stopped.
        return bytes;
    }

    /**
     * Re-encodes the image as JPEG at quality 80, so the upload is usually smaller than the
     * decoded image and differs from the original file's bytes.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * No pending count is kept: any number of show calls are undone by one hideProgress.
     */
    void showProgress() {
        progressIndicator.show();
        progressIndicator.setEnabled(false);
        progressIndicator.setFocusable(false);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Called at the start of each reply and on the final error.
     */
    void hideProgress() {
        progressIndicator.hide();
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows a bottom-sheet message that only its OK button can close. The form stays open, so the
     * user can fix the field named in the message.
     */
    private void CustomDialog(String title, String msg) {
        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
        // White text on a red button, filling the width of the sheet.
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Same bottom sheet as CustomDialog, but OK also closes the create form, because nothing can
     * be loaded or sent offline.
     */
    private void NoInternetDialog(String title, String msg) {
        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The qualified this reaches the form dialog, since the parameter named
                        // dialog hides the field.
                        ObservationCreateNewView.this.dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Shows the server's success message; OK notifies the listener so the caller can react to the
     * new observation.
     */
    private void successCustomDialog(String title, String msg) {
        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // The listener is optional; without one, OK only closes this message.
                            if (dialogListener != null) {
                                dialogListener.OnCloseDialog("1");
                            }
                        } catch (ClassCastException cce) {
                            cce.printStackTrace();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Implemented by the caller of openCreateDialogView to learn that a submission succeeded; "1"
     * is the only status sent here.
     */
    public interface MyDialogListener {
        void OnCloseDialog(String status);
    }

    /**
     * Shows the people picked for further action as removable chips. It works directly on the list
     * it is given, so removals change that list itself; a removed person's id leaves selectedUserIds.
     */
    public class FurtherActionRecylerAdapter extends RecyclerView.Adapter<FurtherActionRecylerAdapter.ViewHolder> {

        /**
         * Held but not read in the shown code; views are inflated from the parent's context.
         */
        private Context mContext;
        /**
         * The same list object passed in, furtherActionModels here, so removals here change the
         * form's chosen people.
         */
        List<ObsCreateFurtherActnModel> items;

        /**
         * Inflates one chip row for each view holder the RecyclerView asks for.
         */
        @Override
        public FurtherActionRecylerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.obs_further_action_rowlayout, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Stores the given list without copying it.
         */
        public FurtherActionRecylerAdapter(Context context, List<ObsCreateFurtherActnModel> items) {
            mContext = context;
            this.items = items;

        }

        /**
         * Fills one chip with a person's name and email and makes a tap remove that person.
         */
        @Override
        public void onBindViewHolder(FurtherActionRecylerAdapter.ViewHolder holder, final int position) {

            // Background and delete icon are set on every bind, so a recycled view looks the same
            // as a new one.
            holder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            holder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);

            // The position is valid here because rows are rebound after each removal.
            ObsCreateFurtherActnModel item = items.get(position);
            String id = item.getId();
            String email = item.getEmail();
            String fName = item.getFullName();

            // Full name on the first line, email on the second.
            holder.checkedTextView.setText(fName + "\n" + email);

            holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time; refreshBlockOverlay rebinds the
                    // later rows so their captured positions move down after a removal.
                    refreshBlockOverlay(position);
                }
            });
        }

        /**
         * The row count follows the shared list, so it drops at once after a removal.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Removes one chosen person by adapter position and updates both the shared model list and
         * the submitted id list.
         */
        public void refreshBlockOverlay(int position) {
            // List.remove(Object) drops the first equal id. If a person was picked twice, one
            // removal drops one model and one copy of the id, so the two lists stay the same
            // length.
            selectedUserIds.remove(items.remove(position).getId());
            notifyItemRemoved(position);
            // Rebinds the rows from position to the end so each chip's click handler gets its new
            // position; with three chips, removing index 0 rebinds the remaining two as 0 and 1.
            notifyItemRangeChanged(position, items.size());
        }

        /**
         * Caches the chip view so binding does not search the row each time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                // The row layout must contain a CheckedTextView with this id, or the cast throws.
                checkedTextView = (CheckedTextView) itemView.findViewById(R.id.checkedTextView);

            }
        }
    }
}
