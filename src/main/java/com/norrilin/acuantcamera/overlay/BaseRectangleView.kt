/*
 * Draws a stroked box inset from the view's edges, with L-shaped brackets at its four corners.
 * While animateTarget is set, it redraws every animation frame so the box pulses inward.
 * Subclasses turn a camera state into drawing settings through setViewFromState; onDraw reads only
 * drawBox, animateTarget, paint and paintBracket.
 */
package com.norrilin.acuantcamera.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

import com.norrilin.acuantcamera.camera.NorrilinBaseCameraFragment

/**
 * The capture target over the camera preview: a box and its corner brackets in the colours of the camera's state,
 * pulsing while animateTarget is set.
 */
abstract class BaseRectangleView(context: Context, attr: AttributeSet?) : View(context, attr) {
    var drawBox = true
    var animateTarget = false
    var paint = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 4f }
    var paintBracket = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 12f }
    var paintColorAlign = Color.WHITE
    var paintColorHold = Color.YELLOW
    var paintColorCapturing = Color.GREEN
    var paintColorCloser = Color.RED
    var paintColorBracketAlign = Color.WHITE
    var paintColorBracketHold = Color.YELLOW
    var paintColorBracketCapturing = Color.GREEN
    var paintColorBracketCloser = Color.RED

    abstract fun setViewFromState(state: NorrilinBaseCameraFragment.CameraState)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The inset grows from 0 toward width/40 over each second and then jumps back. With width
        // 1000, height 2000 and 500 ms into the second, pulse is 12.5, so the box runs from
        // (112.5, 512.5) to (887.5, 1487.5).
        val pulse = if (animateTarget) (SystemClock.uptimeMillis() % 1000) / 1000f * width / 40 else 0f
        val left = width / 10f + pulse
        val top = height / 4f + pulse
        val right = width - left
        val bottom = height - top
        if (drawBox) {
            canvas.drawRect(left, top, right, bottom, paint)
        }
        // Each bracket arm is an eighth of the box's width (96.875 in that example) and points
        // from the corner into the box.
        val arm = (right - left) / 8
        for ((x, y) in listOf(left to top, right to top, right to bottom, left to bottom)) {
            canvas.drawLine(x, y, if (x == left) x + arm else x - arm, y, paintBracket)
            canvas.drawLine(x, y, x, if (y == top) y + arm else y - arm, paintBracket)
        }
        if (animateTarget) {
            // Schedules the next frame so the pulse keeps moving; once animateTarget is cleared,
            // the next draw posts nothing and the loop ends.
            postInvalidateOnAnimation()
        }
    }
}
