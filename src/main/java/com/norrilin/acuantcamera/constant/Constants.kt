package com.norrilin.acuantcamera.constant

/**
 * Intent extras of the camera screens.
 */
object Constants {
    /** NorrilinCameraOptions for the document camera. */
    const val NORRILIN_EXTRA_CAMERA_OPTIONS = "NORRILIN_EXTRA_CAMERA_OPTIONS"
    /** The path of the captured JPEG. */
    const val NORRILIN_EXTRA_IMAGE_URL = "NORRILIN_EXTRA_IMAGE_URL"
}
