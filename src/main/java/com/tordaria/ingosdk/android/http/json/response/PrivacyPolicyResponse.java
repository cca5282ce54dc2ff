package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to GetPrivacyPolicyRequest.
 */
public class PrivacyPolicyResponse extends MobileStatusResponse {

	/**
	 * The privacy policy, as HTML.
	 */
	public String privacyPolicy;

	/**
	 * Id of this policy, sent back on accept.
	 */
	public String privacyPolicyId;

	/**
	 * Version of this policy, sent back on accept.
	 */
	public String version;
}
