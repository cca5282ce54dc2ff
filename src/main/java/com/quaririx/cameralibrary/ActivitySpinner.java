package com.quaririx.cameralibrary;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Lazily creates one ProgressDialog per instance and reuses it; start() and startingSdk() each set
 * their own message.
 */
public class ActivitySpinner {
    ProgressDialog progressDialog;
    Activity mActivity;

    public ActivitySpinner(Activity activity) {
        this.mActivity = activity;
    }

    public void start()
    {
        // The dialog is built only once; later calls show it again with this message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage("Getting Results ... Please Wait");
        progressDialog.show();
    }

    public void startingSdk()
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage("Starting ... Please Wait");
        progressDialog.show();
    }

    /**
     * Safe to call before any start call or when already hidden, because it checks for a dialog
     * that is showing.
     */
    public void cancel()
    {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
