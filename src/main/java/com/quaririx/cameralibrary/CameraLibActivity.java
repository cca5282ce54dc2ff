/*
 * Runs the whole capture flow on top of the Const singleton it shares with CameraLib. onCreate
 * resets shared state, initializes the SDK and opens the document camera only when the returned
 * status is 0. onActivityResult then dispatches by request code: 2 checks the scanned image's
 * quality and stores it as passport, front or back before the preview; 4 picks the next step from
 * the preview result; 3 reads the selfie and runs passive liveness. A license goes front, then
 * back, then selfie if livelinessEnabled; a passport skips the back, and every path ends in
 * finalizeSdk, which hands results to SDKLauncher.cameraCallback and closes with result 1.
 */
package com.quaririx.cameralibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrilin.acuantcamera.constant.Constants;
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation;
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener;
import com.norrilin.acuantimagepreparation.model.NorrilinImage;
import com.norrilin.acuantimagepreparation.model.CroppingData;
import com.norrilin.acuantpassiveliveness.NorrilinPassiveLiveness;
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessData;
import com.norrilin.acuantpassiveliveness.model.PassiveLivenessResult;
import com.norrilin.acuantpassiveliveness.service.PassiveLivenessListener;

public class CameraLibActivity extends AppCompatActivity {


    Const constants = Const.getInstance();

    private int livelinessRetryCount = 0;
    private int livelinessRetryLimit = 3;

    // Current Image
    private NorrilinImage image;

    // This activity
    public Activity activity;

    // Activity Context
    public Context context;

    // Camera Library
    private CameraLib clib;
    AlertDialog.Builder alertDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        activity = this;
        context = this;

        setContentView(R.layout.activity_camera_lib);

        // Used as a helper object; its methods act on this activity, which is passed in
        // explicitly.
        clib = new CameraLib();
        // Reset to front so the first accepted license image is stored as frontImage.
        constants.scanType = Const.IdSide.front;
        // Must be created before initSdk, because CameraLib methods call
        // constants.spinner.cancel().
        constants.spinner = new ActivitySpinner(this);
        alertDialogBuilder = new AlertDialog.Builder(this);
        // Missing extras leave these as null in Const.
        constants.username = intent.getStringExtra("username");
        constants.password = intent.getStringExtra("password");

        // Only a default: initSdk overwrites demoMode when the token response carries all of its
        // expected keys.
        constants.demoMode = true;

