/*
 * Callback pair through which an image evaluation reports either the prepared image or an error.
 */
package com.norrilin.acuantimagepreparation.background

import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.model.NorrilinImage

interface EvaluateImageListener {
    fun onSuccess(image: NorrilinImage)
    fun onError(error: Error)
}
