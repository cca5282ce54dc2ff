package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ProcessingStatusResponse2;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Submits the transaction with the chosen timing and card.
 */
public class ProcessTransactionRequest extends BaseRequest {

	/**
	 * The chosen timing (transaction type).
	 */
	public int transactionType;

	/**
	 * Id of the transaction.
	 */
	public String transactionId;

	/**
	 * Id of the card the funds go to.
	 */
	public String cardId;

	/**
	 * @return "ProcessTransaction", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// The timing, transaction id and card id are all sent together in one call.
		return "ProcessTransaction";
	}

	/**
	 * @return ProcessingStatusResponse2, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		// The reply is parsed into the class whose name ends in 2; that exact class is the one
		// used.
		return ProcessingStatusResponse2.class;
	}
}
