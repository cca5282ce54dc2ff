/*
 * Posts the username and password held in Const as JSON to the token endpoint and returns the
 * reply's top-level fields as a string map. getTokenResponse runs the request on a one-off
 * single-thread executor and blocks its caller for up to 60 seconds. Const's username and password
 * must be set before the call, since requestToken reads them then.
 */
package com.quaririx.cameralibrary;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The capture service's token for the user in Const: POST {token_endpoint}/token with the username and password.
 */
public class HttpRequest {
    Context context;

    public HttpRequest(Context context) {
        this.context = context;
    }

    /**
     * The reply's values as strings (demo, subId, token, liveliness, status; status 0 is OK), none when no reply
     * came. The caller waits; the request itself runs on another thread.
     */
    public HashMap<String, String> getTokenResponse() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Any failure, including the 60-second wait running out, a network error or a reply
            // that is not JSON, ends in an empty map.
            return executor.submit(this::requestToken).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("SDK" + "_HttpRequest", "no token response", e);
            return new HashMap<>();
        } finally {
            // shutdown does not interrupt a request still running after a timeout; the thread ends
            // when that request does.
            executor.shutdown();
        }
    }

    private HashMap<String, String> requestToken() throws Exception {
        Const constants = Const.getInstance();
        HttpURLConnection conn = (HttpURLConnection) new URL(constants.token_endpoint + "/token").openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            JSONObject body = new JSONObject();
            body.put("username", constants.username);
            body.put("password", constants.password);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Replies of 400 and above are read from the error stream, so a JSON error body still
            // comes back as a map.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            JSONObject reply = new JSONObject(text.toString("UTF-8"));
            HashMap<String, String> response = new HashMap<>();
            for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns each value into text: a numeric status of 0 becomes "0", and a
                // nested object becomes its JSON text.
                response.put(key, reply.optString(key));
            }
            return response;
        } finally {
            conn.disconnect();
        }
    }
}
