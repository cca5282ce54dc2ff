/*
 * Crops an image on a background thread, saves the crop as a full-quality JPEG in the cache
 * directory, scores its sharpness, glare and moire, and writes device details and those scores
 * into the file's EXIF tags. doInBackground records its outcome in two fields: error on failure,
 * image on success. onPostExecute then runs on the main thread and picks the listener callback by
 * whether error was set. The String result of the task carries nothing.
 */
package com.norrilin.acuantimagepreparation.background

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import com.norrilin.acuantcommon.model.Error
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.model.NorrilinImage
import com.norrilin.acuantimagepreparation.model.CroppingData
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

class EvaluationTask(
    private val context: Context,
    private val data: CroppingData,
    private val listener: EvaluateImageListener
) : AsyncTask<String, String, String>() {

    /**
     * A non-null value marks failure, and onPostExecute checks only this field, so every failure
     * path must set it before returning.
     */
    private var error: Error? = null
    /**
     * Assigned only on the success path; onPostExecute tests error first, so this is never read
     * while still unset.
     */
    private lateinit var image: NorrilinImage

    /**
     * The params are not read; every input comes from the constructor.
     */
    override fun doInBackground(vararg params: String): String {
        if (data.image == null) {
            error = Error(-7, "Could not crop image")
            return ""
        }
        // cropDetailed returns a pair: first is the crop result, second is the elapsed value later
        // stored under cropping.
        val cropDetails = NorrilinImagePreparation.cropDetailed(data)
        val croppedImage = cropDetails.first
        if (croppedImage.image != null) {
            // A random UUID name keeps concurrent tasks from overwriting each other's files in the
            // shared cache directory.
            val file = File(context.cacheDir, UUID.randomUUID().toString() + ".jpg")
            try {
                // use closes the stream even when writing fails, and a false return from compress
                // is raised as an IOException, so both kinds of write failure reach the same
                // catch.
                FileOutputStream(file).use { out ->
                    if (!croppedImage.image.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw IOException("JPEG not written")
                    }
                }
            } catch (e: IOException){
                // Without its file the image has no EXIF to save: the listener gets an error.
                e.printStackTrace()
                error = Error(-7, "Could not crop image")
                return ""
            }

            image = NorrilinImage(croppedImage.image, file.absolutePath)
            image.aspectRatio = croppedImage.aspectRatio
            image.dpi = croppedImage.dpi
            image.isCorrectAspectRatio = croppedImage.isCorrectAspectRatio
            image.isPassport = croppedImage.isPassport

            val sharpness = NorrilinImagePreparation.sharpnessDetailed(croppedImage.image)
            val glare = NorrilinImagePreparation.glareDetailed(croppedImage.image)
            // Moire is measured on the uncropped data.image, unlike sharpness and glare. Its first
            // element is itself a pair of the normalized and raw scores.
            val moire =NorrilinImagePreparation.moireDetailed(data.image)
            val moireResult = moire.first

            image.sharpness = sharpness.first
            image.glare = glare.first

            if (Build.VERSION.SDK_INT > 23){
                image.exifInterface?.setAttribute(ExifInterface.TAG_SOFTWARE, "Norrilin Android SDK 11.4.13")
            } else {
                image.exifInterface?.setAttribute(ExifInterface.TAG_SOFTWARE, "Norrilin Android SDK 11.4.13")
            }
            image.exifInterface?.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER)
            image.exifInterface?.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL)
            // EXIF dates separate the date parts with colons, and Locale.US keeps the digits ASCII
            // whatever the device locale.
            val sdf = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
            val cal = Calendar.getInstance()
            val currentDate = sdf.format(Date(cal.timeInMillis))
            image.exifInterface?.setAttribute(ExifInterface.TAG_DATETIME, currentDate)
            if (Build.VERSION.SDK_INT > 23){
                image.exifInterface?.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, currentDate)
            } else {
                image.exifInterface?.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, currentDate)
            }

            // Evaluation metrics are stored as JSON in the EXIF image description
            val descriptionInfo = JSONObject()
            val cvml = JSONObject()
            val sharpnessJson = JSONObject()
            val glareJson = JSONObject()
            val moireJson = JSONObject()
            val cropJson = JSONObject()
            val deviceJson = JSONObject()

            // Each metric stores its normalized score plus the elapsed value taken from the second
            // element of its pair.
            sharpnessJson.put("normalized", image.sharpness)
            sharpnessJson.put("elapsed", sharpness.second)
            glareJson.put("normalized", image.glare)
            glareJson.put("elapsed", glare.second)
            moireJson.put("normalized", moireResult.first)
            moireJson.put("raw", moireResult.second)
            moireJson.put("elapsed", moire.second)

            // The flag is stored as the string "true", not as a JSON boolean.
            cropJson.put("iscropped", "true")
            cropJson.put("dpi", image.dpi)
            // A passport crop is labelled ID3; any other crop is labelled ID1.
            cropJson.put("idsize", if(image.isPassport) "ID3" else "ID1")
            cropJson.put("elapsed", cropDetails.second)
            cvml.put("version", NorrilinImagePreparation.getCvmlVersion())
            cvml.put("sharpness", sharpnessJson)
            cvml.put("glare", glareJson)
            cvml.put("cropping", cropJson)
            cvml.put("moire", moireJson)

            deviceJson.put("version", "Android " + Build.VERSION.RELEASE)
            deviceJson.put("capturetype", data.captureType)

            // The finished description has the shape
            // {"device":{version,capturetype},"cvml":{version,sharpness,glare,cropping,moire}}.
            descriptionInfo.put("device", deviceJson)
            descriptionInfo.put("cvml", cvml)
            if (Build.VERSION.SDK_INT > 23){
                image.exifInterface?.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, descriptionInfo.toString())
            } else {
                image.exifInterface?.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, descriptionInfo.toString())
            }

            // The setAttribute calls above only stage the tags; this call writes them to the file
            // in one pass. If exifInterface is null, no tag is written.
            image.exifInterface?.saveAttributes()
        } else {
            // The crop's own error is kept when it has one; otherwise a generic crop failure is
            // reported.
            error = croppedImage.error ?: Error(-7, "Could not crop image")
        }
        return ""
    }

    /**
     * Runs on the main thread after doInBackground, so the listener may touch the UI.
     */
    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        if (error == null){
            listener.onSuccess(image)
        } else {
            listener.onError(error!!)
        }
    }
}
