package com.norrilin.acuantimagepreparation.model

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import java.io.IOException

/**
 * An evaluated document: the cropped image, its scores (0-100, -1 when not measured) and the EXIF of its file.
 */
class NorrilinImage(val image: Bitmap, path: String) {
    var aspectRatio = 0f
    var dpi = 0
    var isCorrectAspectRatio = false
    var isPassport = false
    /**
     * -1 until measured.
     */
    var sharpness = -1
    var glare = -1

    /**
     * Null when the file can't be read.
     */
    val exifInterface: ExifInterface? = try {
        // Read when the object is built, so the file must already exist.
        ExifInterface(path)
    } catch (e: IOException) {
        null
    }
}
