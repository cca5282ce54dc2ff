/*
 * Mock transport: the request is only serialized and logged and never written to the connection,
 * while the response comes from MockSpykeMobileAPI instead of the network. When debug logging is
 * on, text longer than 4000 characters is logged in 4000-character slices.
 */
package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.mock.MockSpykeMobileAPI;
import com.tordaria.ingosdk.android.util.Logger;

import java.net.HttpURLConnection;

/**
 * Implementation of the IngoAsyncTaskUtils that talks to the MockSpykeMobileAPI
 */
public final class MockIngoAsyncTaskUtilsImpl implements IngoAsyncTaskUtils {

	/**
	 * Logger
	 */
	private static final Logger logger = new Logger(MockIngoAsyncTaskUtilsImpl.class);

	/**
	 * Constructor
	 */
	public MockIngoAsyncTaskUtilsImpl() {

	}

	@Override
	public void writeDataForRequestObject(HttpURLConnection urlConnection, Object jsonRequestObject) {
		if(jsonRequestObject != null) {
			// The JsonSerializer must already be stored in InstanceManager; otherwise
			// retrieveInstance gives null and this call fails.
			String jsonData = InstanceManager.getInstance().<JsonSerializer>retrieveInstance(JsonSerializer.class).serializeJsonObject(jsonRequestObject);

			if(Logger.isDebugEnabled()) {
				logger.debug("JSON Request Body:\n");

				// Example: 9000 characters log as slices 0–4000, 4000–8000 and 8000–9000, the last
				// taken by the open-ended substring.
				if(jsonData.length() > 4000) {
					int startOffset = 0;
					int endOffset = startOffset + 4000;
					while(startOffset < jsonData.length()) {
						if(endOffset > jsonData.length()) {
							logger.debug(jsonData.substring(startOffset));
						} else {
							logger.debug(jsonData.substring(startOffset, endOffset));
						}

						startOffset += 4000;
						endOffset = startOffset + 4000;
					}
				} else {
					logger.debug(jsonData);
				}
			}
		}
	}

	@Override
	public String getServerResponse(HttpURLConnection urlConnection, Object requestObj) {
		// execute waits one second and throws a RuntimeException when the URL maps to no mock
		// method.
		String output = MockSpykeMobileAPI.getInstance().execute(urlConnection, requestObj);

		if(Logger.isDebugEnabled()) {
			logger.debug("Http Response Body: ");

			if(output.length() > 4000) {
				int startOffset = 0;
				int endOffset = startOffset + 4000;
				while (startOffset < output.length()) {
					if (endOffset > output.length()) {
						logger.debug(output.substring(startOffset));
					} else {
						logger.debug(output.substring(startOffset, endOffset));
					}

					startOffset += 4000;
					endOffset = startOffset + 4000;
				}
			} else {
				logger.debug(output);
			}
		}

		return output;
	}
}
