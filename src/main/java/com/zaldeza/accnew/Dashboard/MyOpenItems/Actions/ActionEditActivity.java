package com.zaldeza.accnew.Dashboard.MyOpenItems.Actions;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.CustomProgressDialog;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one open action: its status and completion comment. ActionsFragment passes a one-element
 * list under "actionsModel".
 */
public class ActionEditActivity extends AppCompatActivity {
    ActionsModel actionsModel;
    Spinner statusSpinner;
    EditText commentField;
    NetworkConnection networkConnection;
    ProgressDialog progressDialog;
    HashMap<String, String> statusMap = new HashMap<String, String>();
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_edit);

        ArrayList<ActionsModel> actionsModels = (ArrayList<ActionsModel>) getIntent().getSerializableExtra("actionsModel");
        actionsModel = actionsModels.get(0);
        networkConnection = new NetworkConnection(this);

        ImageView backButton = (ImageView) findViewById(R.id.ivBack);
        TextView actionIdView = (TextView) findViewById(R.id.tvActId);
        TextView referenceIdView = (TextView) findViewById(R.id.tvReferenceId);
        TextView descriptionView = (TextView) findViewById(R.id.tvActionDesc);
        statusSpinner = (Spinner) findViewById(R.id.spinnerActionStatus);
        commentField = (EditText) findViewById(R.id.etCompletionComment);
        Button saveButton = (Button) findViewById(R.id.btnSave);
        Button cancelButton = (Button) findViewById(R.id.btnCancel);

        actionIdView.setText(actionsModel.getAction_id());
        referenceIdView.setText(actionsModel.getHazard_id());
        descriptionView.setText(actionsModel.getAction_desc());

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(closeListener);
        cancelButton.setOnClickListener(closeListener);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comments = commentField.getText().toString().trim();
                Object selectedStatus = statusSpinner.getSelectedItem();
                String statusId = selectedStatus == null ? null : statusMap.get(selectedStatus.toString());
                if (statusId == null) {
                    CustomDialog("Action status can't be blank", "Please select Action status");
                } else if (comments.length() == 0) {
                    CustomDialog("Comments can't be blank", "Please enter comments");
                } else if (networkConnection.isConnectingToInternet()) {
                    syncEditAction("editaction", actionsModel.getId(), ApiClient.getDataFromKey(ActionEditActivity.this, "user_id"), statusId, comments);
                } else {
                    CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }
        });

        if (networkConnection.isConnectingToInternet()) {
            syncActionStatus("actionstatus");
        } else {
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    private void syncActionStatus(final String action) {
        showProgressDialog();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            JSONArray jsonArray = new JSONArray(response);
                            ArrayList<String> statusList = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                statusMap.put(jsonObject.getString("name"), jsonObject.getString("id"));
                                statusList.add(jsonObject.getString("name"));
                            }
                            statusSpinner.setAdapter(new ArrayAdapter<String>(ActionEditActivity.this, R.layout.spinner_items, statusList));
                            // The action's current status is pre-selected by its name.
                            int current = statusList.indexOf(actionsModel.getStatus_name());
                            if (current >= 0) {
                                statusSpinner.setSelection(current);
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
                        syncActionStatus(action);
                    } else {
                        Toast.makeText(ActionEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgressDialog();
                    }
                } else {
                    Toast.makeText(ActionEditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgressDialog();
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
        AppController.getInstance().addToRequestQueue(strRequest, "sync_ActionStatus");
    }

    private void syncEditAction(final String action, final String id, final String userId, final String status, final String comments) {
        showProgressDialog();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.dashboard_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgressDialog();
                            Log.d("response=========", response);
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("message");
                            if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                                CFAlertDialog.Builder builder = new CFAlertDialog.Builder(ActionEditActivity.this)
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
                                                        setResult(RESULT_OK);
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
                        retryCount++;
                        syncEditAction(action, id, userId, status, comments);
                    } else {
                        Toast.makeText(ActionEditActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgressDialog();
                    }
                } else {
                    Toast.makeText(ActionEditActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgressDialog();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("id", id);
                params.put("user_id", userId);
                params.put("status", status);
                params.put("comments", comments);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "sync_EditAction");
    }

    void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.custom(this);
        }
        progressDialog.show();
    }

    void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void CustomDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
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
}
