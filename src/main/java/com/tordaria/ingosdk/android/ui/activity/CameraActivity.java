/*
 * Runs a full-screen camera screen that captures one photo of a kind chosen by an intent extra:
 * check front or back, ID front or back, a void item, or a self portrait. onResume opens a camera
 * and hands it to the Preview view. A tap on the root view autofocuses where possible and then
 * takes a JPEG. jpegCallback shows that JPEG, rotates and mirrors self portraits, and saves the
 * other kinds through FilesUtil. The use button then either finishes with RESULT_OK or, for the
 * three KYC kinds, uploads the image and chains to the next KYC screen, while the waitingForUser
 * and useClicked flags block repeated taps and submissions until resetCamera clears them.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.exif.ExifInterface;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.KycDocument;
import com.tordaria.ingosdk.android.http.json.request.UploadKYCDocumentRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.view.Preview;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.ByteArrayOutputStream;

/**
 * Implements Camera.AutoFocusCallback so that the tap handler can pass this activity to
 * camera.autoFocus and take the picture once focusing completes.
 */
public class CameraActivity extends TransactionActivity implements Camera.AutoFocusCallback{

    /**
     * Picture kinds read from the intent extra in initOnCreate; any other value, including the
     * missing-extra default of -1, throws there.
     */
    public static final int PICTURE_FRONT_OF_CHECK = 0;
    public static final int PICTURE_BACK_OF_CHECK = 1;
    public static final int PICTURE_FRONT_OF_ID = 2;
    public static final int PICTURE_BACK_OF_ID = 3;
    public static final int PICTURE_VOID = 4;
    public static final int PICTURE_SELF = 5;

    private Context ctx;
    private Activity act;
    private Preview preview;
    /**
     * True while the screen accepts a tap to capture; the tap handler clears it so further taps do
     * nothing, and only resetCamera sets it back.
     */
    private boolean waitingForUser = true;
    /**
     * JPEG of the last capture; for self portraits it is replaced by the mirrored re-encode and
     * uploaded straight from memory, while the other kinds are read back from the files FilesUtil
     * wrote.
     */
    private byte[] cameraBytes;
    /**
     * Decoded capture shown in the image view; it is recycled by the use, redo and onDestroy
     * paths, and jpegCallback sets it to null after mirroring a self portrait.
     */
    private Bitmap previewBitmap;
    private Camera camera;
    /**
     * One of the PICTURE_ constants; it picks the title, the save target, the upload and the
     * cancel behaviour.
     */
    private int pictureType;

    private TextView cancel;
    private TextView tapAnywhere;
    private TextView use;
    private TextView redo;
    private TextView title;
    private ImageView image;
    
    /**
     * Set on the first accepted use tap so a second tap cannot start a second upload; resetCamera
     * clears it, and an upload failure calls resetCamera.
     */
    private boolean useClicked;

    private static final Logger logger = new Logger(CameraActivity.class);

    @Override
    protected void gatherViews() {
        cancel = (TextView) findViewById(R.id.activity_camera_cancel);
        tapAnywhere = (TextView) findViewById(R.id.activity_camera_tap_anywhere);
        use = (TextView) findViewById(R.id.activity_camera_use);
        redo = (TextView) findViewById(R.id.activity_camera_redo);
        title = (TextView) findViewById(R.id.activity_camera_title);
        image = (ImageView) findViewById(R.id.activity_camera_image);
    }

    @Override
    protected void applyBranding() {
    }

