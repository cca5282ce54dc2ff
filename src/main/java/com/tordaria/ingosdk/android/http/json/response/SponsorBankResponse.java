package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * The partner's sponsor bank.
 */
public class SponsorBankResponse extends MobileStatusResponse {

	/**
	 * Disclaimer text of the bank, shown in the footer.
	 */
	public String description;
}
