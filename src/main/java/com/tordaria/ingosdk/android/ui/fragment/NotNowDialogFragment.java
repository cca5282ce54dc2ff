/*
 * Confirms a not-now choice with yes and no buttons, reporting true or false through the inherited
 * callback under the request code and then dismissing. The message names where the funds go. It
 * uses the FUNDING_DESTINATION_NAME override from the build configs when one is set, and otherwise
 * a default name from resources. The chosen name is substituted into the sub-header format.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.InstanceManager;

public class NotNowDialogFragment extends BooleanDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_not_now, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String dynamicFundingDestinationName = InstanceManager.getBuildConfigs().getOverrideString("FUNDING_DESTINATION_NAME");

        // A null and an empty override both fall back to the default; for example, an unset
        // FUNDING_DESTINATION_NAME yields the default_funding_destination_name string.
        if (dynamicFundingDestinationName == null || TextUtils.isEmpty(dynamicFundingDestinationName)) {
            dynamicFundingDestinationName = getString(R.string.default_funding_destination_name);
        }

        TextView notNowText = (TextView) view.findViewById(R.id.dialog_not_now_text);
        // The sub-header resource is a format string, and String.format puts the destination name
        // into its placeholder.
        notNowText.setText(String.format(getString(R.string.dialog_not_now_sub_header), dynamicFundingDestinationName));
        // The buttons are found by the leave-transaction ids, so the not-now layout has to declare
        // views with those ids.
        view.findViewById(R.id.dialog_leave_transaction_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(requestCode, false);
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_leave_transaction_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(requestCode, true);
                dismiss();
            }
        });
    }

    public static NotNowDialogFragment newInstance(int requestCode) {
        NotNowDialogFragment dialog = new NotNowDialogFragment();
        dialog.requestCode = requestCode;
        dialog.setCancelable(false);
        return dialog;
    }
}
