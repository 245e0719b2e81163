/*
 * Edits one observation record in a dialog: the form is filled from an ObsEditModel, every
 * dropdown is loaded from one listing endpoint, and the result goes back as a multipart POST.
 * openEditDialogView builds the views and fires one request per list, each named by an "action"
 * form field. A list response fills a label list, a label-to-id map and an adapter, then
 * preselects the model's stored label. Selection listeners turn labels into id fields and show,
 * hide or load dependent sections. Save checks the chosen labels in a fixed order, then posts ids,
 * texts and an optional file; a success status reaches MyDialogListener as "1".
 */
package com.zaldeza.accnew.Observation;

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
import android.text.TextUtils;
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
 * A plain helper, not a view or activity: it keeps the Context it was built with and drives one
 * Dialog through openEditDialogView. The browse button casts that Context to
 * ObservationDashboardActivity, so it has to be that activity for the file picker to open. The
 * inner chip adapter reads and writes this object's fields directly.
 */
public class ObservationEditView {
    Context context;
    NetworkConnection networkConnection;
    /**
     * The single edit dialog. Cancel, every save response and the no-internet dialog's OK dismiss
     * it. A second call to openEditDialogView replaces this reference with a new dialog.
     */
    Dialog editDialog;

    LinearLayout editBottomLayout;
    LinearLayout createBottomLayout;
    /**
     * The record being edited. Text fields are filled from it at once, and the network responses
     * read its stored labels later to preselect spinners, so it must stay assigned while those
     * requests are in flight.
     */
    ObsEditModel editModel;
    /**
     * Receives OnCloseDialog("1") from the success dialog's OK; this class passes no other status.
     */
    MyDialogListener dialogListener;
    RecyclerView actionRequiredByRecyclerView;
    private ImageView imagefile;
    private Button btnDelete;

    Button cancelButton;
    Button saveButton;
    Button browseButton;
    TextView fileNameView;
    TextView detailsView;
    TextView riskDateView;
    EditText thirdPartyEdit;

    EditText otherSubtypeEdit;
    EditText otherTopLocationEdit;
    EditText dateReportedEdit;
    EditText dateIdentifiedEdit;
    EditText actionTakenEdit;
    EditText descriptionEdit;
    Spinner siteSpinner;
    Spinner observationSiteSpinner;
    Spinner reportedBySpinner;
    Spinner statusSpinner;
    Spinner topLocationSpinner;
    Spinner exactLocationSpinner;
    Spinner zoneSpinner;
    Spinner observationTypeSpinner;
    Spinner subtypeSpinner;
    Spinner riskPrioritySpinner;
    Spinner relevantSpinner;
    AutoCompleteTextView furtherActionView;
    AutoCompleteTextView reportedByNameView;
    /**
     * Suggestion adapter for the further-action field. It is rebuilt from a fresh list each time a
     * person is picked or a chip is removed.
     */
    FurtherActionAdapter furtherActionAdapter;
    /**
     * Chip list adapter for assigned people. refreshBlockOverlay notifies through this field, so
     * it must point at the adapter that is currently on the RecyclerView.
     */
    FurtherActionRecylerAdapter selectedActionsAdapter;
    RelativeLayout topLocationLayout;
    RelativeLayout exactLocationLayout;
    RelativeLayout zoneLayout;
    RelativeLayout subtypeLayout;
    RelativeLayout thirdPartyLayout;
    LinearLayout commentLayout;
    RelativeLayout reportedByNameLayout;
    EditText commentEdit;
    /**
     * Ids of people assigned a further action, in pick order. The list is filled from the model's
     * stored ids when the further-action list loads. Each autocomplete pick adds to it and each
     * chip tap removes from it. Save joins the ids with commas into action_user.
     */
    ArrayList<String> selectedIds = new ArrayList<String>();
    /**
     * Label lists behind the spinners. Most of them start with a placeholder label at index 0; the
     * status and person lists do not. Responses append the server names after the placeholder, and
     * the adapter shows the list in that order.
     */
    ArrayList<String> observationSiteList, siteList, reportedByList, statusList, topLocationList, furtherActionNameList,
            observationTypeList, subtypeList, relevantHssList, riskPriorityList, exactLocationList, zoneList,
            reportedByNameList, personNameList;
    ArrayList<String> spareList;
    /**
     * Label-to-id maps used by the selection listeners. Responses replace them with maps that hold
     * only server entries, so once a map is loaded, a placeholder label looks up null. With
     * duplicate labels the id put last wins, since put overwrites.
     */
    HashMap<String, String> siteMap, observationSiteMap, exactLocationMap, zoneMap, statusMap, observationTypeMap,
            riskPriorityMap, relevantHssMap;
    /**
     * Plain hash maps, rebuilt for each dependent load. Only lookups are made on them, so their
     * order does not matter.
     */
    HashMap<String, String> topLocationMap, reportedByMap, subtypeMap;
    /**
     * People still offered in the further-action suggestions. After each pick or chip removal it
     * is replaced by a fresh copy of unselectedActions, so the adapter and the working list are
     * separate objects.
     */
    ArrayList<ObsCreateFurtherActnModel> availableActions;
    /**
     * Working list of unassigned people. Picks remove from it by id, and chip taps add back to it.
     */
    ArrayList<ObsCreateFurtherActnModel> unselectedActions;
    /**
     * People offered in the reported-by name field; each syncPersonList response rebuilds it.
     */
    ArrayList<ObsCreateFurtherActnModel> personList;

    /**
     * Ids set by the spinner listeners from the maps, plus the API-format dates and the user id
     * set when save runs. Save sends these values rather than the visible labels.
     */
    String siteId, observationSiteId, topLocationId,reportedById,
            riskPriorityId, relevantId,statusId,
            reportedDate, identifiedDate, targetDate,userId;
    /**
     * Decoded from the picked file in setFile for image names. Save re-encodes it as JPEG for the
     * upload.
     */
    Bitmap selectedBitmap;
    ProgressDialog progressDialog;
    /**
     * Local file picked through setFile. It stays null when the attachment shown came from the
     * server, and delete sets it back to null.
     */
    File selectedFile;
    /**
     * fileName is the shown attachment name, from setFile or from the first server document;
     * delete sets it to an empty string. selectedPersonId and selectedPersonName come from the
     * reported-by name field or from the model's reported user id.
     */
    String fileName,selectedPersonName,selectedPersonId;

    /**
     * "1" only while the observation site label is "Cement Plant"; every other site choice sets
     * "0". The top location listener loads exact locations and shows zones only when this is "1".
     */
    public String CementPlantSelected = "0";
    /**
     * Id of the selected observation type. It is sent as hazard_type and is also posted as typeId
     * when subtypes are loaded for it.
     */
    String observationTypeId = "";
    public ObservationEditView(Context context) {

        this.context = context;

    }

    /**
     * Empty until an exact location is chosen. In that case save sends exact_location as an empty
     * string.
     */
    String exactLocationId = "";

    /**
     * Zone labels are their own ids, so this holds the zone text. Empty or "null" is sent as an
     * empty zoneNum.
     */
    String zoneId = "";

    /**
     * Id of the chosen subtype. It stays empty until the subtype list loads and a selection fires.
     */
    String subtypeId = "";

    /**
     * Backing list for the chip RecyclerView. The chip adapter is built on this same list object,
     * so its removals change it directly.
     */
    ArrayList<ObsCreateFurtherActnModel> selectedActions = new ArrayList<>();

    /**
     * Retry budget shared by every request type in this instance. Each retry increments it and
     * nothing in this class lowers it, so at most three retries happen in total across all
     * requests.
     */
    private int retryCount = 0;

    /**
     * Day, month and year are set to today each time the identified-date picker opens, and the
     * picker starts on them. The month is zero-based, as Calendar gives it.
     */
    int selectedDay;

    int selectedMonth;

    int selectedYear;

    // true once a new file has been picked through setFile
    boolean fileAttached = false;

    /**
     * Server path of the existing attachment, set by checkFileDoc. It is passed to Glide and to
     * the image viewer.
     */
    String fileUrl = "";

    /**
     * Label of the selected status. When it equals "Closed", ignoring case, the comment section
     * shows and save requires a verification comment.
     */
    String statusName = "";

