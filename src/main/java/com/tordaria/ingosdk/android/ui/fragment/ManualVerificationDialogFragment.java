/*
 * Asks the user whether to go through manual verification, reporting yes as true and no as false
 * through the inherited callback under the request code, then closing itself. newInstance fixes
 * the request code, turns off cancelation and chooses which string resource fills the sub-header.
 * onViewCreated reads that resource once the view exists and wires both buttons. When branding
 * supplies an image name, it also replaces the layout's image with the drawable of that name.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

public class ManualVerificationDialogFragment extends BooleanDialogFragment {

    /**
     * Defaults to the standard sub-header text when the dialog is built without newInstance;
     * newInstance always overwrites it with the caller's resource.
     */
    int subHeaderResourceId = R.string.dialog_manual_verification_sub_header;
    IngoTextView no;
    IngoTextView yes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_manual_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IngoTextView manualVerificationDialogSubHeader = (IngoTextView) view.findViewById(R.id.dialog_manual_verification_sub_header);
        manualVerificationDialogSubHeader.setText(getString(subHeaderResourceId));

        no = (IngoTextView) view.findViewById(R.id.dialog_manual_verification_no);
        yes = (IngoTextView) view.findViewById(R.id.dialog_manual_verification_yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(requestCode,false);
                dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDismiss(requestCode,true);
                dismiss();
            }
        });

        // optional branded drawable, looked up by name
        String failureIndicatorImageLarge = IngoBranding.getInstance().getFailureIndicatorImageLarge();
        // With no branded name (null or empty), the image from the layout is left as it is.
        if (!TextUtils.isEmpty(failureIndicatorImageLarge)) {
            Context context = getContext();
            // getIdentifier resolves the name at runtime among the drawables of the app's own
            // package, so the branded image must be bundled in the app under exactly that name.
            int failureDrawableId = context.getResources().getIdentifier(failureIndicatorImageLarge, "drawable", context.getPackageName());
            ImageView failureIndicatorImage = (ImageView) view.findViewById(R.id.dialog_manual_verification_image);
            failureIndicatorImage.setImageResource(failureDrawableId);
        }
    }

    public static ManualVerificationDialogFragment newInstance(int requestCode, int subHeaderResourceId) {
        ManualVerificationDialogFragment dialog = new ManualVerificationDialogFragment();
        dialog.requestCode = requestCode;
        dialog.setCancelable(false);
        dialog.subHeaderResourceId = subHeaderResourceId;
        return dialog;
    }
}
