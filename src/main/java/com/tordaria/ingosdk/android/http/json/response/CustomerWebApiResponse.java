package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply of the web API for a customer.
 */
public class CustomerWebApiResponse extends MobileStatusResponse {

	/**
	 * The customer, with the current identity check and franking state.
	 */
	public Customer customer;
}
