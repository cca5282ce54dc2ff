package com.tordaria.ingosdk.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;

/**
 * Tells the customer that the check was declined, with the server's reason: yes (view history)
 * reports true, no reports false, both under the request code given to newInstance.
 */
public class DeclinedDialogFragment extends BooleanDialogFragment {

	/**
	 * Argument key of the declined transaction.
	 */
	private static final String ARG_TRANSACTION = "com.tordaria.ingosdk.android.extra.transaction.data";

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
		return inflater.inflate(R.layout.dialog_declined, container, false);
	}

	/**
	 * Shows the decline reason, if the server gave one, and wires yes and no to the callback.
	 *
	 * @param view the dialog's view
	 * @param savedInstanceState the saved state, or null
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TransactionData transactionData = (TransactionData) getArguments().getSerializable(ARG_TRANSACTION);
		TextView reason = (TextView) view.findViewById(R.id.dialog_declined_reason);
		// The reason is hidden when there is no transaction or its message is null or empty.
		if (transactionData != null && !TextUtils.isEmpty(transactionData.declineReasonMessage)) {
			reason.setText(transactionData.declineReasonMessage);
		} else {
			reason.setVisibility(View.GONE);
		}

		view.findViewById(R.id.dialog_declined_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is reported before dismiss, while the callback set in onAttach is
				// still held.
				callback.onDismiss(requestCode, true);
				dismiss();
			}
		});
		view.findViewById(R.id.dialog_declined_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDismiss(requestCode, false);
				dismiss();
			}
		});
	}

	/**
	 * Creates the dialog for a declined transaction; it only closes through yes or no.
	 *
	 * @param requestCode the code its answer is reported under
	 * @param transactionData the declined transaction
	 * @return the dialog
	 */
	public static DeclinedDialogFragment newInstance(int requestCode, TransactionData transactionData) {
		DeclinedDialogFragment dialog = new DeclinedDialogFragment();
		// requestCode is a field, not an argument. BooleanDialogFragment saves it so a recreated
		// dialog still reports under it.
		dialog.requestCode = requestCode;
		Bundle args = new Bundle();
		// The transaction goes in the arguments, which the system restores with the fragment.
		args.putSerializable(ARG_TRANSACTION, transactionData);
		dialog.setArguments(args);
		// Back and touches outside cannot close it, so the activity always receives yes or no.
		dialog.setCancelable(false);
		return dialog;
	}
}
