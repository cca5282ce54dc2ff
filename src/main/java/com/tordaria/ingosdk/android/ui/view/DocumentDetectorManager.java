package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tordaria.ingosdk.android.ui.DocumentDetectionCallback;
import com.tordaria.ingosdk.android.ui.activity.AutomaticCameraActivity;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The device camera's live preview of a document. It keeps the latest preview frame and, on
 * takePicture, hands that frame to the callback as a JPEG. A camera that cannot be used is
 * reported to the callback as a detection error.
 */
public class DocumentDetectorManager extends FrameLayout implements Camera.PreviewCallback {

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
	 * The latest preview frame (NV21), or null before the first one.
	 */
	private byte[] lastFrame;

	/**
	 * Size of the preview frames.
	 */
	private int frameWidth, frameHeight;

	/**
	 * Creates the preview; the camera starts with startCamera.
	 *
	 * @param context the context the view runs in
	 */
	public DocumentDetectorManager(Context context) {
		super(context);
		SurfaceView surfaceView = new SurfaceView(context);
		addView(surfaceView);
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
				camera = Camera.open();
			}
			setFlashMode(flashState);
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			frameWidth = previewSize.width;
			frameHeight = previewSize.height;
			lastFrame = null;
			preview.setCamera(camera);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			logger.error("Could not start the camera", e);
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
			camera.setPreviewCallback(null);
			camera.stopPreview();
			preview.setCamera(null);
			camera.release();
			camera = null;
		}
	}

	/**
	 * Stops taking in preview frames; the preview itself goes on.
	 */
	public void stopDetection() {
		if (camera != null) {
			camera.setPreviewCallback(null);
		}
	}

	/**
	 * Hands the latest preview frame to the callback as a JPEG; does nothing before the first
	 * frame.
	 */
	public void takePicture() {
		if (lastFrame == null || detectionCallback == null) {
			return;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap picture = Bitmap.createBitmap(nv21ToArgb(lastFrame, frameWidth, frameHeight), frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		picture.recycle();
		detectionCallback.documentCapture(jpeg.toByteArray());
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
		if (supported != null && supported.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Releases the camera and forgets the receiver and the last frame.
	 */
	public void clean() {
		stopCamera();
		detectionCallback = null;
		lastFrame = null;
	}

	/**
	 * Keeps the latest preview frame.
	 *
	 * @param data the frame (NV21)
	 * @param camera the camera
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data != null && data.length >= frameWidth * frameHeight * 3 / 2) {
			lastFrame = data;
		}
	}

	/**
	 * Converts an NV21 frame to ARGB pixels.
	 *
	 * @param nv21 the frame
	 * @param width its width
	 * @param height its height
	 * @return the pixels, row by row
	 */
	private static int[] nv21ToArgb(byte[] nv21, int width, int height) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			int uvRow = width * height + (y >> 1) * width;
			for (int x = 0; x < width; x++) {
				int luma = Math.max((nv21[y * width + x] & 0xff) - 16, 0) * 1192;
				int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
				int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
				int r = Math.min(Math.max(luma + 1634 * v, 0), 262143);
				int g = Math.min(Math.max(luma - 833 * v - 400 * u, 0), 262143);
				int b = Math.min(Math.max(luma + 2066 * u, 0), 262143);
				argb[y * width + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		return argb;
	}
}
