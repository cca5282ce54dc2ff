package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.ReviewStep;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

/**
 * Reply to GetReviewStatusRequest.
 */
public class ReviewStatusResponse extends MobileStatusResponse {

	/**
	 * Progress of each review step.
	 */
	public List<ReviewStep> reviewSteps;

	/**
	 * The transaction under review.
	 */
	public TransactionData transactionData;
}
