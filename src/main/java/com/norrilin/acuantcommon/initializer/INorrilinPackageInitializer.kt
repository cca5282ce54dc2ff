package com.norrilin.acuantcommon.initializer

/**
 * A capture library that NorrilinInitializer hands what ACAS granted.
 */
interface INorrilinPackageInitializer {
    /**
     * Called for every package on each ACAS answer, refused or not.
     */
    fun initialize(authorizations: SecureAuthorizations)
}
