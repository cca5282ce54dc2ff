/*
 * Asks whether to leave the current transaction, with a yes and a no button. Each button reports
 * its answer as a boolean through the inherited callback under the stored request code, then
 * closes the dialog. Instances come from newInstance, which sets the request code and turns off
 * cancelation so the user has to pick one of the two buttons.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class LeaveTransactionDialogFragment extends BooleanDialogFragment {

    IngoTextView yes;
    IngoTextView no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_leave_transaction,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        yes = (IngoTextView) view.findViewById(R.id.dialog_leave_transaction_yes);
        no = (IngoTextView) view.findViewById(R.id.dialog_leave_transaction_no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(requestCode, true);
                dismiss();
            }
        });
        // No reports false; both handlers report before they dismiss, so neither leaves the dialog
        // open.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(requestCode,false);
                dismiss();
            }
        });
    }

    public static LeaveTransactionDialogFragment newInstance(int requestCode) {
        LeaveTransactionDialogFragment dialog = new LeaveTransactionDialogFragment();
        dialog.requestCode = requestCode;
        dialog.setCancelable(false);
        return dialog;
    }
}
