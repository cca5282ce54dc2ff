/*
 * Runs a full-screen camera screen that captures one photo of a check, an ID, a void sample or a
 * selfie, shows it for review and saves it to a file chosen by picture type. A
 * DocumentDetectorManager hosted in the preview frame runs the camera and reports each captured
 * JPEG back through documentCapture. That callback stops the camera, corrects the image's rotation
 * (and mirrors selfies), shows it and writes the bytes through FilesUtil. The redo button restarts
 * the camera, and the use button ends the activity with RESULT_OK. Flash and capture-mode choices
 * are stored in AppPrefs as enum ordinals, so the ordinal order of both enums must stay fixed.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.exif.ExifInterface;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.DocumentDetectionCallback;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.view.DocumentDetectorManager;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;

import java.io.ByteArrayOutputStream;

public class AutomaticCameraActivity extends TransactionActivity implements DocumentDetectionCallback {
	
	private static final Logger logger = new Logger(CameraActivity.class);
	
	/**
	 * Set in initOnCreate so the anonymous listeners and the attention dialog can reach the
	 * activity as a Context.
	 */
	private Context ctx;
	private Activity act;
	
	/**
	 * These values must match the int extra read in initOnCreate; they also pick the FilesUtil
	 * write in documentCapture and the cancel route in getCancellingWhere.
	 */
	public static final int PICTURE_FRONT_OF_CHECK = 0;
	public static final int PICTURE_BACK_OF_CHECK = 1;
	public static final int PICTURE_FRONT_OF_ID = 2;
	public static final int PICTURE_BACK_OF_ID = 3;
	public static final int PICTURE_VOID = 4;
	public static final int PICTURE_SELF = 5;
	
	/**
	 * Indicates whether or not the photo is being taken. 
	 * If not, the captured image is being displayed instead with ability to reset or use. 
	 */
	private boolean isTakingPicture = true;
	
	/**
	 * Type of picture being taken. 
	 */
	private int pictureType;
	
	/**
	 * A new instance is built in every onResume and placed as the only child of
	 * previewFrameLayout; it runs the camera and calls back documentCapture or detectionError.
	 */
	private DocumentDetectorManager documentDetectorManager;

	/**
	 * The camera itself.
	 */
	private Camera camera;
	
	/**
	 * The most recent frame captured by the camera.
	 */
	private byte[] cameraBytes;
	
	/**
	 * The bitmap created from the most recent frame for display in the view. 
	 */
	private Bitmap previewBitmap;
	
	/**
	 * Records if the user has clicked a button to proceed, as an immediate double-click would cause incorrect results. 
	 */
	private boolean useClicked;
	
	/**
	 * Holds the detector's live preview; it is hidden while a captured image is under review and
	 * shown again by redo.
	 */
	private FrameLayout previewFrameLayout;
	
	/**
	 * The user cancels camera capture.
	 */
	private ImageView cancel;
	
	/**
	 * The user confirms the most recent frame.
	 */
	private TextView use;
	
	/**
	 * The user discards the most recent frame.
	 */
	private TextView redo;
	
	/**
	 * The view that contains the captured image when the camera is off
	 */
	private ImageView image;
	
	private ImageView flashControl;
	private ImageView modeControl;
	
	private View shutter;
	
	private RelativeLayout header;
	private RelativeLayout footer;
	
	/**
	 * FlashState controls whether or not the flash is enabled on the device
	 *
	 */
	public static enum FlashState {
		AUTO, ON, OFF;
	}
	
	/**
	 * Its ordinal is stored through AppPrefs.setFlashSetting, so reordering the constants would
	 * change how stored values are read back.
	 */
	private FlashState flashState = FlashState.AUTO;
	
	/**
	 * CameraState tracks whether the camera is off, in auto mode, or in manual mode.
	 * AUTO = automatically take a picture when a document is detected
	 * MANUAL = use the shutter button to take a picture
	 * OFF = No camera preview/picture capture (most likely displaying a still, taken picture)
	 *
	 */
	public static enum CameraState { AUTO, MANUAL, OFF }
	
	/**
	 * Its ordinal is stored through AppPrefs.setAutoCaptureSetting; initOnCreate ends by forcing
	 * MANUAL.
	 */
	private CameraState cameraState  = CameraState.AUTO;

	@Override
	protected void applyBranding() {
		super.applyBranding();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The state is not reset or stored here, so the mode set before the stop is kept for the
		// next resume.
		if(cameraState==CameraState.AUTO) {
			stopDetection(false);
		} else if(cameraState==CameraState.MANUAL) {
			stopCamera(false);
		}
	}
	
	@Override
    protected void onResume() {
        // onResume runs after initOnCreate, so previewFrameLayout is already bound here.
        super.onResume();        
        
        // create own instance of document detection
        documentDetectorManager = new DocumentDetectorManager(this);
	
		// Removing old children first keeps a single detector view in the frame when the activity
		// resumes more than once.
		previewFrameLayout.removeAllViews();
		previewFrameLayout.addView(documentDetectorManager);
		
		// After a capture isTakingPicture is false, so returning to a paused review screen keeps
		// the still image instead of reopening the camera.
		if (isTakingPicture) {
			startCamera();
		}
    }
	
	/**
	 * Passing true also records OFF in AppPrefs; false only stops detection and keeps the stored
	 * mode.
	 */
	private void stopDetection(boolean resetCamState) {
		if(resetCamState) { 
			cameraState = CameraState.OFF; 
			AppPrefs.getInstance().setAutoCaptureSetting(cameraState.ordinal());
		}
		if(documentDetectorManager!=null) { documentDetectorManager.stopDetection(); }
		// Clearing the callback stops further captures from reaching this activity after detection
		// stops.
		if(documentDetectorManager!=null) { documentDetectorManager.setDetectionCallback(null); }
                System.gc();
	}
	
	private void startCamera() {
		// Persists MANUAL before starting, so a later getStoredCameraState read returns MANUAL.
		cameraState = CameraState.MANUAL;
		AppPrefs.getInstance().setAutoCaptureSetting(cameraState.ordinal());
		// The callback has to be set before the camera starts so that the first capture reaches
		// documentCapture.
		documentDetectorManager.setDetectionCallback(this);
		documentDetectorManager.startCamera(flashState);
		shutter.setVisibility(View.VISIBLE);
		// The mode icon is tinted white with SRC_ATOP, which keeps the drawable's alpha and
		// replaces its colour.
		Drawable autoOffIcon = getResources().getDrawable( R.drawable.ic_auto_off);
		autoOffIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		modeControl.setImageDrawable(autoOffIcon);
	}
	
	private void stopCamera(boolean resetCamState) {
		if(resetCamState) { 
			cameraState = CameraState.OFF; 
			AppPrefs.getInstance().setAutoCaptureSetting(cameraState.ordinal());
		}
		// The callback is cleared before the camera stops so that a capture still in flight is not
		// delivered to this activity.
		documentDetectorManager.setDetectionCallback(null);
		documentDetectorManager.stopCamera();
		
		shutter.setVisibility(View.INVISIBLE);
		
	  System.gc();
	}

	@Override
	public void documentCapture(byte[] picture) {
		//set state based on mode for taking picture
		if(cameraState==CameraState.AUTO) {
			documentDetectorManager.stopDetection();
		} else {
			documentDetectorManager.stopCamera();
			shutter.setVisibility(View.GONE);
		}
		
		//HIDE the previewFrameLayout which contains the document detector - then show the larger imageview and render the image.
		previewFrameLayout.setVisibility(View.INVISIBLE);
		
		// The raw JPEG is kept so that non-selfie types can save the bytes as captured, EXIF
		// included.
		cameraBytes = picture;
		previewBitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		
	    logger.debug("Captured Bitmap Size w" + previewBitmap.getWidth() + " x h" +  previewBitmap.getHeight());
	    
	    // Read the rotation recorded in the EXIF data of the captured image
	 	ExifInterface exif = new ExifInterface();
	 	// A failed EXIF read is only logged; the tag lookup below then finds no orientation and
	 	// the image is not rotated.
	 	try {
	 		exif.readExif(cameraBytes);
	 	} catch (Exception e) {
	 		logger.error("IOException reading EXIF", e);
	 	}

	 	// Only EXIF orientations 6, 8 and 3 give a rotation (90, 270 and 180 degrees); any other
	 	// value or a missing tag leaves rotate at 0.
	 	int rotate = 0;
	 	Integer orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
	 	if(orientation!=null) {
	 		if (orientation == 6) { // Landscape view
	 			rotate = 90;
	 		} else if (orientation == 8) { // landscape view upside-down
	 			rotate = 270;
	 		} else if (orientation == 3) {
	 			rotate = 180;
	 		}
	 		logger.debug("EXIF " + rotate + " " + orientation);
	 	} else {
	 		logger.debug("EXIF NULL");
	 	}
	
		
		// Selfies are rotated upright and mirrored, then re-encoded, so the saved file matches
		// what is shown; other types display and save the capture untouched.
		if(PICTURE_SELF==pictureType) {
			
		    ImageView iv = (ImageView)findViewById(R.id.activity_camera_image);
			iv.setImageBitmap(previewBitmap);
			
			// rotate back and mirror
			Matrix matrix = new Matrix();
			// Example: a 1000x750 frame with orientation 6 rotates by 90, and createBitmap applies
			// the matrix into a 750x1000 bitmap that postScale(-1, 1) then flips left to right.
			matrix.postRotate(rotate, previewBitmap.getWidth()/2, previewBitmap.getHeight()/2);
			matrix.postScale(-1, 1);
			Bitmap rotatedBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
			// The source bitmap is recycled at once and nulled, so later code that tests
			// previewBitmap for null skips it for selfies.
			previewBitmap.recycle();
			previewBitmap = null;
			
			((ImageView)findViewById(R.id.activity_camera_image)).setImageBitmap(rotatedBitmap);
			
			if(!rotatedBitmap.isRecycled()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            // Quality 100 is JPEG's highest setting; the re-encoded bytes replace cameraBytes
	            // and are what writeSelfieBytes saves.
	            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	            cameraBytes = bos.toByteArray();
	        }
		} else {
			ImageView iv = (ImageView)findViewById(R.id.activity_camera_image);
			iv.setImageBitmap(previewBitmap);
		}
				
		
		// Every type in the switch, the selfie too, takes the result of its FilesUtil write.
		boolean result = false;
		ImageView iv = (ImageView)findViewById(R.id.activity_camera_image);
		iv.setVisibility(View.VISIBLE);
		switch(pictureType) {
			case PICTURE_VOID:
				result = FilesUtil.writeVoidBytes(this,cameraBytes);
				break;
			case PICTURE_FRONT_OF_CHECK:
				result = FilesUtil.writeFrontCheckBytes(this,cameraBytes);
				break;
			case PICTURE_BACK_OF_CHECK:
				result = FilesUtil.writeBackCheckBytes(this,cameraBytes);
				break;
			case PICTURE_FRONT_OF_ID:
				result = FilesUtil.writeFrontIdBytes(this,cameraBytes);
				break;
			case PICTURE_BACK_OF_ID:
				result = FilesUtil.writeBackIdBytes(this,cameraBytes);
				break;
			case PICTURE_SELF:
				result = FilesUtil.writeSelfieBytes(this,cameraBytes);
				break;
		}
		
		final boolean success = result;
		// All view changes and the failure dialog are posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				use.setVisibility(View.VISIBLE);
				redo.setVisibility(View.VISIBLE);
				
				//hide all controls but the use button and redo button for user confirmation. 
				flashControl.setVisibility(View.GONE);
				modeControl.setVisibility(View.GONE);
						
				if(!success) {
						// Dismissing the dialog clicks redo, which clears the failed image and
						// reopens the camera for another try.
						ShowAttentionDialog.showAttentionDialog(ctx, CameraActivity.class, "Could not save photo. Please check space available on the device", ctx.getString(R.string.dialog_attention_dismiss_action), new DismissDialogOnClickListener.FollowUpActionListener() {
							public void onClick(View view) {
								redo.performClick();
							}
						}, null, null);
						logger.error("Error saving photo!!!");
				}
			}
		});
		
		logger.debug("onPictureTaken - jpeg");
		
		// Marks the review state that onResume checks before restarting the camera.
		isTakingPicture = false;
	}
	
	@Override
	public void detectionError(Exception e) {
		// The activity finishes first; the toast uses the application context, which stays valid
		// after the activity is gone.
		e.printStackTrace();
		this.finish();
		Toast.makeText(this.getApplicationContext(), "Detection Error!", Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
		// The manager is created in onResume, so it may be null if the activity is destroyed
		// before its first resume.
		if(documentDetectorManager!=null) {
			documentDetectorManager.clean();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// may be canceled by the user using a button
		if (!"CANCEL_ON_KYC".equals(getCancellingWhere())) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Uses the view fields bound in gatherViews, so those must be set before this runs.
	 */
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		ctx = this;
		act = this;
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		
		setContentView(R.layout.activity_automatic_camera);
		
		previewFrameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		
		TextView voidMessage = (TextView) findViewById(R.id.activity_camera_void_text);
		voidMessage.setVisibility(View.GONE);
		
		// A missing extra gives -1, which falls to the default branch and throws, so callers must
		// pass one of the PICTURE_ constants.
		int pictureTypeExtra = getIntent().getIntExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", -1);
		switch(pictureTypeExtra) {
			case PICTURE_VOID:
				pictureType = PICTURE_VOID;
				runOnUiThread(new Runnable() {
					public void run() {
						TextView voidMessage = (TextView) findViewById(R.id.activity_camera_void_text);
						// The size is scaled by screen density before the view is shown, so it is given in pixels.
						voidMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().density * 58);
						findViewById(R.id.activity_camera_void_text).setVisibility(View.VISIBLE);
					}
				});
				break;
			case PICTURE_FRONT_OF_CHECK:
				pictureType = PICTURE_FRONT_OF_CHECK;
				break;
			case PICTURE_BACK_OF_CHECK:
				pictureType = PICTURE_BACK_OF_CHECK;
				break;
			case PICTURE_FRONT_OF_ID:
				pictureType = PICTURE_FRONT_OF_ID;
				break;
			case PICTURE_BACK_OF_ID:
				pictureType = PICTURE_BACK_OF_ID;
				break;
			case PICTURE_SELF:
				pictureType = PICTURE_SELF;
				break;
			default:
				throw new RuntimeException("Unknown Picture Type");
		}
		
		// ID and selfie captures ask for confirmation through showCancelDialog; other types cancel
		// at once.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("CANCEL_ON_KYC".equals(getCancellingWhere())) {
					showCancelDialog();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
		
		shutter.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {				
				// The captured image comes back through documentCapture.
				documentDetectorManager.takePicture();
			}
			
		});
		
		// Cycles the flash mode, stores it and applies it to the running camera in one step.
		flashControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFlashIconClicked();
				AppPrefs.getInstance().setFlashSetting(flashState.ordinal());
				documentDetectorManager.setFlashMode(flashState);
			}
		});
		
		modeControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startCamera();
			}
			
		});
		
		redo.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// An analytics failure is logged and ignored so that a retake still goes ahead.
				try {
					InstanceManager.getGoogleAnalyticsHelper().retakeCheckImage(AutomaticCameraActivity.this);
				} catch (Exception e) {
					logger.error("Error reporting event");
				}
				
				previewFrameLayout.setVisibility(View.VISIBLE);
				
				ImageView iv = (ImageView)findViewById(R.id.activity_camera_image);
				iv.setImageBitmap(null);
				
				// make sure to get rid of the bitmap to free up ram
				if(previewBitmap!=null && !previewBitmap.isRecycled()) {
					previewBitmap.recycle();
				}
				previewBitmap = null;
				
				flashControl.setVisibility(View.VISIBLE);
				if( isAutoCaptureEnabled() ) {
					modeControl.setVisibility(View.VISIBLE);
				} else {
					modeControl.setVisibility(View.GONE);
				}
				redo.setVisibility(View.INVISIBLE);
				use.setVisibility(View.INVISIBLE);
				
			  System.gc();
					
				startCamera();
			}
		});
		
		use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// useClicked is set only once, so a fast second tap or a second click after
				// success does nothing; an invalid session leaves the flag unset.
				if (!useClicked && isSessionValid()) {
					useClicked = !useClicked;
					if(previewBitmap!=null) { image.setImageBitmap(null); previewBitmap.recycle(); }
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
		
		// Fetch last flashState
		flashState = getStoredFlashState();
		
		// Set correct image
		switch (flashState) {
			case OFF: flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off_white_36dp));
				break;
			case ON: flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on_white_36dp));
				break;
			case AUTO: flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_auto_white_36dp));
				break;
		}
		
		// Fetch last cameraState
		cameraState = getStoredCameraState();
		
		// Auto capture is not offered: hide the mode control and use manual capture
		modeControl.setVisibility(View.GONE);
		cameraState = CameraState.MANUAL;
		
		// Gives the header a black top fading to transparent downward and the footer a black
		// bottom fading upward.
		header.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x00000000, 0xFF000000}));
		footer.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0xFF000000}));
	}
	
	/**
	 * Maps stored ordinals back to states: 0 gives AUTO, 1 gives MANUAL, and any other value,
	 * including OFF's 2, falls back to AUTO.
	 */
	private CameraState getStoredCameraState() {
		int cameraStateStored = AppPrefs.getInstance().getAutoCaptureSetting();
		
		return ( cameraStateStored == CameraState.AUTO.ordinal() ) ?  CameraState.AUTO
			: ( cameraStateStored == CameraState.MANUAL.ordinal() ) ? CameraState.MANUAL : 
				CameraState.AUTO;
	}
	
	/**
	 * Steps the flash through OFF, then ON, then AUTO, then back to OFF, updating the icon to the
	 * new state.
	 */
	private void onFlashIconClicked() {
		switch (flashState) {
			case OFF:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on_white_36dp));
				flashState = FlashState.ON;
				break;
			case ON:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_auto_white_36dp));
				flashState = FlashState.AUTO;
				break;
			case AUTO:
				flashControl.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off_white_36dp));
				flashState = FlashState.OFF;
				break;
		}
	}
	
	/**
	 * Stored 2 gives OFF and 1 gives ON; 0, or any unknown value, gives AUTO.
	 */
	public FlashState getStoredFlashState() {
		int flashState = AppPrefs.getInstance().getFlashSetting();
		return ( flashState == FlashState.OFF.ordinal() ) ? FlashState.OFF :
			( flashState == FlashState.ON.ordinal() ) ? FlashState.ON : FlashState.AUTO;
	}
	
	private boolean isPortrait() {
		// A missing extra reads as 0, which counts as not portrait; any non-zero value counts as
		// portrait.
		return getIntent().getIntExtra("com.tordaria.ingosdk.android.extra.orientation", 0) != 0;
	}

	@Override
	protected void gatherViews() {
		cancel = (ImageView)findViewById(R.id.activity_camera_cancel);
		use = (TextView)findViewById(R.id.activity_camera_use);
		redo = (TextView)findViewById(R.id.activity_camera_redo);
		image = (ImageView)findViewById(R.id.activity_camera_image);
		flashControl = (ImageView)findViewById(R.id.activity_camera_flash);
		modeControl = (ImageView)findViewById(R.id.activity_camera_mode);
		shutter = findViewById(R.id.activity_camera_shutter);
		header = (RelativeLayout) findViewById(R.id.activity_camera_header);
		footer = (RelativeLayout) findViewById(R.id.activity_camera_footer);
	}

	/**
	 * Groups ID and selfie captures as KYC, void captures as franking and both check sides as
	 * before-check; this value drives the cancel and back-key behaviour.
	 */
	@Override
	public String getCancellingWhere() {
		
		if (pictureType == PICTURE_BACK_OF_ID || pictureType == PICTURE_FRONT_OF_ID || pictureType == PICTURE_SELF) {
			return "CANCEL_ON_KYC";
		}
		
		if (pictureType == PICTURE_VOID) {
			return "CANCEL_ON_FRANKING";
		}
		
		return "CANCEL_BEFORE_CHECK";
	}
	
	
	/**
	 * Auto capture is currently always disabled.
	 */
	private boolean isAutoCaptureEnabled() {
		return false;
	}
}
