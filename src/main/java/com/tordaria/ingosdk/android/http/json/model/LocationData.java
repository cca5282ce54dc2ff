package com.tordaria.ingosdk.android.http.json.model;

/**
 * The last device location LocationService found.
 */
public class LocationData {

	/**
	 * Latitude in degrees.
	 */
	private double latitude;

	/**
	 * Longitude in degrees.
	 */
	private double longitude;

	/**
	 * State (administrative area) of the location, or null.
	 */
	private String state;

	/**
	 * Country code of the location, or null.
	 */
	private String countryCode;

	/**
	 * @return the latitude in degrees
	 */
	public double getLatitude() {
		// This reads 0.0 until it is set, so an unset location cannot be told apart from 0,0 by
		// its value.
		return latitude;
	}

	/**
	 * @param latitude the latitude in degrees
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude in degrees
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude the longitude in degrees
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the state, or null
	 */
	public String getState() {
		// Null until set, and also when no state was found for the location.
		return state;
	}

	/**
	 * @param state the state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return the country code, or null
	 */
	public String getCountryCode() {
		// Null until set, and also when no country was found for the location.
		return countryCode;
	}

	/**
	 * @param countryCode the country code
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