    /**
     * Builds and shows the dialog, fills it from obsEditModel and starts loading the lists;
     * listener is stored for the success path. The spinners stay empty until their responses
     * arrive, and any network callback may run after this method returns.
     */
    public void openEditDialogView(ObsEditModel  obsEditModel, final MyDialogListener listener) {
        editModel = obsEditModel;

        dialogListener = listener;

        networkConnection = new NetworkConnection(context);

        // Full screen width and content height; the keyboard is hidden when the dialog opens.
        editDialog = new Dialog(context);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.observation_create_new_layout);
        Window dialog_window = editDialog.getWindow();
        dialog_window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Shown before the fields are looked up and filled. The spinners stay empty until their
        // lists load.
        editDialog.show();
        // The layout is shared with the create form, so the edit button bar is shown and the
        // create bar is hidden.
        editBottomLayout = (LinearLayout) editDialog.findViewById(R.id.editBottomView);
        editBottomLayout.setVisibility(View.VISIBLE);

        createBottomLayout = (LinearLayout) editDialog.findViewById(R.id.createBottomView);
        createBottomLayout.setVisibility(View.GONE);

        imagefile = (ImageView) editDialog.findViewById(R.id.imagefile);

        btnDelete = (Button) editDialog.findViewById(R.id.btnDelete);

