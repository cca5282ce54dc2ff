package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * A reply that answers yes or no.
 */
public class BooleanResponse extends MobileStatusResponse {

	/**
	 * The answer.
	 */
	public boolean value;
}
