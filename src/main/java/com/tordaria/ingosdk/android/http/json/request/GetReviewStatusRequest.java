package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ReviewStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Fetches the review progress of a transaction.
 */
public class GetReviewStatusRequest extends BaseRequest {

	/**
	 * Id of the transaction.
	 */
	public String transactionId;

	/**
	 * @return "GetReviewStatus", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Only the transaction id is sent; the step progress comes back as ReviewStatusResponse.
		return "GetReviewStatus";
	}

	/**
	 * @return ReviewStatusResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return ReviewStatusResponse.class;
	}
}
