/*
 * Sends a JSON request body over an HttpURLConnection and reads back the response text.
 * writeDataForRequestObject serializes the request with the JsonSerializer held by InstanceManager
 * and writes it to the connection; getServerResponse then connects, reads the success or error
 * stream by status code, closes the stream and disconnects. With debug logging on, both bodies are
 * logged in 4000-character pieces, except bodies of AuthenticateCustomerRequest, and request
 * headers and URL are logged before connecting.
 */
package com.tordaria.ingosdk.android.manager;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.http.json.request.AuthenticateCustomerRequest;
import com.tordaria.ingosdk.android.util.HttpHeaderLogger;
import com.tordaria.ingosdk.android.util.IOUtils;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * This is the implementation of the interface {@link IngoAsyncTaskUtils}.
 */
public final class IngoAsyncTaskUtilsImpl implements IngoAsyncTaskUtils {
    private static final Logger logger = new Logger(IngoAsyncTaskUtilsImpl.class);

    @Override
    public void writeDataForRequestObject(HttpURLConnection connection, Object requestObject) throws IOException {
        // A null request object writes nothing, leaving the connection without a body.
        if (requestObject != null) {
            String body = ((JsonSerializer) InstanceManager.getInstance().retrieveInstance(JsonSerializer.class))
                    .serializeJsonObject(requestObject);

            if (Logger.isDebugEnabled()) {
                logger.debug("JSON Request Body:\n"); //$NON-NLS-1$

                // AuthenticateCustomerRequest bodies are never logged; only the header line above
                // appears.
                if (!(requestObject instanceof AuthenticateCustomerRequest)) {
                    // Splits long bodies into 4000-character chunks: a 9500-character body logs
                    // 0–4000, 4000–8000, then 8000–9500 via the last-chunk branch.
                    if (body.length() > 4000) {
                        int start = 0;

                        while (start < body.length()) {
                            int end = start + 4000;

                            if (end > body.length()) {
                                logger.debug(body.substring(start));
                            } else {
                                logger.debug(body.substring(start, end));
                            }

                            start += 4000;
                        }
                    } else {
                        logger.debug(body);
                    }
                }

            }

            // Obtained through the Dynatrace Callback so the write is instrumented.
            OutputStream out = Callback.getOutputStream(connection);

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            out.write(body.getBytes());
        }
    }

    @Override
    public String getServerResponse(HttpURLConnection connection, Object requestObject) throws IOException {
        InputStream inputStream = null;
        String response;

        if (Logger.isDebugEnabled()) {
            HttpHeaderLogger.logHeaders(connection);

            logger.debug("Connecting to URL: " + connection.getURL().toString()); //$NON-NLS-1$
        }

        connection.connect();

        int responseCode = Callback.getResponseCode(connection);

        // Only 200, 201 and 202 count as success; any other code, including 204, is read from the
        // error stream.
        if (responseCode >= 200 && responseCode <= 202) {
            inputStream = Callback.getInputStream(connection);
            response = IOUtils.extractStringFromInputStream(inputStream);
        } else {
            // getErrorStream returns null when the server sent no error body, so the extraction
            // must handle a null stream.
            inputStream = connection.getErrorStream();
            response = IOUtils.extractStringFromInputStream(inputStream);
        }

        // The stream is closed before disconnect so the connection is released only after the body
        // has been fully read.
        IOUtils.safeClose(inputStream);

        connection.disconnect();

        if (Logger.isDebugEnabled()) {
            logger.debug("Http Response Body: "); //$NON-NLS-1$

            // Same 4000-character chunking as the request body; a 4000-character response is
            // logged in one call.
            if (response.length() > 4000) {
                int start = 0;

                while (start < response.length()) {
                    int end = start + 4000;

                    if (end > response.length()) {
                        logger.debug(response.substring(start));
                    } else {
                        logger.debug(response.substring(start, end));
                    }

                    start += 4000;
                }
            } else {
                logger.debug(response);
            }
        }

        return response;
    }
}
