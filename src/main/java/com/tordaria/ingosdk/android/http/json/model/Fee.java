package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * One fee option for a transaction timing.
 */
public class Fee implements Serializable {

	/**
	 * The fee, in pennies.
	 */
	public long fee;

	/**
	 * What is loaded onto the card after the fee and promotion, in pennies.
	 */
	public long netLoadAmount;

	/**
	 * The promotion credit, in pennies.
	 */
	public long promoAmount;

	/**
	 * Kind of fee: 0 is the government fee.
	 */
	public int feeType;
}
