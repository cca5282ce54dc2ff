package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Changes the expiration of a card.
 */
public class UpdateCardExpirationRequest extends BaseRequest {

	/**
	 * Id of the card.
	 */
	public String cardId;

	/**
	 * New expiration as MMYY.
	 */
	public String expirationMonthYear;

	/**
	 * @return "UpdateCardExpiration", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Selects the service method; cardId and expirationMonthYear travel as its parameters.
		return "UpdateCardExpiration";
	}
}
