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
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This is an alternate (a bit more customizable) version of the
 * ApiCallAsyncTask, which is the main AsyncTask that is responsible
 * for hitting the server.
 */
public class CustomApiCallAsyncTask extends AsyncTask<Object, Void, MobileStatusResponse>
{
	/**
	 * Unlike ApiCallAsyncTask, the full URL is passed in and the HTTP method is chosen by the post
	 * flag.
	 */
	protected final boolean showDialog;
	protected final boolean blocking;
	protected final boolean post;
	//A final callback to pass back data to the target caller
	protected final BaseApiCallAsyncTaskCallback callback;
	//A final BaseRequest to specify the request to the server
	protected final BaseRequest baseRequest;
	//Used for synchronizing sensitive calls
	protected static final Object LOCK = new Object();
	/**
	 * Logs under the ApiCallAsyncTask tag.
	 */
	private static final Logger logger = new Logger(ApiCallAsyncTask.class);
	/**
	 * Optional; when set, it can replace the parsed response based on the HTTP status.
	 */
	protected HttpStatusHandler handler;
	protected final String url;
	
	public void setHttpStatusHandler(HttpStatusHandler handler) {
		this.handler = handler;
	}
	 
	/**
	 * Constructs a CustomApiCallAsyncTask that will call the server and
	 * process the callback of the class when it has been received.
	 * Will show a progress dialog if this instance's callback context
	 * is an instance of an Activity, otherwise no dialog is displayed.
	 * @param callback
	 * The callback context to use.
	 * @param baseRequest
	 * The base request object to use that maps to an existing API method.
	 */
	public CustomApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest, String url, boolean post)
	{
		//Use a progress dialog, no blocking
		this(callback, baseRequest, url, true, post);
	}
	
	public CustomApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest, String url, boolean showDialog, boolean post)
	{
		//Does not display a progress dialog to the user if showDialog is set to false, no blocking
		this(callback, baseRequest, url, showDialog, false, post);
	}
	
	/**
	 * Constructs a CustomApiCallAsyncTask that will call the server and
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
	public CustomApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest baseRequest, String url, boolean showDialog, boolean blocking, boolean post)
	{
		this.callback = callback;
		this.baseRequest = baseRequest;
		this.showDialog = showDialog;
		this.blocking = blocking;
		this.url = url;
		this.post = post;
	}
	
	/**
	 * Initializes the progress dialog so that it can be shown to the user
	 * while the execution process is occurring in the background.
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		if(this.showDialog) {
			this.callback.safeShowProgressDialogForBaseRequest(baseRequest);
		}
	}
	
	@Override
	protected MobileStatusResponse doInBackground(Object... params)
	{
		
		// Blocking tasks take the static LOCK, so only one blocking task of this class runs at a
		// time.
		if(!this.blocking) {
			//if we are not blocking, just go ahead and do the call
			return doCall();
		}
		else {
			//we are enforcing exclusive access, so lock on the lock
			//object and do the call!
			synchronized (LOCK) {
				return doCall();
			}
		}
	}
	
	private MobileStatusResponse doCall()
	{
		
		//first make sure that we  actually have a connection(if we are not on emulator)
		Activity cbActivity = callback.getActivity();
		// Off the emulator, a missing Activity also counts as no network, since connectivity is
		// checked through the Activity.
		if(!DeviceUtils.isEmulator() && (cbActivity == null || !NetworkUtil.isConnected(cbActivity))) {
			//there is no network connectivity!  Return a MobileStatusResponse
			//with the configured network disabled message
			MobileStatusResponse msr = new MobileStatusResponse();
			// -1338 marks no connectivity; socket failures below reuse it, while other exceptions
			// give -1.
			msr.errorCode = -1338;
			msr.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
			
			return msr;
		}
		else {
			try {
				IngoBuildConfigs buildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
				
				// The URL is used as given, with no server prefix or method name added.
				URL mUrl = new URL(url);
				URLConnection connection = mUrl.openConnection();
	        	Callback.openConnection(connection);
	        	HttpURLConnection conn = (HttpURLConnection) connection;
				
				//Milliseconds to time out read and connect calls
				conn.setReadTimeout(70000);
				// Each timeout is 70000 ms, so a stalled connect plus a stalled read can take up
				// to about 140 seconds.
				conn.setConnectTimeout(70000);
				//POST or GET depending on the post flag
				conn.setRequestMethod(post ? "POST" : "GET");
				// output is only written for a POST
				conn.setDoInput(true);
				// Output is enabled only for POST, since a GET sends no body.
				conn.setDoOutput(post);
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
	            
	            if (userSession.getIovationBlackBox() != null) {
	                conn.addRequestProperty("IovationBlackBox", userSession.getIovationBlackBox());
	            }
            
				//write the baseRequest object's related data
				if (post) writeDataForRequestObject(conn, baseRequest);
				
				// get the response, falling back to the HTTP response message if it is empty
				IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
				String jsonReturn = ingoAsyncTaskUtils.getServerResponse(conn, baseRequest);
				// An empty or null body falls back to the HTTP status message, which is then
				// passed to the deserializer.
				if (jsonReturn == null || jsonReturn.length() < 1)
					jsonReturn = conn.getResponseMessage();
				// Copied to a local so the null check and the call use the same handler even if
				// setHttpStatusHandler runs concurrently.
				HttpStatusHandler handler = this.handler;
				if (handler != null) {
					MobileStatusResponse msr = handler.handleHttpStatus(Callback.getResponseCode(conn));
					// A null from the handler means the normal deserialization path continues.
					if (msr != null) return msr;
				}
				
				JsonDeserializer jsonDeserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
				return jsonDeserializer.deserializeJsonIntoType(jsonReturn, baseRequest.getResponseClass());
			}
			catch(SocketException e) {
				logger.error("Encountered Socket Exception while trying to execute request: " + e.toString(), e);
				
				MobileStatusResponse msr = new MobileStatusResponse();
				msr.errorCode = -1338;
				msr.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
				return msr;
			}
			catch(Exception e) {
				logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);
				
				MobileStatusResponse msr = new MobileStatusResponse();
				msr.errorCode = -1;
				msr.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();
				return msr;
			}
		}
	}
	
	@Override
	protected void onPostExecute(MobileStatusResponse response)
	{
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
	protected void writeDataForRequestObject(HttpURLConnection conn, Object requestObject) throws IOException
	{
		
		IngoAsyncTaskUtils ingoAsyncTaskUtils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
		ingoAsyncTaskUtils.writeDataForRequestObject(conn, requestObject);
		
	}
	
	/**
	 * Lets callers map an HTTP status code to a response; returning null keeps the default
	 * handling.
	 */
	public interface HttpStatusHandler {
		MobileStatusResponse handleHttpStatus(int responseCode);
	}
	
}
