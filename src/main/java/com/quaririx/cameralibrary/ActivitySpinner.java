package com.quaririx.cameralibrary;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Lazily creates one ProgressDialog per instance and reuses it, so whichever of start() or
 * startingSdk() runs first fixes the message shown by both.
 */
public class ActivitySpinner {
    ProgressDialog progressDialog;
    Activity mActivity;

    public ActivitySpinner(Activity activity) {
        this.mActivity = activity;
    }

    public void start()
    {
        // The dialog is built only once; later calls just show it again with its first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("Getting Results ... Please Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public void startingSdk()
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("Starting ... Please Wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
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
