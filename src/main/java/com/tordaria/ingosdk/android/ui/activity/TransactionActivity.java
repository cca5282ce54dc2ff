package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.request.CancelTransactionRequest;
import com.tordaria.ingosdk.android.http.json.response.ReviewStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.ingo_image_processor.ImageCaptureExperience;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.fragment.CancelDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.DeclinedDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.LeaveTransactionDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.SuccessDialogFragment;

/**
 * Abstract activity for the approval review and leave reviews
 *
 */
public abstract class TransactionActivity extends AbstractIngoActivity
{
	/**
	 * Set in onStart when the transaction or session checks fail; it is reset to false at the
	 * start of every onStart.
	 */
	boolean isMissingNecessaryValue;
	protected boolean isLeaveTransactionDialogShowing;
	LeaveTransactionDialogFragment leaveTransactionDialog;
	
	/**
	 * This abstract method is used to determine where a user is at when 
	 * a cancel occurs.
	 * 
	 * @return string with a value like CANCEL_ON_KYC
	 */
	public abstract String getCancellingWhere();
	
	/**
	 * This method returns the registered image capture experience
	 * 
	 * @return ImageCaptureExperience
	 */
	protected ImageCaptureExperience getImageCaptureExperience()
	{
		return InstanceManager.getInstance().retrieveInstance(ImageCaptureExperience.class);
	}
	
	/**
	 * Returns true if an image capture experience is available and it is enabled
	 * in the app preferences.
	 * 
	 * @return true if the image capture is enabled, false otherwise
	 */
	protected boolean isImageCaptureExperienceEnabled()
	{
		// Both conditions are required: a registered experience and a preference that is the
		// string "true" in any case; a null preference counts as disabled.
		return getImageCaptureExperience() != null && "true".equalsIgnoreCase(AppPrefs.getInstance().getIsMitekEnabled(this));
	}
	
	/**
	 * This hides the leave transaction dialog based on whether it is showing or not
	 */
	protected void hideLeaveTransactionDialog()
	{
		// The flag is checked as well as isVisible because the dialog may be added but not yet
		// visible right after show.
		if(leaveTransactionDialog != null && (isLeaveTransactionDialogShowing || leaveTransactionDialog.isVisible()))
		{
			leaveTransactionDialog.dismiss();
		}
	}
	
	/**
	 * This method shows the leave review dialog
	 */
	public void showLeaveReviewDialog()
	{
		// Request id 1120 is what onDismiss uses to recognise this dialog's result.
		leaveTransactionDialog = LeaveTransactionDialogFragment.newInstance(1120);
		leaveTransactionDialog.show(getSupportFragmentManager(), "dialog");
		isLeaveTransactionDialogShowing = true;
	}
	
	/**
	 * This method shows the success dialog
	 * 
	 * @param response the review status of the transaction
	 * @param hasBeenFranked whether the voided check image has been submitted
	 */
	protected void showSuccessDialog(ReviewStatusResponse response, boolean hasBeenFranked)
	{
		hideLeaveTransactionDialog();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // All dialogs here share the tag "dialog"; removing the previous one first keeps only one
	    // on screen.
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) 
	    {
	        ft.remove(prev);
	    }

	    ft.addToBackStack(null);

