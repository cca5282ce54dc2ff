package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * A reply that carries one text.
 */
public class StringResponse extends MobileStatusResponse {

	/**
	 * The text, e.g. a survey address.
	 */
	public String value;
}
