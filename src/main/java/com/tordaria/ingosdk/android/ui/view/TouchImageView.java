package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view the user can zoom with two fingers (1x to 5x the fitted size) and move with one.
 */
public class TouchImageView extends ImageView {

	/**
	 * Largest zoom over the image's fitted size.
	 */
	private static final float MAX_ZOOM = 5f;

	/**
	 * The image's current placement.
	 */
	private final Matrix matrix = new Matrix();

	/**
	 * Recognises the two-finger zoom.
	 */
	private final ScaleGestureDetector scaleDetector;

	/**
	 * Zoom over the fitted size.
	 */
	private float zoom = 1f;

	/**
	 * Where the last one-finger move was.
	 */
	private float lastX, lastY;

	/**
	 * Creates the view from code.
	 *
	 * @param context the context the view runs in
	 */
	public TouchImageView(Context context) {
		this(context, null);
	}

	/**
	 * Creates the view from a layout.
	 *
	 * @param context the context the view runs in
	 * @param attrs the layout's attributes
	 */
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is clamped so zoom stays between 1 and MAX_ZOOM. At zoom 4 a gesture
				// factor of 1.5 is cut to 5 / 4 = 1.25, landing on 5. At zoom 1 a factor of 0.8 is
				// raised to 1, so the image stays put.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * Zooms on two fingers and moves the image on one; the first touch takes over the image's
	 * placement from its scale type.
	 *
	 * @param event the touch
	 * @return true, the view handles its touches
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScaleType() != ScaleType.MATRIX) {
			// The current fitted placement is copied before switching to MATRIX, so the image does
			// not jump, and zoom 1 means this fit.
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		// Every event goes to the detector first, so isInProgress below reflects this event.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// No panning during a pinch or with more than one finger down.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
				}
				// Updated even when nothing moved, so the first one-finger move after a pinch does
				// not jump.
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// the move goes on from the finger that stays
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
		}
		// Returning true on ACTION_DOWN is what makes the view receive the rest of the gesture.
		return true;
	}
}