        // Delete starts hidden; checkFileDoc or setFile shows it once there is an attachment.
        btnDelete.setVisibility(View.GONE);
        cancelButton = (Button) editDialog.findViewById(R.id.btnEditCancel);
        saveButton = (Button) editDialog.findViewById(R.id.btnSave);
        browseButton = (Button) editDialog.findViewById(R.id.btnBrowse);
        otherTopLocationEdit = (EditText) editDialog.findViewById(R.id.et_OthersTopLocation);
        dateReportedEdit = (EditText) editDialog.findViewById(R.id.etDateReportedOn);
        otherSubtypeEdit = (EditText) editDialog.findViewById(R.id.et_OthersSubType);
        actionTakenEdit = (EditText) editDialog.findViewById(R.id.etActionTaken);
        descriptionEdit = (EditText) editDialog.findViewById(R.id.et_Description);
        thirdPartyEdit = (EditText) editDialog.findViewById(R.id.et_thirdparty);
        riskDateView = (TextView) editDialog.findViewById(R.id.tv_setRiskDate);
        detailsView = (TextView) editDialog.findViewById(R.id.tvObservationDetails);
        fileNameView = (TextView) editDialog.findViewById(R.id.tvFileName);
        dateIdentifiedEdit = (EditText) editDialog.findViewById(R.id.etDateObsIdentified);
        siteSpinner = (Spinner) editDialog.findViewById(R.id.spinner_site);
        observationSiteSpinner = (Spinner) editDialog.findViewById(R.id.spinner_observation_site);
        reportedBySpinner = (Spinner) editDialog.findViewById(R.id.spinner_reportedBy);
        statusSpinner = (Spinner) editDialog.findViewById(R.id.spinner_observationStatus);
        topLocationSpinner = (Spinner) editDialog.findViewById(R.id.spinner_topLocation);
        exactLocationSpinner = (Spinner) editDialog.findViewById(R.id.spinner_exactloacation);
        zoneSpinner = (Spinner) editDialog.findViewById(R.id.spinner_zoneNumber);
        observationTypeSpinner = (Spinner) editDialog.findViewById(R.id.spinner_ObservationType);
        subtypeSpinner = (Spinner) editDialog.findViewById(R.id.spinner_ObservationSubtype);
        relevantSpinner = (Spinner) editDialog.findViewById(R.id.spinner_Relevant);
        riskPrioritySpinner = (Spinner) editDialog.findViewById(R.id.spinner_RiskPriority);
        furtherActionView = (AutoCompleteTextView) editDialog.findViewById(R.id.actv_FurtherAction);
        reportedByNameView = (AutoCompleteTextView) editDialog.findViewById(R.id.actv_ReportedByName);
        topLocationLayout = (RelativeLayout) editDialog.findViewById(R.id.llTopLocation);
        exactLocationLayout = (RelativeLayout) editDialog.findViewById(R.id.rlExactLocation);
        zoneLayout = (RelativeLayout) editDialog.findViewById(R.id.rlZoneNumber);
        subtypeLayout = (RelativeLayout) editDialog.findViewById(R.id.rlObservationSubtype);
        thirdPartyLayout = (RelativeLayout) editDialog.findViewById(R.id.rlThirdParty);
        reportedByNameLayout = (RelativeLayout) editDialog.findViewById(R.id.rlReportedByName);
        actionRequiredByRecyclerView = (RecyclerView) editDialog.findViewById(R.id.actionRequiredBy_recycler_view);
        commentLayout = (LinearLayout) editDialog.findViewById(R.id.linear_comment);
        commentEdit = (EditText) editDialog.findViewById(R.id.et_Comment);
        commentEdit.setText(editModel.getVerification());
        // Vertical list of chips for the people assigned a further action.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        actionRequiredByRecyclerView.setLayoutManager(layoutManager);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and sends nothing.
                editDialog.dismiss();
            }
        });
        saveButton.setVisibility(View.VISIBLE);
        // The header shows the record's hazard id.
        detailsView.setText("Edit Observation Details - " + editModel.getHazard_id());

        dateReportedEdit.setEnabled(false);

        // Not focusable, so a tap opens the date picker below instead of the keyboard.
        dateIdentifiedEdit.setFocusable(false);
        editDialog.setTitle(null);
        // Must run before callWebService, because the list requests append into the lists this
        // creates. A selection that fires before a response arrives looks up in the maps created
        // here.
        initializeSpinnerValues();
        spareList = new ArrayList<>();

        dateIdentifiedEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                // The picker opens on today rather than on the date already in the field.
                selectedYear = c.get(Calendar.YEAR);
                selectedMonth = c.get(Calendar.MONTH);
                selectedDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Display Selected date in Edit text
                                dateIdentifiedEdit.setText(dayOfMonth + "."
                                        + (monthOfYear + 1) + "." + year);

                            }
                        }, selectedYear, selectedMonth, selectedDay);
                dpd.setTitle("Please select date");
                // Dates after the current moment cannot be chosen.
                dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpd.show();
            }

        });

        // Each text field takes the model's value, or an empty string when that value is null; the
        // same pattern follows for the fields below.
        if(editModel.getOthertoplocation()!=null){
            otherTopLocationEdit.setText(editModel.getOthertoplocation());
            System.out.println("otherTopLocation==="+editModel.getOthertoplocation());
        }

        else
            otherTopLocationEdit.setText("");

        if(editModel.getDate_added()!=null)
            dateReportedEdit.setText(editModel.getDate_added());
        else
            dateReportedEdit.setText("");

        if(editModel.getDate_identified()!=null)
            dateIdentifiedEdit.setText(editModel.getDate_identified());
        else
            dateIdentifiedEdit.setText("");

        if(editModel.getReported_contractor()!=null)
            thirdPartyEdit.setText(editModel.getReported_contractor());
        else
            thirdPartyEdit.setText("");
        // This loaded target date is replaced once the risk priority spinner selects one of the
        // three known labels, because that listener computes a new date from today.
        if(editModel.getTarget_date()!=null)
            riskDateView.setText(editModel.getTarget_date());
        else
            riskDateView.setText("");

        if(editModel.getActionTaken()!=null)
            actionTakenEdit.setText(editModel.getActionTaken());
        else{
            actionTakenEdit.setText("");
        }

        if(editModel.getOthers()!=null)
            otherSubtypeEdit.setText(editModel.getOthers());
        else{
            otherSubtypeEdit.setText("");
        }

        if(editModel.getDescription()!=null)
            descriptionEdit.setText(editModel.getDescription());
        else{
            descriptionEdit.setText("");
        }
        // The comment field was already filled above; this sets it again, with a null value shown
        // as empty.
        if(editModel.getVerification()!=null)
            commentEdit.setText(editModel.getVerification());
        else{
            commentEdit.setText("");
        }

        // Order matters. callWebService only queues requests, so spinnerListener and btnListener
        // attach their listeners before any response sets an adapter, and each response's
        // preselection then reaches the listeners. checkFileDoc shows any existing attachment from
        // the model.
        callWebService();
        spinnerListener();
        btnListener();
        checkFileDoc();

    }
    /**
     * Callback for the code that opened the dialog. The status is "1" after a successful save.
     */
    public interface MyDialogListener {
        void OnCloseDialog(String status);
    }

    /**
     * Turns a "dd.M.yyyy" date into "yyyy-M-dd" using the default locale. For example, day 5 and
     * month 3 come out as the year followed by "-3-05". Text that fails to parse, including an
     * empty string, prints its stack trace and is returned unchanged.
     */
    private String convertDate(String msgDate){
        String Finaldate = msgDate;
        SimpleDateFormat from = new SimpleDateFormat("dd.M.yyyy");
        SimpleDateFormat to = new SimpleDateFormat("yyyy-M-dd");
        try {
            Date snipDate = from.parse(msgDate);
            Finaldate = to.format(snipDate);
            System.out.println(Finaldate);
            Log.e("FRM_DT", Finaldate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Finaldate;
    }

    /**
     * Takes a file picked for this record; the views from openEditDialogView must already exist.
     * It swaps the browse button for delete and decodes image names (png, jpg or jpeg at the end,
     * matched case-sensitively) into selectedBitmap and the preview. It also sets fileAttached, so
     * save sends numfilecntdoc "1" with a file part. Other file types show only the name.
     */
    public void setFile(String selectedFileName, File file) {
        selectedFile = file;

        fileNameView.setText(selectedFileName);
        fileName = selectedFileName;
        btnDelete.setVisibility(View.VISIBLE);
        browseButton.setVisibility(View.GONE);
        if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            selectedBitmap = getBitMapData(selectedFile);
            imagefile.setImageBitmap(selectedBitmap);
        }
        fileAttached=true;

    }

    /**
     * Decodes the image at full size from the file's path. BitmapFactory returns null when the
     * file cannot be decoded.
     */
    private Bitmap getBitMapData(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Creates the starting lists, each with a placeholder label at index 0 and a matching "0" id
     * in its map. Responses append after the placeholder and later replace the maps.
     */
    private void initializeSpinnerValues() {
        siteList = new ArrayList<>();
        siteList.add("Select Site");
        siteMap = new LinkedHashMap<String, String>();
        siteMap.put("Select Site","0");

        observationSiteList = new ArrayList<>();
        observationSiteList.add("Select Observation Site");
        observationSiteMap = new LinkedHashMap<String, String>();
        observationSiteMap.put("Select Observation Site","0");

        zoneList = new ArrayList<>();
        zoneList.add("Select Zone");
        zoneMap = new LinkedHashMap<String, String>();
        zoneMap.put("Select Zone","0");

        reportedByList = new ArrayList<>();
        reportedByList.add("Select Reported By");
        reportedByMap = new LinkedHashMap<String, String>();
        reportedByMap.put("Select Reporeted By","0");

        // Status has no placeholder, so its spinner lists only server statuses and one of them is
        // selected as soon as they load.
        statusList = new ArrayList<>();
        statusMap = new HashMap<String, String>();

        personList = new ArrayList<>();
        furtherActionNameList = new ArrayList<>();
        furtherActionNameList.add("Select Name");

        observationTypeList = new ArrayList<>();
        observationTypeList.add("Select Observation Type");
        observationTypeMap = new LinkedHashMap<String, String>();
        observationTypeMap.put("Select Observation Type","0");

        relevantHssList = new ArrayList<>();
        relevantHssList.add("Select Relevant HSS");
        relevantHssMap = new LinkedHashMap<String, String>();
        relevantHssMap.put("Select Relevant HSS","0");

        riskPriorityList = new ArrayList<>();
        riskPriorityList.add("Select Observation Risk Priority");
        riskPriorityMap = new LinkedHashMap<String, String>();
        riskPriorityMap.put("Select Observation Risk Priority","0");

    }

    /**
     * Attaches every selection listener. Each one reads the selected label, looks it up in that
     * spinner's current map and stores the id in a field. Some also change which sections are
     * visible or start a dependent request.
     */
    private void spinnerListener() {

        siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String siteTxt = siteSpinner.getSelectedItem().toString();
                siteId = siteMap.get(siteTxt);
                System.out.println("SiteID==="+siteId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Picking a person from the reported-by name suggestions records their id and full name;
        // save sends the id as roported_user.
        reportedByNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ObsCreateFurtherActnModel selectedPerson = (ObsCreateFurtherActnModel) adapterView.getItemAtPosition(i);
                selectedPersonId = selectedPerson.getId();
                selectedPersonName = selectedPerson.getFullName();
            }
        });

        // Moves the picked person out of the suggestions and into the chip list.
        furtherActionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long arg3) {

                try {
                    String id;
                    String email;
                    String fullName;
                    Log.e("inside of ", "Further Action");
                    // Clears the typed text so the field is ready for the next search.
                    furtherActionView.setText("");

                    // Hides the keyboard that was open for typing the search.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                    ObsCreateFurtherActnModel selectedAction = (ObsCreateFurtherActnModel) parent.getItemAtPosition(index);
                    id = selectedAction.getId();
                    email = selectedAction.getEmail();
                    fullName = selectedAction.getFullName();

                    // Removes the first unassigned entry with the same id. The picked item can be
                    // a different object from the one in unselectedActions, so the match is made
                    // by id.
                    for (Iterator<ObsCreateFurtherActnModel> iter = unselectedActions.iterator(); iter.hasNext(); ) {
                        ObsCreateFurtherActnModel action = iter.next();
                        if (action.getId().equals(id)) {
                            iter.remove();
                            break;
                        }
                    }

                    // A fresh copy becomes the new suggestion source, so later changes to
                    // unselectedActions do not reach this adapter until the next rebuild.
                    availableActions = new ArrayList<>();
                    availableActions.addAll(unselectedActions);

                    furtherActionAdapter = new FurtherActionAdapter(context, R.layout.autocomplete_list_items, availableActions);
                    furtherActionView.setAdapter(furtherActionAdapter);
                    furtherActionAdapter.notifyDataSetChanged();

                    // selectedIds and selectedActions grow together. Because the person has just
                    // left the suggestions, the same id cannot be picked again until its chip is
                    // removed. A new chip adapter replaces the old one on the same list.
                    selectedIds.add(selectedAction.getId());
                    ObsCreateFurtherActnModel listItem = new ObsCreateFurtherActnModel(id, email, fullName);
                    selectedActions.add(listItem);
                    selectedActionsAdapter = new FurtherActionRecylerAdapter(context, selectedActions);
                    actionRequiredByRecyclerView.setAdapter(selectedActionsAdapter);

                } catch (Exception err) {

                    // Any failure here only prints its stack trace, and the steps done before it
                    // stay done.
                    err.printStackTrace();
                }

            }
        });


        // Each exact-location response rebuilds the map used here for the current top location.
        exactLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String exactLocTxt = exactLocationSpinner.getSelectedItem().toString();
                exactLocationId = exactLocationMap.get(exactLocTxt);
                System.out.println("exactLocID==="+exactLocationId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                statusName = statusSpinner.getSelectedItem().toString();
                statusId = statusMap.get(statusName);
                System.out.println("obsStatus==="+statusId);

                // The verification comment section shows only for "Closed", matched ignoring case,
                // and save then requires text in it.
                if(statusName.equalsIgnoreCase("Closed")){
                    commentLayout.setVisibility(View.VISIBLE);
                }else
                    commentLayout.setVisibility(View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Zone names map to themselves, so zoneId is the label text.
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String zoneNo = zoneSpinner.getSelectedItem().toString();
                zoneId = zoneMap.get(zoneNo);
                System.out.println("zoneNoID==="+zoneId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The subtype id is looked up in the map built by the latest subtype response.
        subtypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String subTypeTxt = subtypeSpinner.getSelectedItem().toString();
                subtypeId = subtypeMap.get(subTypeTxt);
                System.out.println("zoneNoID==="+subtypeId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // relevantId is sent as hazard_fpe; a null or "null" id is sent as empty.
        relevantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String relevantTxt = relevantSpinner.getSelectedItem().toString();
                relevantId = relevantHssMap.get(relevantTxt);
                System.out.println("relevantID==="+relevantId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Four cases by label. The placeholder hides the top location section. "Cement Plant"
        // loads top locations and enables the exact location and zone cascade. "Others" swaps the
        // top location spinner for a free-text field. Any other site loads top locations without
        // the cascade. Every case hides exact location and zone until a top location is chosen.
        observationSiteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String idTxt = observationSiteSpinner.getSelectedItem().toString();
                observationSiteId = observationSiteMap.get(idTxt);
                System.out.println("idTxtobsSite===" + observationSiteId);

                if (idTxt.equalsIgnoreCase("Select Observation Site")){
                    CementPlantSelected = "0";
                    topLocationLayout.setVisibility(View.GONE);
                    otherTopLocationEdit.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                }
                else if(idTxt.equalsIgnoreCase("Cement Plant")){
                    CementPlantSelected = "1";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    otherTopLocationEdit.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                    // A new list is made per selection, so top locations from an earlier site are
                    // not kept. The response appends to this list and shows it.
                    topLocationList = new ArrayList<>();
                    topLocationList.add("Select Location");
                    topLocationMap = new HashMap<String, String>();
                    topLocationMap.put("Select Location","0");
                    // Posts observationSiteId as obsid.
                    syncObservationTopLocation("toplocation", observationSiteId, topLocationSpinner, topLocationList);
                }else if(idTxt.equalsIgnoreCase("Others")){
                    CementPlantSelected = "0";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    otherTopLocationEdit.setVisibility(View.VISIBLE);
                    topLocationSpinner.setVisibility(View.GONE);
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                }
                else{
                    CementPlantSelected = "0";
                    topLocationLayout.setVisibility(View.VISIBLE);
                    otherTopLocationEdit.setVisibility(View.GONE);
                    topLocationSpinner.setVisibility(View.VISIBLE);
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                    topLocationList = new ArrayList<>();
                    topLocationList.add("Select Location");
                    syncObservationTopLocation("toplocation", observationSiteId, topLocationSpinner, topLocationList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Exact locations load only when a real location is chosen and the site was "Cement
        // Plant". The zone section is shown with them; its list was loaded once at start.
        topLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String idTxt = topLocationSpinner.getSelectedItem().toString();
                topLocationId = topLocationMap.get(idTxt);
                System.out.println("id===" + topLocationId);
                if (idTxt.equalsIgnoreCase("Select Location")){

                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                }
                else if(CementPlantSelected.equalsIgnoreCase("1")){
                    exactLocationLayout.setVisibility(View.VISIBLE);
                    zoneLayout.setVisibility(View.VISIBLE);
                    // The exact-location response clears this list and puts its own placeholder
                    // first, so repeated loads do not pile up.
                    exactLocationList = new ArrayList<>();
                    exactLocationMap = new HashMap<String, String>();
                    exactLocationMap.put("Select Exact Location","0");
                    syncObservationExactLoc("exactloaction", topLocationId, exactLocationSpinner, exactLocationList);
                }else {
                    exactLocationLayout.setVisibility(View.GONE);
                    zoneLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Three cases. The placeholder hides the subtype section. "Other" shows a free-text
        // subtype and hides the subtype spinner. Any other type loads subtypes for
        // observationTypeId through syncObservationTopLocation with the "observationsubtype"
        // action.
        observationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String idTxt = observationTypeSpinner.getSelectedItem().toString();
                observationTypeId = observationTypeMap.get(idTxt);
                System.out.println("idTxt===" + observationTypeId);

                if (idTxt.equalsIgnoreCase("Select Observation Type")){
                    otherSubtypeEdit.setVisibility(View.GONE);
                    subtypeLayout.setVisibility(View.GONE);
                }else if(idTxt.equalsIgnoreCase("Other")){
                    otherSubtypeEdit.setVisibility(View.VISIBLE);
                    subtypeLayout.setVisibility(View.VISIBLE);
                    subtypeSpinner.setVisibility(View.GONE);
                }else{
                    subtypeLayout.setVisibility(View.VISIBLE);
                    subtypeSpinner.setVisibility(View.VISIBLE);
                    otherSubtypeEdit.setVisibility(View.GONE);
                    subtypeList = new ArrayList<>();
                    subtypeList.add("Select Observation Subtype");
                    subtypeMap = new HashMap<String, String>();
                    subtypeMap.put("Select Observation Subtype","0");
                    syncObservationTopLocation("observationsubtype", observationTypeId, subtypeSpinner, subtypeList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Three cases. The placeholder hides both the name and third-party fields. "Employee"
        // shows the name field and loads people. Any other choice shows the free-text third-party
        // field, which holds the contractor or third-party name.
        reportedBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String reportedByName = reportedBySpinner.getSelectedItem().toString();
                reportedById = reportedByMap.get(reportedByName);
                System.out.println("reportedByName===" + reportedByName);
                if (reportedByName.equalsIgnoreCase("Select Reported By")){
                    thirdPartyLayout.setVisibility(View.GONE);
                    reportedByNameLayout.setVisibility(View.GONE);
                }
                else if(reportedByName.equalsIgnoreCase("Employee")){
                    thirdPartyLayout.setVisibility(View.GONE);
                    reportedByNameLayout.setVisibility(View.VISIBLE);
                    reportedByNameList = new ArrayList<>();
                    reportedByNameList.add("Select Name");
                    // Loads people into the name field. The response fills the field with the
                    // model's reported user when that id is found.
                    syncPersonList("actionrequiredby", reportedByNameView, personNameList);
                }else{
                    thirdPartyLayout.setVisibility(View.VISIBLE);
                    reportedByNameLayout.setVisibility(View.GONE);
                }}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Sets the target date from today by priority: 30 days for the low-risk label, 15 for
        // medium and 7 for high. The labels must match the server text, ignoring case. Any other
        // label leaves the date as it was, and only the placeholder text clears it.
        riskPrioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String riskPriority = riskPrioritySpinner.getSelectedItem().toString();
                riskPriorityId = riskPriorityMap.get(riskPriority);
                System.out.println("SiteID===" + riskPriorityId);
                String riskTxt = riskPrioritySpinner.getSelectedItem().toString();

                if (riskTxt.equalsIgnoreCase("Select observation Risk Priority")) {
                    riskDateView.setText("");
                }

                if (riskTxt.equalsIgnoreCase("Low Risk - Risk of minor injury / incident")) {

                    Calendar c = Calendar.getInstance();

                    // Calendar.add carries into the next month or year as needed, so the result is
                    // a real calendar date.
                    c.add(Calendar.DATE, 30);

                    // The date is written with spaces around the dots in the default locale. Save
                    // parses it back with the same pattern, so both patterns must stay in step.
                    SimpleDateFormat sdf = new SimpleDateFormat( "d . M . yyyy", Locale.getDefault());
                    String resultdate = sdf.format(c.getTime());
                    riskDateView.setText(resultdate);

                } else {
                    if (riskTxt.equalsIgnoreCase("Medium Risk - Risk of major injury/ incident")) {
                        Calendar c = Calendar.getInstance();

                        c.add(Calendar.DATE, 15);

                        SimpleDateFormat sdf = new SimpleDateFormat( "d . M . yyyy", Locale.getDefault());
                        String resultdate = sdf.format(c.getTime());
                        riskDateView.setText(resultdate);

                    }
                    else {

                        if (riskTxt.equalsIgnoreCase("High Risk - Risk of fatality")) {
                            Calendar c = Calendar.getInstance();

                            c.add(Calendar.DATE, 7);

                            SimpleDateFormat sdf = new SimpleDateFormat( "d . M . yyyy", Locale.getDefault());
                            String resultdate = sdf.format(c.getTime());
                            riskDateView.setText(resultdate);

                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }


    /**
     * When connected, queues every list request at once. Responses can arrive in any order, and
     * each one fills only its own field. Without a connection it shows a dialog whose OK also
     * closes the edit dialog, so nothing is loaded.
     */
    private void callWebService() {
        if (networkConnection.isConnectingToInternet()) {
            syncObservationList("site", siteSpinner, siteList);
            syncObservationList("obssite", observationSiteSpinner, observationSiteList);
            syncObservationList("reportedby", reportedBySpinner, reportedByList);
            syncObservationList("obsstatus", statusSpinner, statusList);
            // Among the initial loads, only this one shows the progress dialog. It fills the
            // further-action suggestions and chips rather than a spinner.
            syncObservationFurtherActionList("actionrequiredby", furtherActionView, furtherActionNameList);
            syncObservationList("typeofobservation", observationTypeSpinner, observationTypeList);
            syncObservationList("relevantHSS", relevantSpinner, relevantHssList);
            syncObservationList("obseriskpriority", riskPrioritySpinner, riskPriorityList);
            // Zones come as plain strings and use a separate parser.
            syncObservationZoneNo("zone", zoneSpinner, zoneList);
        } else {
            NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    /**
     * Runs after the further-action response has split people into selectedActions and
     * availableActions. Chips are shown only when the model had people assigned. unselectedActions
     * starts as a copy of availableActions, and the suggestion adapter is built on
     * availableActions itself.
     */
    private void displayFurtherActionRecyclerView() {

        if (selectedActions.size() > 0) {
            selectedActionsAdapter = new FurtherActionRecylerAdapter(context, selectedActions);
            actionRequiredByRecyclerView.setAdapter(selectedActionsAdapter);
        }

        unselectedActions = new ArrayList<>();
        unselectedActions.addAll(availableActions);
        furtherActionAdapter = new FurtherActionAdapter(context, R.layout.autocomplete_list_items, availableActions);
        furtherActionView.setAdapter(furtherActionAdapter);

    }


    /**
     * Shows only the first stored document, if there is one; the model's list must not be null.
     * selectedFile stays null and fileAttached stays false, so save sends no file part and
     * numfilecntdoc "0" unless a new file is picked. Image names load a preview from fileUrl.
     */
    private void checkFileDoc() {
        ArrayList<FileDocModel> fileDocModelArrayList = editModel.getFileDocModelArrayList();
        if (fileDocModelArrayList.size() != 0) {
            FileDocModel fileDocModel = fileDocModelArrayList.get(0);
            fileName = fileDocModel.getFileName();
            fileNameView.setText(fileName);
            btnDelete.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            fileUrl = fileDocModel.getFullpath();
            if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                // Loads a half-size thumbnail first and shows the image resource as placeholder
                // and on error; both source and result are cached on disk.
                Glide.with(context)
                        .load(fileUrl)
                        .thumbnail(0.5f)
                        .placeholder(R.mipmap.image)
                        .error(R.mipmap.image)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imagefile);
            }
        }
    }


    /**
     * Wires the browse, delete, image preview and save buttons.
     */
    private void btnListener() {


        // Asks the hosting ObservationDashboardActivity to open its browse dialog with "edit";
        // setFile is the entry point that takes a picked file into this view.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ObservationDashboardActivity) context).showBrowseDialog("edit");
            }
        });

        // Clears the shown attachment: the preview, name and selectedFile are reset and the browse
        // button returns. fileAttached and fileUrl keep their values.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagefile.setImageResource(R.mipmap.image);
                btnDelete.setVisibility(View.GONE);
                browseButton.setVisibility(View.VISIBLE);
                fileName = "";
                fileNameView.setText(fileName);
                selectedFile = null;
            }
        });

        // Opens the viewer only when the name ends in png, jpg or jpeg. It passes the local file,
        // which is null for a server attachment, and fileUrl, which stays empty unless
        // checkFileDoc found a document.
        imagefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(fileName) && (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg"))) {
                    Intent in = new Intent(context, ViewImageActivity.class);
                    in.putExtra("file", selectedFile);
                    in.putExtra("fileUrl", fileUrl);
                    context.startActivity(in);
                }
            }
        });



        // Re-checks the connection, gathers every field, converts the dates and runs the
        // validation chain. The edit is posted only when every check passes.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkConnection.isConnectingToInternet()) {
                    String separator = ",";
                    // Each id is appended after a comma, and the leading comma is stripped below,
                    // so ids "4" and "9" give ",4,9" and then "4,9". No ids give an empty string,
                    // which fails the further-action check.
                    String str = "";
                    for (String elem : selectedIds) {
                        Log.i("Value of element:", elem);
                        str = str + separator + elem;
                    }
                    String id = editModel.getId();
                    String hazardId = editModel.getHazard_id();
                    // Labels are read through String.valueOf, so a spinner without an adapter
                    // yields the text "null". That text matches no placeholder and passes its
                    // check.
                    String hazSite_ = String.valueOf(siteSpinner.getSelectedItem());
                    String othertoplocation = otherTopLocationEdit.getText().toString().trim();
                    String reported_by = String.valueOf(reportedBySpinner.getSelectedItem());
                    String hardThirdParty = thirdPartyEdit.getText().toString().trim();
                    // The reported date is taken from the model, not from the disabled field, so
                    // it always goes back as it was loaded; a missing one goes back empty, as the
                    // field shows it.
                    String reported_date = editModel.getDate_added() != null ? editModel.getDate_added() : "";
                    String identified_date = dateIdentifiedEdit.getText().toString().trim();
                    String action_user = str.replaceFirst("^,", "");
                    String actionTaken = actionTakenEdit.getText().toString().trim();
                    String others = otherSubtypeEdit.getText().toString().trim();
                    String description = descriptionEdit.getText().toString().trim();
                    String target_date = riskDateView.getText().toString().trim();
                    // The logged-in user id is read from stored data by the "user_id" key. It is
                    // also the fallback for roported_user.
                    userId = ApiClient.getDataFromKey(context, "user_id");
                    String obssite = String.valueOf(observationSiteSpinner.getSelectedItem());
                    String toplocation = String.valueOf(topLocationSpinner.getSelectedItem());
                    String hazard_type = String.valueOf(observationTypeSpinner.getSelectedItem());
                    String hazard_subtype = String.valueOf(subtypeSpinner.getSelectedItem());
                    String priority = String.valueOf(riskPrioritySpinner.getSelectedItem());
                    String verification = commentEdit.getText().toString().trim();

                    // Both dates go through convertDate; text it cannot parse is sent as typed.
                    reportedDate = convertDate(reported_date);
                    identifiedDate = convertDate(identified_date);

                    // Parses the spaced "d . M . yyyy" text written by the risk listener into
                    // "yyyy-MM-dd". If the text is empty or in another form, as a loaded target
                    // date can be, the parse fails and targetDate keeps its previous value, which
                    // is null on the first save.
                    SimpleDateFormat inputFormat = new SimpleDateFormat( "d . M . yyyy" );
                    SimpleDateFormat outputFormat = new SimpleDateFormat( "yyyy-MM-dd" );

                    try{
                        targetDate = outputFormat.format( inputFormat.parse( target_date ) );
                    }catch ( ParseException e){
                        e.printStackTrace();
                    }


                    // Checks run in this order, and only the first failure is shown, as a dialog
                    // title with an empty message. The checks compare visible labels, not ids.
                    // Text checks use trimmed values, so text made only of spaces counts as empty.
                    if(hazSite_.equals("Select Site")){
                        CustomDialog("Please select site","");
                    }  else if(obssite.equals("Select Observation Site")){
                        CustomDialog("Please select observation site","");
                    }else if(obssite.equals("Others") && othertoplocation.length()==0){
                        CustomDialog("Please enter top location","");
                    }else if(toplocation.equals("Select Location") && !(obssite.equals("Others"))){
                        CustomDialog("Please select top location","");
                    }else if(reported_by.equals("Select Reported By")){
                        CustomDialog("Please select reported by","");
                    }else if(reported_by.equals("Contractor") && hardThirdParty.length()==0){
                        CustomDialog("Please enter name of contractor","");
                    }else if(reported_by.equals("Third Party") && hardThirdParty.length()==0){
                        CustomDialog("Please enter name of third party","");
                    }else if(identified_date.length()==0){
                        CustomDialog("Please select identified date","");
                    }else if(statusName.equalsIgnoreCase("Closed") && verification.length()==0){
                        CustomDialog("Please enter VerificationComment","");
                    }else if(action_user.length()==0){
                        CustomDialog("Please select further action required by","");
                    }else if(hazard_type.equals("Select Observation Type")){
                        CustomDialog("Please select type of observation identified","");
                    }else if(hazard_type.equals("Other") && others.length()==0){
                        CustomDialog("Please enter observation subtype)","");
                    }
                    else if(hazard_subtype.equals("Select Observation Subtype")){
                        CustomDialog("Please select observation subtype","");
                    }else if(priority.equals("Select Observation Risk Priority")){
                        CustomDialog("Please select observation risk priority","");
                    }else if(actionTaken.length()==0){
                        CustomDialog("Please enter immediate action taken","");
                    }else if(description.length()==0){
                        CustomDialog("Please enter description of observation","");
                    }
                    else{
                        if (networkConnection.isConnectingToInternet()) {

                            // The record id is sent both as edithazId and as hid. getParams
                            // replaces the "0" for numfilecntdoc with the value from fileAttached.
                            syncObservationEditSave("editobs", id, hazardId, "0", siteId, observationSiteId, topLocationId, othertoplocation,
                                    exactLocationId, zoneId, reported_by, selectedPersonId, hardThirdParty, reportedDate,identifiedDate, statusId,
                                    action_user, actionTaken, observationTypeId, subtypeId, others, relevantId,
                                    description, riskPriorityId, id,targetDate,userId,verification);
                        } else {
                            NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                        }
                    }
                }
            }
        });

    }
    /**
     * Loads one simple list by action. The reply is a JSON array of objects with "name" and "id".
     * Known actions fill their map and list, set an adapter and select the model's stored label. A
     * JSON error only prints, and the spinner stays as it was.
     */
    private void syncObservationList(final String action, final Spinner spinner, final ArrayList<String> list) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) +
                context.getResources().getString(R.string.obsListing_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("response=========", response);
                    JSONArray array = new JSONArray(response);
                    System.out.println("json----" + array);
                    if (action.equalsIgnoreCase("obssite")) {
                        observationSiteMap = new LinkedHashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            String id = object.getString("id");
                            observationSiteMap.put(name,id);
                            list.add(name);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);

                        System.out.println("obsEditModel_.getObssite()===" + editModel.getObssite());
                        if (editModel.getObssite() != null) {
                            // ArrayAdapter.getPosition returns -1 when the stored label is not in
                            // the list. Selecting the stored site fires the site listener, which
                            // starts the top-location load for it.
                            int spinnerPosition = adapter.getPosition(editModel.getObssite());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    } else if (action.equalsIgnoreCase("typeofobservation")) {
                        observationTypeMap = new LinkedHashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            String id = object.getString("id");
                            observationTypeMap.put(name,id);
                            list.add(name);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);
                        System.out.println("=========" + editModel.getHazard_type());
                        if (editModel.getHazard_type() != null) {
                            // Selecting the stored type fires the type listener, which loads that
                            // type's subtypes unless the type is the placeholder or "Other".
                            int spinnerPosition = adapter.getPosition(editModel.getHazard_type());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    } else if (action.equalsIgnoreCase("obsstatus")) {
                        statusMap = new LinkedHashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            String id = object.getString("id");
                            statusMap.put(name,id);
                            list.add(name);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);
                        System.out.println("=========" + editModel.getStatus());
                        if (editModel.getStatus() != null) {
                            int spinnerPosition = adapter.getPosition(editModel.getStatus());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    }
                    else if (action.equalsIgnoreCase("reportedby")) {
                        reportedByMap = new LinkedHashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            String id = object.getString("id");
                            reportedByMap.put(name,id);
                            list.add(name);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);
                        System.out.println("reportedby=========" + editModel.getReported_by());
                        if (editModel.getReported_by() != null) {
                            // When the stored label is "Employee", selecting it fires the
                            // reported-by listener, which loads people and fills the name field.
                            int spinnerPosition = adapter.getPosition(editModel.getReported_by());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    }else if (action.equalsIgnoreCase("site")) {
                        siteMap = new LinkedHashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            String id = object.getString("id");
                            siteMap.put(name,id);
                            list.add(name);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);
                        System.out.println("=========" + editModel.getSite());
                        if (editModel.getSite() != null) {
                            int spinnerPosition = adapter.getPosition(editModel.getSite());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    }else if (action.equalsIgnoreCase("relevantHSS")) {
                        relevantHssMap = new LinkedHashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            // Carriage returns, line feeds and tabs are stripped from each name
                            // before it becomes a label and a map key, so "Name\r\n" becomes
                            // "Name".
                            name = name.replaceAll("(\\r|\\n|\\t)","");
                            String id = object.getString("id");
                            relevantHssMap.put(name,id);
                            list.add(name);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);
                        System.out.println("=========" + editModel.getFpe());
                        if (editModel.getFpe() != null) {
                            int spinnerPosition = adapter.getPosition(editModel.getFpe());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    }else if (action.equalsIgnoreCase("obseriskpriority")) {
                        riskPriorityMap = new LinkedHashMap<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            String id = object.getString("id");
                            riskPriorityMap.put(name,id);
                            list.add(name);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);
                        System.out.println("=========" + editModel.getPriority());
                        if (editModel.getPriority() != null) {
                            int spinnerPosition = adapter.getPosition(editModel.getPriority());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    }
                    else {
                        // Any other action only collects names into the list; no map or adapter is
                        // set.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            object.getString("id");
                            list.add(name);
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error without a message is retried with the same arguments while the shared
                // retryCount is under three, and then a toast reports the failure. An error with a
                // message is shown as a toast and is not retried.
                if (error.getMessage() == null) {

                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncObservationList(action, spinner, list);
                    } else
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Only the action name is posted as a form field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                Log.d("params are :", "" + params);

                return params;
            }

        };
        // A 30000 ms timeout with zero Volley retries, so the only retries are the manual ones in
        // the error listener, counted by the field retryCount.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Every list action in this method uses the "sync_site" tag.
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_site");
    }



    /**
     * Loads everyone who can be assigned a further action and splits them into already-assigned
     * and available people for this observation. This call shows the progress dialog, and its
     * response or error hides it again.
     */
    private void syncObservationFurtherActionList(final String action, final AutoCompleteTextView view,
                                                  final ArrayList<String> list) {

        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) +
                        context.getResources().getString(R.string.obsListing_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    hideProgress();
                    Log.d("actionrequiredby=", response);
                    JSONArray array = new JSONArray(response);
                    System.out.println("json----" + array);
                    // Rebuilt on each response. People already assigned to the record go into
                    // selectedActions and selectedIds instead of this list.
                    availableActions = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("id");
                        String email = object.getString("email");
                        String firstName = object.getString("first_name");
                        String middleName = object.getString("middle_name");
                        String lastName = object.getString("last_name");
                        // The full name is the first name followed by any middle and last names
                        // that are non-empty and not the text "null". For example, "First",
                        // "null", "Last" gives "First Last".
                        String fullName = firstName;
                        if((middleName!=null && !(middleName.isEmpty() || middleName.equals("null")))){
                            fullName = firstName + " " + middleName;
                        }if((lastName!=null && !(lastName.isEmpty() || lastName.equals("null")))){
                            fullName = fullName+" "+lastName;
                        }
                        // The model's assigned ids are split on commas with any spaces around
                        // them, so "4, 9" gives "4" and "9". Matching is exact string equality.
                        // The split runs once per person, and the model value must not be null.
                        List<String> mArray = Arrays.asList(editModel.getAction_requirebyid().split("\\s*,\\s*"));
                        System.out.println("mArray--"+mArray);
                        if (mArray.contains(id)) {
                            selectedIds.add(id);
                            ObsCreateFurtherActnModel listItem = new ObsCreateFurtherActnModel(id, email, fullName);
                            selectedActions.add(listItem);
                        }else{
                            ObsCreateFurtherActnModel item = new ObsCreateFurtherActnModel(id, email, fullName);
                            availableActions.add(item);
                        }

                    }
                    // Shows the chips and sets up the suggestion lists from the split just made.
                    displayFurtherActionRecyclerView();


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress shown for this request is hidden; the request is sent again while
                // the shared retry budget lasts.
                hideProgress();
                if (error.getMessage() == null) {

                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncObservationFurtherActionList(action, view, list);
                    } else
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_FurtherAction");

    }


    /**
     * Loads all people for the reported-by name field. Each reply object gives an id, an email and
     * name parts. The person whose id equals the model's reported user id, ignoring case, is
     * written into the field as name, line break and email in angle brackets, and becomes
     * selectedPersonId.
     */
    private void syncPersonList(final String action, final AutoCompleteTextView view, final ArrayList<String> list) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) +
                context.getResources().getString(R.string.obsListing_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);

                    // Replaced on every response, so only the latest reply is offered.
                    personList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("id");
                        String email = object.getString("email");
                        String firstName = object.getString("first_name");
                        String middleName = object.getString("middle_name");
                        String lastName = object.getString("last_name");
                        String fullName = firstName;
                        if((middleName!=null && !(middleName.isEmpty() || middleName.equals("null")))){
                            fullName = firstName + " " + middleName;
                        }if((lastName!=null && !(lastName.isEmpty() || lastName.equals("null")))){
                            fullName = fullName+" "+lastName;
                        }

                        if (id.equalsIgnoreCase(editModel.getReported_userid())) {
                            reportedByNameView.setText(fullName+"\n<" + email + ">");
                            selectedPersonName = fullName;
                            selectedPersonId = id;
                        }

                        ObsCreateFurtherActnModel item = new ObsCreateFurtherActnModel(id, email, fullName);
                        personList.add(item);
                    }
                    // A fresh suggestion adapter over this reply's people is set on the field
                    // passed in.
                    FurtherActionAdapter adapter = new FurtherActionAdapter(context, R.layout.autocomplete_list_items, personList);
                    view.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same retry rule as the other list loads, drawing on the shared retryCount.
                if (error.getMessage() == null) {

                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncPersonList(action, view, list);
                    } else
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();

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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "person");

    }

    /**
     * Loads the zone labels. Unlike the other lists, the reply is a JSON array of plain strings,
     * so each string is both the label and the id.
     */
    private void syncObservationZoneNo(final String action, final Spinner spinner, final ArrayList<String> list) {


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                this.context.getResources().getString(R.string.base_url) +
                        this.context.getResources().getString(R.string.obsListing_url),  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    JSONArray array = new JSONArray(response);
                    System.out.println("json----" + array);
                    zoneMap = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {


                        // getString reads the element at each index as text.
                        String name = array.getString(i);
                        zoneMap.put(name,name);
                        list.add(name);


                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            context, R.layout.spinner_items, list);

                    spinner.setAdapter(adapter);

                    System.out.println("=========" + editModel.getZoneNum());
                    if (editModel.getZoneNum() != null) {
                        int spinnerPosition = adapter.getPosition(editModel.getZoneNum());
                        spinner.setSelection(spinnerPosition);
                    }else {
                        spinner.setSelection(0);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getMessage() == null){

                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncObservationZoneNo(action, spinner, list);
                    } else
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();

                }else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }){

            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                Log.d("params are :", "" + params);

                return params;
            }

        } ;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stringRequest,"sync_ObservationZoneNo");
    }

    /**
     * Loads a dependent list, chosen by action: top locations for an observation site, or subtypes
     * for an observation type. Progress is shown at the start and hidden on the response or when
     * retries run out. Top locations read "title" and "id", and subtypes read "name" and "id";
     * both set an adapter and select the model's stored label.
     */
    private void syncObservationTopLocation(final String action, final String typeId,
                                            final Spinner spinner, final ArrayList<String> list) {

        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                this.context.getResources().getString(R.string.base_url) +
                        this.context.getResources().getString(R.string.obsListing_url),  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hideProgress();
                    Log.d("response=========", response);
                    JSONArray array = new JSONArray(response);
                    System.out.println("json----" + array);
                    if (action.equalsIgnoreCase("toplocation")) {
                        topLocationMap = new HashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String title = object.getString("title");
                            String id = object.getString("id");
                            topLocationMap.put(title, id);
                            list.add(title);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);
                        System.out.println("=========" + editModel.getTop_location());
                        if (editModel.getTop_location() != null) {
                            // Selecting the stored top location fires its listener; for a "Cement
                            // Plant" site that listener loads the exact locations next.
                            int spinnerPosition = adapter.getPosition(editModel.getTop_location());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    }else if (action.equalsIgnoreCase("observationsubtype")) {
                        subtypeMap = new HashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            String id = object.getString("id");
                            subtypeMap.put(name,id);
                            list.add(name);
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                context, R.layout.spinner_items, list);

                        spinner.setAdapter(adapter);
                        System.out.println("=========" + editModel.getHazard_subtype());
                        if (editModel.getHazard_subtype() != null) {
                            int spinnerPosition = adapter.getPosition(editModel.getHazard_subtype());
                            spinner.setSelection(spinnerPosition);
                        } else {
                            spinner.setSelection(0);
                        }
                    }
                    else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String name = object.getString("name");
                            object.getString("id");
                            list.add(name);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(error.getMessage() == null){

                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncObservationTopLocation(action, typeId, spinner, list);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }

                }else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }){

            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                // Top locations post the id as obsid; every other action posts it as typeId.
                if(action.equalsIgnoreCase("toplocation")){
                    params.put("action", action);
                    params.put("obsid", typeId );
                }else if(action.equalsIgnoreCase("observationsubtype")){
                    params.put("action", action);
                    params.put("typeId", typeId );
                }else{
                    params.put("action", action);
                    params.put("typeId", typeId );
                }

                Log.d("params are :", "" + params);

                return params;
            }

        } ;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest,"sync_topLocation");

    }

    /**
     * Loads exact locations for a top location id, posted as toplocid. The reply objects give
     * "text" and "id".
     */
    private void syncObservationExactLoc(final String action, final String toplocid,
                                         final Spinner spinner, final ArrayList<String> list) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                this.context.getResources().getString(R.string.base_url) +
                        this.context.getResources().getString(R.string.obsListing_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("response=========", response);
                    JSONArray array = new JSONArray(response);
                    System.out.println("json----" + array);
                    // The list is cleared and given its own placeholder, so a repeated load for a
                    // new top location does not append to the old entries.
                    list.clear();
                    exactLocationMap = new HashMap<>();
                    list.add("Select Exact Location");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String exatLocation = object.getString("text");
                        String id = object.getString("id");
                        exactLocationMap.put(exatLocation,id);
                        list.add(exatLocation);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            context, R.layout.spinner_items, list);

                    spinner.setAdapter(adapter);
                    System.out.println("getExactLocation=========" + editModel.getExactLocation());
                    // The model's exact location is selected unless it is "0", in which case the
                    // placeholder is selected.
                    if (!"0".equals(editModel.getExactLocation())) {
                        int spinnerPosition = adapter.getPosition(editModel.getExactLocation());
                        spinner.setSelection(spinnerPosition);
                    } else {
                        spinner.setSelection(0);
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
                        retryCount++;
                        syncObservationExactLoc(action, toplocid, spinner, list);
                    } else
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("toplocid", toplocid);
                Log.d("params are :", "" + params);

                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stringRequest,"sync_ObservationExactLoc");

    }

    /**
     * Posts the edited record as a multipart form: text fields come from getParams, and at most
     * one file part comes from getByteData. The arguments are the ids and texts gathered on save,
     * and retries resend them unchanged.
     */
    private void syncObservationEditSave(final String action, final String hazId, final String editHazardID,
            final String numfilecntdoc,
            final String hazardSite, final String obssite, final String toplocation,
            final String othertoplocation, final String exact_location,
            final String zoneNum, final String reported_by, final String roported_user,
            final String hardThirdParty,
            final String reported_date, final String identified_date,final String hazardStatus,
            final String action_user, final String actionTaken,
            final  String hazard_type, final String hazard_subtype,
            final String others, final String fpe,
            final String hazardDescription, final String priority,
            final String hid, final String target_date,final String userId,final String verification) {
        showProgress();
        String url = context.getResources().getString(R.string.base_url)
                + context.getResources().getString(R.string.obsListing_url);

        Response.Listener responseListener = new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The edit dialog closes on any response, whatever its status; the status then
                // decides which message follows.
                editDialog.dismiss();
                hideProgress();
                try {
                    String resultResponse = new String(response.data);
                    JSONObject jsonEditSave = new JSONObject(resultResponse);
                    System.out.println("jsonEditSave----" + jsonEditSave);
                    String status = jsonEditSave.getString("status");
                    String message = jsonEditSave.getString("message");
                    // Status "1" gives a success dialog titled with the server message, whose OK
                    // notifies the listener. Any other status shows the message as the body of a
                    // plain dialog. A reply that is not a JSON object with both keys shows the
                    // connection error dialog.
                    if (status.equalsIgnoreCase("1")) {
                        successCustomDialog(message,"");
                    }else{
                        CustomDialog("",message);
                    }
                } catch (ClassCastException e){
                    CustomDialog("Connection Error!","Something went wrong, please try again later.");
                } catch (JSONException e) {
                    CustomDialog("Connection Error!","Something went wrong, please try again later.");
                }
                    catch (Exception e) {
                    e.printStackTrace();
                    CustomDialog("Connection Error!","Something went wrong, please try again later.");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Retries resend every argument unchanged while the shared retryCount is under
                // three. When the retries run out, or when the error has a message, the progress
                // dialog is hidden and a toast is shown.
                if(error.getMessage() == null){
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncObservationEditSave(action, hazId, editHazardID,numfilecntdoc, hazardSite, obssite, toplocation,
                        othertoplocation,exact_location,zoneNum,reported_by,roported_user,hardThirdParty,reported_date,identified_date,hazardStatus,
                                action_user,actionTaken,hazard_type,hazard_subtype,
                                others, fpe,hazardDescription,priority,hid,target_date,userId, verification);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }

                }else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }


            }
        };

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("edithazId", hazId);
                params.put("editHazardID", editHazardID);
                params.put("numfilecntdoc", numfilecntdoc);
                params.put("hazardSite", hazardSite);
                params.put("obssite", obssite);
                // When the observation site id equals "5", toplocation is sent as an empty string
                // instead of the chosen id.
                if(obssite.equalsIgnoreCase("5")){
                    params.put("toplocation", "");
                }else
                    params.put("toplocation", toplocation);

                params.put("othertoplocation", othertoplocation);
                // Empty, null or the text "null" is sent as an empty string, here and for zoneNum
                // and hazard_fpe.
                if(exact_location==null || exact_location.isEmpty() || exact_location.equals("null")){
                    params.put("exact_location", "");
                }else
                    params.put("exact_location", exact_location);

                if(zoneNum==null || zoneNum.isEmpty() || zoneNum.equals("null")){
                    params.put("zoneNum", "");
                }else
                    params.put("zoneNum", zoneNum);

                params.put("reported_by", reported_by);
                // When no reported person was chosen, the logged-in user id read at save is sent
                // instead.
                if(roported_user==null || roported_user.isEmpty() || roported_user.equals("null")){
                    params.put("roported_user", ObservationEditView.this.userId);
                }else
                    params.put("roported_user", roported_user);

                params.put("action_user", action_user);
                params.put("hard_thirdparty", hardThirdParty);
                params.put("reported_date", reported_date);
                params.put("identified_date", identified_date);
                params.put("hazardStatus", hazardStatus);
                params.put("actionTaken", actionTaken);
                params.put("hazard_type", hazard_type);
                params.put("hazard_subtype", hazard_subtype);
                params.put("others", others);
                if(fpe==null || fpe.isEmpty() || fpe.equals("null")){
                    params.put("hazard_fpe", "");
                }else
                    params.put("hazard_fpe", fpe);
                params.put("verification", verification);
                params.put("hazardDescription", hazardDescription);
                params.put("priority", priority);
                params.put("hid", hid);
                params.put("target_date", target_date);
                // fileimpdocicon is posted as an empty string.
                params.put("fileimpdocicon", "");
                params.put("user_id", userId);

                // Replaces the numfilecntdoc put above: "1" when setFile has run, otherwise "0".
                if(fileAttached) {
                    params.put("numfilecntdoc", "1");
                }else {
                    params.put("numfilecntdoc", "0");
                }

                Log.d("params are :", "" + params);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {

                Map<String, DataPart> params = new HashMap<>();
                // A part is added only when fileAttached is set and selectedFile is not null.
                // Names ending exactly in jpeg, png or jpg go as images; any other file, such as
                // "report.docx", goes as its raw bytes.
                if(fileAttached) {
                    if (selectedFile!=null && selectedFile.getName().endsWith("pdf")) {
                        params.put("filecntimpidoc", new VolleyMultipartRequest.DataPart(fileName, getFileData()));
                    } else if(selectedFile!=null && selectedFile.getName().endsWith("doc")){
                        params.put("filecntimpidoc", new VolleyMultipartRequest.DataPart(fileName, getFileData()));
                    }else if(selectedFile!=null && selectedFile.getName().endsWith("xls")){
                        params.put("filecntimpidoc", new VolleyMultipartRequest.DataPart(fileName, getFileData()));
                    }else if(selectedFile!=null && (selectedFile.getName().endsWith("jpeg")) ||
                            (selectedFile!=null &&selectedFile.getName().endsWith("png")) || selectedFile!=null && (selectedFile.getName().endsWith("jpg"))){
                        // Image names are sent as selectedBitmap recompressed to JPEG at quality
                        // 80, png files included, while the part keeps the original fileName.
                        params.put("filecntimpidoc", new VolleyMultipartRequest.DataPart(fileName, getFileDataFromDrawable(selectedBitmap)));
                    }else if(selectedFile!=null){
                        params.put("filecntimpidoc", new VolleyMultipartRequest.DataPart(fileName, getFileData()));
                    }
                }
                return params;
            }
        };
        // A single attempt with a 30000 ms timeout and no backoff; retries come only from the
        // error listener.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));
        AppController.getInstance().addToRequestQueue(volleyMultipartRequest,"sync_edit_saveData");

    }

    /**
     * Reads the whole selectedFile into an array sized by its length, cast to int. On IOException
     * the stack trace prints and the array is returned as far as it was filled, with the rest left
     * as zeros.
     */
    private byte[] getFileData() {

        int size = (int) selectedFile.length();
        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];
        try {
            try (FileInputStream fis = new FileInputStream(selectedFile)) {
                int read = fis.read(bytes,0,size);
                if (read < size) {
                    int remain = size - read;
                    // A short first read is topped up in chunks, and each chunk is copied to where
                    // the data left off. With size 10 and a first read of 6, remain is 4 and the
                    // next chunk lands at index 6.
                    while (remain > 0) {
                        int readMore = fis.read(tmpBuff, 0, remain);
                        System.arraycopy(tmpBuff,0,bytes,size-remain,readMore);
                        remain = remain - readMore;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }
    /**
     * Compresses the bitmap to JPEG at quality 80 in memory and returns the bytes; bitmap must not
     * be null.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Toggles rather than stacks: if a progress dialog is already showing, this call dismisses it
     * and shows none. So when two requests call it back to back, as the top-location and
     * further-action loads can, the second call closes the first call's dialog.
     */
    void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            progressDialog = CustomProgressDialog.custom(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Dismisses only when a dialog is showing, so extra calls do nothing.
     */
    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Bottom-sheet alert with one OK button that only closes it. It is not cancelable, so OK is
     * the way out. Validation passes its text as the title with an empty message.
     */
    public void CustomDialog(String title, String message)
    {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);

        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
    /**
     * Like CustomDialog, except that OK also reports "1" to dialogListener when a listener was
     * given.
     */
    private void successCustomDialog(String title, String message)
    {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);

        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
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
     * OK closes this alert and the edit dialog too, so the form is abandoned when there is no
     * connection.
     */
    private void NoInternetDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);

        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editDialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Chip list of the people assigned a further action. As an inner class, it updates this view's
     * selectedIds, unselectedActions and suggestion field when a chip is tapped.
     */
    public class FurtherActionRecylerAdapter extends RecyclerView.Adapter<FurtherActionRecylerAdapter.ViewHolder> {
        List<ObsCreateFurtherActnModel> items;
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public CheckedTextView checkedTextView;

            public ViewHolder(View view) {
                super(view);

                checkedTextView = (CheckedTextView) view.findViewById(R.id.checkedTextView);

            }

        }

        /**
         * Keeps the list reference it is given, so removals here change selectedActions itself.
         */
        public FurtherActionRecylerAdapter(Context context, List<ObsCreateFurtherActnModel> items) {
            this.mContext = context;
            this.items = items;
        }

        @Override
        public FurtherActionRecylerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.obs_further_action_rowlayout, parent, false);

            ViewHolder vhItem = new ViewHolder(view);
            return vhItem;
        }


        /**
         * Each chip shows the full name, a line break and the email, with a delete icon as its
         * check mark. Tapping a chip unassigns that person.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Styling is set on every bind, so a reused view gets the same look.
            holder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            holder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);

            ObsCreateFurtherActnModel listItem = items.get(position);
            String email = listItem.getEmail();
            String fullName = listItem.getFullName();
            final String displayString = fullName+"\n"+email;

            holder.checkedTextView.setText(displayString);
            holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // position is the value captured when this view was bound. The range
                    // notification after each removal rebinds the later chips, so their positions
                    // stay current.
                    ObsCreateFurtherActnModel listItem = items.get(position);
                    String id = listItem.getId();
                    // Removes the first equal id string from selectedIds.
                    selectedIds.remove(id);
                    items.remove(position);
                    FurtherActionRecylerAdapter.this.refreshBlockOverlay(position);
                    // The person returns to the unassigned list, and the suggestion adapter is
                    // rebuilt from a fresh copy so they can be picked again.
                    unselectedActions.add(listItem);

                    availableActions = new ArrayList<>();
                    availableActions.addAll(unselectedActions);

                    furtherActionAdapter = new FurtherActionAdapter(mContext, R.layout.autocomplete_list_items, availableActions);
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
         * Notifies through selectedActionsAdapter, which is this adapter when it is the one on the
         * RecyclerView. It reports the removed item, then the range after it, then the whole data
         * set.
         */
        public void refreshBlockOverlay(int position){

            notifyItemChanged(position);
            selectedActionsAdapter.notifyItemRemoved(position);
            selectedActionsAdapter.notifyItemRangeChanged(position, items.size());
            selectedActionsAdapter.notifyDataSetChanged();

        }

    }

}
