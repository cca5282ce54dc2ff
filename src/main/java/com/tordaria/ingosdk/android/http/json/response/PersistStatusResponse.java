package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.ProcessingFee;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

/**
 * The amount and fees of a saved transaction.
 */
public class PersistStatusResponse extends MobileStatusResponse {

	/**
	 * Amount of the check, in pennies.
	 */
	public long amount;

	/**
	 * The fees of each transaction timing.
	 */
	public List<ProcessingFee> processingFees;
}
