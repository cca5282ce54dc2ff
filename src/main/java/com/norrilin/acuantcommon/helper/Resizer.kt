/*
 * Downscales a bitmap so that its shorter side equals a given limit, keeping the aspect ratio.
 */
package com.norrilin.acuantcommon.helper

import android.graphics.Bitmap

class Resizer {

    companion object {
        /**
         * Returns null for null input and the same instance when the shorter side is already
         * within the limit. Otherwise it returns a new bitmap and recycles the input, so callers
         * must not use the original afterwards.
         */
        @Deprecated("Use resize from image prep module.")
        fun resize(image: Bitmap?, maxForMinSide: Int): Bitmap? {
            if (image != null) {
                var resizedImage = image
                //Do we even have to resize -
                if (Math.min(image.width, image.height) > maxForMinSide) {
                    var width: Int
                    var height: Int
                    // Example: 4000x3000 with a limit of 1000 gives a ratio of 1.333, so the
                    // height becomes 1000 and the width 1333 after truncation.
                    val ratio = image.width / image.height.toFloat()
                    if (ratio > 1) {
                        height = maxForMinSide
                        width = (height * ratio).toInt()
                    } else { //Square image or height is the bigger side -
                        width = maxForMinSide
                        height = (width * (image.height / image.width.toFloat())).toInt()
                    }
                    resizedImage = Bitmap.createScaledBitmap(image, width, height, true)
                    image.recycle()
                }
                return resizedImage
            }
            return null
        }
    }
}
