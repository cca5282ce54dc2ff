package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;

/**
 * Fetches the cards registered to the customer.
 */
public class GetRegisteredCardsRequest extends BaseRequest {

	/**
	 * @return "GetRegisteredCards", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// The return type below is the concrete class rather than a wildcard, so callers get
		// MobileCardResponse without a cast.
		return "GetRegisteredCards";
	}

	/**
	 * @return MobileCardResponse, the type GetRegisteredCardsAsyncTask parses the reply into
	 */
	@Override
	public Class<MobileCardResponse> getResponseClass() {
		return MobileCardResponse.class;
	}
}
