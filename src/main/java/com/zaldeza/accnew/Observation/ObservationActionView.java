/*
 * Runs a dialog that creates an action for an observation: it loads a status list and an assignee
 * list from the server, collects a description, due date, assignee, comments and an optional
 * attachment, checks them, and posts them as one multipart request. openActionDialogView builds
 * the dialog, stores its views in fields, starts both list requests and wires the listeners, so
 * every other method depends on it having run first. The list responses fill statusMap and
 * assignToMap, which turn the text a user picks into the server ids held in statusId and
 * assignToId. setFile stores the attachment that the upload later reads. All three requests post
 * to the same URL, are told apart by their "action" parameter, and share one loading indicator and
 * one retry counter.
 */
package com.zaldeza.accnew.Observation;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zaldeza.accnew.FileBrowseHost;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservationActionView {
    /**
     * Used to build dialogs and adapters, to read the URL strings, to start ViewImageActivity and,
     * by the browse button, as a FileBrowseHost.
     */
    Context context;
    Dialog dialog;
    Button submitButton,browseButton;
    EditText commentsEdit,dueDateEdit,descriptionEdit;
    TextView fileNameView,createdDateView,observationDetailsView;
    Spinner statusSpinner;
    AutoCompleteTextView assignToEdit;
    NetworkConnection networkConnection;
    private static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Both maps go from the text shown to the user to its server id; each is created anew when its
     * list response arrives and is null until then.
     */
    HashMap<String, String> assignToMap,statusMap;
    /**
     * Hold today's date, refreshed on every due-date click, and give the picker its starting day.
     */
    int year,month,day;
    private Button btnDelete;
    private ImageView imagefile;
    /**
     * The chosen attachment, or null when none is chosen or it was removed with the delete button.
     */
    File file;
    /**
     * Decoded only when the name ends in png, jpg or jpeg, and it is what gets uploaded for such
     * files instead of the file's own bytes.
     */
    Bitmap fileBitmap;

    /**
     * statusId and assignToId are written only by the selection listeners and are read by the
     * submit checks, which refuse to send while either is missing.
     */
    String fileName,statusId,assignToId;
    ObsEditModel observationModel;
    AVLoadingIndicatorView loadingIndicator;
    String[] mimeTypes = {"application/pdf",
            "application/doc","application/docx",
            "application/msword",
            "application/vnd.ms-powerpoint",
            "application/vnd.ms-excel",
            "text/plain"};

    /**
     * Only keeps the context; nothing is shown until openActionDialogView is called.
     */
    public ObservationActionView(Context context) {
        this.context = context;

    }
    /**
     * Each call builds a new Dialog and finds all views again, so the view fields always point at
     * the most recent dialog.
     */
    public void openActionDialogView(ObsEditModel observationModel)
    {
        this.observationModel = observationModel;
        networkConnection = new NetworkConnection(context);
        dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.observation_action_layout);
        // Full screen width, with height following the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the keyboard closed when the dialog opens, since no field should have focus yet.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        // Looked up right after show() and before the list requests below, because both requests
        // call showLoading at once and need this reference.
        loadingIndicator = dialog.findViewById(R.id.progressDialog);

        //get id of resources
        submitButton = (Button)dialog.findViewById(R.id.btnSubmitAction);
        browseButton = (Button)dialog.findViewById(R.id.btnBrowse);
        dueDateEdit = (EditText)dialog.findViewById(R.id.etDueDate);
        createdDateView = (TextView)dialog.findViewById(R.id.tv_dateCreated);
        fileNameView = (TextView)dialog.findViewById(R.id.tvFileName);
        statusSpinner = (Spinner)dialog.findViewById(R.id.spinner_ActionStatus);
        commentsEdit = (EditText)dialog.findViewById(R.id.action_Comments);
        descriptionEdit = (EditText)dialog.findViewById(R.id.action_Desc);
        assignToEdit = (AutoCompleteTextView) dialog.findViewById(R.id.autoComplete_Assignto);
        observationDetailsView = (TextView) dialog.findViewById(R.id.tvObservationDetails);
        // The heading shows the hazard id of the observation the action is created for.
        observationDetailsView.setText("Create Action - "+observationModel.getHazard_id());
        imagefile = (ImageView) dialog.findViewById(R.id.imagefile);
        btnDelete = (Button) dialog.findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.GONE);
        //get created date and show to User
        Calendar calendar = Calendar.getInstance();
        // The pattern must stay the same as readFormat in the submit handler, which parses this
        // text back before sending; a different pattern here would make that parse fail.
        DateFormat timeFormat = new SimpleDateFormat("d . M . yyyy", Locale.getDefault());
        String createdDate = timeFormat.format(calendar.getTime());
        createdDateView.setText(createdDate);

        // Not focusable, so tapping opens the date picker instead of the keyboard, and the text
        // can only come from the picker callback.
        dueDateEdit.setFocusable(false);
        // The user cannot change the status; statusId is filled by the selection callback the
        // spinner gives for its first item once the adapter is set.
        statusSpinner.setEnabled(false);
        dialog.setTitle(null);

        // Both lists are filled by the response handlers; retries pass the same list objects on,
        // and entries are added only when a response parses.
        final ArrayList<String> statusList = new ArrayList<String>();
        final ArrayList<String> assignToList = new ArrayList<String>();
        // Both requests go out at once and may answer in either order.
        syncActionStatus("actionstatus",statusSpinner,statusList);
        syncActionAssignto("actionrequiredby",assignToEdit,assignToList);

        btnListener();
        spinnerListener();
        // The item text is the same string used as the key in assignToMap, so the lookup gives the
        // id of the person the user picked.
        assignToEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String assignToSelected = parent.getItemAtPosition(position).toString();
                assignToId = assignToMap.get(assignToSelected);
                System.out.println("ActionAssignto===="+assignToId);
            }

        });
    }


    /**
     * Must be registered before the status adapter is set, so that the first callback, which gives
     * statusId its first value, is not missed.
     */
    public void spinnerListener()
    {
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A status name the map does not hold yields null, which the submit check then
                // refuses.
                String statusSelected = statusSpinner.getSelectedItem().toString();
                statusId = statusMap.get(statusSelected);
                System.out.println("ActionStatus===="+statusId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Expects openActionDialogView to have run, since it writes to the dialog's views.
     */
    public void setFile(String fileName,File file)
    {
        this.file = file;
        // The name is shown even when file is null, but only a non-null file swaps the browse
        // button for the delete button.
        fileNameView.setText(fileName);
        if(this.file!=null){
            this.fileName = fileName;
            btnDelete.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            // The suffix check is case-sensitive: a name ending in "JPG" gets no preview, and
            // getByteData then sends its raw bytes.
            if(this.fileName.endsWith("png")||this.fileName.endsWith("jpg")||this.fileName.endsWith("jpeg")){
                fileBitmap = getBitMapData(this.file);
                imagefile.setImageBitmap(fileBitmap);
            }

        }
    }
    private Bitmap getBitMapData(File file){
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, so fileBitmap can
        // be null after this.
        return BitmapFactory.decodeFile(file.getPath());
    }
    public void btnListener()
    {
        // Asks the host to open its file browser for the "action" target; the chosen file is
        // expected to come back through setFile.
        browseButton.setOnClickListener(new View.OnClickListener() {
            // This cast throws ClassCastException unless the context is a FileBrowseHost.
            @Override
            public void onClick(View view) {
                ((FileBrowseHost)context).showBrowseDialog("action");
            }
        });
        // Undoes setFile: puts the placeholder image back, swaps the buttons again and clears the
        // name and the file, so the submit sends "0" for numfilecntdoc.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //delete file
                imagefile.setImageResource(R.mipmap.image);
                btnDelete.setVisibility(View.GONE);
                browseButton.setVisibility(View.VISIBLE);
                fileName = "";
                fileNameView.setText(fileName);
                file = null;
            }
        });
        // Only image names open the viewer, which gets the File itself as a Serializable extra.
        imagefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //view file
                if(file!=null){
                    if(fileName.endsWith("png")||fileName.endsWith("jpg")||fileName.endsWith("jpeg")){
                        Intent intent = new Intent(context,ViewImageActivity.class);
                        intent.putExtra("file",file);
                        intent.putExtra("fileUrl","");
                        context.startActivity(intent);
                    }

                }
            }
        });
        dueDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets year, month and day to today on every click, so the picker always opens
                // on today, not on a date picked before.
                Calendar cal = Calendar.getInstance();
                year  = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day   = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // DatePicker months count from zero, so the month is shifted by one: a
                        // September pick arrives as 8 and is written as 9, giving "7 . 9 . <year>"
                        // for the 7th.
                        dueDateEdit.setText(new StringBuilder().append(dayOfMonth)
                                .append(" . ").append(monthOfYear + 1).append(" . ").append(year));
                    }
                }, year, month, day);
                datePickerDialog.setTitle("Please select date");

                // Days before today cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        // Reads every field, converts both dates, runs the checks in order and sends only when all
        // of them pass and a connection is present.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //dueDate
                String dueDate="";
                String duD = dueDateEdit.getText().toString().trim();
                String cretedDateD = createdDateView.getText().toString().trim();
                // Both formats use the default locale; for example "7 . 9 . <year>" is read as the
                // 7th of September and written as "<year>-09-07".
                SimpleDateFormat readFormat = new SimpleDateFormat( "d . M . yyyy" );
                SimpleDateFormat writeFormat = new SimpleDateFormat( "yyyy-MM-dd" );
                String createdD = "";
                String fileName ="";
                // If either parse fails, the trace is printed and that value stays empty; nothing
                // is stopped here, since the checks below look at the field text.
                try {
                    dueDate = writeFormat.format( readFormat.parse( duD));
                    createdD = writeFormat.format( readFormat.parse( cretedDateD));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //action description
                String actionDescription = descriptionEdit.getText().toString().trim();
               //assignTo
                String assignTo=assignToId;
                //actionComments
                String actionComments =  commentsEdit.getText().toString().trim();

                //actionStatus
                String actionStatus=statusId;
                fileNameView.getText().toString().trim();
                //actionType
                String actionType="1";
                //if action require doc or not
                String actionRequiredDoc = "0";
                //get user id
                String userId = ApiClient.getDataFromKey(context,"user_id");
                //get Hazard Id
                String hazardId = observationModel.getHazard_id();
                // The first failing check shows its message and ends the click; nothing is sent.
                if(descriptionEdit.getText().toString().trim().length()==0){
                    CustomDialog("Please Enter Action description","");
                }
                else if(dueDateEdit.getText().toString().trim().length()==0) {
                    CustomDialog("Action Due date can't be blank","Please select DueDate");
                }
                else if(assignToId == null || !assignToId.equals(assignToMap.get(assignToEdit.getText().toString()))) {
                    CustomDialog("Action Assignto can't be blank","Please select Action Assignto");
                }
                else if(commentsEdit.getText().toString().trim().length()==0) {
                    CustomDialog("Comments can't be blank","Please enter comments");
                }

                else if(statusId == null) {
                    CustomDialog("Action status can't be blank","Please select Action status");
                }
                else {
                    // Without a connection only the alert is shown; its OK button also closes the
                    // action dialog.
                    if (networkConnection.isConnectingToInternet()) {
                        showLoading();
                        // Arguments are matched by position: actionType "1" goes to actionFlag,
                        // and actionRequiredDoc "0" goes to the parameter named actionType, which
                        // is what is sent under "actionType".
                        syncSubmitAction("createaction", actionType, fileName, actionDescription, actionRequiredDoc,
                                createdD, dueDate, assignTo, actionComments, actionStatus, "", hazardId, userId,"0","Observation");
                    } else {
                        NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }

                }
            }
        });
    }
    /**
     * One counter for the whole instance, raised by all three error handlers and not reset, so the
     * three requests together get at most three repeats.
     */
    private int retryCount=0;
    /**
     * Posts action=actionstatus and turns the returned array of objects with "name" and "id" into
     * statusMap and the spinner's items.
     */
    private void syncActionStatus (final String action, final Spinner statusSpinner, final ArrayList<String> statusList) {
        showLoading();
        StringRequest strRequestStatus = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Hidden before parsing, so a response that fails to parse still
                            // clears the indicator; the indicator is shared, so this can hide it
                            // while the assignee request is still pending.
                            hideLoading();
                            JSONArray jsonArray;
                            Log.d("response=========", response);
                            jsonArray = new JSONArray(response);
                            System.out.println("json----" + jsonArray);

                            // A new map on every response replaces the old one, while statusList
                            // keeps the entries it already holds.
                            statusMap = new HashMap<String, String>();

                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsnobject = jsonArray.getJSONObject(i);

                                    String name = jsnobject.getString("name");
                                    String id = jsnobject.getString("id");
                                    // A repeated name keeps the id seen last in the map, but
                                    // appears twice in the spinner.
                                    statusMap.put(name, id);
                                    statusList.add(name);
                            }

                            // Setting the adapter selects the first item, which triggers the
                            // listener from spinnerListener and fills statusId.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_items,statusList);
                            statusSpinner.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null message is taken as a network failure and the request is sent
                        // again, up to three times in total; a non-null message is shown as is,
                        // with no retry.
                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                // If there a HTTP error then retry the call.
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                // The repeat calls showLoading again and reuses the same list,
                                // which is still empty, since entries are only added on success.
                                syncActionStatus(action, statusSpinner, statusList);
                            } else {
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                               hideLoading();
                            }
                        } else {
                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                            hideLoading();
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
        // A 30-second timeout with zero Volley retries and the default backoff multiplier;
        // retrying is left to the error handler above.
        strRequestStatus.setRetryPolicy(new DefaultRetryPolicy(30000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag names this request in the app's shared request queue.
        AppController.getInstance().addToRequestQueue(strRequestStatus, "sync_ActionStatus");
    }

    /**
     * Posts action=actionrequiredby and turns the returned people into assignToMap and the
     * suggestion list of the assignee field.
     */
    private void syncActionAssignto (final String action, final AutoCompleteTextView assignToEdit, final ArrayList<String> assignToList) {
        showLoading();
        StringRequest strRequestAssignto = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            hideLoading();
                            JSONArray jsonArray;
                            Log.d("response=========", response);
                            jsonArray = new JSONArray(response);
                            System.out.println("json----" + jsonArray);

                            assignToMap = new HashMap<String, String>();

                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsnobject = jsonArray.getJSONObject(i);
                                String id = jsnobject.getString("id");
                                String email = jsnobject.getString("email");
                                // For first, middle and last names A, B, C and email e, the key is
                                // "A B C\n <e>"; the email makes two people with the same name
                                // show up as different entries.
                                String name = jsnobject.getString("first_name") +" "+ jsnobject.getString("middle_name") +" "+jsnobject.getString("last_name")+"\n <"+email+">";
                                // Two entries with the very same text keep the id seen last, and
                                // both stay in the list.
                                assignToMap.put(name, id);
                                assignToList.add(name);
                            }

                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                                    R.layout.spinner_items,assignToList);
                            // Suggestions appear after one typed character.
                            assignToEdit.setThreshold(1);
                            assignToEdit.setAdapter(adapter);

                            // A touch on the field opens the full list: any typed text is first
                            // cleared as a filter, so every entry shows, not only those matching
                            // the text.
                            assignToEdit.setOnTouchListener(new View.OnTouchListener() {
                                @SuppressLint("ClickableViewAccessibility")
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if (assignToList.size() > 0) {
                                        if (!assignToEdit.getText().toString().equals(""))
                                            adapter.getFilter().filter(null);
                                        assignToEdit.showDropDown();
                                    }
                                    // Returning false lets the field handle the touch as usual,
                                    // for example placing the cursor.
                                    return false;
                                }
                            });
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
                                // If there a HTTP error then retry the call.
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncActionAssignto(action, assignToEdit, assignToList);
                            } else {
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                                hideLoading();
                            }
                        } else {
                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                            hideLoading();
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
        strRequestAssignto.setRetryPolicy(new DefaultRetryPolicy(30000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequestAssignto, "sync_ActionAssignto");
    }

    /**
     * Sends the action as a multipart POST: text fields from getParams, the attachment from
     * getByteData, and the server's JSON reply is shown to the user.
     */
    private void syncSubmitAction(final String action, final String actionFlag, final String actionDoc,
                                  final String description, final String actionType, final String createdDate, final String dueDate,
                                  final String assignedTo, final String comments, final String statusId, final String completed, final String hazardId, final String userId,final String type,final String actionTypeText) {
        showLoading();
        String url =context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        Response.Listener<NetworkResponse>  responseListener = new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The action dialog closes as soon as any reply arrives, before the body is read,
                // so on a parse error the user sees no message.
                dialog.dismiss();
                 // Decodes the body with the platform's default charset.
                 String resultResponse = new String(response.data);
                try {
                    hideLoading();
                    JSONObject jsonObject;
                    Log.d("responseAction=========",  resultResponse);
                    jsonObject = new JSONObject(resultResponse);
                    String messageText = jsonObject.getString("message");
                    System.out.println("json----" + jsonObject);

                    // Either status shows the server's "message" in the same dialog.
                    if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                        //show custom dialog with message
                        CustomDialog(messageText,"");

                    }
                    else {
                        //show dialog with message
                        CustomDialog(messageText,"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } ;
        Response.ErrorListener errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        // If there a HTTP error then retry the call.
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        // The retry sends the same arguments, and getParams and getByteData read
                        // file and fileBitmap again when the new request is built.
                        syncSubmitAction(action, actionFlag, actionDoc, description, actionType, createdDate, dueDate, assignedTo, comments, statusId, completed, hazardId, userId,type,actionTypeText);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideLoading();
                    }
                } else {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideLoading();
                }
            }
        } ;
        // Volley calls getParams and getByteData when it builds the body, so the file fields are
        // read then, not when syncSubmitAction is called.
        VolleyMultipartRequest strRequestSubmitAction = new VolleyMultipartRequest(Request.Method.POST, url, responseListener,errorListener ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                // action description
                params.put("actiondescription", description);
                //if action is reuired doc or no
                params.put("actionType", actionType);
                //created date
                params.put("created_date", createdDate);
                //due date
                params.put("due_date", dueDate);
                //assigned to
                params.put("assignedto", assignedTo);
                //comments
                params.put("actioncomments", comments);
                //action status
                params.put("actionStatus", statusId);
                //action completed or not
                params.put("actioncompleted", completed);
                // Hazard Id
                params.put("hazardId", hazardId);
                //get user id
                params.put("user_id", userId);
                // From the submit handler, type is "0" and actiontype_text is "Observation".
                params.put("type", type);
                params.put("actiontype_text",actionTypeText);
                String numFileCnt = "";
                // numfilecntdoc is "1" whenever a file is attached and "0" otherwise; the
                // numFileCnt local is only filled for the "1" case.
                if(file!=null){
                    numFileCnt = "1";
                    params.put("numfilecntdoc", numFileCnt);
                }
                else
                {
                    params.put("numfilecntdoc", "0");
                }

                Log.d("subActionParams are :", "" + params);
                return params;
            }
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<String, DataPart>();
                // Image names (lowercase png, jpg or jpeg) are sent as re-encoded JPEG; any other
                // file, for example pdf, docx or txt, is sent as its raw bytes.
                if (file!=null && file.getName().endsWith("pdf")) {
                    params.put("actiondoc", new DataPart(fileName,getFileData()));
                }
                else if (file!=null && file.getName().endsWith("doc")) {
                    params.put("actiondoc", new DataPart(fileName,getFileData()));
                }
                else if (file!=null && file.getName().endsWith("xls")) {
                    params.put("actiondoc", new DataPart(fileName,getFileData()));
                }
                else if(file!=null && file.getName().endsWith("jpeg")||file!=null && file.getName().endsWith("png")||file!=null && file.getName().endsWith("jpg")){
                    // The bytes come from fileBitmap, which setFile decoded only when fileName
                    // ended in png, jpg or jpeg.
                    params.put("actiondoc", new DataPart(fileName, getFileDataFromDrawable(fileBitmap)));

                }
                else if (file!=null) {
                    params.put("actiondoc", new DataPart(fileName,getFileData()));
                }
                return params;
            }
        };

        strRequestSubmitAction.setRetryPolicy(new DefaultRetryPolicy(30000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequestSubmitAction, "sync_SubmitAction");
    }

    /**
     * Reads the whole of file into one array sized from file.length() cast to int; on an
     * IOException the trace is printed and the array is returned as it stands.
     */
    private byte[] getFileData(){
        int size = (int) file.length();
        byte[] bFile = new byte[size];
        // Scratch space for the follow-up reads, sized to hold all that could be missing.
        byte[] buffer = new byte[size];
        try {
            try (FileInputStream fis = new FileInputStream(file)) {
                int read = fis.read(bFile, 0, size);
                // a short first read is completed piece by piece
                if (read < size) {
                    int readMore;
                    // remain counts the bytes still missing, and each chunk is copied to offset
                    // size minus remain: for a 10-byte file whose first read gives 6, remain is 4
                    // and the next 4 bytes land at offset 6.
                    for (int remain = size - read; remain > 0; remain -= readMore) {
                        readMore = fis.read(buffer, 0, remain);
                        System.arraycopy(buffer, 0, bFile, size - remain, readMore);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bFile;
    }

    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // Re-encodes as JPEG at quality 80, so even a png is sent as JPEG data under its own name.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Relies on loadingIndicator having been found by openActionDialogView.
     */
    void showLoading() {
        loadingIndicator.show();
        // The indicator is disabled, so it does not respond to input while shown.
        loadingIndicator.setEnabled(false);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.setIndicator("Loading...");
    }

    void hideLoading() {
        //hide loading indicator
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);

    }

    /**
     * A bottom sheet that cannot be dismissed by tapping outside; its single OK button closes only
     * this alert and leaves the action dialog open.
     */
    public void CustomDialog(String title,String message){
        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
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
     * Like CustomDialog, except OK also closes the action dialog, so the user has to open it
     * again.
     */
    private void NoInternetDialog(String title,String message){
        final CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The click parameter is also called dialog, so the outer class is named to reach
                // the field holding the action dialog.
                ObservationActionView.this.dialog.dismiss();
            }
        });
        builder.show();
    }
}
