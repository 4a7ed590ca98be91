/*
 * Creates and immediately shows a dark-themed progress dialog with a fixed Loading.... message,
 * returning it so the caller can dismiss it later, as the activities' onPostExecute methods do.
 */
package com.syrovio.vls.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class ArtProgressDialog {
    public static ProgressDialog show(Context context, boolean isCancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setMessage("Loading....");
        progressDialog.show();
        return progressDialog;
    }

    public void dismissHelpr(ProgressDialog progressDialog) {
        progressDialog.dismiss();
    }
}
