package com.norrilin.acuantpassiveliveness.service

import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult

/**
 * Receives the judgement on the main thread.
 */
interface PassiveLivenessListener {
    /**
     * Called exactly once for each processFaceLiveness call.
     */
    fun passiveLivenessFinished(result: PassiveLivenessResult)
}
