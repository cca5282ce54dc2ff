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
	 * @param connection a connection; once its body is being written its headers are sent and no longer listed
	 */
	public static void logHeaders(HttpURLConnection connection)
	{
		// getRequestProperties throws IllegalStateException once the connection is made, so this
		// must run before connect, getOutputStream or getResponseCode to list anything.
		Map<String, List<String>> headers;
		try
		{
			headers = connection.getRequestProperties();
		}
		catch (IllegalStateException alreadyConnected)
		{
			logger.debug("Headers already sent to " + connection.getURL());
			return;
		}
		for (Map.Entry<String, List<String>> header : headers.entrySet())
		{
			// Each value list prints as [a, b].
			logger.debug("Header " + header.getKey() + ": " + header.getValue());
		}
	}
}
