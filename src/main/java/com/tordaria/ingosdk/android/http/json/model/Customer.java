package com.tordaria.ingosdk.android.http.json.model;

/**
 * The signed-in customer as the service describes them.
 */
public class Customer {

	/**
	 * Id of the customer at the service.
	 */
	public String customerId;

	/**
	 * Whether the customer has verified their email address.
	 */
	public boolean isEmailVerified;

	/**
	 * Whether the customer must change their password.
	 */
	public boolean passwordChangeRequired;

	/**
	 * First line of the street address.
	 */
	public String addressLine1;

	/**
	 * Second line of the street address.
	 */
	public String addressLine2;

	/**
	 * City of the address.
	 */
	public String city;

	/**
	 * State of the address.
	 */
	public String state;

	/**
	 * Identity check status: 300 cannot be verified, 400 manual verification, 500 documents in review.
	 */
	public int kycStatus;

	/**
	 * Business identity check status: 2 needs business verification, 3 cannot be verified.
	 */
	public int businessCipStatus;

	/**
	 * Whether a transaction waits for the customer to frank the check (web API only).
	 */
	public boolean hasTransactionsThatRequireFranking;
}
