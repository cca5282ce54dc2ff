package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Renames a card.
 */
public class UpdateCardNicknameRequest extends BaseRequest {

	/**
	 * Id of the card.
	 */
	public String cardId;

	/**
	 * New name of the card.
	 */
	public String cardNickname;

	/**
	 * @return "UpdateCardNickname", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Selects the service method; cardId and cardNickname travel as its parameters.
		return "UpdateCardNickname";
	}
}
