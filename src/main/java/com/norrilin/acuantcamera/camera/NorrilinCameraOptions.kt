package com.norrilin.acuantcamera.camera

import java.io.Serializable

/**
 * How the document camera captures: by itself once a document is in the frame (autoCapture), else at a tap.
 */
class NorrilinCameraOptions private constructor(val autoCapture: Boolean) : Serializable {
    class DocumentCameraOptionsBuilder {
        /**
         * Auto capture is on unless turned off. The activity assumes off when no options are
         * passed.
         */
        private var autoCapture = true

        fun setAutoCapture(autoCapture: Boolean): DocumentCameraOptionsBuilder {
            this.autoCapture = autoCapture
            return this
        }

        fun build() = NorrilinCameraOptions(autoCapture)
    }
}
