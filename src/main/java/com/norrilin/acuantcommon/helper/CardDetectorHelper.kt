/*
 * Computes an aspect ratio from two side lengths and tests whether it falls near one fixed target.
 */
package com.norrilin.acuantcommon.helper

class CardDetectorHelper {
    companion object {
        private const val ASPECT_RATIO_TOLERANCE_PERCENTAGE = 0.05
        private const val LARGE_DOC_ASPECT_RATIO_TARGET = 1.42

        /**
         * Divides the longer side by the shorter, so side order does not matter and the result is
         * at least 1. A zero shorter side gives -1, which isLargeDocument always rejects.
         */
        @JvmStatic
        fun calculateAspectRatio(side1: Float, side2: Float): Float {
            val shorter: Float
            val longer: Float
            if (side1 < side2) {
                shorter = side1
                longer = side2
            } else {
                shorter = side2
                longer = side1
            }
            return if (shorter == 0.0f) -1f else longer / shorter
        }

        /**
         * Accepts ratios within 5% of 1.42, from 1.349 to 1.491 inclusive. For example, 142 by 100
         * gives 1.42 and passes, while 4:3 (1.333) fails.
         */
        @JvmStatic
        fun isLargeDocument(aspectRatio: Float): Boolean {
            val lower = (1.0 - ASPECT_RATIO_TOLERANCE_PERCENTAGE) * LARGE_DOC_ASPECT_RATIO_TARGET
            val upper = (1.0 + ASPECT_RATIO_TOLERANCE_PERCENTAGE) * LARGE_DOC_ASPECT_RATIO_TARGET
            return aspectRatio >= lower && aspectRatio <= upper
        }
    }
}
