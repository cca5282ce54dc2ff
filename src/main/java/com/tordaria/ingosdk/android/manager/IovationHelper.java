package com.tordaria.ingosdk.android.manager;

import android.content.Context;

/**
 * Supplied by the host app: gives the device blackbox that the SDK sends with every request.
 */
public interface IovationHelper
{
	/**
	 * @param context the context to read the device from
	 * @return a fresh blackbox
	 */
	String generateIovationBlackbox(Context context);
}
