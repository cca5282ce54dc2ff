package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to ValidateImagesRequest.
 */
public class ValidateImagesResponse extends MobileStatusResponse {

	/**
	 * Whether the check images passed.
	 */
	public boolean isImageValid;

	/**
	 * Id of the attempt to use next when they did not.
	 */
	public String transactionAttemptId;
}
