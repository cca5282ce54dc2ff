package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.GetAboutInfoResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Fetches the about text.
 */
public class GetAboutInfoRequest extends BaseRequest {

	/**
	 * @return "GetAboutInfo", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// No fields are sent; the reply is parsed as GetAboutInfoResponse.
		return "GetAboutInfo";
	}

	/**
	 * @return GetAboutInfoResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return GetAboutInfoResponse.class;
	}
}
