/*
 * Gates a set of image operations behind two module-wide flags and forwards each permitted call to
 * ImageProcessing. The operations cover cropping, detection, MRZ handling, thresholding, resizing
 * and sharpness, glare and moire scores. isInitialized guards most operations, while the MRZ and
 * threshold calls check only isOzoneAllowed. The internal init sets both flags from
 * SecureAuthorizations. The deprecated init instead sends a network request and parses the
 * returned JSON array of subscriptions into an Authorizations object stored on Credential.get().
 * One of the two init paths must succeed before gated calls stop throwing IllegalStateException.
 * crop also depends on Credential.get().auth already being populated.
 */
package com.norrilin.acuantimagepreparation

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log

import com.norrilin.acuantcommon.initializer.SecureAuthorizations
import com.norrilin.acuantcommon.model.Authorizations
import com.norrilin.acuantcommon.model.Credential
import com.norrilin.acuantcommon.model.Endpoints
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantcommon.model.Image
import com.norrilin.acuantcommon.type.ProcessingMode
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener
import com.norrilin.acuantimagepreparation.background.EvaluationTask
import com.norrilin.acuantimagepreparation.model.CroppingData
import com.norrilin.acuantimagepreparation.model.DetectData
import com.norrilin.acuantimagepreparation.service.ConnectInitializationWS
import com.norrilin.acuantimagepreparation.service.InitializationListener
import com.norrilin.acuantimagepreparation.service.NetworkListener

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object NorrilinImagePreparation {
    const val CAPTURE_TYPE_TAG = "captureType"

    /**
     * Written by both init paths: the internal init copies basicAuth into it, the network path
     * sets it true on success, and an unparseable response resets it to false.
     */
    internal var isInitialized = false
    /**
     * Marks a pending network initialization. callListener and the response handler's finally
     * block clear it. The deprecated init consults it only once isInitialized is already true.
     */
    internal var isInitializing = false
    /**
     * Guards the MRZ and threshold calls and is written only by the internal init, so the network
     * init never enables these calls.
     */
    private var isOzoneAllowed = false

    @Throws(IllegalStateException::class)
    fun evaluateImage(context: Context, croppingData: CroppingData, listener: EvaluateImageListener): AsyncTask<String, String, String> {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        // execute() with no arguments queues the task on AsyncTask's default serial executor. The
        // result reaches the caller through the listener, and the returned task can be used to
        // cancel it.
        return EvaluationTask(context, croppingData, listener).execute()

    }

    @Throws(IllegalStateException::class)
    fun crop(data: CroppingData?): Image {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        // The processing mode comes from whichever Authorizations an init path last stored on
        // Credential.get().
        return ImageProcessing.crop(data, Credential.get().auth.processingMode)
    }

    @Throws(IllegalStateException::class)
    internal fun cropDetailed(data: CroppingData?): Pair<Image, Long> {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        // Uses the same gate and mode source as crop. The pair is returned exactly as
        // ImageProcessing builds it.
        return ImageProcessing.cropDetailed(data, Credential.get().auth.processingMode)
    }

    @Throws(IllegalStateException::class)
    fun cropMrz(data: CroppingData?, image: Image?): Image {
        // Only the Ozone flag is checked, so this works even while isInitialized is false.
        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone")
        }
        // A null CroppingData or a null bitmap inside it returns an Image carrying error -7
        // instead of throwing. The image argument is passed through even when null.
        if (data?.image != null) {
            return ImageProcessing.cropMrz(DetectData(data.image!!), image)
        }

        val img = Image()
        img.error = Error(-7, "Could not crop image")
        return img
    }

    @Throws(IllegalStateException::class)
    fun cropMrz(data: DetectData, image: Image): Image {
        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone")
        }

        return ImageProcessing.cropMrz(data, image)
    }

    @Deprecated("Use DetectData in place of CroppingData")
    fun detect(data: CroppingData?): Image {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }
        if (data?.image != null) {
            return ImageProcessing.detect(DetectData(data.image!!))
        }
        val img = Image()
        img.error = Error(-7, "Could not crop image")
        return img
    }

    @Throws(IllegalStateException::class)
    fun detect(data: DetectData): Image {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        return ImageProcessing.detect(data)
    }

    @Deprecated("Use DetectData in place of CroppingData")
    fun detectMrz(data: CroppingData?): Image {
        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone")
        }
        if (data?.image != null) {
            return ImageProcessing.detectMrz(DetectData(data.image!!))
        }
        val img = Image()
        img.error = Error(-7, "Could not crop image")
        return img
    }

    @Throws(IllegalStateException::class)
    fun detectMrz(data: DetectData): Image {
        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone")
        }

        return ImageProcessing.detectMrz(data)
    }

    @Throws(IllegalStateException::class)
    fun threshold(data: Bitmap?): Bitmap {
        if (!isOzoneAllowed) {
            throw IllegalStateException("Not authorized for Ozone")
        }

        // The bitmap is forwarded even when null, so null handling is up to ImageProcessing.
        return ImageProcessing.threshold((data))
    }

    @Throws(IllegalStateException::class)
    fun resize(bitmap: Bitmap, targetWidth: Int): Bitmap? {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }
        // Returns null whenever ImageProcessing.resize returns null. No size check is made here.
        return ImageProcessing.resize(bitmap, targetWidth)
    }

    @Throws(IllegalStateException::class)
    fun sharpness(image: Bitmap?): Int {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        return ImageProcessing.sharpnessScore(image)
    }

    @Throws(IllegalStateException::class)
    internal fun sharpnessDetailed(image: Bitmap?): Pair<Int, Long> {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        return ImageProcessing.sharpnessScoreDetailed(image)
    }

    @Throws(IllegalStateException::class)
    fun glare(image: Bitmap?): Int {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        return ImageProcessing.glareScore(image)
    }

    @Throws(IllegalStateException::class)
    internal fun glareDetailed(image: Bitmap?): Pair<Int, Long> {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        return ImageProcessing.glareScoreDetailed(image)
    }

    @Throws(IllegalStateException::class)
    internal fun moire(image: Bitmap?): Pair<Int, Int> {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        // The score comes back as a pair of ints, exactly as ImageProcessing produces it.
        return ImageProcessing.moireScore(image)
    }

    @Throws(IllegalStateException::class)
    internal fun moireDetailed(image: Bitmap?): Pair<Pair<Int, Int>, Long> {
        if (!isInitialized) {
            throw IllegalStateException("Controller not initialized")
        }

        return ImageProcessing.moireScoreDetailed(image)
    }

    /**
     * This is the only delegate with no flag check, so it can be called before any init.
     */
    internal fun getCvmlVersion(): String {
        return ImageProcessing.getCvmlVersion()
    }

    internal fun init(secureAuthorizations: SecureAuthorizations) {
        // Either authorization is enough to enable the Ozone operations.
        isOzoneAllowed = secureAuthorizations.ozoneAuth || secureAuthorizations.chipExtract
        // Calling with basicAuth false clears a previous initialization, whichever path set it.
        // isInitializing is never touched here.
        isInitialized = secureAuthorizations.basicAuth
    }

    /**
     * The lock covers only this entry check. The response is handled later on a worker thread,
     * outside the lock. A null credential does nothing, and the listener is never called. Once
     * initialized, a call reports error -4 if a request is still marked pending, otherwise success
     * with a null error.
     */
    @Synchronized
    @Deprecated("Should not be used, Instead use the ImageProcessorInitializer along with acuantcommons init methods" )
    fun init(credential: com.norrilin.acuantcommon.model.Credential?, listener: InitializationListener) {

        if (!isInitialized) {
            if (credential != null) {
                isInitializing = true
                val endpoints = credential.endpoints
                initialize(credential, endpoints, listener)
            }
        } else {
            if (isInitializing) {
                listener.initializationFinished(Error(-4, "Initialization not finished"))
            } else {
                listener.initializationFinished(null)
            }

        }
    }

    private fun initialize(credential: com.norrilin.acuantcommon.model.Credential, endpoints: Endpoints, listener: InitializationListener) {

        // The response is handled entirely by the listener attached below. The request does not
        // start until executeOnExecutor is called.
        var ws = ConnectInitializationWS(credential.username, credential.password, credential.subscription, endpoints.idEndpoint)
        ws.setListener(object : NetworkListener {
            override fun networkRequestCompleted(result: String, code: Int) {
                // Any non-200 status fails with error -5, whose description joins status and body,
                // e.g. "401:" followed by the response text.
                if (code != 200) {
                    val error = Error(-5)
                    error.errorDescription = code.toString() + ":" + result
                    callListener(listener, error)
                    return
                } ;
                try {
                    var jsonObject: JSONObject? = null
                    var invalidJson = false
                    try {
                        // A body that is not a JSON array throws here and ends with error -6.
                        var array = JSONArray(result)
                        // Without a subscription every authorization is granted
                        if (credential.subscription == null) {
                            isInitialized = true
                            var authorizations = Authorizations()
                            authorizations.documentProcessingMode = ProcessingMode.Authentication
                            authorizations.isAccountStatus = true
                            authorizations.isLicenseKeyActivated = true
                            authorizations.isNfcReadingAllowed = true
                            // Replaces the shared authorizations with full access in
                            // Authentication mode. The Ozone flag is left unchanged.
                            Credential.get().auth = authorizations;
                            callListener(listener, null)
                            return
                        }

                        // Linear scan for the first entry whose "Id" matches the subscription,
                        // ignoring case. An entry without "Id" makes getString throw, which marks
                        // the whole response invalid.
                        var i = 0
                        var l = array.length()
                        while (i < l) {
                            val subscription = array.getJSONObject(i)
                            val id = subscription.getString("Id")

                            if (id != null && id.equals(credential.subscription, true)) {
                                jsonObject = array.getJSONObject(i)
                                break
                            }
                            i++
                        }
                    } catch (j: JSONException) {
                        invalidJson = true
                    }
                    if (!invalidJson) {
                        try {
                            if (jsonObject != null) {
                                var authorizationsModel = Authorizations()
                                // A DocumentProcessMode of 2 selects Authentication and any other
                                // integer selects DataCapture. When the key is absent, the mode
                                // keeps the Authorizations default.
                                if (jsonObject.has("DocumentProcessMode")) {
                                    if (jsonObject.getInt("DocumentProcessMode") == 2) {
                                        authorizationsModel.documentProcessingMode = ProcessingMode.Authentication
                                    } else {
                                        authorizationsModel.documentProcessingMode = ProcessingMode.DataCapture
                                    }
                                }
                                // Both flags are read from the same IsActive field, so the check
                                // below tests IsActive alone. A missing or non-boolean IsActive
                                // throws and leads to error -6.
                                authorizationsModel.isAccountStatus = jsonObject.getBoolean("IsActive")
                                authorizationsModel.isLicenseKeyActivated = jsonObject.getBoolean("IsActive")
                                authorizationsModel.isNfcReadingAllowed = true
                                // Stored before the activity check, so an inactive subscription
                                // still replaces the shared authorizations.
                                Credential.get().auth = authorizationsModel

                                if (authorizationsModel.isAccountStatus && authorizationsModel.isLicenseKeyActivated) {
                                    isInitialized = true
                                    callListener(listener, null)
                                    return
                                } else {
                                    callListener(listener, Error(-1, "Invalid credentials"))
                                    return
                                }
                            } else {
                                // No entry matched the subscription, so the response is reported
                                // as bad credentials.
                                callListener(listener, Error(-1, "Invalid credentials"))
                                return
                            }
                        } catch (jse: JSONException) {
                            invalidJson = true
                        }

                    }
                    // Both JSON failure paths end here, each reporting error -6 and leaving the
                    // module uninitialized.
                    if (invalidJson) {
                        isInitialized = false
                        callListener(listener, Error(-6, "Invalid Json response"))
                    }
                } finally {
                    // Runs after every return above, and even if the listener throws, so a failed
                    // callback cannot leave the module stuck as initializing.
                    isInitializing = false
                }
            }
        })
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // waiting behind EvaluationTask on the serial queue.
        ws.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    internal fun callListener(listener: InitializationListener?, error: Error?) {
        // Cleared before notifying, so a listener that calls init again sees no pending request.
        // Errors are logged with their code and description, and a null listener is skipped.
        isInitializing = false
        if (error != null) {
            Log.e("Error Exception:", String.format("Failed to initialize, code: %d, description: %s",
                    error.errorCode, error.errorDescription))
        }
        listener?.initializationFinished(error)
    }
}
