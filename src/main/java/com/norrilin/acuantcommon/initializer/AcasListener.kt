package com.norrilin.acuantcommon.initializer

/**
 * Receives the ACAS answer on the main thread; responseCode is -1 when no answer came.
 */
interface AcasListener {
    /**
     * NorrilinInitializer puts responseCode into the error text it reports.
     */
    fun networkRequestCompleted(secureAuthorizations: SecureAuthorizations, responseCode: Int)
}
