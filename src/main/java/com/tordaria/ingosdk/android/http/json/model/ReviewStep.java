package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * Progress of one step of a transaction review.
 */
public class ReviewStep implements Serializable {

	/**
	 * Number of the step: "1" pre-review, "2" in review, "3" complete.
	 */
	public String id;

	/**
	 * Parts of the step done so far.
	 */
	public int chunksCompleted;

	/**
	 * Parts the step has.
	 */
	public int chunkCount;
}
