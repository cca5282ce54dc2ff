package com.tordaria.ingosdk.android.http.json.model;

/**
 * One named value, e.g. an application property.
 */
public class KeyValuePair {

	/**
	 * The name.
	 */
	public String key;

	/**
	 * The value.
	 */
	public String value;
}
