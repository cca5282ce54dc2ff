package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the yes/no dialogs. Each subclass sets its request code in newInstance and reports the
 * user's answer to the holding activity under that code.
 */
public abstract class BooleanDialogFragment extends DialogFragment
{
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
			callback = (BooleanDialogFragmentInterface) activity;
		}
		catch(ClassCastException e)
		{
			throw new RuntimeException("Holding Activity Must Implement Boolean Dialog Fragment Interface");
		}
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
