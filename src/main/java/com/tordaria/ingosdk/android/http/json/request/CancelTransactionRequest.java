package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Cancels the current transaction.
 */
public class CancelTransactionRequest extends BaseRequest {

	/**
	 * Id of the transaction.
	 */
	public String transactionId;

	/**
	 * Screen the customer cancelled on.
	 */
	public String cancelLocation;

	/**
	 * Why the transaction was cancelled.
	 */
	public String cancelReason;

	/**
	 * @return "CancelTransaction", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// No response class is overridden here, so the default reply type of BaseRequest applies.
		return "CancelTransaction";
	}
}
