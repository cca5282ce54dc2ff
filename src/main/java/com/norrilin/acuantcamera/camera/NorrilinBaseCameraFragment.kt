package com.norrilin.acuantcamera.camera

import androidx.fragment.app.Fragment

/**
 * A camera screen; its state drives the capture target drawn over the preview.
 */
abstract class NorrilinBaseCameraFragment : Fragment() {
    /** MRZ capture: nothing found, aligning, reading, capturing. */
    enum class CameraState {
        /**
         * BaseRectangleView.setViewFromState takes one of these to set the target's look.
         */
        MrzNone,
        MrzAlign,
        MrzTrying,
        MrzCapturing
    }
}
