package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.PrivacyPolicyResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Fetches the current privacy policy.
 */
public class GetPrivacyPolicyRequest extends BaseRequest {

	/**
	 * @return "GetPrivacyPolicy", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// No fields are sent; the policy id and version to accept later come from this reply.
		return "GetPrivacyPolicy";
	}

	/**
	 * @return PrivacyPolicyResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return PrivacyPolicyResponse.class;
	}
}
