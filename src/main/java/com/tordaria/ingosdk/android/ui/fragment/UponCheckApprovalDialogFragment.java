/*
 * Asks the user to accept or decline a check approval and shows the amount, or the two fee
 * choices, that would be loaded. newInstance copies the fees and transaction type into the
 * arguments; onViewCreated reads them back, rejects an empty fee list, and builds the header. Type
 * 200 always uses the first fee's net amount with the in-days wording. Other types show one amount
 * when there is a single fee or both net amounts are equal, and show two fee rows otherwise. Yes
 * reports true to the callback and No reports false, both after dismissing.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.model.Fee;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UponCheckApprovalDialogFragment extends BooleanDialogFragment {

    IngoTextView yes;
    IngoTextView no;
    IngoTextView feeOne;
    IngoTextView feeTwo;
    LinearLayout feeLayoutOne;
    LinearLayout feeLayoutTwo;
    IngoTextView header;    

    /**
     * Argument key of the fees, which a dialog the system recreated reads again.
     */
    private static final String ARG_FEES = "com.tordaria.ingosdk.android.extra.fees";
    /**
     * Argument key of the transaction type.
     */
    private static final String ARG_TRANSACTION_TYPE = "com.tordaria.ingosdk.android.extra.transactionType";

    /**
     * Only the first two entries are ever read; any further fees are ignored.
     */
    private List<Fee> fees;
    private int transactionType;

    public UponCheckApprovalDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upon_check_approval, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        yes = (IngoTextView) view.findViewById(R.id.dialog_check_approval_yes);
        no = (IngoTextView) view.findViewById(R.id.dialog_check_approval_no);
        feeLayoutOne = (LinearLayout) view.findViewById(R.id.dialog_upon_check_approval_fee_layout_one);
        feeLayoutTwo = (LinearLayout) view.findViewById(R.id.dialog_upon_check_approval_fee_layout_two); 
        feeOne = (IngoTextView) view.findViewById(R.id.dialog_upon_check_approval_fee_one);
        feeTwo = (IngoTextView) view.findViewById(R.id.dialog_upon_check_approval_fee_two);
        header = (IngoTextView) view.findViewById(R.id.dialog_upon_check_approval_header);


        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons dismiss first and then report the choice with the request code:
                // true for yes, false for no.
                dismiss();
                callback.onDismiss(requestCode, true);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                callback.onDismiss(requestCode, false);
            }
        });

        // Fees come from newInstance through the arguments, which a fragment the system recreated keeps.
        fees = (List<Fee>) getArguments().getSerializable(ARG_FEES);
        transactionType = getArguments().getInt(ARG_TRANSACTION_TYPE);
        // A null or empty list throws, so callers must pass at least one fee.
        if (fees == null || fees.size() < 1) {
            throw new RuntimeException("Can't construct upon check approval dialog without fees");
        }

        // 200: in-days money transaction
        if(transactionType == 200){
            // Either override may be null or empty, and each falls back to its own bundled
            // default.
            String fundingDestination = InstanceManager.getBuildConfigs().getOverrideString(
                    "FUNDING_DESTINATION_NAME");
            String fundingDestinationVerb = InstanceManager.getBuildConfigs().getOverrideString(
                    "FUNDING_DESTINATION_VERB_PAST_TENSE");
            if(TextUtils.isEmpty(fundingDestinationVerb))
                fundingDestinationVerb = getString(R.string.default_funding_destination_action_past_tense);
            if(TextUtils.isEmpty(fundingDestination))
                fundingDestination = getString(R.string.default_funding_destination_name);
            // Only the first fee's net amount is shown, even when more than one fee was passed.
            header.setText(String.format(getString(R.string.dialog_check_approval_in_days),
                    StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(),
                    fees.get(0).netLoadAmount), fundingDestinationVerb, fundingDestination));
        }
        else {
            // Every type other than 200 lands here, including unknown ones.
            String fundingDestinationVerbPresentTense = InstanceManager.getBuildConfigs().getOverrideString("FUNDING_DESTINATION_VERB_PRESENT_TENSE");
            if(TextUtils.isEmpty(fundingDestinationVerbPresentTense))
                fundingDestinationVerbPresentTense = getString(R.string.default_funding_destination_action_present_tense);

            if (fees.size() > 1) {                
                // is the zero fee the first one?
                boolean firstFeeLowerThanSecond = (fees.get(0).fee < fees.get(1).fee);

                // The strictly lower fee becomes zeroFeeProvider; on a tie, for example 200 and
                // 200, the comparison is false, so the second fee becomes zeroFeeProvider and the
                // first nonZeroFeeProvider.
                Fee zeroFeeProvider = firstFeeLowerThanSecond ? fees.get(0) : fees.get(1);
                Fee nonZeroFeeProvider = !firstFeeLowerThanSecond ? fees.get(0) : fees.get(1);

                // are the fees the same?
                if (zeroFeeProvider.netLoadAmount == nonZeroFeeProvider.netLoadAmount) {
                    // Equal net amounts give one header line with the first fee's amount, and the
                    // two fee rows are not made visible.
                    header.setText(String.format(getString(R.string.dialog_check_approval_known_type),
                            fundingDestinationVerbPresentTense,
                            StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(),
                            fees.get(0).netLoadAmount)));
                } 
                else {
                    // Different net amounts, for example 10000 and 9700 pennies, show the zero-fee
                    // amount on the government row and the other on the non-government row.
                    feeLayoutOne.setVisibility(View.VISIBLE);
                    feeLayoutTwo.setVisibility(View.VISIBLE);
                    header.setText(getString(R.string.dialog_check_approval_multi_fee_header));
                    feeOne.setText(String.format(getString(R.string.dialog_check_approval_government_fee),
                            StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(),
                            zeroFeeProvider.netLoadAmount)));
                    feeTwo.setText(String.format(getString(R.string.dialog_check_approval_non_government_Fee),
                            StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(),
                            nonZeroFeeProvider.netLoadAmount)));
                }
            } 
            else if (fees.size() == 1) {
                // A single fee gives the same one-line header as the equal-amount case.
                header.setText(String.format(getString(R.string.dialog_check_approval_known_type),
                        fundingDestinationVerbPresentTense,
                        StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(),
                        fees.get(0).netLoadAmount)));
            }
        }
    }    

    /**
     * Sets the info for my fragment and returns it
     * 
     * @param requestCode
     *            code passed back to the callback on dismiss
     * @param fees
     *            the fees to show, at least one
     * @param transactionType
     *            100 for an immediate money transaction, 200 for an in-days one
     * @return the new fragment
     */
    public static UponCheckApprovalDialogFragment newInstance(int requestCode, List<Fee> fees, int transactionType) {
        UponCheckApprovalDialogFragment frag = new UponCheckApprovalDialogFragment();
        frag.requestCode = requestCode;
        Bundle args = new Bundle();
        // Copying into an ArrayList gives the bundle a Serializable value and detaches it from
        // later changes to the caller's list.
        args.putSerializable(ARG_FEES, fees == null ? null : new ArrayList<>(fees));
        args.putInt(ARG_TRANSACTION_TYPE, transactionType);
        frag.setArguments(args);
        // Not cancelable, so the user has to choose yes or no for the callback to run.
        frag.setCancelable(false);
        return frag;
    }
}
