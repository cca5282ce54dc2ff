package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;

/**
 * Adds a card for the customer, at the device location.
 */
public class RegisterCardRequest extends RequestContainingGeoLocation {

	/**
	 * Name the customer gives the card.
	 */
	public String cardNickname;

	/**
	 * Expiration as MMYY.
	 */
	public String expirationMonthYear;

	/**
	 * ZIP code of the card's billing address.
	 */
	public String zip;

	/**
	 * Name printed on the card.
	 */
	public String nameOnCard;

	/**
	 * The card number.
	 */
	public String cardNumber;

	/**
	 * City of the customer's address.
	 */
	public String city;

	/**
	 * State of the customer's address.
	 */
	public String state;

	/**
	 * First line of the customer's street address.
	 */
	public String addressLine1;

	/**
	 * Second line of the customer's street address.
	 */
	public String addressLine2;

	/**
	 * @return "RegisterCard", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// No response class is overridden, so the default reply type of BaseRequest applies; the
		// card and address fields go in the body together with the location fields.
		return "RegisterCard";
	}
}
