package com.zaldeza.accnew;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's "please wait" dialog. Callers show and dismiss it themselves.
 */
public class CustomProgressDialog {

    public static ProgressDialog custom(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