        // Any status but 0, including -1 for an incomplete response, ends in the exit-only error
        // dialog.
        int initStatus = clib.initSdk(this, this);
        if(initStatus == 0)
            clib.launchIdScan(this);
        else {
            clib.showErrorAlertDialog(this, this, "There was an error initializing the SDK. Please contact your service provider or try again.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("SDK" + "_CameraLibActivity", "onActivityResult()");

        NorrilinImagePreparation norrilinImagePreparation = NorrilinImagePreparation.INSTANCE;

        // Other result codes for request 2 fall through without action and without starting the
        // spinner.
        if (requestCode == 2 && resultCode == RESULT_FIRST_USER) {

            Log.i("SDK" + "_CameraLibActivity", "processing scan image");

            constants.spinner.start();

            String imageUrl = data.getStringExtra(Constants.NORRILIN_EXTRA_IMAGE_URL);
            constants.barcodeString = data.getStringExtra("barCodeString");

            if (imageUrl != null) {

                CroppingData croppingData = new CroppingData(imageUrl);
                // The listener runs when evaluation completes; the spinner started above stays
                // visible until the preview or a dialog replaces it.
                norrilinImagePreparation.evaluateImage(this, croppingData, new EvaluateImageListener() {
                    @Override
                    public void onSuccess(NorrilinImage evaluatedImage) {
                        Log.i("SDK" + "_CameraLibActivity", "processed image successfully:  Glare=" + String.valueOf(evaluatedImage.getGlare()) + "  Sharpness=" + String.valueOf(evaluatedImage.getSharpness()));

                        // Both scores must be at least 50: sharpness 62 with glare 40 is rejected
                        // and the message gets "(too much glare)".
                        if (evaluatedImage.getSharpness() >= 50 && evaluatedImage.getGlare() >= 50) {
                            image = evaluatedImage;

                            // A passport needs one image, so it goes to passportImage whatever
                            // scanType is.
                            if(evaluatedImage.isPassport())
                            {
                                constants.scannedIdType = Const.IdType.passport;
                                constants.passportImage = evaluatedImage;
                            }
                            else {
                                constants.scannedIdType = Const.IdType.driverLicense;

                                // When scanType is selfie, neither side slot is written.
                                if(constants.scanType == Const.IdSide.front)
                                    constants.frontImage = evaluatedImage;
                                else if(constants.scanType == Const.IdSide.back)
                                    constants.backImage = evaluatedImage;
                            }

                            clib.showPreview(activity, image.getImage());
                        } else {

                            // Both flags can apply, giving "(too blurry)(too much glare)".
                            String message = "";
                            if(evaluatedImage.getSharpness() < 50)
                                message += "(too blurry)";
                            if(evaluatedImage.getGlare() < 50)
                                message += "(too much glare)";

                            clib.showAlertDialog(context, "Image quality was poor, please take the picture again " + message, "ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // scanType is unchanged, so the retaken image is stored for
                                    // the same side.
                                    clib.launchIdScan(activity);
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(com.norrilin.acuantcommon.model.Error error) {
                        clib.showErrorAlertDialog(context, activity, "There was a problem capturing the document, please exit and restart the application");
                        Log.e("SDK" + "_CameraLibActivity", "failed processing scan image: " + error.errorDescription);
                    }
                });
            } else {
                clib.showErrorAlertDialog(context, activity, "There was an error retrieving the image, please exit the application and try again");
                Log.e("SDK" + "_CameraLibActivity", "failed retrieving the scan image from the device");
            }
        }

        // The result code is not checked here; a canceled selfie capture comes back with no data and
        // no outputUrl, and gets the error dialog below.
        if(requestCode == 3) {

            Log.i("SDK" + "_CameraLibActivity", "processing selfie image");

            constants.spinner.start();

            // A canceled capture can return null data, so it is checked before reading the extra.
            String outputUrl = data != null ? data.getStringExtra("outputUrl") : null;
            if(outputUrl != null) {

                // readFromFile also deletes the file, so the selfie exists only in Const after
                // this.
                byte[] bytes = clib.readFromFile(outputUrl);
                // decodeByteArray returns null when the bytes are not a decodable image.
                constants.selfieImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                constants.selfieString = ImageHelper.convertToBase64(constants.selfieImage, 80);

                PassiveLivenessData livenessData = new PassiveLivenessData(constants.selfieImage);
                NorrilinPassiveLiveness.processFaceLiveness(livenessData, new PassiveLivenessListener() {
                    @Override
                    public void passiveLivenessFinished(PassiveLivenessResult passiveLivenessResult) {

                        Log.i("SDK" + "_CameraLibActivity", "processed liveliness successfully");

                        // Only Live sets livelinessDetected; every other assessment still
                        // finalizes, so the flow completes either way and the callback receives
                        // false.
                        switch (passiveLivenessResult.getLivenessAssessment()) {
                            case Live:
                                constants.livelinessDetected = true;
                                finalizeSdk();
                                break;

                            default:
                                constants.livelinessDetected = false;
                                finalizeSdk();
                        }
                    }

                });
            }
            else {
                clib.showErrorAlertDialog(context, activity, "There was an error retrieving the image, please exit the application and try again");
                Log.e("SDK" + "_CameraLibActivity", "failed to retrieve the selfie image");
            }
        }

        if(requestCode == 4)
        {
            constants.spinner.start();

            // Result 5 is the preview's accept; the branches below pick the next capture from the
            // ID type and the side just accepted.
            if(resultCode == 5)
            {
                // take a picture of the back
                if((constants.scannedIdType == Const.IdType.driverLicense) && (constants.scanType == Const.IdSide.front)) {
                    constants.scanType = Const.IdSide.back;
                    clib.showAlertDialog(this, "Take a picture of the backside of the document", "ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            clib.launchIdScan(activity);
                        }
                    });
                }
                // take a picture of the selfie
                else if(((constants.scannedIdType == Const.IdType.driverLicense) && (constants.scanType == Const.IdSide.back) && constants.livelinessEnabled) ||
                        (constants.scannedIdType == Const.IdType.passport) && (constants.livelinessEnabled)) {
                    constants.scanType = Const.IdSide.selfie;
                    clib.showAlertDialog(this, "Take a selfie for liveness verification", "ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            clib.launchLiveness(activity);
                        }
                    });
                }
                // no more captures needed, finalize
                else if(((constants.scannedIdType == Const.IdType.driverLicense) && (constants.scanType == Const.IdSide.back) && !constants.livelinessEnabled) ||
                        (constants.scannedIdType == Const.IdType.passport) && (!constants.livelinessEnabled)) {
                    finalizeSdk();
                }
            }
            // retake the document image
            else if(resultCode == 6) {
                // Result 6 rescans the same side, since scanType is unchanged.
                clib.launchIdScan(this);
            }
            else {
                // Any other result code for request 4, including a canceled preview, leads to the
                // exit-only dialog.
                clib.showErrorAlertDialog(this, this, "There was an error with the SDK, please exit and restart the application");
                Log.e("SDK" + "_CameraLibActivity", "incorrect result code");
            }
        }
    }

    /**
     * Sends the ID type as its enum constant name, such as "passport" or "driverLicense", then
     * returns result 1 to the caller and closes this activity.
     */
    protected void finalizeSdk()
    {
        Log.i("SDK" + "_CameraLibActivity", "retrieving scan images");

        // Sends frontString and backString from Const; this class itself only stores NorrilinImage
        // objects, not those strings.
        SDKLauncher.cameraCallback.captureResults(constants.frontString, constants.backString, constants.selfieString, constants.scannedIdType.name(), constants.livelinessDetected);
        constants.spinner.cancel();

        setResult(1);
        finish();
    }
}
