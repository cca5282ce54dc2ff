package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.TransactionSearchResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Fetches one page of the customer's transactions.
 */
public class GetTransactionHistoryRequest extends BaseRequest {

	/**
	 * Most transactions to return.
	 */
	public int pageSize;

	/**
	 * Reference of the last transaction of the previous page; empty for the first page.
	 */
	public String pagingTransactionReferenceNumber;

	/**
	 * @return "GetTransactionHistory", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Paging goes by the reference of the last transaction already received, not by page
		// number; leave it empty for the first page.
		return "GetTransactionHistory";
	}

	/**
	 * @return TransactionSearchResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return TransactionSearchResponse.class;
	}
}
