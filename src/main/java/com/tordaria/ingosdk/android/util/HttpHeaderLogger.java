package com.tordaria.ingosdk.android.util;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Writes a request's headers to the debug log.
 */
public final class HttpHeaderLogger
{
	/**
	 * The log.
	 */
	private static final Logger logger = new Logger(HttpHeaderLogger.class);

	/**
	 * Not instantiated.
	 */
	private HttpHeaderLogger()
	{
	}

	/**
	 * @param connection a connection that is not connected yet
	 */
	public static void logHeaders(HttpURLConnection connection)
	{
		for (Map.Entry<String, List<String>> header : connection.getRequestProperties().entrySet())
		{
			logger.debug("Header " + header.getKey() + ": " + header.getValue());
		}
	}
}
