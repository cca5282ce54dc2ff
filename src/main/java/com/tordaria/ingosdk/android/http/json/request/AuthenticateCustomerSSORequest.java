package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Signs the customer in with the partner's single sign-on token, from the device location.
 */
public class AuthenticateCustomerSSORequest extends RequestContainingGeoLocation {

	/**
	 * Id of the customer at the partner.
	 */
	public String customerId;

	/**
	 * Single sign-on token of the customer.
	 */
	public String ssoToken;

	/**
	 * @return "AuthenticateCustomerSSO", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// The reply is parsed as MobileAuthResponse, the same type the partner sign-in uses.
		return "AuthenticateCustomerSSO";
	}

	/**
	 * @return MobileAuthResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return MobileAuthResponse.class;
	}
}
