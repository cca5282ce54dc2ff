package com.norrilin.acuantimagepreparation.model

import android.graphics.Bitmap

/**
 * An image to find a document or an MRZ in.
 */
class DetectData(@JvmField val image: Bitmap)