    @Override
    public String getCancellingWhere() {
        // Maps the picture kind to a cancel tag: both ID sides and the self portrait give the KYC
        // tag, the void photo its own tag, and both check sides plus any other value the
        // before-check tag.
        String retVal;
        if (pictureType == PICTURE_BACK_OF_ID || pictureType == PICTURE_FRONT_OF_ID || pictureType == PICTURE_SELF) {
            retVal = "CANCEL_ON_KYC";
        } else if (pictureType == PICTURE_VOID) {
            retVal = "CANCEL_ON_FRANKING";
        } else {
            retVal = "CANCEL_BEFORE_CHECK";
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing on KYC screens, so the user leaves them only through the cancel button
        // and its dialog; other kinds finish with RESULT_CANCELED. super is not called, so the
        // default back handling never runs here.
        if (!"CANCEL_ON_KYC".equals(getCancellingWhere())) {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation comes from the intent extra via isPortrait and is fixed before the window is
        // built; onResume later reads it back through getRequestedOrientation to choose the
        // camera.
        if (!isPortrait()) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    } else {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	    	
	    }

        // Window features must be requested before any content is added, so the no-title and
        // fullscreen settings run before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    /**
     * The shutter and raw callbacks are empty; only jpegCallback handles the image.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter(){}

    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera){}
    };

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            cameraBytes = data;
            // Decodes the full JPEG for display; rotation stays 0 unless the EXIF orientation tag
            // says otherwise.
            previewBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            int rotation = 0;
            ExifInterface exif = new ExifInterface();
            // A failed EXIF read is logged and capture continues with the tag lookup below.
            try {
                exif.readExif(cameraBytes);
            } catch (Exception e) {
                logger.error("IOException reading EXIF", e);
            }

