package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileTermsAndConditionsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Fetches the current terms and conditions.
 */
public class GetTermsAndConditionsRequest extends BaseRequest {

	/**
	 * @return "GetTermsAndConditions", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// No fields are sent; the terms id and version to accept later come from this reply.
		return "GetTermsAndConditions";
	}

	/**
	 * @return MobileTermsAndConditionsResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return MobileTermsAndConditionsResponse.class;
	}
}
