package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Ends the session.
 */
public class SignOutRequest extends BaseRequest {

	/**
	 * @return "SignOut", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Sent as the service method name, so it must match that name character for character.
		return "SignOut";
	}
}
