/*
 * Asks the user to confirm cancelling a transaction and reports the answer through the inherited
 * callback, with the request code given to newInstance. The message text is built when the view is
 * created, and both buttons are wired once the view exists. Back presses and outside taps cannot
 * cancel it, so the user closes it with one of the two buttons.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.InstanceManager;

public class CancelDialogFragment extends BooleanDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cancel_transaction, container, false);

        // A build override for CASH_A_CHECK_PROCESS_DESCRIPTOR replaces the default wording. A
        // null or empty override falls back to the default string resource before it is formatted
        // into the message.
        String cashACheckProcessDescriptor = InstanceManager.getBuildConfigs().getOverrideString("CASH_A_CHECK_PROCESS_DESCRIPTOR");
        if (cashACheckProcessDescriptor == null || TextUtils.isEmpty(cashACheckProcessDescriptor))
            cashACheckProcessDescriptor = getString(R.string.dialog_confirm_cancel_load_message_default);

        String message = String.format(getString(R.string.dialog_confirm_cancel_load_message), cashACheckProcessDescriptor);
        ((TextView) view.findViewById(R.id.dialog_cancel_text)).setText(message);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.dialog_cancel_transaction_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_enter(view);
                try {
                    // The callback is told before dismissing, with false for No here and true for
                    // Yes below, each paired with the same requestCode.
                    callback.onDismiss(requestCode, false);
                    dismiss();
                } finally {
                    Callback.onClick_exit();
                }
            }
        });

        view.findViewById(R.id.dialog_cancel_transaction_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Callback.onClick_enter(view);
                try {
                    callback.onDismiss(requestCode, true);
                    dismiss();
                } finally {
                    Callback.onClick_exit();
                }
            }
        });
    }

    public static CancelDialogFragment newInstance(int requestCode) {
        CancelDialogFragment cancelTransactionDialogFragment = new CancelDialogFragment();
        // Stored directly on the field rather than in the arguments bundle, so only instances made
        // here carry the request code.
        cancelTransactionDialogFragment.requestCode = requestCode;
        cancelTransactionDialogFragment.setCancelable(false);

        return cancelTransactionDialogFragment;
    }

}
