package com.zaldeza.accnew;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.Dashboard.HomeActivity;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A stored user_id skips straight to the home screen; otherwise the user name and
 * password are checked by the server and the returned user is stored through ApiClient.
 */
public class LoginActivity extends AppCompatActivity {
    EditText userNameEdit, passwordEdit;
    Button loginButton;
    ProgressDialog progressDialog;
    NetworkConnection networkConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApiClient.getDataFromKey(this, "user_id").length() > 0) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        networkConnection = new NetworkConnection(this);
        userNameEdit = (EditText) findViewById(R.id.etUserName);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = userNameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString();
                if (userName.length() == 0) {
                    CustomDialog("", "Please enter user name");
                } else if (password.length() == 0) {
                    CustomDialog("", "Please enter password");
                } else if (networkConnection.isConnectingToInternet()) {
                    syncLogin("login", userName, password);
                } else {
                    CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }
        });
    }

    private void openHome() {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void syncLogin(final String action, final String userName, final String password) {
        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.dashboard_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        try {
                            Log.d("sync_login==", response);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("1")) {
                                ApiClient.saveDataWithKeyAndValue(LoginActivity.this, "user_id", jsonObject.getString("user_id"));
                                ApiClient.saveDataWithKeyAndValue(LoginActivity.this, "user_name", jsonObject.getString("user_name"));
                                ApiClient.saveDataWithKeyAndValue(LoginActivity.this, "email", jsonObject.getString("email"));
                                ApiClient.saveDataWithKeyAndValue(LoginActivity.this, "user_type", jsonObject.getString("user_type"));
                                ApiClient.saveDataWithKeyAndValue(LoginActivity.this, "safetyHead", jsonObject.getString("safetyHead"));
                                openHome();
                            } else {
                                CustomDialog("", jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomDialog("Connection Error!", "Something went wrong, please try again later.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        CustomDialog("Connection Error!", "Something went wrong, please try again later.");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("username", userName);
                params.put("password", password);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_login");
    }

    void showProgress() {
        progressDialog = CustomProgressDialog.custom(LoginActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void CustomDialog(String title, String msg) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
