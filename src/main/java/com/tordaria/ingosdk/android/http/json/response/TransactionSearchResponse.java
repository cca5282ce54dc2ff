package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

/**
 * Reply to GetTransactionHistoryRequest.
 */
public class TransactionSearchResponse extends MobileStatusResponse {

	/**
	 * The transactions found.
	 */
	public List<TransactionData> searchResults;
}
