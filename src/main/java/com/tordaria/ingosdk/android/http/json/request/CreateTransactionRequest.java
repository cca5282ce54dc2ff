package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Starts a new check deposit transaction at the device location.
 */
public class CreateTransactionRequest extends RequestContainingGeoLocation {

	/**
	 * @return "CreateTransaction", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// There are no fields of its own; everything it sends comes from
		// RequestContainingGeoLocation and the classes it extends.
		return "CreateTransaction";
	}

	/**
	 * @return TransactionResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return TransactionResponse.class;
	}
}
