package com.tordaria.ingosdk.android.manager;

/**
 * Supplied by the host app: turns the server's JSON into the SDK's response objects.
 */
public interface JsonDeserializer
{
	/**
	 * @param jsonString the JSON text
	 * @param type the class to build
	 * @return the object read from the JSON, or null when there is none
	 */
	<T> T deserializeJsonIntoType(String jsonString, Class<T> type);
}
