/*
 * Runs the device camera's preview on a full-screen SurfaceView and turns each preview frame into
 * a JPEG kept as the newest frame. onResume opens and configures the camera and onPause releases
 * it, while the surface callbacks track the holder. The preview starts from whichever of camera
 * and surface becomes ready last. onPreviewFrame can capture on its own, and capture writes the
 * file, lets deliver set the result and finishes.
 */
package com.norrilin.acuantcamera.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.norrilin.acuantcamera.constant.Constants
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation
import com.norrilin.acuantimagepreparation.model.DetectData

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

/**
 * The document camera: the device camera's preview, full screen. With auto capture a frame is taken as soon as a
 * document of the right shape is in it; a tap on the preview takes the current frame. The JPEG goes to the cache
 * directory and its path back to the caller with result code 1.
 */
@Suppress("DEPRECATION")
open class NorrilinCameraActivity : AppCompatActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private var camera: Camera? = null
    private var surface: SurfaceHolder? = null
    /** The newest frame, as JPEG. */
    private var frame: ByteArray? = null
    private var autoCapture = false

    /** Which camera to use (Camera.CameraInfo.CAMERA_FACING_*). */
    protected open val facing = Camera.CameraInfo.CAMERA_FACING_BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra, options is null and auto capture stays off; the builder's default of
        // true applies only to options that were built.
        val options = intent.getSerializableExtra(Constants.NORRILIN_EXTRA_CAMERA_OPTIONS) as NorrilinCameraOptions?
        autoCapture = options?.autoCapture ?: false
        val preview = SurfaceView(this)
        preview.holder.addCallback(this)
        // Before the first frame arrives, frame is null and a tap does nothing.
        preview.setOnClickListener { frame?.let { capture(it) } }
        setContentView(preview)
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult; if granted, the activity resumes
            // after the dialog and this method then opens the camera.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
            return
        }
        // Picks the first camera whose facing matches, else camera 0; a front-facing request on a
        // device with only a back camera at index 0 opens that back camera.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.CameraInfo().apply { Camera.getCameraInfo(it, this) }.facing == facing
        } ?: 0
        camera = Camera.open(id).apply {
            parameters = parameters.apply {
                if (supportedPreviewFormats.contains(ImageFormat.JPEG)) previewFormat = ImageFormat.JPEG
            }
            setPreviewCallback(this@NorrilinCameraActivity)
        }
        // When the surface already exists, as after a pause, the preview starts here; otherwise
        // surfaceCreated starts it.
        surface?.let { startPreview(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as when the request is interrupted, also counts as refused.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surface = null
        camera?.stopPreview()
    }

    private fun startPreview(holder: SurfaceHolder) {
        camera?.apply {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val parameters = camera.parameters
        // Other formats go through YuvImage at quality 95 over the whole preview; a 1280×720
        // preview is compressed from Rect(0, 0, 1280, 720).
        val jpeg = if (parameters.previewFormat == ImageFormat.JPEG) data else {
            val size = parameters.previewSize
            val out = ByteArrayOutputStream()
            YuvImage(data, parameters.previewFormat, size.width, size.height, null)
                .compressToJpeg(Rect(0, 0, size.width, size.height), 95, out)
            out.toByteArray()
        }
        frame = jpeg
        // Every frame is checked while auto capture is on; the first that passes is captured, and
        // capture's isFinishing check drops the frames after it.
        if (autoCapture && hasDocument(jpeg)) {
            capture(jpeg)
        }
    }

    /**
     * A document of a known type and the right shape is in the frame; its resolution is judged when it is cropped.
     */
    private fun hasDocument(jpeg: ByteArray): Boolean {
        val bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return false
        return try {
            val image = NorrilinImagePreparation.detect(DetectData(bitmap))
            // Needs the right aspect ratio and no error, though an error with code -21 is still
            // accepted.
            image.isCorrectAspectRatio && (image.error == null || image.error.errorCode == -21)
        } catch (e: IllegalStateException) {
            false
        }
    }

    private fun capture(jpeg: ByteArray) {
        // Frames and taps keep arriving after finish, so only the first capture writes a file.
        if (isFinishing) return
        val file = File(cacheDir, UUID.randomUUID().toString() + ".jpg")
        file.writeBytes(jpeg)
        deliver(file.absolutePath)
        finish()
    }

    /** Hands the captured file's path to the caller. */
    protected open fun deliver(path: String) {
        // RESULT_FIRST_USER has the value 1; subclasses can override deliver, as
        // FaceCaptureActivity does with RESULT_OK and "outputUrl".
        setResult(RESULT_FIRST_USER, Intent().putExtra(Constants.NORRILIN_EXTRA_IMAGE_URL, path))
    }
}
