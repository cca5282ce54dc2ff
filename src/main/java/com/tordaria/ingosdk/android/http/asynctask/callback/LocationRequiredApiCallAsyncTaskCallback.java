/*
 * Treats errorCode -1337 as a location error and handles it before the base callback sees it. It
 * dismisses the progress dialog, starts LocationService and shows the server's message with a
 * retry button that calls the subclass's onLocationErrorRetry. Every other response goes to the
 * base onComplete.
 */
package com.tordaria.ingosdk.android.http.asynctask.callback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.service.LocationService;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;

public abstract class LocationRequiredApiCallAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {

	public LocationRequiredApiCallAsyncTaskCallback(Activity activity) {
		super(activity);
	}

	@Override
	public void onComplete(MobileStatusResponse response) {
		// With no activity left, the base class drops the location error like any other response.
		if (response.errorCode == -1337 && getActivity() != null) {
			// The base onComplete is skipped on this path, so the last server activity time is not
			// updated for a location error.
			safeDismissProgressDialog();
			getActivity().startService(new Intent(getActivity(), LocationService.class));
			ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), response.errorMessage, getActivity().getString(R.string.dialog_attention_dismiss_action), null, getActivity().getString(R.string.dialog_attention_retry_action), new DismissDialogOnClickListener.FollowUpActionListener() {
				@Override
				public void onClick(View v) {
					onLocationErrorRetry();
				}
			});
		} else {
			super.onComplete(response);
		}
	}
	
	/**
	 * Runs on the UI thread when the user taps retry in the location dialog.
	 */
	protected abstract void onLocationErrorRetry();

}
