package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to CreateTransactionRequest.
 */
public class TransactionResponse extends MobileStatusResponse {

	/**
	 * Id of the new transaction.
	 */
	public String transactionId;

	/**
	 * Id of its first attempt.
	 */
	public String transactionAttemptId;
}
