package com.tordaria.ingosdk.android.listener;

import android.app.Dialog;
import android.view.View;

import com.dynatrace.android.callback.Callback;

/**
 * Click listener that dismisses a dialog and then, if one was supplied, runs a follow-up action
 * with the same view. The body is bracketed by Dynatrace Callback enter and exit calls, the exit
 * in finally so it runs even when dismissal or the follow-up throws.
 */
public final class DismissDialogOnClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final FollowUpActionListener followUpActionListener;

    public DismissDialogOnClickListener(Dialog dialog, FollowUpActionListener followUpActionListener) {
        this.dialog = dialog;
        this.followUpActionListener = followUpActionListener;
    }

    @Override
    public void onClick(View v) {
        Callback.onClick_enter(v);
        try {
            // Dismissal happens before the follow-up, so the follow-up runs with the dialog
            // already closed.
            this.dialog.dismiss();
            if (this.followUpActionListener != null) {
                this.followUpActionListener.onClick(v);
            }
        } finally {
            Callback.onClick_exit();
        }
    }

    public interface FollowUpActionListener {
        void onClick(View view);
    }
}
