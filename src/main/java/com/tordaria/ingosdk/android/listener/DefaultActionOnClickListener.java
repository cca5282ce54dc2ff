package com.tordaria.ingosdk.android.listener;

import android.content.DialogInterface;

/**
 * The action of a dialog button that has none of its own: it closes the dialog.
 */
public class DefaultActionOnClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Dismisses the dialog.
	 *
	 * @param dialog the dialog
	 * @param which the button
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only closes the dialog; no follow-up action runs, whichever button was pressed.
		dialog.dismiss();
	}
}
