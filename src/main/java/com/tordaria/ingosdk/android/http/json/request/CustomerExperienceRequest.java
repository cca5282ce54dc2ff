package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Tells the service how the customer rated a transaction.
 */
public class CustomerExperienceRequest extends BaseRequest {

	/**
	 * Id of the rated transaction.
	 */
	public String transactionId;

	/**
	 * Where the rating was given.
	 */
	public int source;

	/**
	 * The rating: 1 happy, 2 not happy.
	 */
	public int score;

	/**
	 * @param transactionId id of the rated transaction
	 * @param source where the rating was given
	 * @param score the rating: 1 happy, 2 not happy
	 */
	public CustomerExperienceRequest(String transactionId, int source, int score) {
		// Score is stored as given; only 1 and 2 have a meaning, and no range check is made here.
		this.transactionId = transactionId;
		this.source = source;
		this.score = score;
	}

	/**
	 * @return null: this request is sent to a REST address its caller builds, not to a service method
	 */
	@Override
	public String getMethodName() {
		// A null name means this goes to a REST address the caller builds, not to a service
		// method.
		return null;
	}
}
