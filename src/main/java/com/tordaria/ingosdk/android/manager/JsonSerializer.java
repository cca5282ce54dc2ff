package com.tordaria.ingosdk.android.manager;

/**
 * Supplied by the host app: turns the SDK's request objects into JSON.
 */
public interface JsonSerializer
{
	/**
	 * @param object the object to serialize
	 * @return the object's JSON text
	 */
	String serializeJsonObject(Object object);
}
