package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.Customer;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to a partner or customer sign-in.
 */
public class MobileAuthResponse extends MobileStatusResponse {

	/**
	 * The session id to send with later calls.
	 */
	public String sessionId;

	/**
	 * Name of the partner.
	 */
	public String partnerName;

	/**
	 * Id of the partner.
	 */
	public String partnerId;

	/**
	 * The signed-in customer.
	 */
	public Customer customerInfo;

	/**
	 * Whether the customer must accept the terms and conditions first.
	 */
	public boolean showTermsAndConditions;

	/**
	 * Whether the customer must accept the privacy policy first.
	 */
	public boolean showPrivacyPolicy;

	/**
	 * Whether a transaction waits for the customer to frank the check.
	 */
	public boolean hasTransactionsInFrankingPendingState;
}
