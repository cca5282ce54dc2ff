/*
 * Shows a one-button notice that identity documents are under review. The dismiss button reports
 * true through the inherited callback under the request code, then closes the dialog. Build it
 * with newInstance, which stores the request code and makes the dialog non-cancelable. The
 * inherited callback has to be set before the button is pressed.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class KycDocumentsInReviewDialogFragment extends BooleanDialogFragment {

    IngoTextView dismissButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_kyc_documents_in_review,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dismissButton = (IngoTextView) view.findViewById(R.id.dialog_kyc_documents_in_review_dismiss);
        // The result is always true, because this dialog offers no other choice.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(requestCode,true);
                dismiss();
            }
        });
    }

    public static KycDocumentsInReviewDialogFragment newInstance(int requestCode) {
        KycDocumentsInReviewDialogFragment dialog = new KycDocumentsInReviewDialogFragment();
        dialog.requestCode = requestCode;
        dialog.setCancelable(false);
        return dialog;
    }
}
