package com.norrilin.acuantfacecapture

import android.content.Intent
import android.hardware.Camera

import com.norrilin.acuantcamera.camera.NorrilinCameraActivity

/**
 * The selfie camera: the front camera's preview; a tap takes the picture, whose path goes back in "outputUrl".
 */
@Suppress("DEPRECATION")
class FaceCaptureActivity : NorrilinCameraActivity() {
    /**
     * With no front camera this falls back to camera 0. Auto capture is off unless options are
     * passed.
     */
    override val facing = Camera.CameraInfo.CAMERA_FACING_FRONT

    override fun deliver(path: String) {
        // RESULT_OK and "outputUrl", unlike the document camera's 1 and NORRILIN_EXTRA_IMAGE_URL.
        setResult(RESULT_OK, Intent().putExtra("outputUrl", path))
    }
}
