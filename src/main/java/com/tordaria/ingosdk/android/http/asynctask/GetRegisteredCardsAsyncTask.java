package com.tordaria.ingosdk.android.http.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.request.GetRegisteredCardsRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

/**
 * Fetches the registered cards and prunes cached card art for cards no longer on the list before
 * returning the response.
 */
public class GetRegisteredCardsAsyncTask extends AsyncTask<Object, Void, MobileStatusResponse> {
    
    private static final Logger logger = new Logger(ApiCallAsyncTask.class);

    // Shared by all blocking tasks so that only one of them runs at a time.
    protected static final Object LOCK = new Object();
    
    protected final BaseApiCallAsyncTaskCallback callback;
    protected final GetRegisteredCardsRequest baseRequest;
    protected final boolean showDialog;
    protected final boolean blocking;
    
    /**
     * Constructor that shows the progress dialog and does not block.
     * @param callback
     * @param baseRequest
     */
    public GetRegisteredCardsAsyncTask(BaseApiCallAsyncTaskCallback callback, GetRegisteredCardsRequest baseRequest) {
        this(callback, baseRequest, true, false);
    }
    
    /**
     * Constructor that lets you choose whether the progress dialog is shown; the task does not block.
     * @param callback
     * @param baseRequest
     * @param showDialog false if the progress dialog should not be shown
     */
    public GetRegisteredCardsAsyncTask(BaseApiCallAsyncTaskCallback callback, GetRegisteredCardsRequest baseRequest, boolean showDialog) {
        this(callback, baseRequest, showDialog, false);
    }
    
    /**
     * Constructor that allows you to choose whether or not the task should be blocking.
     * Blocking just means that the task will wait until all other running blocking tasks are done.
     * @param callback
     * @param baseRequest
     * @param showDialog
     * @param blocking
     */
    public GetRegisteredCardsAsyncTask(BaseApiCallAsyncTaskCallback callback, GetRegisteredCardsRequest baseRequest, boolean showDialog, boolean blocking) {
        this.callback = callback;
        this.baseRequest = baseRequest;
        this.showDialog = showDialog;
        this.blocking = blocking;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            callback.safeShowProgressDialogForBaseRequest(baseRequest);
        }
    }
    
    @Override
    protected MobileStatusResponse doInBackground(Object... params) {
        if (!blocking) {
            return doCall();
        } else {
            // Static lock shared by blocking instances of this class only; non-blocking tasks run
            // without it.
            synchronized (LOCK) {
                return doCall();
            }
        }
    }

    /**
     * The argument is ignored; the URL always comes from the REST URL plus "Cards".
     */
    private String constructUrl(String serverAddress) {
        String urlToReturn = InstanceManager.getBuildConfigs().getRestURL() + "Cards";
        logger.debug("Constructed URL: " + urlToReturn);

        return urlToReturn;
    }
    
    private MobileStatusResponse doCall() {
        Activity activity = callback.getActivity();
        
        // Return early with a status response containing an error telling us we are disconnected if we aren't in an emulator.
        if (!DeviceUtils.isEmulator() && (activity == null || !NetworkUtil.isConnected(activity))) { 
            MobileStatusResponse serverResponse = new MobileStatusResponse();
            serverResponse.errorCode = -1;
            serverResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
            return serverResponse;
        }
        
        try {
            IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
            URL serverAddress = new URL(constructUrl(buildConfigs.getServerURL()));
            URLConnection urlConnection = serverAddress.openConnection();
            
            Callback.openConnection(urlConnection);	//Dynatrace
            HttpURLConnection connection = (HttpURLConnection) urlConnection;
            connection.setReadTimeout(70000);
            connection.setConnectTimeout(70000);
            connection.setRequestMethod("GET");
            // Request headers below are added only when the session values are non-null.
            
            // Input only, no request body.
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.addRequestProperty("Content-Type", "application/json");
            UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
            if(session.getSessionID() != null) {
            	connection.addRequestProperty("SessionId", session.getSessionID());
            }
            if (session.getIovationBlackBox() != null) {
            	connection.addRequestProperty("IovationBlackBox", session.getIovationBlackBox());
            }
          
            // Execute the request and parse the server response.
            IngoAsyncTaskUtils asyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
            String serverResponse = asyncTaskUtils.getServerResponse(connection, this.baseRequest);
            JsonDeserializer jsonDeserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
            // The response is assigned to MobileCardResponse, so getResponseClass must yield that
            // type or the cast fails into the catch below.
            MobileCardResponse registeredCardsResponse = jsonDeserializer.deserializeJsonIntoType(serverResponse, baseRequest.getResponseClass());
            
            // Remove cached card art for cards that are no longer registered.
            LinkedList<String> hashIdsToKeep = new LinkedList<String>();
            // A response with a null card list throws here and is reported as a network issue, and
            // no cache cleanup happens.
            for (Card card : registeredCardsResponse.cards) {
            	hashIdsToKeep.add(card.hashId);
            }
            // Every cached card art file whose hashId is not in this list is removed, so an empty
            // list of cards clears the whole card art cache.
            FilesUtil.cleanCardArtDirectory(callback.getContext(), hashIdsToKeep);
            
            return registeredCardsResponse;
        } catch (Exception e) {
            logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
            MobileStatusResponse serverResponse = new MobileStatusResponse();
            serverResponse.errorCode = -1;
            serverResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
            return serverResponse;
        }
    }
    
    @Override
    protected void onPostExecute(MobileStatusResponse result) {
        // Success and failure both go through onComplete; this task shows the dialog but does not
        // dismiss it itself.
        callback.onComplete(result);
    }
}
