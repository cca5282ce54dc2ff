package com.norrilin.acuantpassiveliveness.model

/**
 * The service's judgement of a face: Error when it could not be had.
 */
class PassiveLivenessResult(val livenessAssessment: LivenessAssessment) {
    /**
     * Names must match the service's livenessAssessment strings exactly.
     */
    enum class LivenessAssessment {
        Live,
        NotLive,
        PoorQuality,
        Error
    }
}
