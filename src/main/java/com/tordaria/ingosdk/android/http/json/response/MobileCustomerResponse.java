package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to GetCustomerProfileRequest.
 */
public class MobileCustomerResponse extends MobileStatusResponse {

	/**
	 * The customer profile.
	 */
	public Customer customer;
}
