package com.norrilin.acuantcommon.initializer

import com.norrilin.acuantcommon.model.Error

/**
 * The result of NorrilinInitializer.initializeWithToken, on the main thread.
 */
interface INorrilinPackageCallback {
    fun onInitializeSuccess()
    /**
     * From NorrilinInitializer this is one Error, code -5, whose text starts with the response
     * code.
     */
    fun onInitializeFailed(error: List<Error>)
}
