package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to GetTermsAndConditionsRequest.
 */
public class MobileTermsAndConditionsResponse extends MobileStatusResponse {

	/**
	 * The terms and conditions, as HTML.
	 */
	public String termsAndConditions;

	/**
	 * Id of these terms, sent back on accept.
	 */
	public String termsAndConditionsId;

	/**
	 * Version of these terms, sent back on accept.
	 */
	public String version;
}
