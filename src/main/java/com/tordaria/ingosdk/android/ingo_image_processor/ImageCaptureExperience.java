package com.tordaria.ingosdk.android.ingo_image_processor;

import android.app.Activity;

import java.util.Map;

/**
 * A check-image capture that the host can plug into the SDK; its result comes back to the
 * activity's onActivityResult with the picture's bytes in the intent.
 */
public interface ImageCaptureExperience
{
	/**
	 * Starts the capture for result.
	 *
	 * @param activity the activity that receives the result
	 * @param requestCode the request code of the result
	 * @param params the capture settings: "doctype" ("front" or "back") and the branding colours
	 */
	void startImageCapture(Activity activity, int requestCode, Map<String, Object> params);

	/**
	 * @return the key of the result intent's extra that holds the picture's JPEG bytes
	 */
	String getPictureDataIntentKey();
}
