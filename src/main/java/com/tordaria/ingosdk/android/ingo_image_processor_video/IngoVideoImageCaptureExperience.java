package com.tordaria.ingosdk.android.ingo_image_processor_video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.ingo_image_processor.ImageCaptureExperience;
import com.tordaria.ingosdk.android.ui.activity.AutomaticCameraActivity;

import java.util.Map;

/**
 * The video capture experience the host plugs in; the SDK uses it only when the server turns the
 * third-party capture on (IS_MITEK_ENABLED). The capture runs in the SDK's automatic camera, which
 * hands the picture back in the result.
 */
public class IngoVideoImageCaptureExperience implements ImageCaptureExperience
{
	/**
	 * The result extra that holds the picture's bytes.
	 */
	public static final String PICTURE_DATA = "com.tordaria.ingosdk.android.extra.picture.data";

	/**
	 * Opens the capture screen for the side named by params' "doctype".
	 *
	 * @param activity the activity that receives the result
	 * @param requestCode the request code of the result
	 * @param params the capture settings: "doctype" is "front" or "back"
	 */
	@Override
	public void startImageCapture(Activity activity, int requestCode, Map<String, Object> params)
	{
		Intent intent = new Intent(activity, CaptureActivity.class);
		// Only "back" gives 1; any other doctype, or none, asks for the front (0). params must not
		// be null.
		intent.putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", "back".equals(params.get("doctype")) ? 1 : 0);
		intent.putExtra("com.tordaria.ingosdk.android.extra.orientation", 0);
		// The result returns to activity's onActivityResult under requestCode, with the picture's
		// bytes under PICTURE_DATA.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * @return the result extra that holds the picture's bytes
	 */
	@Override
	public String getPictureDataIntentKey()
	{
		return PICTURE_DATA;
	}

	/**
	 * The capture screen: the automatic camera, whose Use hands the picture taken back in an OK
	 * result under PICTURE_DATA.
	 */
	public static class CaptureActivity extends AutomaticCameraActivity
	{
		/**
		 * The picture taken last, as JPEG bytes.
		 */
		private byte[] picture;

		/**
		 * Sets up the automatic camera; Use then returns the picture.
		 *
		 * @param savedInstanceState the saved state, or null
		 */
		@Override
		protected void initOnCreate(Bundle savedInstanceState)
		{
			super.initOnCreate(savedInstanceState);
			// Runs after super.initOnCreate, which must have set the layout so findViewById can
			// find the Use button. Setting a listener replaces any that was already on it.
			findViewById(R.id.activity_camera_use).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// If Use is tapped before any capture, picture is still null and the extra
					// holds null.
					setResult(RESULT_OK, new Intent().putExtra(PICTURE_DATA, picture));
					finish();
				}
			});
		}

		/**
		 * Keeps the picture, then shows it as the automatic camera does.
		 *
		 * @param picture the picture as JPEG bytes
		 */
		@Override
		public void documentCapture(byte[] picture)
		{
			// Each capture overwrites the last one, so Use returns the most recent picture.
			this.picture = picture;
			super.documentCapture(picture);
		}
	}
}
