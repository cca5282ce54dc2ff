package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Signs a customer in with their credentials; its body is never logged.
 */
public class AuthenticateCustomerRequest extends BaseRequest {

	/**
	 * @return "AuthenticateCustomer", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// This class has no fields and no response class of its own; BaseRequest supplies both.
		return "AuthenticateCustomer";
	}
}
