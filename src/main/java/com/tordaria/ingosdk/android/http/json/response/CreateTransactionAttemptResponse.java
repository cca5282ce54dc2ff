package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to CreateTransactionAttemptRequest.
 */
public class CreateTransactionAttemptResponse extends MobileStatusResponse {

	/**
	 * Id of the new transaction attempt.
	 */
	public String value;
}
