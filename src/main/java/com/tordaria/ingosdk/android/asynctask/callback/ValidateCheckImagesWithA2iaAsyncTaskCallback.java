package com.tordaria.ingosdk.android.asynctask.callback;

import android.content.Context;

import com.tordaria.ingosdk.android.asynctask.model.A2iAOutputWrapper;
import com.tordaria.ingosdk.android.util.FilesUtil;

/**
 * Callback of the check-image validation: a true result goes to onSuccess, anything else (false,
 * or null when there was no answer) to onFailure, each with the validation's output.
 */
public abstract class ValidateCheckImagesWithA2iaAsyncTaskCallback extends AsyncTaskCallback<Boolean>
{
	/**
	 * @param context the context of the validation (a Service shows no progress dialog)
	 */
	public ValidateCheckImagesWithA2iaAsyncTaskCallback(Context context)
	{
		super(context);
	}

	/**
	 * @param wrapper the output of a validation that passed
	 */
	protected abstract void onSuccess(A2iAOutputWrapper wrapper);

	/**
	 * @param wrapper the output of a validation that failed
	 */
	protected abstract void onFailure(A2iAOutputWrapper wrapper);

	/**
	 * Routes the validation's result.
	 *
	 * @param validated true when the images passed, false or null otherwise
	 */
	@Override
	public void onComplete(Boolean validated)
	{
		super.onComplete(validated);
		// Boolean.TRUE.equals sends null (no answer) to failure and never unboxes a null, which
		// would throw.
		if (Boolean.TRUE.equals(validated))
		{
			// This goes to the Boolean overload, which reads the output file and then calls the
			// wrapper overload.
			onSuccess(validated);
		}
		else
		{
			onFailure(validated);
		}
	}

	/**
	 * @param validated true
	 */
	@Override
	protected void onSuccess(Boolean validated)
	{
		onSuccess(readOutput());
	}

	/**
	 * @param validated false, or null when there was no answer
	 */
	@Override
	protected void onFailure(Boolean validated)
	{
		onFailure(readOutput());
	}

	/**
	 * @return the output the validation wrote, or one that says there was none
	 */
	private A2iAOutputWrapper readOutput()
	{
		// The output is read again each time a result is routed, so it holds whatever the
		// validation last wrote.
		A2iAOutputWrapper wrapper = FilesUtil.readA2iaOutputWrapper(getContext());
		// A null wrapper is replaced by one with a fixed message, so the abstract handlers never
		// receive null.
		if (wrapper == null)
		{
			wrapper = new A2iAOutputWrapper();
			wrapper.message = "The check images were not validated";
		}
		return wrapper;
	}
}
