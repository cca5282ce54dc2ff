package com.norrilin.acuantcommon.helper

import android.util.Base64

import com.norrilin.acuantcommon.model.Credential

class CredentialHelper {
    companion object {
        /**
         * The Authorization header for the services: the token as a bearer when useToken and a token is set,
         * else Basic with the username and password.
         */
        @JvmStatic
        fun getNorrilinAuthHeader(credential: Credential, useToken: Boolean): String {
            // With useToken but no token set, this falls back to Basic.
            if (useToken && credential.token != null) {
                return "Bearer " + credential.token
            }
            val pair = credential.username + ":" + credential.password
            // NO_WRAP keeps the header on one line. The pair is encoded as UTF-8.
            return "Basic " + Base64.encodeToString(pair.toByteArray(), Base64.NO_WRAP)
        }
    }
}
