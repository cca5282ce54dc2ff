package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Saves the amount of the transaction at the device location; the reply carries its fees.
 */
public class PersistTransactionAndGetFeeRequest extends RequestContainingGeoLocation {

	/**
	 * Id of the transaction.
	 */
	public String transactionId;

	/**
	 * Amount of the check, in pennies.
	 */
	public long amount;

	/**
	 * @return "PersistTransactionAndGetFees", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// The service name ends in the plural "Fees", unlike the class; the string must match the
		// service exactly.
		return "PersistTransactionAndGetFees";
	}

	/**
	 * @return PersistStatusResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return PersistStatusResponse.class;
	}
}
