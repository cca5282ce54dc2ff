package com.norrilin.acuantcommon.initializer

import android.content.Context

import com.norrilin.acuantcommon.exception.NorrilinException
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Error

object NorrilinInitializer {
    /**
     * Asks ACAS what the token grants (Credential.init must have set the endpoints), hands that to each package
     * and reports to the callback: success when the basic services are granted. configFile and context are not
     * read: the credential comes from Credential.init and the token.
     */
    @JvmStatic
    @Throws(NorrilinException::class)
    fun initializeWithToken(configFile: String, token: String, context: Context,
                            packages: List<INorrilinPackageInitializer>, callback: INorrilinPackageCallback) {
        // Both checks throw before any request, so the callback is never called.
        val credential = Credential.get() ?: throw NorrilinException("Credential.init was not called")
        if (token.isBlank()) {
            throw NorrilinException("No token")
        }
        // Set on the shared credential before the answer, so the token stays even if ACAS refuses
        // it. Later Bearer headers use it.
        credential.token = token
        AcasInitializationWS(credential, object : AcasListener {
            override fun networkRequestCompleted(secureAuthorizations: SecureAuthorizations, responseCode: Int) {
                // Packages get the answer before the callback fires, refused or not.
                packages.forEach { it.initialize(secureAuthorizations) }
                if (secureAuthorizations.basicAuth) {
                    callback.onInitializeSuccess()
                } else {
                    // With no answer this reads "-1:ACAS authorization refused".
                    callback.onInitializeFailed(listOf(Error(-5, "$responseCode:ACAS authorization refused")))
                }
            }
        }).execute()
    }
}
