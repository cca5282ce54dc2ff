/*
 * Turns the result of a transaction-processing call into navigation for a TransactionActivity. On
 * success it moves to the KYC questions, a declined dialog or the approval/review screen. For
 * failures the base class passes on, it sets result 1337 and shows a manual-verification or error
 * dialog, and dismissing the default error dialog finishes the activity.
 */
package com.tordaria.ingosdk.android.http.asynctask.callback;

import android.content.Intent;
import android.view.View;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.response.ProcessingStatusResponse2;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.activity.ApprovalReviewActivity;
import com.tordaria.ingosdk.android.ui.activity.KycQuestionActivity;
import com.tordaria.ingosdk.android.ui.activity.TransactionActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.util.Logger;

public final class ProcessTransactionApiCallAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {
	private static final Logger logger = new Logger(ProcessTransactionApiCallAsyncTaskCallback.class);
	
	/**
	 * Held with its concrete type so that showDeclinedDialog can be called; the base class only
	 * hands back a plain Activity.
	 */
	TransactionActivity activity;
	
	public ProcessTransactionApiCallAsyncTaskCallback(TransactionActivity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(MobileStatusResponse response) {
		// Expects the task to produce a ProcessingStatusResponse2. The checks run in order, so
		// requiresKyc wins even when a decline code is also set.
		ProcessingStatusResponse2 processStatusResponse = (ProcessingStatusResponse2)response;
		
		if(processStatusResponse.requiresKyc) {
			Intent intent = new Intent(activity, KycQuestionActivity.class);
			intent.putExtra("com.tordaria.ingosdk.android.extra.processing.status.response.2", processStatusResponse);
			activity.startActivityForResult(intent, 32);
			activity.finish();
		} else if(processStatusResponse.declinedReasonCode > 0 || processStatusResponse.processingStatus == 1009) {
			// show declined dialog
			TransactionData transactionData = new TransactionData();
			transactionData.declineReasonMessage = processStatusResponse.declineReasonMessage;
			transactionData.declineReasonCode = processStatusResponse.declinedReasonCode;
			transactionData.processingStatus = processStatusResponse.processingStatus;
			// The transaction id comes from the TransactionManager singleton, not from the
			// response.
			transactionData.transactionId = TransactionManager.getInstance().getTransactionId();
			// Unlike the other two branches, this one leaves the activity open behind the declined
			// dialog.
			activity.showDeclinedDialog(transactionData);
		} else {
			// go to approved/pending review activity
			Intent intent = new Intent(activity, ApprovalReviewActivity.class);
			activity.startActivityForResult(intent, 32);
			activity.finish();
		}
	}

	@Override
	protected void onFailure(MobileStatusResponse response) {
		// Set before the switch, so the result is 1337 whichever dialog follows.
		activity.setResult(1337);
		
		switch(response.errorCode) {
			// 11107 asks for manual verification. The dialog is shown through AbstractIngoActivity
			// when the activity is one; otherwise only an error is logged.
			case 11107:
				//we need to do manual verification
				if(activity instanceof AbstractIngoActivity) {
					((AbstractIngoActivity)activity).showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header_transaction);
				} else {
					logger.error("Need to do manual verification, but the holding activity doesn't implement manual verification dialog");
				}
				break;
			case 11103:
				ShowAttentionDialog.showAttentionDialog(activity, activity.getClass(), response.errorMessage, activity.getString(R.string.dialog_session_invalid_message), new SessionInvalidDismissOnClickListener(activity), null, null);
				break;
			default:
				// Dismissing this generic error dialog finishes the activity through the listener
				// below.
				ShowAttentionDialog.showAttentionDialog(activity, activity.getClass(), response.errorMessage, activity.getString(R.string.dialog_attention_dismiss_action), new ProcessTransactionFailureFollowUpActionListener(), null, null);
				break;
		}
	}
	
	/**
	 * Finishes the held TransactionActivity when the failure dialog is dismissed, so the result
	 * 1337 set in onFailure goes back to its caller.
	 */
	private final class ProcessTransactionFailureFollowUpActionListener implements DismissDialogOnClickListener.FollowUpActionListener {
		@Override
		public void onClick(View v) {
			activity.finish();
		}
		
	}

}
