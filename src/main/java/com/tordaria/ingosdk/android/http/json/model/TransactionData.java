package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A check deposit transaction as the service describes it.
 */
public class TransactionData implements Serializable {

	/**
	 * Id of the transaction.
	 */
	public String transactionId;

	/**
	 * Processing status code of the transaction.
	 */
	public int processingStatus;

	/**
	 * State of the transaction; 3 and 4 are shown in the history.
	 */
	public int state;

	/**
	 * Status of loading the funds onto the card.
	 */
	public int loadStatus;

	/**
	 * Timing: 100 in minutes, 200 in days, 400 without images.
	 */
	public int mobileTransactionTypeId;

	/**
	 * When the transaction was made, ISO 8601.
	 */
	public String createdOn;

	/**
	 * When the funds are expected on the card, ISO 8601.
	 */
	public String expectedLoadDate;

	/**
	 * When the funds were loaded onto the card, ISO 8601.
	 */
	public String actualLoadDate;

	/**
	 * Amount of the check, in pennies.
	 */
	public long amount;

	/**
	 * Amount loaded onto the card, in pennies.
	 */
	public long loadAmount;

	/**
	 * The fee, in pennies; -1 while not known.
	 */
	public long fee;

	/**
	 * Why the transaction was declined, or null.
	 */
	public String declineReasonMessage;

	/**
	 * Code of the decline reason, 0 when not declined.
	 */
	public int declineReasonCode;

	/**
	 * Name of the card the funds go to.
	 */
	public String cardNickname;

	/**
	 * Last four digits of that card.
	 */
	public String lastFourDigitsOfCard;
}
