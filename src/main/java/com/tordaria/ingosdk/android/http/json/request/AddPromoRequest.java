package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Applies a promotion code to the current transaction; the reply carries the new fees.
 */
public class AddPromoRequest extends BaseRequest {

	/**
	 * Id of the card the funds go to.
	 */
	public String cardId;

	/**
	 * Id of the transaction.
	 */
	public String transactionId;

	/**
	 * The promotion code the customer typed.
	 */
	public String promoCode;

	/**
	 * @return "PersistPromoTransaction", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// The service method is named PersistPromoTransaction, not after the class; this exact
		// name is what gets sent.
		return "PersistPromoTransaction";
	}

	/**
	 * @return PersistStatusResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		// The same reply type as PersistTransactionAndGetFeeRequest, so the new fees are read the
		// same way.
		return PersistStatusResponse.class;
	}
}
