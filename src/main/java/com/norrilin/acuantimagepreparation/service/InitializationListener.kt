package com.norrilin.acuantimagepreparation.service

import com.norrilin.acuantcommon.model.Error

/**
 * The result of the legacy initialization: null on success.
 */
interface InitializationListener {
    /**
     * A non-null error means failure.
     */
    fun initializationFinished(error: Error?)
}
