/*
 * Sends form-encoded POSTs for the open-item screens and shows their results. post shows a shared
 * progress dialog, queues a Volley request to base_url plus the given path, and passes the raw
 * reply body to a Listener. save builds on post for replies shaped as a status and a message.
 * CustomDialog shows the bottom-sheet message with its single OK button. Each instance keeps one
 * progress dialog and one retry counter for all of its requests.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.CustomProgressDialog;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.webservices.AppController;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POSTs of the open-item inbox and action screens: progress dialog, up to 3 retries (one count
 * per owner) when Volley gives no error message, and the OK-only message dialog.
 */
public class OpenItemsRequest {
    /**
     * JSONException thrown here is caught and printed inside post, after the progress dialog has
     * already been hidden.
     */
    public interface Listener {
        void onResponse(String response) throws JSONException;
    }

    Context context;
    ProgressDialog progressDialog;
    /**
     * Never reset. Once this instance has used three retries, later errors with no message go
     * straight to the network toast.
     */
    private int retryCount = 0;

    public OpenItemsRequest(Context context) {
        this.context = context;
    }

    public void post(final int urlKey, final Map<String, String> params, final String tag, final Listener listener) {
        showProgress();
        // The URL is the base_url string followed directly by the urlKey string, with nothing in
        // between.
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                context.getResources().getString(R.string.base_url) + context.getResources().getString(urlKey),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideProgress();
                            listener.onResponse(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error with no message is retried by calling post again, which shows the
                // progress dialog and queues a new request. retryCount values 0, 1 and 2 each
                // allow a retry, so there are at most three extra tries before the toast.
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        post(urlKey, params, tag, listener);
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
                // Volley calls this when it builds the body, so the map is sent as form fields.
                Log.d("params are :", "" + params);
                return params;
            }
        };
        // Sets a 30-second timeout and zero Volley retries, so the only retries are the ones in
        // the error listener.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is stored with the request in the shared queue.
        AppController.getInstance().addToRequestQueue(strRequest, tag);
    }

    /**
     * Posts a save answered with {status, message}. On status "1" closeOnSuccess (if any) is dismissed
     * and afterOk (if any) runs when the message's OK is pressed.
     */
    public void save(int urlKey, Map<String, String> params, String tag, final Dialog closeOnSuccess, final Runnable afterOk) {
        post(urlKey, params, tag, new Listener() {
            @Override
            public void onResponse(String response) throws JSONException {
                Log.d("response=========", response);
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                // Only the text "1", in any case, counts as saved. Any other status still shows
                // the message, but it keeps closeOnSuccess open and drops afterOk.
                boolean saved = jsonObject.getString("status").equalsIgnoreCase("1");
                if (saved && closeOnSuccess != null) {
                    closeOnSuccess.dismiss();
                }
                // The server's message is shown as the title, with an empty body.
                CustomDialog(message, "", saved ? afterOk : null);
            }
        });
    }

    void showProgress() {
        // The dialog is created on first use and then reused, so all requests of this instance
        // share it.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.custom(context);
        }
        progressDialog.show();
    }

    void hideProgress() {
        // Does nothing when no dialog was ever created or the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void CustomDialog(String title, String message) {
        CustomDialog(title, message, null);
    }

    /**
     * The dialog cannot be canceled, so OK is the only way to close it. afterOk runs after the
     * dismiss, and only when it is not null.
     */
    public void CustomDialog(String title, String message, final Runnable afterOk) {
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
                if (afterOk != null) {
                    afterOk.run();
                }
            }
        });
        builder.show();
    }
}
