/*
 * Fetches the bytes of one image on a background thread, either card art by hash id or a
 * transaction image by id, side and type, and hands them to a callback. doCall first tries the
 * on-disk card-art cache and falls back to the network, and card art downloaded from the network
 * is written back to that cache. Being offline, a non-2xx status or any exception becomes a
 * MobileStatusResponse in result.error. onPostExecute sends that error to onFailure and any other
 * result to onImageResult. The progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.IOUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GetImageBytesAsyncTask extends AsyncTask<Void, Void, GetImageBytesAsyncTask.GetImageBytesResult> {
    
    private static final Logger logger = new Logger(ApiCallAsyncTask.class);

    // Shared by all blocking tasks so that only one of them runs at a time.
    protected static final Object LOCK = new Object();
    
    /**
     * Supplies the context, activity and progress dialog, and receives the outcome on the main
     * thread.
     */
    protected final GetImageBytesCallback callback;
    /**
     * Describes which image to fetch. If it is null, the cache check is skipped and the network
     * path fails inside its try, which reports the network-issue error.
     */
    protected final GetImageBytesInfo imageBytesInfo;
    /**
     * Read only in onPreExecute. onPostExecute dismisses the dialog whatever this value is.
     */
    protected final boolean showDialog;
    /**
     * When true, doInBackground holds the static LOCK. This serializes only with other blocking
     * tasks of this class, because GetRegisteredCardsAsyncTask declares its own LOCK.
     */
    protected final boolean blocking;
    
    /**
     * Constructor that shows the progress dialog and does not block.
     * @param callback
     * @param imageBytesInfo
     */
    public GetImageBytesAsyncTask(GetImageBytesCallback callback, GetImageBytesInfo imageBytesInfo) {
        // Defaults to showDialog true and blocking false.
        this(callback, imageBytesInfo, true, false);
    }
    
    /**
     * Constructor that lets you choose whether the progress dialog is shown; the task does not block.
     * @param callback
     * @param imageBytesInfo
     * @param showDialog true if the progress dialog should be shown, false otherwise
     */
    public GetImageBytesAsyncTask(GetImageBytesCallback callback, GetImageBytesInfo imageBytesInfo, boolean showDialog) {
        this(callback, imageBytesInfo, showDialog, false);
    }
    
    /**
     * Constructor that allows you to choose whether or not the task should be blocking.
     * Blocking just means that the task will wait until all other running blocking tasks are done.
     * @param callback
     * @param imageBytesInfo
     * @param showDialog
     * @param blocking
     */
    public GetImageBytesAsyncTask(GetImageBytesCallback callback, GetImageBytesInfo imageBytesInfo, boolean showDialog, boolean blocking) {
        this.callback = callback;
        this.imageBytesInfo = imageBytesInfo;
        this.showDialog = showDialog;
        this.blocking = blocking;
    }
    
    /**
     * Image results arrive through onImageResult, so onSuccess does nothing. Failures still go
     * through the base class handling.
     */
    public static abstract class GetImageBytesCallback extends BaseApiCallAsyncTaskCallback {

        public GetImageBytesCallback(Activity activity) {
            super(activity);
        }

        @Override
        protected void onSuccess(MobileStatusResponse response) {
        }

        @Override
        protected void onFailure(MobileStatusResponse errorResponse) {
            super.onFailure(errorResponse);
        }
        
        /**
         * Runs on the main thread for any result whose error field is null.
         */
        public abstract void onImageResult(GetImageBytesResult result);
        
    }
    
    /**
     * The network paths set image on success and error on failure. The disk path sets only image.
     */
    public static class GetImageBytesResult {
        public MobileStatusResponse error;
        public byte[] image;
    }
    
    
    /**
     * Runs on the main thread after doInBackground returns.
     */
    @Override
    protected void onPostExecute(GetImageBytesResult result) {

        // Dismiss the progress dialog.
        callback.safeDismissProgressDialog();
        
        // If onFailure throws, a fallback error with code -1 and the network-disabled message is
        // passed to onFailure once more. An exception from that second call is not caught.
        if (result.error != null) {
            try {
                callback.onFailure(result.error);
            } catch (Exception e) {
                logger.error("Error parsing response line");
                MobileStatusResponse serverResponse = new MobileStatusResponse();
                serverResponse.errorCode = -1;
                serverResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
                callback.onFailure(serverResponse);
            }
        } else {
            callback.onImageResult(result);
        }

    }
    
    
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Show the progress dialog.
        if (showDialog) {
            callback.safeShowProgressDialogForBaseRequest(imageBytesInfo);
        }
    }
    
    
    
    /**
     * The synchronized block releases LOCK even when doCall throws.
     */
    @Override
    protected GetImageBytesResult doInBackground(Void... params) {
        if (!blocking) {
            return doCall();
        } else {
            synchronized (LOCK) {
                return doCall();
            }
        }
    }


    /**
     * Appends a path straight onto the REST URL with no separator or encoding. For example, hashId
     * "abc" gives REST URL + "Cards/CardArt/abc". Transaction "42" with side 1 and type 2 gives
     * REST URL + "Transaction/42/Image?imageSide=1&imageType=2".
     */
    public String constructUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(InstanceManager.getBuildConfigs().getRestURL());
        
        if (!imageBytesInfo.isTransactionImage) {
        	sb.append("Cards/CardArt/").append(imageBytesInfo.hashId);
        } else {
        	sb.append("Transaction/").append(imageBytesInfo.transactionId).append("/Image?imageSide=").append(imageBytesInfo.imageSide).append("&imageType=").append(imageBytesInfo.imageType);
        }

        String urlToReturn = sb.toString();
        logger.debug("Constructed URL: " + urlToReturn);
        
        return urlToReturn;
    }
    
    
    
    /**
     * Only card art is looked up on disk, and only when both the context and the info are present.
     * Transaction images always go to the network.
     */
    private GetImageBytesResult doCall() {
        Context context = callback.getContext();
        if (context != null && imageBytesInfo != null) {
            if (!imageBytesInfo.isTransactionImage) {
                if (FilesUtil.isCardArtCached(context, imageBytesInfo.hashId)) {
                    GetImageBytesResult result = getImageBytesFromDisk(context);
                    // A null result means the cached file was empty or gave no bytes, so the image
                    // is downloaded again.
                    if (result != null) {
                        return result;
                    }
                }
            }
        }

        return getImageBytesResultFromNetwork();
    }
    
    
    
    /**
     * Returns null instead of an empty result so the caller falls back to the network.
     */
    private GetImageBytesResult getImageBytesFromDisk(Context context) {
        GetImageBytesResult result = new GetImageBytesResult();
        byte[] bytes = FilesUtil.loadCardArt(context, imageBytesInfo.hashId);
        if (bytes != null && bytes.length >= 1) {
            result.image = bytes;
            return result;
        } else {
            return null;
        }
    }
    
    
    
    private GetImageBytesResult getImageBytesResultFromNetwork() {
        
        Activity activity = callback.getActivity();
        
        // Return early with a status response containing an error telling us we are disconnected if we aren't in an emulator.
        if (!DeviceUtils.isEmulator() && (activity == null || !NetworkUtil.isConnected(activity))) { 
            MobileStatusResponse mobileStatusResponse = new MobileStatusResponse();
            mobileStatusResponse.errorCode = -1;
            mobileStatusResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
            GetImageBytesResult getImageResult = new GetImageBytesResult();
            getImageResult.error = mobileStatusResponse;
            return getImageResult;
        }
        
        try {
            IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
            // A malformed URL throws here and ends up in the catch below.
            URL serverAddress = new URL(constructUrl());
            URLConnection urlConnection = serverAddress.openConnection();

            Callback.openConnection(urlConnection);	//Dynatrace
            HttpURLConnection connection = (HttpURLConnection) urlConnection;
            // 70,000 ms, that is 70 seconds, each for reading and for connecting.
            connection.setReadTimeout(70000);
            connection.setConnectTimeout(70000);

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.addRequestProperty("Content-Type", "text/plain");
            
            UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
            // Each header is added only when its session value is non-null.
            if(session.getSessionID() != null) {
            	connection.addRequestProperty("SessionId", session.getSessionID());
            }
            if (session.getIovationBlackBox() != null) {
            	connection.addRequestProperty("IovationBlackBox", session.getIovationBlackBox());
            }
            
            logger.debug("Connecting to URL: " + connection.getURL().toString());

            InputStream inputStream = null;
            GetImageBytesResult result = new GetImageBytesResult();
            
            // Demo mode has no server: the mock answers with the image as Base64 text.
            if (buildConfigs.isDemoMode()) {
                // In demo mode connect() is never called. The reply is decoded from Base64 and
                // returned early, so nothing is written to the disk cache.
                result.image = Base64.decode(((IngoAsyncTaskUtils) InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class)).getServerResponse(connection, imageBytesInfo), Base64.DEFAULT);
                return result;
            }
            
            connection.connect();
            int code = Callback.getResponseCode(connection);
            connection.getResponseMessage();

            // Accepts only 200, 201 and 202. A 204 or 304, for example, takes the error branch.
            if (code >= HttpURLConnection.HTTP_OK && code <= HttpURLConnection.HTTP_ACCEPTED) {
                inputStream = Callback.getInputStream(connection);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                
                // Copy everything from the input stream into our byte array output stream.
                byte[] buffer = new byte[4096];
                int read = 0;
                while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, read);
                }
                
                baos.flush();
                
                // Get bytes of baos and set those to the result.
                result.image = baos.toByteArray();
                
                IOUtils.safeClose(baos);
            } else {
                // Get the server response.
                String serverSideResponse = ((IngoAsyncTaskUtils) InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class)).getServerResponse(connection, new BaseRequest() {
                    @Override
                    public String getMethodName() {
                        return null;
                    }
                });
                
                // Parse the error response.
                JsonDeserializer jsonDeserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
                // The parsed status becomes the error and image stays null, so nothing gets cached
                // below.
                result.error = jsonDeserializer.deserializeJsonIntoType(serverSideResponse, MobileStatusResponse.class);
            }
            
            // Close the input stream.
            IOUtils.safeClose(inputStream);
            
            // Disconnect from the network.
            connection.disconnect();
            
            // Cache downloaded card art on disk.
            if (!imageBytesInfo.isTransactionImage) {
                // Caches only card art that has a non-empty hashId and non-empty downloaded bytes.
                if ((imageBytesInfo.hashId != null && imageBytesInfo.hashId.length() > 0) &&
                        (result.image != null && result.image.length > 0)) {
                    FilesUtil.writeCardArt(callback.getContext(), imageBytesInfo.hashId, result.image);
                }
            }

            return result;
        } catch (Exception e) {
            logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
            MobileStatusResponse serverResponse = new MobileStatusResponse();
            serverResponse.errorCode = -1;
            serverResponse.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
            GetImageBytesResult getImageResult = new GetImageBytesResult();
            getImageResult.error = serverResponse;
            return getImageResult;
        }
    }
    
    /**
     * Card art uses hashId. Transaction images use transactionId, imageSide and imageType.
     * getMethodName throws, so this object must not reach code that asks for a method name.
     */
    public static class GetImageBytesInfo extends BaseRequest {
    	public String hashId;
    	public boolean isTransactionImage;
    	public String transactionId;
    	public int imageSide;
    	public int imageType;
        @Override
        public String getMethodName() {
            throw new RuntimeException("GetImageBytesInfo should not have getMethodName invoked");
        }
    }
}
