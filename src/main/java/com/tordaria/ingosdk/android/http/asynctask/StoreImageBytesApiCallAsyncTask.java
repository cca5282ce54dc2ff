/*
 * Uploads one check image to the server as a raw octet-stream POST on a background thread, then
 * hands the parsed status response to a callback on the UI thread. The constructor stores the
 * upload description and two flags. onPreExecute may show a progress dialog, and doInBackground
 * runs doCall, taking a shared static lock first when blocking is set. onPostExecute passes the
 * result to callback.onComplete. doCall builds the URL with constructUrl, takes the body from
 * in-memory bytes, a stored front or back JPEG, or a rescaled image file, streams it and parses
 * the reply, turning every caught failure into a response with errorCode -1.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.DeviceUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.IOUtils;
import com.tordaria.ingosdk.android.util.ImageUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.NetworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class StoreImageBytesApiCallAsyncTask extends AsyncTask<StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo, Void, MobileStatusResponse> {

	private static final Logger logger = new Logger(ApiCallAsyncTask.class);

	/**
	 * Describes one upload. transactionId and isVoid choose the endpoint, and imageSide and
	 * imageType fill the query and pick the body source. A non-empty bytes array is sent as is and
	 * takes priority over imageFile.
	 */
	public static class StoreImageBytesInfo extends BaseRequest {
		public String transactionId;
		public String transactionAttemptId;
		public int imageSide;
		public int imageType;
		public boolean isVoid;
		public boolean isColor;
		public File imageFile;
		public byte [] bytes;

		@Override
		public String getProgressMessage(Context context) {
			return context.getString(R.string.json_request_store_image);
		}
		
		/**
		 * These uploads go to a path built by constructUrl rather than to a named method, so
		 * calling this throws instead of returning a name.
		 */
		@Override
		public String getMethodName() {
			throw new RuntimeException("StoreImageBytesInfo should not have getMethodName invoked");
		}

	}

	/**
	 * Static, so blocking tasks from every instance of this class queue on the same monitor;
	 * non-blocking tasks never take it.
	 */
	protected static final Object LOCK = new Object();

	protected final boolean showDialog;

	protected final boolean blocking;

	protected final BaseApiCallAsyncTaskCallback callback;

	protected final StoreImageBytesInfo imageBytesInfo;

	/**
	 * Defaults to showing the progress dialog and not blocking.
	 */
	public StoreImageBytesApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, StoreImageBytesInfo imageBytesInfo) {
		this(callback, imageBytesInfo, true, false);
	}

	public StoreImageBytesApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, StoreImageBytesInfo imageBytesInfo, boolean showDialog) {
		this(callback, imageBytesInfo, showDialog, false);
	}

	public StoreImageBytesApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, StoreImageBytesInfo imageBytesInfo, boolean showDialog, boolean blocking) {
		this.callback = callback;
		this.imageBytesInfo = imageBytesInfo;
		this.showDialog = showDialog;
		this.blocking = blocking;
	}

	/**
	 * Runs on the UI thread before doInBackground; the dialog text comes from
	 * StoreImageBytesInfo.getProgressMessage.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if(showDialog) {
			callback.safeShowProgressDialogForBaseRequest(imageBytesInfo);
		}
	}

	/**
	 * Android calls onCancelled instead of this method for a cancelled task, so the null that a
	 * cancelled upload returns does not reach callback.onComplete.
	 */
	@Override
	protected void onPostExecute(MobileStatusResponse response) {
		callback.onComplete(response);
	}

	@Override
	protected MobileStatusResponse doInBackground(StoreImageBytesInfo... requests) {
		if(blocking) {
			synchronized(LOCK) {
				return doCall();
			}
		} else {
			return doCall();
		}
	}

	/**
	 * Example: transactionId T1, attempt A2, side 1 and type 0 give the REST base plus
	 * Transaction/T1/Image?&transactionAttemptId=A2&imageSide=1&imageType=0. An empty attempt id
	 * drops the attempt pair, and with isVoid set the result is the base plus
	 * Transaction/T1/FrankedImage with no query.
	 */
	public String constructUrl() {
		StringBuilder urlFactory = new StringBuilder();
		urlFactory.append(InstanceManager.getBuildConfigs().getRestURL());
		urlFactory.append("Transaction/");
		urlFactory.append(imageBytesInfo.transactionId);
		if(imageBytesInfo.isVoid) {
			urlFactory.append("/FrankedImage");
		} else {
			urlFactory.append("/Image?");
			if(!TextUtils.isEmpty(imageBytesInfo.transactionAttemptId))	{
				urlFactory.append("&transactionAttemptId=");
				urlFactory.append(imageBytesInfo.transactionAttemptId);
			}
			
			urlFactory.append("&imageSide=");
			urlFactory.append(imageBytesInfo.imageSide);
			urlFactory.append("&imageType=");
			urlFactory.append(imageBytesInfo.imageType);
		}

		String url = urlFactory.toString();
		logger.debug("Constructed URL: " + url);
		return url;
	}
	
	private MobileStatusResponse doCall() {
		Activity currentActivity = callback.getActivity();
		
		// Emulators skip the connectivity check. On a device, a missing activity or no network
		// returns errorCode -1 with the network-disabled message before any connection is opened.
		if(!DeviceUtils.isEmulator() && (currentActivity == null || !NetworkUtil.isConnected(currentActivity))) {
			MobileStatusResponse response = new MobileStatusResponse();
			response.errorCode = -1;
			response.errorMessage = InstanceManager.getBuildConfigs().getNetworkDisabledMessage();
			return response;
		}

		InputStream inputStream = null;
		FileOutputStream fileOut = null;
		try {
			IngoBuildConfigs config = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);

			URL url = new URL(constructUrl());
            URLConnection con = url.openConnection();
            Callback.openConnection( con );
			HttpURLConnection conn = (HttpURLConnection) con;
			// Both timeouts are 70000 ms, that is 70 seconds.
			conn.setReadTimeout(70000);
			conn.setConnectTimeout(70000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			// doOutput must be true before the output stream is requested, or the body cannot be
			// written.
			conn.setDoOutput(true);
			conn.addRequestProperty("Content-Type", "application/octet-stream");
			
			UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
			// Each session header is added only when the session holds a non-null value for it.
			if(userSession.getSessionID() != null) {
				conn.addRequestProperty("SessionId", userSession.getSessionID());
			}

			if(userSession.getIovationBlackBox() != null) {
				conn.addRequestProperty("IovationBlackBox", userSession.getIovationBlackBox());
			}

			Bitmap bmp = null;
			if(this.imageBytesInfo.bytes != null && this.imageBytesInfo.bytes.length > 0) {
				// Demo mode has no server to take the bytes; the mock answers the upload.
				OutputStream oStream = config.isDemoMode() ? new ByteArrayOutputStream() : Callback.getOutputStream(conn);
				oStream.write(this.imageBytesInfo.bytes);
				bmp = null;
			} else {
				// With imageType 0 and no file, the stored JPEG is read for imageSide 0 (front) or
				// 1 (back). Any other side, or any non-zero imageType, leaves inputStream null and
				// ends in the Invalid Image Type exception below.
				if(this.imageBytesInfo.imageType == 0 && this.imageBytesInfo.imageFile == null) {
					if( this.imageBytesInfo.imageSide == 0 ) {
						inputStream = FilesUtil.getFrontJpgInputStream(callback.getContext());
						bmp = null;
					} else if( this.imageBytesInfo.imageSide == 1 ) {
						inputStream = FilesUtil.getBackJpgInputStream(callback.getContext());
						bmp = null;
					}
				} else if (this.imageBytesInfo.imageType == 0 && this.imageBytesInfo.imageFile != null) {
					// resize the image, then update the original with the same data.

					bmp = ImageUtils.getScaledBitmapFromFile(this.imageBytesInfo.imageFile.getPath());
					// The rescaled bitmap is recompressed as JPEG at quality 100, and those bytes
					// both replace the file on disk and become the upload body.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					inputStream = new ByteArrayInputStream(baos.toByteArray());

					// Deleting and recreating the file leaves it holding only the rescaled bytes
					// written below.
					imageBytesInfo.imageFile.delete();
					imageBytesInfo.imageFile.createNewFile();
					fileOut = new FileOutputStream(imageBytesInfo.imageFile);

					byte[] bytes = new byte[1024*4];
					int read =  inputStream.read(bytes);

					while(read>0) {
						fileOut.write(bytes, 0, read);
						read = inputStream.read(bytes);
					}

					fileOut.flush();
					fileOut.close();
					// No mark was set, so ByteArrayInputStream.reset rewinds to the start and the
					// loop below uploads the same bytes just written to the file.
					inputStream.reset();
				}

				if(inputStream == null) {
					throw new Exception("Invalid Image Type");
				}

				// Streams the body in 4 KiB chunks; read returns -1 at the end of the stream,
				// which ends the loop.
				byte[] bytes = new byte[1024*4];
				int read =  inputStream.read(bytes);

				DataOutputStream data =  new DataOutputStream(config.isDemoMode() ? new ByteArrayOutputStream() : Callback.getOutputStream(conn));
				while(read>0) {
					// Cancellation is checked before each chunk. The stream and the connection are
					// closed, each in its own try so one failure does not skip the rest, and null
					// is returned without reading a response.
					if(this.isCancelled()){
						try {
							data.flush();
						} catch (Exception e) {
							logger.error("Exception Flushing Data", e);
						}
						try {
							data.close();
						} catch (Exception e) {
							logger.error("Exception closing data", e);
						}
						try {
							conn.disconnect();
						} catch (Exception e) {
							logger.error("Exception closing connection", e);
						}
						return null;
					}
					logger.debug("About to write " + read + " bytes");
					data.write(bytes, 0, read);
					logger.debug("Wrote "+ read + " bytes");
					read = inputStream.read(bytes);
				}
				data.flush();
				data.close();
			}

			// Only the resize path sets bmp, so only that path recycles a bitmap here, after its
			// bytes have been copied out.
			if(bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}

			MobileStatusResponse response;
			IngoAsyncTaskUtils utils = InstanceManager.getInstance().retrieveInstance(IngoAsyncTaskUtils.class);
			// The body is parsed first. If that yields null, the HTTP response message is tried,
			// and if that also fails, the exception below becomes the generic network-issue
			// response.
			String json = utils.getServerResponse(conn, null);
			JsonDeserializer jsonDeserializer = InstanceManager.getInstance().retrieveInstance(JsonDeserializer.class);
			response = jsonDeserializer.deserializeJsonIntoType(json, MobileStatusResponse.class);
			if(response == null) {
				response = jsonDeserializer.deserializeJsonIntoType(conn.getResponseMessage(), MobileStatusResponse.class);
				if(response == null) {
					throw new Exception("Bad response from server, couldn't parse response");
				}
			}

			return response;
		} catch (Exception e) {
			// Any exception in setup, upload or parsing, including Invalid Image Type, reaches the
			// callback as errorCode -1, which the base callback sends to onFailure.
			logger.error("Encountered Exception while trying to execute request: " + e.toString(), e);

			//since we encountered an exception, treat this as a no internet error
			MobileStatusResponse response = new MobileStatusResponse();
			response.errorCode = -1;
			response.errorMessage = InstanceManager.getBuildConfigs().getNetworkIssueMessage();

			return response;
		} finally {
			// fileOut is closed here too, covering the case where the copy loop throws before its
			// own close.
			IOUtils.safeClose(inputStream);
			IOUtils.safeClose(fileOut);
		}
	}
	
}
