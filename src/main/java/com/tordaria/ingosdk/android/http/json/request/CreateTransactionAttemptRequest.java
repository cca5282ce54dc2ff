package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.CreateTransactionAttemptResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Starts a new attempt at the check images of a transaction.
 */
public class CreateTransactionAttemptRequest extends BaseRequest {

	/**
	 * Id of the transaction.
	 */
	public String transactionId;

	/**
	 * @return "CreateTransactionAttempt", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Only the transaction id is sent; the reply is parsed into a type of its own.
		return "CreateTransactionAttempt";
	}

	/**
	 * @return CreateTransactionAttemptResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return CreateTransactionAttemptResponse.class;
	}
}
