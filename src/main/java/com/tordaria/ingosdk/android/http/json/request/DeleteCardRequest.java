package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Removes a card of the customer.
 */
public class DeleteCardRequest extends BaseRequest {

	/**
	 * Id of the card.
	 */
	public String cardId;

	/**
	 * @return "DeleteCard", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// No response class is overridden, so the default reply type applies.
		return "DeleteCard";
	}
}
