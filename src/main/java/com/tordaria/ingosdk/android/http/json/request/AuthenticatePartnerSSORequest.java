package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Signs the partner app in and opens a session.
 */
public class AuthenticatePartnerSSORequest extends BaseRequest {

	/**
	 * Partner connect id from the SDK configuration.
	 */
	public String partnerConnectId;

	/**
	 * Single sign-on token of the customer.
	 */
	public String ssoToken;

	/**
	 * Model of the device.
	 */
	public String device;

	/**
	 * Package name of the partner app.
	 */
	public String partner;

	/**
	 * Version of the SDK.
	 */
	public String appVersion;

	/**
	 * Name of the platform, "Android".
	 */
	public String platform;

	/**
	 * API level of the device.
	 */
	public String platformVersion;

	/**
	 * @return "AuthenticatePartner", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// The service name has no SSO suffix, unlike the class; the name returned here is what is
		// sent.
		return "AuthenticatePartner";
	}

	/**
	 * @return MobileAuthResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		// This reply type is shared with AuthenticateCustomerSSORequest, so both sign-ins are
		// handled as one kind of reply.
		return MobileAuthResponse.class;
	}
}
