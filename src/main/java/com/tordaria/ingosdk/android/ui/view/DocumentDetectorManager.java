package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tordaria.ingosdk.android.ui.DocumentDetectionCallback;
import com.tordaria.ingosdk.android.ui.activity.AutomaticCameraActivity;
import com.tordaria.ingosdk.android.util.Logger;

import java.util.List;

/**
 * The device camera's live preview of a document. On takePicture the camera takes a picture and
 * hands it to the callback as a JPEG. A camera that cannot be used is reported to the callback as
 * a detection error.
 */
public class DocumentDetectorManager extends FrameLayout {

	/**
	 * Logger of this view.
	 */
	private static final Logger logger = new Logger(DocumentDetectorManager.class);

	/**
	 * Shows the camera's preview on this view's surface.
	 */
	private final Preview preview;

	/**
	 * The open camera, or null.
	 */
	private Camera camera;

	/**
	 * Receives the captures and errors, or null.
	 */
	private DocumentDetectionCallback detectionCallback;

	/**
	 * Creates the preview; the camera starts with startCamera.
	 *
	 * @param context the context the view runs in
	 */
	public DocumentDetectorManager(Context context) {
		super(context);
		SurfaceView surfaceView = new SurfaceView(context);
		addView(surfaceView);
		// The rotation is read once here and kept by the preview, so a later display rotation does
		// not change the picture rotation. Passing false makes the preview use the back camera.
		preview = new Preview(context, surfaceView, false, ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
	}

	/**
	 * Sets who receives the captures and errors.
	 *
	 * @param detectionCallback the receiver, or null for none
	 */
	public void setDetectionCallback(DocumentDetectionCallback detectionCallback) {
		this.detectionCallback = detectionCallback;
	}

	/**
	 * Opens the camera if needed and starts the preview with the given flash mode.
	 *
	 * @param flashState the flash mode
	 */
	public void startCamera(AutomaticCameraActivity.FlashState flashState) {
		try {
			if (camera == null) {
				// A later startCamera reuses the open camera and only reapplies the flash and
				// restarts the preview.
				camera = Camera.open();
			}
			// Flash is set before the preview starts, so the first frames already use it.
			setFlashMode(flashState);
			preview.setCamera(camera);
			camera.startPreview();
		} catch (Exception e) {
			logger.error("Could not start the camera", e);
			// Any failure releases whatever was opened before the callback hears of it, so the
			// camera is not left held.
			stopCamera();
			if (detectionCallback != null) {
				detectionCallback.detectionError(e);
			}
		}
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public void stopCamera() {
		if (camera != null) {
			// Order matters: stop the preview, detach it from the surface holder so a later
			// surfaceCreated does not touch this camera, then release.
			camera.stopPreview();
			preview.setCamera(null);
			camera.release();
			camera = null;
		}
	}

	/**
	 * Stops detecting documents; capture is manual only, so no frames are being examined and the
	 * preview itself goes on.
	 */
	public void stopDetection() {
	}

	/**
	 * Has the camera take a picture, which reaches the callback as a JPEG; does nothing without a
	 * camera.
	 */
	public void takePicture() {
		if (camera == null) {
			return;
		}
		// Only the JPEG callback is given, with no shutter or raw callback. The receiver is read
		// when the picture arrives, so one cleared by clean in the meantime gets nothing. The
		// camera stops its preview after taking a picture.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] jpeg, Camera camera) {
				if (detectionCallback != null) {
					detectionCallback.documentCapture(jpeg);
				}
			}
		});
	}

	/**
	 * Sets the camera's flash to the given mode, where the camera has that mode.
	 *
	 * @param flashState the flash mode
	 */
	public void setFlashMode(AutomaticCameraActivity.FlashState flashState) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String mode = flashState == AutomaticCameraActivity.FlashState.ON ? Camera.Parameters.FLASH_MODE_ON
				: flashState == AutomaticCameraActivity.FlashState.OFF ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_AUTO;
		List<String> supported = parameters.getSupportedFlashModes();
		// getSupportedFlashModes returns null on a camera without flash. An unsupported mode
		// leaves the current setting untouched.
		if (supported != null && supported.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Releases the camera and forgets the receiver.
	 */
	public void clean() {
		stopCamera();
		detectionCallback = null;
	}
}
