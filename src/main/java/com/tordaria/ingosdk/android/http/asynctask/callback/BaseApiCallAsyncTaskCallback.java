/*
 * Base callback for API tasks that turns a finished MobileStatusResponse into UI action.
 * onComplete records the time of the last server reply. Then, only while an activity is still
 * attached, it sends errorCode 0 to onSuccess and handles a fixed set of session, location,
 * identity and update codes itself. Every other code goes to onFailure, whose default shows the
 * server's message in a dismiss-only dialog. Subclasses supply onSuccess and may override
 * onFailure.
 */
package com.tordaria.ingosdk.android.http.asynctask.callback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.asynctask.callback.AsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.KycHardFailActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;

public abstract class BaseApiCallAsyncTaskCallback extends AsyncTaskCallback<MobileStatusResponse> {

	public BaseApiCallAsyncTaskCallback(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onComplete(MobileStatusResponse response) {
		// The timestamp is stored before the activity check, so it is updated even when the result
		// is then dropped.
		super.onComplete(response);
		UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
		if(userSession != null) {
			userSession.setLastServerActivityTime(System.currentTimeMillis());
		}

		final Activity activity = getActivity();
		if(activity != null) {
			// Example: errorCode -1 from a failed upload matches no case and goes to onFailure. A
			// code of 11103 never reaches onFailure, because it is handled here.
			switch(response.errorCode) {
				case 0:
					onSuccess(response);
					break;
				case 11103:
					// With no session registered there is nothing to reset, but the dialog still shows.
					if(userSession != null) {
						userSession.reset();
					}
					ShowAttentionDialog.showAttentionDialog(activity, activity.getClass(), activity.getString(R.string.dialog_session_invalid_message), activity.getString(R.string.dialog_attention_dismiss_action), new SessionInvalidDismissOnClickListener(activity), null, null);
					break;
				case -1337:
					// Shows the server's message with both a dismiss label and a retry label;
					// dismissing runs the session-invalid listener.
					ShowAttentionDialog.showAttentionDialog(activity, activity.getClass(), response.errorMessage, activity.getString(R.string.dialog_attention_dismiss_action), new SessionInvalidDismissOnClickListener(activity), activity.getString(R.string.dialog_attention_retry_action), null);
					break;
				case 11108:
					Intent intent = new Intent(activity, KycHardFailActivity.class);
					intent.putExtra("com.tordaria.ingosdk.android.extra.hard_Fail_text", response.errorMessage);
					// Starts the activity with request code 32 and the server's message in the
					// extra; this callback does not finish the current activity.
					activity.startActivityForResult(intent, 32);
					break;
				case 50150:
					// Update required: the follow-up button resets the session, sets result 1337
					// and finishes the activity, then opens the app's store page.
					ShowAttentionDialog.showAttentionDialog(activity, activity.getClass(), response.errorMessage, getContext().getString(R.string.dialog_attention_dismiss_action), new SessionInvalidDismissOnClickListener(activity), getContext().getString(R.string.update), new DismissDialogOnClickListener.FollowUpActionListener() {
						
						@Override
						public void onClick(View v) {
							UserSession userSession = InstanceManager.getUserSession();
							if(userSession != null) {
								userSession.reset();
							}
							
							activity.setResult(1337);
							activity.finish();
							
							final String appPackageName = activity.getPackageName();
							try {
								// If no app handles the market URI, the same page is opened
								// through the store's web address instead.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
							}
						}
					});
					break;
				default:
					onFailure(response);
					break;
			}

		}

	}
	
	/**
	 * Reached for every code that onComplete does not handle itself; subclasses override it to act
	 * on specific codes.
	 */
	protected void onFailure(MobileStatusResponse response) {
		Context context = getActivity();
		
		// in some cases activity can be null. If it is, at least we won't break.
		if(context != null) {
			ShowAttentionDialog.showAttentionDialog(context, context.getClass(), response.errorMessage, context.getString(R.string.dialog_attention_dismiss_action), null, null, null);
		}
	}

}
