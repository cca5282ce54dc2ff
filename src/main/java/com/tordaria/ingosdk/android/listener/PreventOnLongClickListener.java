package com.tordaria.ingosdk.android.listener;

import android.view.View;

/**
 * Swallows long clicks, so a field offers no copy and paste menu.
 */
public class PreventOnLongClickListener implements View.OnLongClickListener
{
	/**
	 * @param view the long-clicked view
	 * @return true: the long click is handled
	 */
	@Override
	public boolean onLongClick(View view)
	{
		// Returning true consumes the event, so the view's own long-click handling never starts.
		return true;
	}
}
