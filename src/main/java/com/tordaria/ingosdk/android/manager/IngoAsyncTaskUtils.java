package com.tordaria.ingosdk.android.manager;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Writes a request to a connection and reads the server's answer; the SDK picks the live or the
 * demo implementation at init.
 */
public interface IngoAsyncTaskUtils
{
	/**
	 * Writes the request object as the connection's body.
	 *
	 * @param connection the open connection
	 * @param requestObject the request to send, or null for no body
	 * @throws IOException when the body cannot be written
	 */
	void writeDataForRequestObject(HttpURLConnection connection, Object requestObject) throws IOException;

	/**
	 * Connects and reads the response body, or the error body for a failed status.
	 *
	 * @param connection the open connection
	 * @param requestObject the request that was sent, or null
	 * @return the response text
	 * @throws IOException when the server cannot be read
	 */
	String getServerResponse(HttpURLConnection connection, Object requestObject) throws IOException;
}
