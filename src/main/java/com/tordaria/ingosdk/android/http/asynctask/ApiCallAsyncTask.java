package com.tordaria.ingosdk.android.http.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is the main AsyncTask that is responsible for hitting the server.
 */
public class ApiCallAsyncTask extends AsyncTask<Object, Void, MobileStatusResponse> {

	/**
	 * When false, onPreExecute shows no progress dialog.
	 */
	protected final boolean showDialog;
	/**
	 * When true, the call runs while holding LOCK, so blocking calls run one at a time.
	 */
	protected final boolean blocking;
	//A final callback to pass back data to the target caller
    protected final BaseApiCallAsyncTaskCallback callback;
    //A final BaseRequest to specify the request to the server
    protected final BaseRequest baseRequest;
    //Used for synchronizing sensitive calls
    protected static final Object LOCK = new Object(); 
    /**
     * LOCK is static, so exclusivity applies across all instances of this class, not per task.
     */
    private static final Logger logger = new Logger(ApiCallAsyncTask.class);
    
    /**
     * Constructs an ApiCallAsyncTask that will call the server and
     * process the callback of the class when it has been received.
     * Will show a progress dialog if this instance's callback context
     * is an instance of an Activity, otherwise no dialog is displayed.
     * @param callback
     * The callback context to use.
     * @param baseRequest
     * The base request object to use that maps to an existing API method.
     */
    public ApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest)
    {
        //Use a progress dialog, no blocking
        this(callback, baseRequest, true, false);
    }
    
    public ApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest, boolean showDialog)
    {
        //Does not display a progress dialog to the user if showDialog is set to false, no blocking
        this(callback, baseRequest, showDialog, false);
    }
    
    /**
     * Constructs an ApiCallAsyncTask that will call the server and
     * process the callback of the class when it has been received.
     * @param callback
     * The callback context to use.
     * @param baseRequest
     * The base request object to use that maps to an existing API method.
     * @param showDialog
     * Whether or not to show an Android ProgressDialog while the request
     * is being executed.
     * @param blocking
     * Whether or not this request is executed exclusively, one at a time.
     */
    public ApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest, boolean showDialog, boolean blocking)
    {
        this.callback = callback;
        this.baseRequest = baseRequest;
        this.showDialog = showDialog;
        this.blocking = blocking;
    }
    
    /**
     * Initializes the progress dialog so that it can be shown to the user
     * while the execution process is occurring in the background.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        if(this.showDialog) {
            // Only has a visible effect when the callback's context is an Activity and the request
            // enables a progress message.
            this.callback.safeShowProgressDialogForBaseRequest(baseRequest);
        }
    }

    @Override
    protected MobileStatusResponse doInBackground(Object... params) {
    	
    	if(!this.blocking) {
	    	//if we are not blocking, just go ahead and do the call
	        return doCall();
    	}
    	else {
    		//we are enforcing exclusive access, so lock on the lock
    		//object and do the call!
			synchronized (LOCK) {
				// Non-blocking calls never take LOCK, so they can still run alongside a blocking
				// call.
				return doCall();
			}
    	}
    }
    
	private MobileStatusResponse doCall() {

		//first make sure that we  actually have a connection(if we are not on emulator)
		Activity cbActivity = callback.getActivity();
		// Off the emulator, a missing Activity also counts as no network, since connectivity is
		// checked through the Activity.
		if(!DeviceUtils.isEmulator() && (cbActivity == null || !NetworkUtil.isConnected(cbActivity))) {
			//there is no network connectivity!  Return a MobileStatusResponse
			//with the configured network disabled message
			MobileStatusResponse msr = new MobileStatusResponse();
	        // Marks the no-connectivity case, separate from the -1 returned for any exception
	        // during the call.
	        msr.errorCode = -1338;
	        msr.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
			
			return msr;
		}
		else {
	        try {
            	IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
				
	        	// The endpoint is the configured server URL followed by the request's method name.
	        	URL mUrl = new URL(buildConfigs.getServerURL() + baseRequest.getMethodName());
	        	URLConnection connection = mUrl.openConnection();
	        	// Hands the connection to the Dynatrace callback for instrumentation before it is
	        	// configured.
	        	Callback.openConnection(connection);
	        	HttpURLConnection conn = (HttpURLConnection) connection;
	        	
                //Milliseconds to time out read and connect calls
	        	conn.setReadTimeout(70000);
                // Each timeout is 70000 ms, so a stalled connect plus a stalled read can take up
                // to about 140 seconds.
                conn.setConnectTimeout(70000);
                //they are sending a POST
                conn.setRequestMethod("POST");
                // it is possible to get and post data
	            conn.setDoInput(true);
	            // Required before writing a request body on an HttpURLConnection.
	            conn.setDoOutput(true);
	            // add headers
	            conn.addRequestProperty("Content-Type", "application/json");
          
	            // Add the session headers
	            UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
	            
	            // Session headers are added only when present, so calls before login go out
	            // without them.
	            if (userSession.getSessionID() != null)
	            {
	            	conn.addRequestProperty("SessionId", userSession.getSessionID());
	            }
	            
	            if (userSession.getIovationBlackBox() != null)
	            {
	            	conn.addRequestProperty("IovationBlackBox", userSession.getIovationBlackBox());
	            }
                
                //write the baseRequest object's related data
                this.writeDataForRequestObject(conn, baseRequest);
  
                // get the response
            	IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
            	// Headers must all be set before the body is written; once the body is sent,
            	// request properties can no longer change.
            	String jsonReturn = ingoAsyncTaskUtils.getServerResponse(conn, baseRequest);
            	
            	JsonDeserializer jsonDeserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
            	// The response is deserialized into the type declared by the request.
            	return jsonDeserializer.deserializeJsonIntoType(jsonReturn, baseRequest.getResponseClass());
	        }
	        catch(Exception e) {
	        	// Any failure, including a bad URL, I/O or deserialization error, becomes an error
	        	// response with code -1 instead of an exception.
	        	logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
	        	
		        MobileStatusResponse msr = new MobileStatusResponse();
		        msr.errorCode = -1;
		        msr.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
                return msr;
	        }
		}
    }
    
    /**
     * Runs on the UI thread; the callback also dismisses the progress dialog there.
     */
    @Override
    protected void onPostExecute(MobileStatusResponse response) {
    	//we are done, send the response and the callback
    	//through to the callback handling methods
    	callback.onComplete(response);
    }
    
    /**
     * May be overridden by child classes in the event that
     * additional information must be written to the connection.
     * 
     * @param conn
     * The HttpURLConnection to write data to.
     * @param requestObject
     * The request object to write to the output stream.
     * @throws IOException 
     * Will be thrown if there is an error while constructing
     * and writing the data to the output stream.
     */
    protected void writeDataForRequestObject(HttpURLConnection conn, Object requestObject) throws IOException {
		
    	// Delegates body serialization to the shared IngoAsyncTaskUtils instance; subclasses can
    	// override this to add more.
    	IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
    	ingoAsyncTaskUtils.writeDataForRequestObject(conn, requestObject);
		
    }
}
