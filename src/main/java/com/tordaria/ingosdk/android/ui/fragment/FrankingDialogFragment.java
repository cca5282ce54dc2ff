package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordaria.ingosdk.android.R;

/**
 * Asks the customer to complete a deposited check by writing VOID on it and photographing it:
 * yes reports true, no reports false, both under the request code given to newInstance.
 */
public class FrankingDialogFragment extends BooleanDialogFragment {

	/**
	 * Inflates the dialog's layout.
	 *
	 * @param inflater the inflater
	 * @param container the parent, or null
	 * @param savedInstanceState the saved state, or null
	 * @return the dialog's view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_franking, container, false);
	}

	/**
	 * Wires yes and no to the callback.
	 *
	 * @param view the dialog's view
	 * @param savedInstanceState the saved state, or null
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.dialog_franking_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is reported first and the dialog then closes. The no button does the
				// same with false.
				callback.onDismiss(requestCode, true);
				dismiss();
			}
		});
		view.findViewById(R.id.dialog_franking_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismiss(requestCode, false);
				dismiss();
			}
		});
	}

	/**
	 * Creates the dialog; it only closes through yes or no.
	 *
	 * @param requestCode the code its answer is reported under
	 * @return the dialog
	 */
	public static FrankingDialogFragment newInstance(int requestCode) {
		FrankingDialogFragment dialog = new FrankingDialogFragment();
		// Both answers come back under this code, letting the host tell this dialog's answer from
		// its other dialogs'.
		dialog.requestCode = requestCode;
		// With cancelling off, the only ways out are yes and no, so every close reports an answer.
		dialog.setCancelable(false);
		return dialog;
	}
}
