package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the yes/no dialogs. Each subclass sets its request code in newInstance and reports the
 * user's answer to the holding activity under that code.
 */
public abstract class BooleanDialogFragment extends DialogFragment
{
	/**
	 * Saved-state key of the request code.
	 */
	private static final String KEY_REQUEST_CODE = "com.tordaria.ingosdk.android.extra.requestCode";

	/**
	 * The code the holding activity recognises this dialog's answer by.
	 */
	protected int requestCode;

	/**
	 * The holding activity, which receives the answer.
	 */
	protected BooleanDialogFragmentInterface callback;

	/**
	 * Takes the holding activity as the receiver of the answer; an activity that cannot receive
	 * one fails fast here.
	 *
	 * @param activity the holding activity
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Failing at attach surfaces a wrong holding activity at once, rather than at the
			// user's first answer.
			callback = (BooleanDialogFragmentInterface) activity;
		}
		catch(ClassCastException e)
		{
			throw new RuntimeException("Holding Activity Must Implement Boolean Dialog Fragment Interface");
		}
	}

	/**
	 * Takes back the request code when the system recreates the dialog (e.g. on rotation).
	 *
	 * @param savedInstanceState the saved state, or null
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On first creation requestCode keeps the value newInstance set. Only a recreated
		// fragment, built through the no-argument constructor, has lost the field and takes it
		// back from the bundle.
		if (savedInstanceState != null)
			requestCode = savedInstanceState.getInt(KEY_REQUEST_CODE);
	}

	/**
	 * Keeps the request code for a recreated dialog.
	 *
	 * @param outState the state to save into
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Without this, a recreated dialog would report its answer under 0.
		outState.putInt(KEY_REQUEST_CODE, requestCode);
	}

	/**
	 * Implemented by every activity that shows a yes/no dialog.
	 */
	public interface BooleanDialogFragmentInterface
	{
		/**
		 * Receives the answer of a dialog.
		 *
		 * @param requestCode the code the dialog was created with
		 * @param result true for yes, false for no
		 */
		void onDismiss(int requestCode, boolean result);
	}
}
