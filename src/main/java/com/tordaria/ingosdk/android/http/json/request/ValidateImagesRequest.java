package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.ValidateImagesResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Asks the service to check the uploaded check images, at the device location.
 */
public class ValidateImagesRequest extends RequestContainingGeoLocation {

	/**
	 * Id of the attempt the images belong to.
	 */
	public String transactionAttemptId;

	/**
	 * Amount of the check, in pennies.
	 */
	public long amount;

	/**
	 * @return "ValidateImages", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Selects the service method; as a RequestContainingGeoLocation, this request also carries
		// the device location fields.
		return "ValidateImages";
	}

	/**
	 * @return ValidateImagesResponse, the type the reply is parsed into
	 */
	@Override
	public Class<? extends MobileStatusResponse> getResponseClass() {
		// ValidateImagesResponse carries isImageValid and, when the images fail, the
		// transactionAttemptId to use for the next try.
		return ValidateImagesResponse.class;
	}
}
