package com.norrilin.acuantimagepreparation.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * A captured image to crop, read from its file; image is null when the file can't be decoded.
 */
class CroppingData(imageUrl: String) {
    @JvmField
    var image: Bitmap? = BitmapFactory.decodeFile(imageUrl)
    var captureType: String? = null
}
