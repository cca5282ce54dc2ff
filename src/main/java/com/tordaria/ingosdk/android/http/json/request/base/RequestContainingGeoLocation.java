package com.tordaria.ingosdk.android.http.json.request.base;

/**
 * A request that carries the device location, filled in by LocationRequiredApiCallAsyncTask before it is sent.
 */
public abstract class RequestContainingGeoLocation extends BaseRequest {

	/**
	 * Latitude of the device.
	 */
	public double geoLatitude;

	/**
	 * Longitude of the device.
	 */
	public double geoLongitude;

	/**
	 * State (administrative area) the device is in.
	 */
	public String geoState;

	/**
	 * Country code of the device location.
	 */
	public String countryCode;
}