	    // Request id 1114; response.transactionData must be non-null or this throws.
	    SuccessDialogFragment successDialog = SuccessDialogFragment.newInstance(1114, response, hasBeenFranked, response.transactionData.mobileTransactionTypeId);
		successDialog.show(ft, "dialog");
	}
	
	@Override
	public void onDismiss(int requestId, boolean userCancelled) 
	{
		// 1119 is the cancel dialog: only a user cancel abandons the transaction, on the server
		// too, from the place this screen names; any other dismissal keeps the activity open.
		if(requestId == 1119)
		{
			if(userCancelled)
			{
				sendCancelTransactionRequest(getCancellingWhere(), null);
			}
		}
		//when the dialog returns, either cancel or dismiss the activity
		else if(requestId == 1120)
		{
			// 1120 is the leave dialog; a user cancel here finishes with RESULT_OK, not
			// RESULT_CANCELED, and keeps the transaction manager.
			isLeaveTransactionDialogShowing = false;
			if(userCancelled)
			{		
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		else
		{
			// Unknown request ids, including 1114 and 1115, fall through to the base class.
			super.onDismiss(requestId, userCancelled);
		}
		
	}
	
	/**
	 * This method resets the transaction manager and finishes this
	 * activity with a cancel result
	 */
	private void resetTransactionManagerAndFinishWithCancel()
	{
		TransactionManager.reset();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * This sends a request to cancel the current transaction based on the values
	 * passed in. If there is no transaction id, it only resets the transaction manager and finishes.
	 * 
	 * @param cancelLocation the screen that the cancel occurred
	 * @param cancelReason the reason for the cancel or a value showing why the activity finished 
	 */
	public void sendCancelTransactionRequest(String cancelLocation, String cancelReason)
	{
		CancelTransactionRequest cancelTransactionRequest = new CancelTransactionRequest();
		
		// Without a transaction id there is nothing to cancel on the server, so the manager is
		// reset and the screen closes directly.
		if(!TextUtils.isEmpty(TransactionManager.getInstance().getTransactionId()))
		{
			cancelTransactionRequest.transactionId = TransactionManager.getInstance().getTransactionId();
			cancelTransactionRequest.cancelLocation = cancelLocation;
			cancelTransactionRequest.cancelReason = cancelReason;
			
			executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) 
			{	
				@Override
				protected void onSuccess(MobileStatusResponse response) 
				{
					TransactionManager.reset();
					finish();
				}
				
				@Override
				protected void onFailure(MobileStatusResponse response) 
				{
					// The manager is reset even when the server cancel fails, so the local
					// transaction is dropped either way.
					TransactionManager.reset();
					showErrorMessageFullScreen(response.errorMessage, new DismissDialogOnClickListener.FollowUpActionListener(){
						@Override
						public void onClick(View v)
						{
							finish();
						}});
				}
			}, cancelTransactionRequest);
		}
		else
		{
			TransactionManager.reset();
			finish();
		}
	}
	
	/**
	 * This method shows the cancel dialog
	 */
	public void showCancelDialog()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) 
	    {
	        ft.remove(prev);
	    }

	    ft.addToBackStack(null);

	    CancelDialogFragment cancelDialog = CancelDialogFragment.newInstance(1119);
		cancelDialog.show(ft, "dialog");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		isMissingNecessaryValue = false;
		
		UserSession userSession = InstanceManager.getUserSession();
		
		// The KYC screen is exempt from the transaction id check, since it runs before an id
		// exists; a null TransactionManager fails in every case.
		if(TransactionManager.getInstance() == null || (TransactionManager.getInstance().getTransactionId() == null && !getCancellingWhere().equals("CANCEL_ON_KYC")))
		{
			isMissingNecessaryValue = true;
			
			logger.error("Error! Approval Review Activity is Missing Transaction Id!");	
			
			if(userSession != null)
			{
				userSession.reset();
			}
			
			// The session is reset before the dialog so the dismiss listener starts from a cleared
			// session.
			ShowAttentionDialog.showAttentionDialog(this, this.getClass(), getString(R.string.dialog_session_invalid_message),  getString(R.string.dialog_attention_dismiss_action), new SessionInvalidDismissOnClickListener(this), null, null);
		}
		else if(userSession == null || !userSession.isSessionValid() || userSession.getMobileCardResponse() == null)
		{
			isMissingNecessaryValue = true;
			
			logger.error("Error! TransactionActivity Needs User Session!");
			
			if(userSession != null)
			{
				userSession.reset();
			}
			
			ShowAttentionDialog.showAttentionDialog(this, this.getClass(), getString(R.string.dialog_session_invalid_message),  getString(R.string.dialog_attention_dismiss_action), new SessionInvalidDismissOnClickListener(this), null, null);
		}

	}
	
	/**
	 * This method determines if along the way, a user may have received
	 * any campaign rewards. It looks up that information from a user's session 
	 * 
	 * @return true if the user has campaign rewards, false otherwise
	 */
	public boolean hasRewards()
	{
		// Throws if there is no user session; only a non-empty campaignRewards list counts as
		// having rewards.
		return InstanceManager.getUserSession().getRewardsResponse() != null && InstanceManager.getUserSession().getRewardsResponse().campaignRewards != null && InstanceManager.getUserSession().getRewardsResponse().campaignRewards.size() > 0;
	}
	
	/**
	 * This method shows the dialog that the transaction has been declined
	 */
	public void showDeclinedDialog(TransactionData transactionData)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) 
	    {
	        ft.remove(prev);
	    }

	    ft.addToBackStack(null);

	    // Request id 1115 identifies the declined dialog.
	    DeclinedDialogFragment declinedDialog = DeclinedDialogFragment.newInstance(1115, transactionData);
		declinedDialog.show(ft, "dialog");
	}
	
	/**
	 * This method shows the cancel dialog when the back button is selected
	 */
	@Override
	public void onBackPressed()
	{
		// Back never leaves directly; it always asks for cancel confirmation, which onDismiss
		// handles as id 1119.
		showCancelDialog();	
	}
}
