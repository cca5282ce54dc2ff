package com.norrilin.acuantcommon.type

/**
 * How documents are processed: Authentication asks for the full resolution, DataCapture accepts less.
 */
enum class ProcessingMode {
    /**
     * The default in Authorizations and SecureAuthorizations.
     */
    Authentication,
    DataCapture
}
