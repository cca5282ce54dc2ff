package com.tordaria.ingosdk.android.http.json.response.base;

import java.io.Serializable;

/**
 * The status every reply of the Ingo Connect API carries; replies with data extend it.
 */
public class MobileStatusResponse implements Serializable {

	/**
	 * The result code: 0 on success, otherwise the error the service or the SDK reports.
	 */
	public int errorCode;

	/**
	 * The message that tells the user what went wrong, when errorCode is not 0.
	 */
	public String errorMessage;
}
