/*
 * Compresses a face to JPEG, wraps it in a JSON body and posts it on a new thread to the
 * passive-liveness endpoint of the process-wide Credential. The reply's livenessAssessment names
 * the enum value. Any failure along the way becomes Error, and the result is posted to the main
 * looper before the listener receives it.
 */
package com.norrilin.acuantpassiveliveness

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log

import com.norrilin.acuantcommon.helper.CredentialHelper
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessData
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult.LivenessAssessment
import com.norrilin.acuantpassiveliveness.service.PassiveLivenessListener

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

object NorrilinPassiveLiveness {
    /**
     * Sends the face as JPEG to the passive-liveness service (POST {plEndpoint}/liveness, with the token) off the
     * main thread; the listener gets the service's assessment, or Error when none came.
     */
    @JvmStatic
    fun processFaceLiveness(data: PassiveLivenessData, listener: PassiveLivenessListener) {
        val jpeg = ByteArrayOutputStream()
        // Compression and Base64 encoding run on the caller's thread, before the worker starts, at
        // JPEG quality 90.
        data.faceImage.compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
        val body = JSONObject().put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).toString()
        val main = Handler(Looper.getMainLooper())
        Thread {
            val assessment = try {
                assess(body)
            } catch (e: Exception) {
                Log.e("PassiveLiveness", "no assessment", e)
                LivenessAssessment.Error
            }
            main.post { listener.passiveLivenessFinished(PassiveLivenessResult(assessment)) }
        }.start()
    }

    private fun assess(body: String): LivenessAssessment {
        val credential = Credential.get()
        val conn = URL(credential.endpoints.plEndpoint + "/liveness").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            // With true, a set token goes as Bearer; without one, the header is Basic with the
            // username and password.
            conn.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential, true))
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray()) }
            // Any status other than 200 gives Error, and the body is not read.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                return LivenessAssessment.Error
            }
            val reply = JSONObject(conn.inputStream.bufferedReader().readText())
            return LivenessAssessment.valueOf(reply.getString("livenessAssessment"))
        } finally {
            conn.disconnect()
        }
    }
}
