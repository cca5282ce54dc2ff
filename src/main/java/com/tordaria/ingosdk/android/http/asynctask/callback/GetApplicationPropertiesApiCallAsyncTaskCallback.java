/*
 * Copies server-supplied key/value properties into AppPrefs, then hands control to a NextAction.
 * It passes null on success and the failed response on failure.
 */
package com.tordaria.ingosdk.android.http.asynctask.callback;

import android.app.Activity;

import com.tordaria.ingosdk.android.http.json.model.KeyValuePair;
import com.tordaria.ingosdk.android.http.json.response.StringListResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.persistent.AppPrefs;

import java.util.List;

public final class GetApplicationPropertiesApiCallAsyncTaskCallback extends BaseApiCallAsyncTaskCallback {

	public interface NextAction {
		void proceed(MobileStatusResponse failureResponse);
	}

	private final NextAction nextAction;

	public GetApplicationPropertiesApiCallAsyncTaskCallback(Activity activity, NextAction nextAction) {
		super(activity);
		this.nextAction = nextAction;
	}

	/**
	 * Expects the task to produce a StringListResponse. A null values list stores nothing, but the
	 * flow still proceeds.
	 */
	@Override
	public void onSuccess(MobileStatusResponse response) {
		List<KeyValuePair> values = ((StringListResponse) response).values;
		if (values != null) {
			for (KeyValuePair pair : values) {
				AppPrefs.getInstance().set(pair.key, pair.value);
			}
		}

		nextAction.proceed(null);
	}

	/**
	 * Only codes the base class leaves unhandled arrive here. For session, location, update and
	 * identity codes, and when no activity is attached, nextAction is never called.
	 */
	@Override
	protected void onFailure(MobileStatusResponse response) {
		nextAction.proceed(response);
	}

}