            Integer orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                // EXIF orientation values 6, 8 and 3 mean the image must be turned 90, 270 and 180
                // degrees; any other value, such as 1, leaves rotation at 0. For example a value
                // of 6 gives a rotation of 90 around the bitmap centre.
                if (orientation == 6) {
                    rotation = 90;
                } else if (orientation == 8) {
                    rotation = 270;
                } else if (orientation == 3) {
                    rotation = 180;
                }
                logger.debug("EXIF " + rotation + " " + orientation);
            } else {
                logger.debug("EXIF NULL");
            }

            // Only self portraits get the rotation and mirror; other kinds are shown as decoded
            // and saved unchanged.
            if (pictureType == PICTURE_SELF) {
                ((ImageView) findViewById(R.id.activity_camera_image)).setImageBitmap(previewBitmap);

                //horizontal flip
                Matrix matrix = new Matrix();
                // Rotation around the centre comes first, then a -1 x-scale flips the result left
                // to right, so a front-camera shot looks like a mirror image. createBitmap applies
                // the matrix with filtering into a new bitmap, after which the decoded one is no
                // longer needed and is recycled.
                matrix.postRotate(rotation, previewBitmap.getWidth()/2, previewBitmap.getHeight()/2);
                matrix.postScale(-1, 1);
                Bitmap mirrored = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
                previewBitmap.recycle();
                previewBitmap = null;

                ((ImageView) findViewById(R.id.activity_camera_image)).setImageBitmap(mirrored);
                if (!mirrored.isRecycled()) {
                	// Re-encodes the mirrored bitmap at quality 100 so the bytes later uploaded
                	// match what is shown, not the raw camera JPEG.
                	ByteArrayOutputStream baos = new ByteArrayOutputStream();
                	mirrored.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                	cameraBytes = baos.toByteArray();
                }
            } else {
            	((ImageView) findViewById(R.id.activity_camera_image)).setImageBitmap(previewBitmap);
            }

            // Self portraits count as saved since they are never written to a file; every other
            // known kind takes its result from the matching FilesUtil writer.
            boolean saved = PICTURE_SELF == pictureType ? true : false;
            findViewById(R.id.activity_camera_image).setVisibility(View.VISIBLE);
            switch (pictureType) {
            case PICTURE_FRONT_OF_CHECK:
                saved = FilesUtil.writeFrontCheckBytes(CameraActivity.this, cameraBytes);
                break;
            case PICTURE_BACK_OF_CHECK:
                saved = FilesUtil.writeBackCheckBytes(CameraActivity.this, cameraBytes);
                break;
            case PICTURE_FRONT_OF_ID:
                saved = FilesUtil.writeFrontIdBytes(CameraActivity.this, cameraBytes);
                break;
            case PICTURE_BACK_OF_ID:
                saved = FilesUtil.writeBackIdBytes(CameraActivity.this, cameraBytes);
                break;
            case PICTURE_VOID:
                saved = FilesUtil.writeVoidBytes(CameraActivity.this, cameraBytes);
                break;
            }
            final boolean success = saved;
            // Swaps the tap hint for the use and redo buttons; when saving failed, an attention
            // dialog appears and its dismiss action clicks redo, which resets the camera for
            // another try.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tapAnywhere.setVisibility(View.INVISIBLE);
                    use.setVisibility(View.VISIBLE);
                    redo.setVisibility(View.VISIBLE);
                    if (!success) {
                        ShowAttentionDialog.showAttentionDialog(CameraActivity.this,
                        CameraActivity.class,
                        "Could not save photo. Please check space available on the device",
                        getString(R.string.dialog_attention_dismiss_action),
                        new DismissDialogOnClickListener.FollowUpActionListener() {
                            @Override
                            public void onClick(View view) {
                                redo.performClick();
                            }
                        },
                        null, null);
                        logger.error("Error saving photo!!!");
                    }
                }
            });

            logger.debug("onPictureTaken - jpeg");
        }
    };

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        ctx = this;
        act = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Content is set and the Preview built inside this posted runnable; Preview gets
                // the SurfaceView, the portrait flag and the current display rotation, and is
                // added full-size to the layout frame.
                setContentView(R.layout.activity_camera_pivot);
                preview = new Preview(CameraActivity.this, (SurfaceView) findViewById(R.id.surfaceView), isPortrait(), getWindowManager().getDefaultDisplay().getRotation());
                preview.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));

                ((FrameLayout) findViewById(R.id.layout))
                                .addView(preview);
                preview.setKeepScreenOn(true);
                findViewById(R.id.activity_camera_root).setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Only the first tap after a reset captures: the flag is flipped to false
                        // before focusing, and onAutoFocus checks it is still false before calling
                        // takePicture. Without autofocus the picture is taken at once.
                        if (waitingForUser) {
                            waitingForUser = !waitingForUser;
                            if (preview.isAutoFocusAvailable()){
                            	camera.autoFocus(CameraActivity.this);
                            } else {
                            	camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                            }
                        }
                    }

                });

                // A missing extra yields -1, which reaches the default branch and throws.
                pictureType = getIntent().getIntExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", -1);
                
                switch (pictureType) {
	                case PICTURE_FRONT_OF_CHECK:
	                    title.setText(getString(R.string.activity_camera_title_check_front));
	                    break;
	                case PICTURE_BACK_OF_CHECK:
	                    title.setText(getString(R.string.activity_camera_title_check_back));
	                    break;
	                case PICTURE_FRONT_OF_ID:
	                    title.setText(getString(R.string.activity_camera_title_id_front));
	                    break;
	                case PICTURE_BACK_OF_ID:
	                    title.setText(getString(R.string.activity_camera_title_id_back));
	                    break;
	                case PICTURE_VOID:
	                    title.setText(getString(R.string.activity_camera_title_void));
	                    ((TextView)findViewById(R.id.activity_camera_void_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 58f * getResources().getDisplayMetrics().density);
	                    findViewById(R.id.activity_camera_void_text).setVisibility(View.VISIBLE);
	                    break;
	                case PICTURE_SELF:
	                    title.setText(getString(R.string.activity_camera_photo_of_you));
	                    break;
	                default:
	                    throw new RuntimeException("Unknown Picture Type");
                }

                cancel.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Cancel on a KYC screen goes through showCancelDialog rather than
                        // finishing at once; other kinds finish with RESULT_CANCELED.
                        if ("CANCEL_ON_KYC".equals(getCancellingWhere())) {
                            showCancelDialog();
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                        
                    }

                });

                redo.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Redo restarts the preview and clears the capture state; an analytics
                        // failure is logged and does not stop the reset.
                        resetCamera();
                        try {
                            InstanceManager.getGoogleAnalyticsHelper().retakeCheckImage(CameraActivity.this);
                        } catch (Exception e) {
                            logger.error("Error reporting event");
                        }
                    }

                });

                use.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        // Accepts the tap only once and only while isSessionValid holds; the image
                        // view is cleared before the bitmap is recycled so the view never draws a
                        // recycled bitmap.
                        if (!useClicked && isSessionValid()) {
                        	useClicked = !useClicked;
                            if(previewBitmap != null) {
                                image.setImageBitmap(null);
                                previewBitmap.recycle();
                            }
                            switch (pictureType){
	                            case PICTURE_FRONT_OF_ID:
	                                // Front ID upload: the saved front ID file is read back,
	                                // Base64-encoded without line breaks and sent with a file name
	                                // built from the customer id plus _id_front.
	                                UploadKYCDocumentRequest jsonRequest = new UploadKYCDocumentRequest();
	                                jsonRequest.kycDocument = new KycDocument();
	                                jsonRequest.kycDocument.contentType = 0;
	                                jsonRequest.kycDocument.documentType = 2;
	                                jsonRequest.kycDocument.fileName = InstanceManager.getUserSession().getCustomer().customerId + "_id_front";
	                                jsonRequest.kycDocument.documentContent = Base64.encodeToString(FilesUtil.getFrontIdBytes(CameraActivity.this), Base64.NO_WRAP);
	                                executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(CameraActivity.this) {
	
	                                    @Override
	                                    protected void onSuccess(MobileStatusResponse response) {
	                                        // On success this screen starts a new CameraActivity
	                                        // for the ID back, returns RESULT_OK and finishes; on
	                                        // failure the base handling runs and the camera resets
	                                        // so the user can retake.
	                                        Intent intent = new Intent(CameraActivity.this, CameraActivity.class);
	                                        intent.putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", PICTURE_BACK_OF_ID);
	                                        CameraActivity.this.startActivityForResult(intent, 11213);
	                                        CameraActivity.this.setResult(Activity.RESULT_OK);
	                                        CameraActivity.this.finish();
	                                    }
	                                    
	                                    @Override
	                                    protected void onFailure(MobileStatusResponse response) {
	                                    	super.onFailure(response);
	                                    	resetCamera();
	                                    }
	
	                                }, jsonRequest);
	                                break;
	
	                            case PICTURE_BACK_OF_ID:
	                                // Back ID upload follows the same shape with its own document
	                                // type and file suffix, reading the saved back ID file.
	                                UploadKYCDocumentRequest request = new UploadKYCDocumentRequest();
	                                request.kycDocument = new KycDocument();
	                                request.kycDocument.contentType = 0;
	                                request.kycDocument.documentType = 3;
	                                request.kycDocument.fileName = InstanceManager.getUserSession().getCustomer().customerId + "_id_back";
	                                request.kycDocument.documentContent = Base64.encodeToString(FilesUtil.getBackIdBytes(CameraActivity.this), Base64.NO_WRAP);
	                                executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(CameraActivity.this) {
	
	                                    @Override
	                                    protected void onSuccess(MobileStatusResponse response) {
	                                    	Intent intent = new Intent(CameraActivity.this, CameraActivity.class);
	                                        intent.putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", PICTURE_SELF);
	                                        // The self portrait screen is forced to portrait,
	                                        // which in onResume selects the front camera.
	                                        intent.putExtra("com.tordaria.ingosdk.android.extra.orientation", Configuration.ORIENTATION_PORTRAIT);
	                                        CameraActivity.this.startActivityForResult(intent, 11213);
	                                        CameraActivity.this.setResult(Activity.RESULT_OK);
	                                        CameraActivity.this.finish();
	                                    }
	                                    
	                                    @Override
	                                    protected void onFailure(MobileStatusResponse response) {
	                                    	super.onFailure(response);
	                                        resetCamera();
	                                    }
	                                    
	                                }, request);
	                                break;
	
	                            case PICTURE_SELF:
	                                // Self portrait upload sends cameraBytes, the mirrored
	                                // re-encode, since no file was written for this kind.
	                                UploadKYCDocumentRequest selfRequest = new UploadKYCDocumentRequest();
	                                selfRequest.kycDocument = new KycDocument();
	                                selfRequest.kycDocument.contentType = 0;
	                                selfRequest.kycDocument.documentType = 1;
	                                selfRequest.kycDocument.fileName = InstanceManager.getUserSession().getCustomer().customerId + "_self_portrait";
	                                selfRequest.kycDocument.documentContent = Base64.encodeToString(cameraBytes, Base64.NO_WRAP);
	                                executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(CameraActivity.this) {
	
	                                    @Override
	                                    protected void onSuccess(MobileStatusResponse response) {
	                                        // mark documents as under review and show the review dialog
	                                        InstanceManager.getUserSession().getCustomer().kycStatus = 500;
	                                        showKycDocumentsInReviewDialog();
	                                    }
	                                    
	                                    @Override
	                                    protected void onFailure(MobileStatusResponse response) {
	                                    	super.onFailure(response);
	                                        resetCamera();
	                                    }
	
	                                }, selfRequest);
	                                break;
	
	                            default:
	                                // Check and void photos were already written to files in
	                                // jpegCallback, so use just returns RESULT_OK.
	                                setResult(Activity.RESULT_OK);
	                                finish();
	                        }
                        }
                    }

                });

            }
        });
    }

    private boolean isPortrait(){
    	// Any non-zero orientation extra means portrait; with the extra absent the default 0 gives
    	// landscape. The back ID upload passes Configuration.ORIENTATION_PORTRAIT, which is
    	// non-zero.
    	return getIntent().getIntExtra("com.tordaria.ingosdk.android.extra.orientation", 0) != 0;
    }
    
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    	// The picture is taken whether or not focus succeeded; the flag check keeps a focus
    	// callback from capturing after resetCamera has re-armed the tap.
    	if (!waitingForUser) {
    		camera.takePicture(shutterCallback, rawCallback, jpegCallback);
    	}
    }
    
    private void resetCamera() {
        // Restarts the camera preview, hides and clears the captured image, and returns the
        // buttons and flags to the waiting state so the next tap can capture.
        resetCam();
        image.setVisibility(View.INVISIBLE);
        image.setImageBitmap(null);
        if(previewBitmap != null) {
            previewBitmap.recycle();
        }
        waitingForUser = true;
        useClicked = false;
        tapAnywhere.setVisibility(View.VISIBLE);
        redo.setVisibility(View.INVISIBLE);
        use.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Portrait screens hide the guidelines overlay and look for a front-facing camera,
            	// stopping at the first one opened. If none is found or opening throws,
            	// Camera.open falls back to the first rear camera. The 90 degree display
            	// orientation turns the preview upright in portrait. Landscape screens always use
            	// the rear camera.
            	if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    findViewById(R.id.activity_camera_guidelines).setVisibility(View.INVISIBLE);
                    try {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        for (int i = 0; camera == null && i < Camera.getNumberOfCameras(); i++) {
                            Camera.getCameraInfo(i, info);
                            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                camera = Camera.open(i);
                            }
                        }
                    } catch (Exception e) {
                        logger.error("Error opening front camera, trying rear camera");
                    }
                    if (camera == null) {
                        camera = Camera.open();
                    }
                    
                    camera.setDisplayOrientation(90);
                    
            	} else {
                    camera = Camera.open();            		
            	}
            	            	
                // The preview is started before the camera is handed to Preview.
                camera.startPreview();
                preview.setCamera(camera);
            }

        });

    }

    @Override
    protected void onPause() {
        // Releasing the camera on pause frees it for other apps, and setting the field to null
        // lets the search loop in onResume run again.
        if (camera != null) {
            camera.stopPreview();
            if(preview != null) {
                preview.setCamera(null);
            }
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // The isRecycled check skips a bitmap that the use or redo path already recycled without
        // clearing the field.
        if (previewBitmap != null) {
            if (!previewBitmap.isRecycled()) {
                previewBitmap.recycle();
            }
        }
        cameraBytes=null;
    }

    private void resetCam() {
        // takePicture stops the camera preview, so redo and upload failures must restart it before
        // the next capture.
        camera.startPreview();
        preview.setCamera(camera);
    }

    @Override
    public void onDismiss(int requestCode, boolean result) {
        // Code 1113 is the dialog that finishes this screen with RESULT_OK when its answer is
        // true; any other code goes to the parent's handler.
        if (requestCode == 1113) {
            if (result) {
                this.setResult(Activity.RESULT_OK);
                finish();
            }
        }
        else{
            super.onDismiss(requestCode, result);
        }
    }
}
