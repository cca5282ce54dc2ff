/*
 * Authorizes the stored credential against a remote endpoint off the main thread and turns the
 * reply into a SecureAuthorizations result. doInBackground sends a JSON POST and leaves the HTTP
 * status and the reply or error text in two fields. onPostExecute, which AsyncTask runs afterwards
 * on the main thread, parses those fields and writes the granted flags into the shared
 * Credential.get().auth object. Only after that does it hand the result and the status to the
 * AcasListener.
 */
package com.norrilin.acuantcommon.initializer

import android.os.AsyncTask

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.type.ProcessingMode

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Formatter

import org.json.JSONArray
import org.json.JSONObject

class AcasInitializationWS(private val credential: Credential, private val acasListener: AcasListener) :
    AsyncTask<Any?, Any?, Any?>() {
    /**
     * Stays -1 when the request fails before any status arrives, which lets the listener tell a
     * missing response from an HTTP error code.
     */
    private var responseCode: Int = -1
    /**
     * Holds the body on HTTP 200, the status message for other codes, or an exception message.
     * parseAcasText reads it.
     */
    private var responseText: String? = null

    override fun doInBackground(vararg objects: Any?): Any? {
        try {
            val acasUrl = Formatter().format("%s/authorize", credential.endpoints.acasEndpoint).toString()
            val url = URL(acasUrl)
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential, true))
                conn.setRequestProperty("Accept", "application/json")
                conn.addRequestProperty("Cache-Control", "no-cache")
                // addRequestProperty keeps both Cache-Control values instead of replacing the
                // first one.
                conn.addRequestProperty("Cache-Control", "max-age=0")
                conn.useCaches = false
                conn.readTimeout = 60000
                conn.connectTimeout = 60000
                val output = conn.outputStream
                val json = JSONObject()
                // The body sent is {"sub":"@self","q":[MOBILE_SERVICES]}. The q array names the
                // same key that parseAcasText later looks for in the reply.
                json.put("sub", "@self")
                val q = JSONArray()
                q.put(MOBILE_SERVICES)
                json.put("q", q)
                val outputBytes = json.toString().toByteArray()
                output.write(outputBytes, 0, outputBytes.size)
                output.flush()

                // Reading the status sends the request and blocks until the server answers or the
                // 60-second timeout expires.
                responseCode = conn.responseCode
                responseText = conn.responseMessage
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val rd = BufferedReader(InputStreamReader(conn.inputStream))
                    val response = StringBuffer()
                    var line: String? = rd.readLine()
                    while (line != null) {
                        response.append(line)
                        line = rd.readLine()
                    }
                    rd.close()
                    responseText = response.toString()
                }
            } catch (e: Exception) {
                throw e
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            // onPostExecute reports the failure: the message does not parse as JSON.
            responseText = e.message
        }
        return null
    }

    private fun parseAcasText(acasText: String?, responseCode: Int): SecureAuthorizations {
        val acas = SecureAuthorizations()
        // Both early returns happen before any Credential update or processing-mode change, so
        // text that is absent or does not parse leaves the shared state untouched and returns acas
        // with its defaults.
        if (acasText == null) return acas
        var json: JSONObject? = null
        try {
            json = JSONObject(acasText)
        } catch (e: Exception) {
            e.printStackTrace()
            return acas
        }
        if (json!!.has(MOBILE_SERVICES)) {
            val services = json.getString(MOBILE_SERVICES)
            // The value is a comma-separated list matched exactly. "ozone,chipExtract" sets both
            // flags below, but a space after the comma would stop the second entry from matching.
            val authConfigsArr = services.split(",".toRegex()).toTypedArray()
            val authConfigs = HashSet(listOf(*authConfigsArr))
            if (authConfigs.contains(OZONE_CONFIG)) {
                Credential.get().auth.isNfcReadingAllowed = true
                acas.ozoneAuth = true
            }
            if (authConfigs.contains(CHIP_EXTRACT_CONFIG)) {
                Credential.get().auth.isNfcReadingAllowed = true
                acas.chipExtract = true
            }
        }
        // Any reply that parses as JSON sets Authentication mode, whatever its status code.
        Credential.get().auth.documentProcessingMode = ProcessingMode.Authentication
        acas.processingMode = ProcessingMode.Authentication
        // basicAuth and the account flags need a 200 status as well as text that parses as JSON.
        if (responseCode == 200) {
            Credential.get().auth.isAccountStatus = true
            Credential.get().auth.isLicenseKeyActivated = true
            acas.basicAuth = true
        }
        return acas
    }

    override fun onPostExecute(o: Any?) {
        super.onPostExecute(o)
        val acas = parseAcasText(responseText, responseCode)


        acasListener.networkRequestCompleted(acas, responseCode)
    }

    companion object {
        private const val MOBILE_SERVICES = "mobile.norrilin.net/services"
        private const val OZONE_CONFIG = "ozone"
        private const val CHIP_EXTRACT_CONFIG = "chipExtract"
    }
}
