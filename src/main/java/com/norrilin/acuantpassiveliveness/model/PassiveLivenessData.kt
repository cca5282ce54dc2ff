package com.norrilin.acuantpassiveliveness.model

import android.graphics.Bitmap

/**
 * The face to judge.
 */
class PassiveLivenessData(val faceImage: Bitmap)
