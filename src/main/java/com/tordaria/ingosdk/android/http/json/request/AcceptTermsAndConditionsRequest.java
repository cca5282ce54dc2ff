package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Accepts the terms and conditions the customer was shown.
 */
public class AcceptTermsAndConditionsRequest extends BaseRequest {

	/**
	 * Id of the accepted terms.
	 */
	public String termsAndConditionsId;

	/**
	 * Version of the accepted terms.
	 */
	public String version;

	/**
	 * @return "AcceptTermsAndConditions", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// No response class is overridden here, so the default reply type of BaseRequest applies
		// to this request.
		return "AcceptTermsAndConditions";
	}
}
