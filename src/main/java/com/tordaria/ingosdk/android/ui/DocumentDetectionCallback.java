package com.tordaria.ingosdk.android.ui;

/**
 * Receives what the document detector's camera captures.
 */
public interface DocumentDetectionCallback {

	/**
	 * A picture of the document was taken.
	 *
	 * @param picture the picture as JPEG bytes
	 */
	void documentCapture(byte[] picture);

	/**
	 * The camera could not be used.
	 *
	 * @param e what went wrong
	 */
	void detectionError(Exception e);
}
