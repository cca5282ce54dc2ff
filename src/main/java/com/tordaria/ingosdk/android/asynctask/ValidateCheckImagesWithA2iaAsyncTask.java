/*
 * Validates a pair of check images off the UI thread. onPreExecute asks the callback to show a
 * validating message. doInBackground builds a recognition engine from the parameters path and runs
 * it on the front and back image bytes. It then writes the engine's message to a file through the
 * callback's context and returns the validity flag. onPostExecute passes that flag to the
 * callback, and both cancellation paths pass null.
 */
package com.tordaria.ingosdk.android.asynctask;

import android.os.AsyncTask;

import com.a2ia.engine.CheckRecognitionEngine;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.asynctask.callback.ValidateCheckImagesWithA2iaAsyncTaskCallback;
import com.tordaria.ingosdk.android.asynctask.model.A2iAOutputWrapper;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

public class ValidateCheckImagesWithA2iaAsyncTask extends AsyncTask<Object, Object, Boolean>
{
	/**
	 * Supplies the context used for file output and receives the outcome on the UI thread.
	 */
	private final ValidateCheckImagesWithA2iaAsyncTaskCallback callback;
	private final String paramsPath;
	private final byte[]  frontCheckImageBytes;
	private final byte[] backCheckImageBytes;
	private static final Logger logger = new Logger(ValidateCheckImagesWithA2iaAsyncTask.class);
	
	public ValidateCheckImagesWithA2iaAsyncTask(String paramsPath, byte[] frontCheckImageBytes, byte[] backCheckImageBytes, ValidateCheckImagesWithA2iaAsyncTaskCallback callback)
	{
		this.paramsPath = paramsPath;
		this.frontCheckImageBytes = frontCheckImageBytes;
		this.backCheckImageBytes = backCheckImageBytes;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute()
	{
		logger.debug("ValidateCheckImagesWithA2iaAsyncTask onPreExecute");
		super.onPreExecute();
		callback.safeShowProgressDialogForMessageStringResourceId(R.string.take_pictures_validating_check_images);
	}
	
	@Override
    protected void onCancelled() 
	{
		logger.debug("ValidateCheckImagesWithA2iaAsyncTask onCancelled void");
        // Null rather than false marks a cancellation, distinct from images that failed
        // validation.
        callback.onComplete(null);
    }
	
	/**
	 * Neither overload calls super, so onComplete runs once per cancellation whichever overload
	 * the framework invokes.
	 */
	@Override
    protected void onCancelled(Boolean result) 
	{
		logger.debug("ValidateCheckImagesWithA2iaAsyncTask onCancelled Boolean");
        callback.onComplete(null);
    }

	@Override
	protected void onPostExecute(Boolean result) 
	{
		logger.debug("ValidateCheckImagesWithA2iaAsyncTask onPostExecute");
		super.onPostExecute(result);
		// Passes the Boolean straight through; the callback reads the output written by doInBackground.
		callback.onComplete(result);
	}

	/**
	 * Runs the recognition engine on both images and writes its output for the callback to read.
	 *
	 * @return whether the images passed
	 */
	@Override
	protected Boolean doInBackground(Object... params) 
	{
		CheckRecognitionEngine.Result result = new CheckRecognitionEngine(paramsPath).recognize(frontCheckImageBytes, backCheckImageBytes);
		A2iAOutputWrapper wrapper = new A2iAOutputWrapper();
		wrapper.message = result.message;
		// The file is written before returning, so it already exists when onPostExecute hands the
		// result to the callback.
		FilesUtil.writeA2iaOutputWrapper(callback.getContext(), wrapper);
		return result.valid;
	}
}
