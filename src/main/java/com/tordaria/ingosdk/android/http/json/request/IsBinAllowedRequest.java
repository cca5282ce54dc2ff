package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.BooleanResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Asks whether cards with this BIN (first digits) can be added.
 */
public class IsBinAllowedRequest extends BaseRequest {

	/**
	 * The first digits of the card number.
	 */
	public String binNumber;

	/**
	 * @return "IsBinAllowed", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Only the leading digits are sent here, not the whole card number.
		return "IsBinAllowed";
	}

	/**
	 * @return BooleanResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		return BooleanResponse.class;
	}
}
