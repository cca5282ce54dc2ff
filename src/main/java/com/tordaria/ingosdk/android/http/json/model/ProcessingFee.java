package com.tordaria.ingosdk.android.http.json.model;

import java.util.List;

/**
 * The fees of one transaction timing (transaction type).
 */
public class ProcessingFee {

	/**
	 * The transaction type (timing) these fees are for.
	 */
	public int transactionType;

	/**
	 * The fee options of this timing.
	 */
	public List<Fee> fees;
}
