package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.BooleanResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Asks whether this card can be added.
 */
public class IsCardAllowedRequest extends BaseRequest {

	/**
	 * The card number.
	 */
	public String cardNumber;

	/**
	 * @return null: this request is sent to a REST address its caller builds, not to a service method
	 */
	@Override
	public String getMethodName() {
		// Unlike IsBinAllowedRequest, this check goes to a REST address the caller builds; both
		// replies parse as BooleanResponse.
		return null;
	}

	/**
	 * @return BooleanResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return BooleanResponse.class;
	}
}
