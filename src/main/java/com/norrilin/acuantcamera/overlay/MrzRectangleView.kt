/*
 * Sets the MRZ overlay's drawing state from the camera state, and reorders a four-corner array in
 * place. setViewFromState writes the box flag, the two paint colors and the animation flag
 * inherited from BaseRectangleView, then makes the view visible.
 */
package com.norrilin.acuantcamera.overlay

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log

import com.norrilin.acuantcamera.camera.NorrilinBaseCameraFragment

class MrzRectangleView : BaseRectangleView {
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    /**
     * MrzNone and MrzAlign give the same result: no box, align colors and no animation. Every
     * state not listed here, MRZ or not, falls to the closer colors with the box and animation on.
     */
    override fun setViewFromState(state: NorrilinBaseCameraFragment.CameraState) {
        Log.d("CamStateView", state.toString())
        when (state) {
            NorrilinBaseCameraFragment.CameraState.MrzNone -> {
                drawBox = false
                paint.color = paintColorAlign
                paintBracket.color = paintColorBracketAlign
                animateTarget = false
            }
            NorrilinBaseCameraFragment.CameraState.MrzAlign -> {
                drawBox = false
                paintBracket.color = paintColorBracketAlign
                paint.color = paintColorAlign
                animateTarget = false
            }
            NorrilinBaseCameraFragment.CameraState.MrzTrying -> {
                drawBox = true
                paintBracket.color = paintColorBracketHold
                paint.color = paintColorHold
                animateTarget = true
            }
            NorrilinBaseCameraFragment.CameraState.MrzCapturing -> {
                drawBox = true
                paintBracket.color = paintColorBracketCapturing
                paint.color = paintColorCapturing
                animateTarget = true
            }
            else -> {
                drawBox = true
                paintBracket.color = paintColorBracketCloser
                paint.color = paintColorCloser
                animateTarget = true
            }
        }
        // This runs after every branch, so any state update shows the view even if it was hidden.
        visibility = VISIBLE
    }

    companion object {
        /**
         * Compares corner 0 with the opposite corner 2 in screen coordinates, where y grows
         * downward. A null array or one whose size is not four is left as is. The order also stays
         * the same when corner 0 is above and right of corner 2, or when their x or y values are
         * equal.
         */
        fun fixPoints(points: Array<Point>?) {
            if (points != null && points.size == 4) {
                // Corner 0 is below-left of corner 2, so the array turns by two places: [A,B,C,D]
                // becomes [C,D,A,B].
                if (points[0].y > points[2].y && points[0].x < points[2].x) {
                    val p0 = points[0]
                    points[0] = points[2]
                    points[2] = p0
                    val p1 = points[1]
                    points[1] = points[3]
                    points[3] = p1
                } else if (points[0].y > points[2].y && points[0].x > points[2].x) {
                    val p0 = points[0]
                    points[0] = points[1]
                    points[1] = points[2]
                    points[2] = points[3]
                    points[3] = p0
                } else if (points[0].y < points[2].y && points[0].x < points[2].x) {
                    val p0 = points[0]
                    points[0] = points[3]
                    points[3] = points[2]
                    points[2] = points[1]
                    points[1] = p0
                }
            }
        }
    }
}
