/*
 * Fetches subscription details from a fixed subscriptions path under the base URL on a background
 * thread, using HTTP Basic authentication built from the username and password. doInBackground
 * stores the status code and either the response body or an error message in fields, and
 * onPostExecute passes both to the listener on the UI thread. setListener must be called before
 * execute, because onPostExecute calls the listener without a null check.
 */
package com.norrilin.acuantimagepreparation.service;

import android.os.AsyncTask;
import android.util.Base64;

import com.dynatrace.android.callback.Callback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Formatter;

@Deprecated
public class ConnectInitializationWS extends AsyncTask {


    /**
     * The %s is replaced by baseUrl, so a baseUrl of "B" gives "B/AssureIDService/subscriptions".
     */
    private String credentialDetailsUrl = "%s/AssureIDService/subscriptions";
    private String username;
    private String password;
    private String baseUrl;
    private String subscription;
    /**
     * Holds the body on HTTP 200, otherwise the status message or an exception message.
     */
    private String responseText = null;
    /**
     * Stays -1 if an exception is thrown before a status code is read.
     */
    private int responseCode = -1;

    /**
     * Milliseconds, used as both the connect and read timeout.
     */
    private final int WEBSERVICES_TIMEOUT = 60000;
    private NetworkListener listener;

    @Deprecated
    public ConnectInitializationWS(String username, String password, String baseUrl) {
        this.username = username;
        this.password = password;
        this.baseUrl = baseUrl;
    }

    @Deprecated
    public ConnectInitializationWS(String username, String password, String subscription, String baseUrl) {
        this.username = username;
        this.password = password;
        this.subscription = subscription;
        this.baseUrl = baseUrl;
    }


    @Deprecated
    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {

        try {

            String subscriptionsUrl = new Formatter().format(credentialDetailsUrl, baseUrl).toString();

            // NO_WRAP keeps the encoded credentials on one line so the header value holds no line
            // break.
            String authStringEnc = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
            String authorization = "Basic " + authStringEnc;

            URL url = new URL(subscriptionsUrl);
            URLConnection connection = url.openConnection();
            Callback.openConnection(connection);
            HttpURLConnection con = (HttpURLConnection) connection;

            try {
                con.setRequestProperty("Authorization", authorization);
                con.setRequestProperty("Accept", "application/json");
                con.addRequestProperty("Cache-Control", "no-cache");
                con.addRequestProperty("Cache-Control", "max-age=0");
                con.setUseCaches(false);
                con.setReadTimeout(WEBSERVICES_TIMEOUT);
                con.setConnectTimeout(WEBSERVICES_TIMEOUT);

                // Reading the status code sends the request, so every header must be set before
                // this line.
                responseCode = Callback.getResponseCode(con);

                responseText = con.getResponseMessage();
                if(responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(Callback.getInputStream(con)));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    // readLine strips line terminators, so the joined body contains no newlines.
                    while ((inputLine = in.readLine()) != null) {

                        response.append(inputLine);
                    }
                    in.close();
                    responseText = response.toString();

                }
            }catch (Exception e)
            {
                throw e;
            }
            finally {
                // Runs on success and on failure, releasing the connection either way.
                con.disconnect();
            }


        } catch (Exception e) {

            // The message may be null.
            responseText = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        listener.networkRequestCompleted(responseText,responseCode);
    }
}
