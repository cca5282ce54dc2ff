package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A card registered to the customer, which deposits are loaded onto.
 */
public class Card implements Serializable {

	/**
	 * Id of the card at the service.
	 */
	public String cardId;

	/**
	 * Name the customer gave the card.
	 */
	public String cardNickname;

	/**
	 * Expiration as MMYY, or empty when unknown.
	 */
	public String expirationMonthYear;

	/**
	 * Last four digits of the card number.
	 */
	public String lastFourDigits;

	/**
	 * Most that can be loaded onto the card now, in pennies.
	 */
	public long currentCardMax;

	/**
	 * Id of the card art image.
	 */
	public String hashId;

	/**
	 * Card issuer: 0 generic, 1 Visa, 2 MasterCard.
	 */
	public int issuerType;
}
