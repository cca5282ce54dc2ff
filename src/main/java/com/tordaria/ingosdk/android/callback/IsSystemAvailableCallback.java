package com.tordaria.ingosdk.android.callback;

/**
 * Told on the UI thread whether the Ingo system is up.
 */
public interface IsSystemAvailableCallback
{
	/**
	 * @param isOpen true when the system answered that it is available
	 */
	void onIngoSystemAvailableDetermined(boolean isOpen);
}
