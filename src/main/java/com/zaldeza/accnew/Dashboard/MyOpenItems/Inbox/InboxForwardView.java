package com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.CustomProgressDialog;
import com.zaldeza.accnew.Observation.FurtherActionAdapter;
import com.zaldeza.accnew.Observation.ObsCreateFurtherActnModel;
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
 * Dialog that forwards one inbox message to a person picked from the people lookup, with a comment.
 */
public class InboxForwardView {
    Context context;
    Dialog dialog;
    AutoCompleteTextView forwardToField;
    EditText commentField;
    NetworkConnection networkConnection;
    ProgressDialog progressDialog;
    String forwardToId;
    private int retryCount = 0;

    public InboxForwardView(Context context) {
        this.context = context;
    }

    public void openForwardDialogView(final InboxFragmentModel inboxModel) {
        networkConnection = new NetworkConnection(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inbox_forward_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        forwardToField = (AutoCompleteTextView) dialog.findViewById(R.id.actvForwardTo);
        commentField = (EditText) dialog.findViewById(R.id.etForwardComment);
        Button submitButton = (Button) dialog.findViewById(R.id.btnForwardSubmit);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnForwardCancel);

        if (networkConnection.isConnectingToInternet()) {
            syncPersonList("actionrequiredby");
        } else {
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }

        // Only picking a suggestion sets forwardToId; typed text alone does not.
        forwardToField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ObsCreateFurtherActnModel rowItem = (ObsCreateFurtherActnModel) parent.getItemAtPosition(position);
                forwardToId = rowItem.getId();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comments = commentField.getText().toString().trim();
                if (forwardToId == null || forwardToField.getText().toString().trim().length() == 0) {
                    CustomDialog("Forward to can't be blank", "Please select a name from the list");
                } else if (networkConnection.isConnectingToInternet()) {
                    syncInboxForward("inboxforward", inboxModel.getId(), ApiClient.getDataFromKey(context, "user_id"), forwardToId, comments);
                } else {
                    CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }
        });
    }

    private void syncPersonList(final String action) {
        showProgress();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            JSONArray json = new JSONArray(response);
                            ArrayList<ObsCreateFurtherActnModel> personModels = new ArrayList<>();
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject person = json.getJSONObject(i);
                                String fname = person.getString("first_name");
                                String mname = person.getString("middle_name");
                                String lname = person.getString("last_name");
                                String fullName = fname;
                                if (mname != null && !mname.isEmpty() && !mname.equals("null")) {
                                    fullName = fname + " " + mname;
                                }
                                if (lname != null && !lname.isEmpty() && !lname.equals("null")) {
                                    fullName = fullName + " " + lname;
                                }
                                personModels.add(new ObsCreateFurtherActnModel(person.getString("id"), person.getString("email"), fullName));
                            }
                            forwardToField.setThreshold(1);
                            forwardToField.setAdapter(new FurtherActionAdapter(context, R.layout.autocomplete_list_items, personModels));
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
                        syncPersonList(action);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "sync_ForwardPerson");
    }

    private void syncInboxForward(final String action, final String id, final String userId, final String forwardTo, final String comments) {
        showProgress();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(R.string.dashboard_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            Log.d("response=========", response);
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("message");
                            if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                                dialog.dismiss();
                            }
                            CustomDialog(message, "");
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
                        syncInboxForward(action, id, userId, forwardTo, comments);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("id", id);
                params.put("user_id", userId);
                params.put("forward_to", forwardTo);
                params.put("comments", comments);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "sync_InboxForward");
    }

    void showProgress() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.custom(context);
        }
        progressDialog.show();
    }

    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void CustomDialog(String title, String message) {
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
}
