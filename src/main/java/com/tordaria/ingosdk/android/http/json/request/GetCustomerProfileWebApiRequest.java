package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerWebApiResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Fetches the customer from the web API, with the identity check and franking state.
 */
public class GetCustomerProfileWebApiRequest extends BaseRequest {

	/**
	 * @return null: this request is sent to a REST address its caller builds, not to a service method
	 */
	@Override
	public String getMethodName() {
		// A null name means this goes to a REST address the caller builds; the reply is parsed as
		// CustomerWebApiResponse.
		return null;
	}

	/**
	 * @return CustomerWebApiResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return CustomerWebApiResponse.class;
	}
}
