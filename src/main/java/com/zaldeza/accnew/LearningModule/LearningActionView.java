/*
 * Shows a form dialog for creating an action on a learning record and posts it to the server as a
 * multipart request. openActionDialogView must run first: it inflates the layout, assigns every
 * view field and starts two fetches from the same endpoint, which differ only in their "action"
 * value. The fetches fill statusIds and assignToIds, which the spinner and the suggestion
 * listeners then read. setFile and the delete button keep file, fileName and bitmap in step, and
 * submit reads all of this state. The context must implement FileBrowseHost, or the browse click
 * throws ClassCastException.
 */
package com.zaldeza.accnew.LearningModule;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class LearningActionView {
    private static final int PICKFILE_RESULT_CODE = 1;
    /**
     * Id of the last tapped assignee suggestion, looked up in assignToIds; null until a suggestion
     * is tapped, and null again if the "Select Name" placeholder is tapped.
     */
    String assignToId;
    private ImageView imagefile;
    /**
     * Current attachment, or null for none; getParams and getByteData both check it at submit
     * time.
     */
    File file;
    private Button btnDelete;
    AutoCompleteTextView assignToField;
    String fileName;
    /**
     * Preview decoded by setFile for image names; getByteData uploads it re-encoded in place of
     * the raw image bytes when it is non-null.
     */
    Bitmap bitmap ;
    TextView fileNameView;
    NetworkConnection networkConnection;
    AVLoadingIndicatorView progressIndicator;
    TextView observationDetailsView;
    Button browseButton;
    TextView dateCreatedView;
    /**
     * Reset to today on every due date click and used only as the picker's starting date, so the
     * picker never reopens at an earlier choice.
     */
    int selectedYear, selectedMonth,selectedDay;
    EditText dueDateField;
    EditText descriptionField;
    EditText commentsField;
    String[] mimeTypes = {"application/pdf",
            "application/doc",
            "application/docx",
            "application/msword",
            "application/vnd.ms-powerpoint",
            "application/vnd.ms-excel",
            "text/plain"};
    /**
     * Maps each assignee display string ("first middle last\n <email>") to a user id; replaced on
     * every successful assignee fetch.
     */
    HashMap<String, String> assignToIds;
    /**
     * Maps status name to status id; filled before the spinner adapter is set, so the selection
     * listener never sees a null map after a successful fetch.
     */
    HashMap<String, String> statusIds;
    Spinner statusSpinner;
    String statusId;
    Button submitButton;
    /**
     * One counter shared by the three request methods and only ever incremented, so the three
     * manual retries are spent across all of them for the life of this object.
     */
    private int retryCount = 0;
    LearningListingModel learningModel;
    Dialog dialog;
    Context context;
    /**
     * Only stores the context; no view exists until openActionDialogView builds the dialog.
     */
    public LearningActionView(Context context) {
        this.context = context;
    }
    /**
     * Builds and shows the dialog, binds its views, stamps today's date and starts the status and
     * assignee fetches, then wires the listeners. Every other method that touches a view depends
     * on this having run.
     */
    public void openActionDialogView(LearningListingModel learningModel, LearningActionView.MyDialogListener listener) {
        this.dialogListener = listener;
        this.learningModel = learningModel;
        networkConnection = new NetworkConnection(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.observation_action_layout);
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        progressIndicator = dialog.findViewById(R.id.progressDialog);
        submitButton = dialog.findViewById(R.id.btnSubmitAction);
        browseButton = dialog.findViewById(R.id.btnBrowse);
        dueDateField = dialog.findViewById(R.id.etDueDate);
        dateCreatedView = dialog.findViewById(R.id.tv_dateCreated);
        fileNameView = dialog.findViewById(R.id.tvFileName);
        statusSpinner = dialog.findViewById(R.id.spinner_ActionStatus);
        commentsField = dialog.findViewById(R.id.action_Comments);
        descriptionField = dialog.findViewById(R.id.action_Desc);
        assignToField = dialog.findViewById(R.id.autoComplete_Assignto);
        observationDetailsView = dialog.findViewById(R.id.tvObservationDetails);
        imagefile = dialog.findViewById(R.id.imagefile);
        btnDelete = dialog.findViewById(R.id.btnDelete);
        // The delete button stays hidden until setFile receives a non-null file.
        btnDelete.setVisibility(View.GONE);
        observationDetailsView.setText("Create Action" + " - " + this.learningModel.getLearning_id_());
        Calendar now = Calendar.getInstance();
        // Must stay the same pattern the submit handler parses and the date picker writes; for
        // example day 7 of month index 2 shows as "7 . 3 . yyyy".
        SimpleDateFormat df = new SimpleDateFormat("d . M . yyyy", Locale.getDefault());
        String formattedDate = df.format(now.getTime());
        dateCreatedView.setText(formattedDate);
        // Not focusable, so no keyboard opens; the click listener opens a date picker instead.
        dueDateField.setFocusable(false);
        // The user cannot change the status; statusId comes from the item the spinner selects once
        // its adapter is set.
        statusSpinner.setEnabled(false);
        dialog.setTitle(null);
        ArrayList<String> stateNames = new ArrayList<>();
        ArrayList<String> assigntoArray = new ArrayList<>();
        // The placeholder has no key in assignToIds, so tapping it sets assignToId to null and
        // submit rejects it.
        assigntoArray.add("Select Name");
        // Both requests run at once, and each calls showProgress and hideProgress, so the
        // indicator hides when the first of them answers.
        syncActionStatus("actionstatus", statusSpinner, stateNames);
        syncActionAssignto("actionrequiredby", assignToField, assigntoArray);
        btnListener();
        spinnerListener();
        assignToField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String assigneeSelected = parent.getItemAtPosition(position).toString();
                // Uses the exact suggestion string as the key, so the lookup only works if the
                // display format matches the one built in syncActionAssignto.
                assignToId = assignToIds.get(assigneeSelected);

            }
        });
    }

    /**
     * Keeps statusId in step with the spinner by looking the selected name up in statusIds.
     */
    public void spinnerListener() {
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String stateSelected = statusSpinner.getSelectedItem().toString();
                statusId = statusIds.get(stateSelected);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    /**
     * Always shows the given name, but only a non-null file records it, swaps browse for delete
     * and, for names ending in png, jpg or jpeg (case-sensitive), decodes a preview. A null file
     * leaves fileName and bitmap unchanged.
     */
    public void setFile(String fileName, File file) {
        this.file = file;
        fileNameView.setText(fileName);
        if (this.file != null) {
            this.fileName = fileName;
            btnDelete.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
            if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                bitmap = getBitMapData(file);
                imagefile.setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap getBitMapData(File file) {
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, so bitmap and the
        // preview may be null.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Wires the browse, delete, preview, due date and submit clicks; it must run after the views
     * are bound.
     */
    private void btnListener() {
        // Asks the host to open its file chooser with the "action" tag.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FileBrowseHost) context).showBrowseDialog("action");
            }
        });
        // Restores the empty-attachment state; fileName becomes "", so the image checks in the
        // preview click fail afterwards.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagefile.setImageResource(R.mipmap.image);
                btnDelete.setVisibility(View.GONE);
                browseButton.setVisibility(View.VISIBLE);
                fileName = "";
                fileNameView.setText(fileName);
                file = null;
            }
        });
        imagefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-screen viewer only for image attachments, passing the File as a
                // Serializable extra and an empty URL.
                if (file != null && (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg"))) {
                    Intent intent = new Intent(context, ViewImageActivity.class);
                    intent.putExtra("file", file);
                    intent.putExtra("fileUrl", "");
                    context.startActivity(intent);
                }


            }
        });

        dueDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                selectedYear = c.get(Calendar.YEAR);
                selectedMonth = c.get(Calendar.MONTH);
                selectedDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialogg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months start at 0, hence the +1; the result matches the "d .
                        // M . yyyy" pattern parsed on submit.
                        dueDateField.setText(new StringBuilder()
                                .append(day).append(" . ").append(month + 1).append(" . ")
                                .append(year));
                    }
                }, selectedYear, selectedMonth, selectedDay);

                dialogg.setTitle("Please select date");
                // Blocks past days; today is still selectable.
                dialogg.getDatePicker().setMinDate(System.currentTimeMillis());
                dialogg.show();

            }
        });
        // Converts the dates, validates the fields in order, showing only the first failure, then
        // submits when online or offers the no-internet dialog.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String due_date = "";

                String dueDateStr = dueDateField.getText().toString().trim();
                String createdDate = dateCreatedView.getText().toString().trim();
                // Converts "7 . 3 . yyyy" to "yyyy-03-07", the form sent as created_date and
                // due_date.
                SimpleDateFormat originalFormat = new SimpleDateFormat("d . M . yyyy");
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Both parses share one try: a blank or bad due date throws before createdDate
                    // is converted, leaving due_date "" and createdDate "". The blank due date
                    // check below then stops the submit.
                    due_date = targetFormat.format(originalFormat.parse(dueDateStr));
                    createdDate = targetFormat.format(originalFormat.parse(createdDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    createdDate = "";
                }
                String description = descriptionField.getText().toString().trim();
                String assignTo = assignToId;
                String comments = commentsField.getText().toString().trim();
                String currentDate = createdDate;
                String status = statusId;
                String action = "createaction";
                String flag = "1";
                String actionId = "";
                String observationId = learningModel.getLearning_id_();
                String userId = ApiClient.getDataFromKey(context, "user_id");
                String actionTy = "3";
                String type = "Learning";

                if (descriptionField.getText().toString().trim().length() == 0) {
                    CustomDialog("Action description can't be blank", "Please Enter Action description");
                } else if (dueDateField.getText().toString().trim().length() == 0) {
                    CustomDialog("Action Due date can't be blank", "Please select DueDate");
                } else if (assignToField.getText().toString().trim().length() == 0 || assignToId == null
                        || !assignToId.equals(assignToIds.get(assignToField.getText().toString()))) {
                    CustomDialog("Action Assign To can't be blank", "Please select Action Assign To");
                } else if (commentsField.getText().toString().trim().length() == 0) {
                    CustomDialog("Comments can't be blank", "Please Enter comments");
                } else if (statusSpinner.getSelectedItem() == null) {
                    CustomDialog("Action status can't be blank", "Please select Action status");
                } else {
                    if (networkConnection.isConnectingToInternet()) {
                        showProgress();
                        // Sends fixed values: action "createaction", empty actionType and
                        // actioncompleted, type "3" and actiontype_text "Learning".
                        syncSubmitAction(action, flag, actionId, description, "", currentDate, due_date, assignTo, comments, status, "", observationId, userId, actionTy, type);

                    } else {
                        // The OK button of this dialog also closes the action dialog.
                        NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }

                }
            }
        });
    }

    /**
     * Posts action=actionstatus and expects a JSON array of objects with "name" and "id". It fills
     * statusIds and namesList, then sets the spinner adapter.
     */
    private void syncActionStatus(String actionTy, Spinner statusSpinner, ArrayList<String> namesList) {
        showProgress(); //showing the progress dialog
        StringRequest stringRequest = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            hideProgress();
                            Log.d("response=========", response);
                            JSONArray jsonArray = new JSONArray(response);
                            System.out.println("json----" + jsonArray);
                            statusIds = new HashMap<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String statusName = jsonObject.getString("name");
                                String statusId = jsonObject.getString("id");
                                statusIds.put(statusName, statusId);
                                namesList.add(statusName);
                            }
                            // Setting the adapter after the map is filled lets the selection
                            // listener resolve the first item's id.
                            statusSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_items, namesList));

                        } catch (JSONException e) {
                            // On malformed JSON the spinner keeps no adapter, so
                            // statusSpinner.getSelectedItem() stays null and submit is blocked.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideProgress();
                        // Errors without a message are re-sent while the shared counter is below
                        // 3; errors with a message only show it in a toast, with no retry.
                        if (volleyError.getMessage() == null) {
                            if (retryCount < 3) {

                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncActionStatus(actionTy, statusSpinner, namesList);
                            } else {
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                                hideProgress();
                            }
                        } else
                            Toast.makeText(context, volleyError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters
                params.put("action", actionTy);
                Log.d("params are :", "" + params);

                //returning parameters
                return params;
            }
        };
        // A 30 second timeout with 0 Volley retries, so the only retries are the manual ones in
        // the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_ActionStatus");

    }

    /**
     * Posts action=actionrequiredby and expects a JSON array of users. It builds display strings
     * mapped to ids, then attaches an auto-complete adapter that starts matching after 1
     * character.
     */
    private void syncActionAssignto(String actionTy, AutoCompleteTextView assignTo, ArrayList<String> namesList) {
        showProgress(); //showing the progress dialog
        StringRequest stringRequest = new StringRequest(Request.Method.POST, context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            hideProgress();
                            Log.d("response=========", response);
                            JSONArray jsonArray = new JSONArray(response);
                            System.out.println("json----" + jsonArray);
                            assignToIds = new HashMap<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String userId = jsonObject.getString("id");
                                String email = jsonObject.getString("email");
                                // Missing fields throw JSONException. An empty middle name gives a
                                // double space: "A", "", "B", "e" becomes "A  B\n <e>". Duplicate
                                // display strings keep the last id but appear twice in the list.
                                String userNamesEmail = jsonObject.getString("first_name") + " " + jsonObject.getString("middle_name") + " " + jsonObject.getString("last_name") + "\n <" + email + ">";
                                assignToIds.put(userNamesEmail, userId);
                                namesList.add(userNamesEmail);
                            }
                            ArrayAdapter<String> adp = new ArrayAdapter<>(context, R.layout.spinner_items, namesList);
                            assignTo.setThreshold(1);
                            assignTo.setAdapter(adp);
                            // On touch, clears the filter if text is present so the full list
                            // shows, then opens the dropdown; returning false lets normal touch
                            // handling continue.
                            assignTo.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                @SuppressLint("ClickableViewAccessibility")
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (namesList.size() > 0) {
                                        if (!assignTo.getText().toString().equals(""))
                                            adp.getFilter().filter(null);
                                        assignTo.showDropDown();
                                    }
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
                    public void onErrorResponse(VolleyError volleyError) {
                        hideProgress();
                        if (volleyError.getMessage() == null) {
                            if (retryCount < 3) {

                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncActionAssignto(actionTy, assignTo, namesList);
                            } else {
                                Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                                hideProgress();
                            }
                        } else
                            Toast.makeText(context, volleyError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                //Adding parameters
                params.put("action", actionTy);
                Log.d("params are :", "" + params);

                //returning parameters
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_ActionAssignto");

    }

    /**
     * Posts the action as multipart form fields plus an optional "actiondoc" part; retries re-send
     * the same arguments and rebuild the file part when the request is built again.
     */
    private void syncSubmitAction(String action, String flag, String actionId, String desc, String actionType, String currentDate, String due_date, String assignTo, String comments, String status, String actionCompleted, String observationId, String createdBy, String ActionTy, String typ) {
        showProgress(); //showing the progress dialog
        String url = context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url);
        Response.Listener<NetworkResponse> responseListener = new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The form dialog closes on any server response, before the body is parsed.
                dialog.dismiss();
                String resultFormServer = new String(response.data);


                try {
                    hideProgress();
                    Log.d("responseAcnLrn=========", resultFormServer);
                    JSONObject jsonObject = new JSONObject(resultFormServer);
                    String msg = jsonObject.getString("message");
                    System.out.println("json----" + jsonObject);
                    // Both outcomes show the server's message as the title with an empty body;
                    // status only selects an identical branch.
                    if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                        CustomDialog(msg, "");
                    } else {
                        CustomDialog(msg, "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                hideProgress();

                if (error.getMessage() == null) {
                    if (retryCount < 3) {

                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncSubmitAction(action, flag, actionId, desc, actionType, currentDate, due_date, assignTo, comments, status, actionCompleted, observationId, createdBy, ActionTy, typ);
                    } else {
                        Toast.makeText(context, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, responseListener, errorListener) {

            // Only these keys reach the server; flag and actionId are accepted by the method but
            // never added here.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("actiondescription", desc);
                params.put("actionType", actionType);
                params.put("created_date", currentDate);
                params.put("due_date", due_date);
                params.put("assignedto", assignTo);
                params.put("actioncomments", comments);
                params.put("actionStatus", status);
                params.put("actioncompleted", actionCompleted);
                params.put("hazardId", observationId);
                params.put("user_id", createdBy);
                params.put("type", ActionTy);
                params.put("actiontype_text", typ);


                // Set to "1" whenever a file is attached, regardless of whether getByteData adds a
                // part for its extension.
                if (file != null) {
                    params.put("numfilecntdoc", "1");
                } else {
                    params.put("numfilecntdoc", "0");

                }
                Log.d("params are :", "" + params);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // Only names ending in pdf, doc, xls, jpeg, png or jpg produce an "actiondoc"
                // part. The check uses file.getName() and is case-sensitive. Images are not sent
                // as the original bytes: the decoded bitmap is re-encoded as PNG, unless it could
                // not be decoded. The part is labelled with the name given to setFile.
                if ((file != null && file.getName().endsWith("pdf")))
                    params.put("actiondoc", new DataPart(fileName, getFileData()));
                else if ((file != null && file.getName().endsWith("doc")))
                    params.put("actiondoc", new DataPart(fileName, getFileData()));
                else if ((file != null && file.getName().endsWith("xls")))
                    params.put("actiondoc", new DataPart(fileName, getFileData()));
                else if ((file != null && file.getName().endsWith("jpeg") || file != null && file.getName().endsWith("png") || file != null && file.getName().endsWith("jpg")))
                    params.put("actiondoc", new DataPart(fileName, bitmap != null ? getFileDataFromDrawable(bitmap) : getFileData()));

                return params;
            }
        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(multipartRequest, "sync_SubmitAction");

    }

    /**
     * Reads the whole file into an array sized by its length, cast to int, looping through a
     * temporary buffer when the first read returns fewer bytes.
     */
    private byte[] getFileData() {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        byte[] tmpBuff = new byte[size];
        try (FileInputStream fis = new FileInputStream(file)) {
            int read = fis.read(bytes, 0, size);
            if (read < size) {
                int remain = size - read;
                while (remain > 0) {
                    read = fis.read(tmpBuff, 0, remain);
                    // Copies each later chunk to offset size - remain, directly after the bytes
                    // already read.
                    System.arraycopy(tmpBuff, 0, bytes, size - remain, read);
                    remain -= read;
                }
            }
        } catch (IOException e) {
            // An IOException leaves the rest of the array zero-filled, and that array is still
            // returned and uploaded.
            e.printStackTrace();
        }
        return bytes;
    }

    private byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Shows the overlay indicator with a "Loading..." label; both fetches and the submit call it.
     */
    void showProgress() {
        progressIndicator.show();
        progressIndicator.setEnabled(false);
        progressIndicator.setVisibility(View.VISIBLE);
        progressIndicator.setIndicator("Loading...");


    }

    /**
     * Called on every response and every error, including before a retry, which calls showProgress
     * again.
     */
    void hideProgress() {
        progressIndicator.hide();
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows a bottom sheet that cannot be cancelled; its OK button closes only this alert, not the
     * form dialog.
     */
    public void CustomDialog(String title, String message) {


        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);

        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> {

                    // Here dialog is the lambda parameter, the alert itself, which shadows the
                    // form dialog field.
                    dialog.dismiss();


                });
        builder.show();

    }

    private void NoInternetDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);

        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> {

                    dialog.dismiss();
                    // Also closes the form, so after a no-internet notice the user must reopen the
                    // action dialog.
                    this.dialog.dismiss();


                });
        builder.show();
    }

    /**
     * Stored by openActionDialogView from its listener argument.
     */
    MyDialogListener dialogListener ;
    /**
     * Callback type passed into openActionDialogView, carrying one string.
     */
    public interface MyDialogListener {
        public void OnCloseDialog(String myCallback);
    }
}
