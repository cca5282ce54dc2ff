package com.norrilin.acuantcommon.helper

class CardDetectorHelper {
    companion object {
        private const val ASPECT_RATIO_TOLORANCE_PERCENTAGE = 0.05
        private const val LARGE_DOC_ASPECT_RATIO_TARGET = 1.42

        @JvmStatic
        fun caculateAspectRatio(d1: Float, d2: Float): Float {
            val num1: Float
            val num2: Float
            if (d1 < d2) {
                num1 = d1
                num2 = d2
            } else {
                num1 = d2
                num2 = d1
            }
            return if (num1 == 0.0f) -1f else num2 / num1
        }

        @JvmStatic
        fun isLargeDocument(aspectRatio: Float): Boolean {
            // Accepted band is 1.42 ± 5%, which is about 1.349 to 1.491, both ends inclusive. A -1
            // from a zero side never matches.
            val lower = (1.0 - ASPECT_RATIO_TOLORANCE_PERCENTAGE) * LARGE_DOC_ASPECT_RATIO_TARGET
            val upper = (1.0 + ASPECT_RATIO_TOLORANCE_PERCENTAGE) * LARGE_DOC_ASPECT_RATIO_TARGET
            return aspectRatio >= lower && aspectRatio <= upper
        }
    }
}
