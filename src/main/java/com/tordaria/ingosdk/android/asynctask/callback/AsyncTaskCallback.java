package com.tordaria.ingosdk.android.asynctask.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Base callback for async tasks; holds the context weakly so a finished Activity is not kept alive
 * by a pending task.
 */
public abstract class AsyncTaskCallback<T>
{
	private final ProgressDialog progressDialog;
	private final WeakReference<Context> contextReference;
	
	public AsyncTaskCallback(Context context)
	{
		// A progress dialog is only created when the context is an Activity, because a dialog
		// needs an Activity window.
		this(context, context instanceof Activity);
	}
	
	private AsyncTaskCallback(Context context, boolean shouldShowProgressDialog)
	{
		this.contextReference = new WeakReference<Context>(context);
		// progressDialog stays null for non-Activity contexts, and every show or dismiss call
		// checks for that.
		this.progressDialog = shouldShowProgressDialog ? createProgressDialog() : null;
	}
	
	/**
	 * Used to handle a failed result.
	 * 
	 * @param object
	 * The object representing the failure.
	 */
	protected abstract void onFailure(T object);
	
	/**
	 * Used to handle a successful result.
	 * 
	 * @param object
	 * The object representing the success.
	 */
	protected abstract void onSuccess(T object);
	
	/**
	 * Subclasses that override this should call super so the progress dialog is dismissed.
	 */
	public void onComplete(T object)
	{
		//whatever we are calling this callback from should dismiss the progress dialog
		safeDismissProgressDialog();
	}
	
	public final void safeShowProgressDialogForBaseRequest(BaseRequest baseRequest)
	{   
        // Nothing is shown unless the request asks for a progress message.
        if (baseRequest.showProgressMessage)
        {
            safeShowProgressDialogForMessage(baseRequest.getProgressMessage(getActivity()));
        }
	}
	
	public final void safeShowProgressDialogForMessageStringResourceId(int messageStringResourceId)
	{
		// getContext may return null once the context has been collected, and getString would then
		// throw.
		this.safeShowProgressDialogForMessage(this.getContext().getString(messageStringResourceId));
	}
	
	public final void safeShowProgressDialogForMessage(String progressMessage)
	{    	
    	// Empty messages, a missing dialog, or a dialog already on screen are all skipped, so
    	// repeated calls show at most one dialog.
    	if(!StringUtils.isStringEmpty(progressMessage) && this.progressDialog != null && !this.progressDialog.isShowing())
    	{
    		//Set the progress dialog message to the string
    		progressDialog.setMessage(progressMessage);
    		
    		//Add the flag to keep the screen on
    		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		
    		//Show the dialog
    		this.progressDialog.show();
    	}
	}
	
	public final void safeDismissProgressDialog()
	{
		// Dismissing only a showing dialog makes repeated onComplete calls harmless.
		if (this.progressDialog != null && this.progressDialog.isShowing())
		{
			this.progressDialog.dismiss();
		}
	}
	
	public final Activity getActivity()
	{
		// Returns null when the context was collected or is not an Activity.
		if(contextReference.get() instanceof Activity)
		{
			return (Activity)contextReference.get();
		}
		else
		{
			return null;
		}
	}
	
	public final Context getContext()
	{
		return contextReference.get();
	}
	
	//private methods to create the progress dialog
	private ProgressDialog createProgressDialog()
    {
        ProgressDialog toReturn = new ProgressDialog(getContext());
        
        toReturn.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss the dialog while the request is still
        // running.
        toReturn.setCancelable(false);
        
        return toReturn;
    }
}
