package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Accepts the privacy policy the customer was shown.
 */
public class AcceptPrivacyPolicyRequest extends BaseRequest {

	/**
	 * Id of the accepted policy.
	 */
	public String privacyPolicyId;

	/**
	 * Version of the accepted policy.
	 */
	public String version;

	/**
	 * @return "AcceptPrivacyPolicy", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// No response class is overridden here, so the reply type BaseRequest gives by default
		// applies.
		return "AcceptPrivacyPolicy";
	}
}
