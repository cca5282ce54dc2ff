package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tordaria.ingosdk.android.util.Logger;

import java.util.List;

/**
 * Shows a device camera's preview on the screen's surface view and has the camera record in its
 * pictures how they must be turned to stand upright.
 */
public class Preview extends View implements SurfaceHolder.Callback {

	/**
	 * Logger of this view.
	 */
	private static final Logger logger = new Logger(Preview.class);

	/**
	 * Holder of the surface the preview is drawn on.
	 */
	private final SurfaceHolder holder;

	/**
	 * Whether the screen is portrait, where the front camera is used.
	 */
	private final boolean isPortrait;

	/**
	 * The display's rotation (a Surface.ROTATION_ value).
	 */
	private final int displayRotation;

	/**
	 * The camera shown, or null.
	 */
	private Camera camera;

	/**
	 * Creates the preview for a surface view of the screen.
	 *
	 * @param context the context the view runs in
	 * @param surfaceView the surface the preview is drawn on
	 * @param isPortrait whether the screen is portrait, where the front camera is used
	 * @param displayRotation the display's rotation (a Surface.ROTATION_ value)
	 */
	public Preview(Context context, SurfaceView surfaceView, boolean isPortrait, int displayRotation) {
		super(context);
		this.isPortrait = isPortrait;
		this.displayRotation = displayRotation;
		holder = surfaceView.getHolder();
		// Registering lets a surface that is created after setCamera still receive the preview.
		holder.addCallback(this);
	}

	/**
	 * Shows a camera's preview, or none.
	 *
	 * @param camera the camera, or null to let go of the current one
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// This rotation applies to the pictures taken, not to the live preview.
		parameters.setRotation(getPictureRotation());
		camera.setParameters(parameters);
		// If the surface already exists, surfaceCreated will not fire again, so the camera is
		// attached to it now.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	/**
	 * @return whether the camera can focus on a tap
	 */
	public boolean isAutoFocusAvailable() {
		if (camera == null) {
			return false;
		}
		List<String> focusModes = camera.getParameters().getSupportedFocusModes();
		return focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	/**
	 * The turn that makes a picture stand upright on this display: the camera's mounting angle
	 * against the display's rotation, mirrored for the front camera; 0 if the camera is unknown.
	 *
	 * @return degrees clockwise
	 */
	private int getPictureRotation() {
		int facing = isPortrait ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(facing, info);
		} catch (Exception e) {
			logger.error("No camera info for camera " + facing, e);
			return 0;
		}
		// The ROTATION_ values are 0 to 3, so ROTATION_90 gives 90 degrees. A back camera mounted
		// at 90 on a display at 90 gives (90 - 90 + 360) % 360 = 0. A front camera at 270 gives
		// (270 + 90) % 360 = 0. Adding 360 keeps the back-camera result non-negative: 0 - 270 +
		// 360 = 90.
		int degrees = displayRotation * 90;
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
	}

	/**
	 * Draws the camera's preview on the surface.
	 *
	 * @param holder the surface's holder
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				// The failure is only logged. The camera stays held, and the surface shows no
				// preview.
				logger.error("Could not show the camera preview", e);
			}
		}
	}

	/**
	 * Nothing to do: the preview keeps its size.
	 *
	 * @param holder the surface's holder
	 * @param format the surface's format
	 * @param width the surface's width
	 * @param height the surface's height
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Nothing to do: the activity stops and releases the camera.
	 *
	 * @param holder the surface's holder
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
