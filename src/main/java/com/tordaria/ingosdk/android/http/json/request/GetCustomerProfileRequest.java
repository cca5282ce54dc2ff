package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileCustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Fetches the profile of the signed-in customer.
 */
public class GetCustomerProfileRequest extends BaseRequest {

	/**
	 * @return "GetCustomerProfile", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// This is the service-method profile; GetCustomerProfileWebApiRequest fetches the web API
		// form of the customer.
		return "GetCustomerProfile";
	}

	/**
	 * @return MobileCustomerResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return MobileCustomerResponse.class;
	}
}
