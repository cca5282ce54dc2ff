/*
 * Asks the user to accept a promise, with yes reporting true and no reporting false through the
 * inherited callback under the request code. Each button then closes the dialog. newInstance is
 * the way to build it, since it stores the request code the callback receives and makes the dialog
 * non-cancelable.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class PromiseDialogFragment extends BooleanDialogFragment {

    IngoTextView yes;
    IngoTextView no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_promise, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        yes = (IngoTextView) view.findViewById(R.id.dialog_promise_yes);
        no = (IngoTextView) view.findViewById(R.id.dialog_promise_no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user agrees with promise
                callback.onDismiss(requestCode,true);
                dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user disagrees with promise
                callback.onDismiss(requestCode,false);
                dismiss();
            }
        });
    }

    public static PromiseDialogFragment newInstance(int requestCode) {
        PromiseDialogFragment dialog = new PromiseDialogFragment();
        dialog.requestCode = requestCode;
        // Non-cancelable so that one of the two button handlers, each of which reports an answer,
        // is what closes the dialog.
        dialog.setCancelable(false);
        return dialog;
    }
}
