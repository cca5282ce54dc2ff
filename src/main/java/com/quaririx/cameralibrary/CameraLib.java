/*
 * Helper for each step of the capture flow, used as a plain object: every method acts on an
 * Activity passed in rather than on itself. initSdk fetches a token response through HttpRequest,
 * chooses demo or live endpoints and starts Norrilin initialization. The launch methods open the
 * document camera, preview and face capture screens with request codes 2, 4 and 3, which
 * CameraLibActivity.onActivityResult dispatches on. State is shared through the Const singleton:
 * initSdk writes demoMode and livelinessEnabled, showPreview reads scanType, and each launch hides
 * the spinner that CameraLibActivity creates.
 */
package com.quaririx.cameralibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrilin.acuantcamera.camera.NorrilinCameraActivity;
import com.norrilin.acuantcamera.camera.NorrilinCameraOptions;
import com.norrilin.acuantcamera.constant.Constants;
import com.norrilin.acuantcommon.exception.NorrilinException;
import com.norrilin.acuantcommon.initializer.NorrilinInitializer;
import com.norrilin.acuantcommon.initializer.INorrilinPackageCallback;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantfacecapture.FaceCaptureActivity;
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraLib extends AppCompatActivity {
    /**
     * The modules of this instance's initialization (one CameraLib per CameraLibActivity).
     */
    ArrayList modules = new ArrayList<>();

    /**
     * Written only by the package callback in initSdk, after initialization reports back.
     */
    boolean isInitialized = false;
    /**
     * Same singleton instance CameraLibActivity uses, so fields written here are read there and
     * the other way round.
     */
    Const constants = Const.getInstance();

    public void launchIdScan(Activity activity)
    {
        Log.i("SDK" + "_CameraLib", "launching id scan");
        // Hides the spinner started while the previous result was processed; constants.spinner
        // must already be set (CameraLibActivity.onCreate does this) or this call fails.
        constants.spinner.cancel();

        Intent intent = new Intent(activity, NorrilinCameraActivity.class);
        NorrilinCameraOptions options = new NorrilinCameraOptions.DocumentCameraOptionsBuilder()
                .setAutoCapture(true)
                .build();
        intent.putExtra(Constants.NORRILIN_EXTRA_CAMERA_OPTIONS, options);
        // Request code 2 is matched in onActivityResult together with RESULT_FIRST_USER to process
        // the scanned image.
        activity.startActivityForResult(intent, 2);
    }

    public void showPreview(Activity cameraLibActivity, Bitmap imageBitmap)
    {
        Log.i("SDK" + "_CameraLib", "showing image preview");
        constants.spinner.cancel();

        Intent intent = new Intent(cameraLibActivity, CapturePreviewActivity.class);
        // The bitmap and the side being captured reach the preview through static fields of
        // CapturePreviewActivity, not through intent extras.
        CapturePreviewActivity.imageBitmap = imageBitmap;
        CapturePreviewActivity.scanType = constants.scanType;
        // Request code 4; CameraLibActivity treats result 5 as accepted, 6 as a retake and
        // anything else as an error.
        cameraLibActivity.startActivityForResult(intent, 4);
    }

    public void launchLiveness(Activity activity)
    {
        Log.i("SDK" + "_CameraLib", "launching selfie capture");
        constants.spinner.cancel();

        Intent intent = new Intent(activity, FaceCaptureActivity.class);
        // Request code 3 is the selfie branch in onActivityResult.
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Sizes the buffer from file.length(), so a missing file gives an empty array; if reading
     * throws, the array is still returned with its unread bytes left at zero.
     */
    public byte[] readFromFile(String path)
    {
        int size = 0;
        byte[] bytes = null;

        // read from file
        File file = new File(path);
        size = (int) file.length();
        bytes = new byte[size];
        try
        {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // delete file
        file.delete();

        // return as byte array
        return bytes;
    }

    /**
     * Returns the status parsed from the token response, or -1 when any of the five expected keys
     * is absent; in that case token stays empty and demoMode keeps the value set before the call.
     */
    public int initSdk(Context context, Activity activity)
    {
        String token = "", subId = "";
        int status = -1;

        Log.i("SDK" + "_CameraLib", "retrieving token from QuariRix: initializing SDK");

        HttpRequest request = new HttpRequest(context);
        HashMap<String, String> response = request.getTokenResponse();

        // retrieve parameters from response objects
        if(response.containsKey("demo") &&
                response.containsKey("subId") &&
                response.containsKey("token") &&
                response.containsKey("liveliness") &&
                response.containsKey("status"))
        {
            // A non-numeric status throws NumberFormatException out of initSdk.
            status = Integer.parseInt(response.get("status"));
            token = response.get("token");
            subId = response.get("subId");
            constants.demoMode = Boolean.parseBoolean(response.get("demo"));
            constants.livelinessEnabled = Boolean.parseBoolean(response.get("liveliness"));
        }

        // initialize the SDK endpoints
        if(!constants.demoMode) {
            Credential.init(
                    "",
                    "",
                    subId,
                    constants.frm_endpoint,
                    constants.assureid_endpoint,
                    constants.med_endpoint,
                    constants.passive_liveness_endpoint,
                    constants.acas_endpoint,
                    constants.ozone_endpoint);
        }
        else {
            Credential.init(
                    "",
                    "",
                    subId,
                    constants.demo_frm_endpoint,
                    constants.demo_assureid_endpoint,
                    constants.demo_med_endpoint,
                    constants.demo_passive_liveness_endpoint,
                    constants.demo_acas_endpoint,
                    constants.demo_ozone_endpoint);
        }

        // Both methods only log and set isInitialized; neither starts the scan, which
        // CameraLibActivity does from the returned status.
        INorrilinPackageCallback packageCallback = new INorrilinPackageCallback() {
            @Override
            public void onInitializeSuccess() {
                Log.i("SDK" + "_CameraLib", "SDK initialized successfully");
                isInitialized = true;
            }
            @Override
            public void onInitializeFailed(List<? extends com.norrilin.acuantcommon.model.Error> list) {
                Log.e("SDK" + "_CameraLib", "SDK initialization failed: " + list.get(0).errorDescription);
                isInitialized = false;
            }
        };

        // Initialization runs only when status is 0; the returned status does not show whether
        // Norrilin initialization itself succeeded.
        if ((token != null) && (status==0)) {
            try {
                modules.add(new ImageProcessorInitializer());
                NorrilinInitializer.initializeWithToken("", token, context ,modules,packageCallback);
            } catch (NorrilinException e) {
                Log.e("SDK" + "_CameraLib", "Norrilin initialization failed: " + e.getLocalizedMessage());
            }
        }
        else {
            Log.e("SDK" + "_CameraLib", "SDK failed to initialize: token is null");
        }

        // Reached on every path, so the spinner is hidden before the caller shows the camera or an
        // error dialog.
        constants.spinner.cancel();

        return status;
    }

    /**
     * Back press and outside touches are both disabled, so the only way out is the exit button,
     * which finishes the given activity and ends the flow.
     */
    public void showErrorAlertDialog(Context context, final Activity clibActivity, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clibActivity.finish();
            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same locked dialog, but the caller's listener decides what the button does, such as
     * relaunching a capture.
     */
    public void showAlertDialog(Context context, String message, String response, DialogInterface.OnClickListener ok) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(response, ok);

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
