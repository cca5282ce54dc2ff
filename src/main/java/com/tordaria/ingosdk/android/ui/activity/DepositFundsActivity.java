/*
 * Runs the check-deposit screen: the user picks a destination card, enters an amount, photographs
 * the front and back of a check, and continues to the funds-timing screen. Each photo is uploaded
 * as soon as it is captured, by one StoreImageBytesApiCallAsyncTask per side. Next checks the
 * inputs locally, then calls validateImages, which on success calls persistTransactionAndGetFees,
 * which may apply chosen rewards before launchFundsTiming. Shared state lives in the
 * TransactionManager singleton (card, amount, transaction and attempt ids) and in this activity's
 * upload and failure flags, which onSaveInstanceState and initFields carry across re-creation.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.GetImageBytesAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.StoreImageBytesApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.request.CampaignRewardsIdsRequest;
import com.tordaria.ingosdk.android.http.json.request.CreateTransactionAttemptRequest;
import com.tordaria.ingosdk.android.http.json.request.PersistTransactionAndGetFeeRequest;
import com.tordaria.ingosdk.android.http.json.request.ValidateImagesRequest;
import com.tordaria.ingosdk.android.http.json.response.CreateTransactionAttemptResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.ValidateImagesResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.CurrencyTextWatcher;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.CardFragment;
import com.tordaria.ingosdk.android.ui.fragment.CardPagerDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.RewardsListDialogFragment;
import com.tordaria.ingosdk.android.ui.view.CheckPreviewView;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.ui.view.RewardsList;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.StringUtils;
import com.karumi.dexter.Dexter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class DepositFundsActivity extends TransactionActivity implements RewardsList.RewardsListCallback,
		CardPagerDialogFragment.CardPagerDialogFragmentInterface, BooleanDialogFragment.BooleanDialogFragmentInterface, CardFragment.CardFragmentInterface {
	
	private enum IMAGE_PROCESSOR_WARNINGS {
		AMOUNT_MISMATCH,
		ENDORSEMENT_MISSING,
		CHECK_DATE_MISSING;
	}
	
	/**
	 * Bundle keys for onSaveInstanceState; initFields must read each value back under the same
	 * key.
	 */
	private static final String BUNDLE_AMOUNT = "Amount";
	
	private static final String BUNDLE_FRONT_FILE = "FrontFile";
	private static final String BUNDLE_BACK_FILE = "BackFile";
	private static final String BUNDLE_FRONT_UPLOADED = "FrontUploaded";
	private static final String BUNDLE_BACK_UPLOADED = "BackUplaoded";
	private static final String BUNDLE_FRONT_FILE_FAILED = "FrontFileFailed";
	private static final String BUNDLE_BACK_FILE_FAILED = "BackFileFailed";
	private static final String BUNDLE_CARD_ID = "cardId";
	private static final String BUNDLE_CAM = "cam";
	private static final String BUNDLE_CAM_BOOLEAN = "cam_boolean";
	private static final String BUNDLE_REWARDS = "rewards";
	
	/**
	 * Request codes passed to the camera screens, and matched again in onActivityResult to tell
	 * which side of the check a result belongs to.
	 */
	private static final int REQUEST_FRONT_CHECK = 1;
	private static final int REQUEST_BACK_CHECK = 2;
	
	private static final int MAX_MICR_FAILURES = 1;

	RelativeLayout root;
	ImageView logo, thumbnail, info;
	IngoButton next, cancel;
	IngoTextView limit, cardHeader, cardRootHeader, rewardsText;
	EditText amount;
	CheckPreviewView frontPreview, backPreview;
	LinearLayout cardRootLayout, cardChosenLayout;
	View rewardsLayout;
	TextView noCards;

	/**
	 * Set by NextClickListener before validation starts, and cleared through setNextText when
	 * validation, attempt creation or persisting ends in a state the user can retry; while it is
	 * true, Next clicks are ignored.
	 */
	boolean processing;

	boolean zipExtracted;
	
	/**
	 * frontFilePath and backFilePath hold the image file each preview shows and each upload reads;
	 * they are saved so a re-created activity can redraw and re-upload.
	 */
	String paramsFolder, frontFilePath, backFilePath;

	int imageProcessingMicrFailureCount = 0;

	/**
	 * Decides in onActivityResult whether the captured image is read from the SDK's own check file
	 * or from the public Pictures folder.
	 */
	boolean isUsingIngoCamera = true;

	/**
	 * Uploaded flags are set only by the upload callbacks; failed flags are cleared when an upload
	 * starts and set when image validation rejects the check, so a restored preview can show the
	 * failed state again.
	 */
	boolean frontFileUploaded = false;
	boolean backFileUploaded = false;
	boolean frontFileFailed = false;
	boolean backFileFailed = false;

	/**
	 * Campaign reward ids to apply once the transaction is persisted; they come from saved state,
	 * from the launching intent, or from onRewardClick.
	 */
	String[] rewardIds;
	
	private static final Logger logger = new Logger(DepositFundsActivity.class);
	
	@Override
	protected void gatherViews() {
		// Runs before any listener or branding code touches these fields, which all assume the
		// lookups succeeded.
		root = findViewById(R.id.activity_deposit_funds_root);
		logo = findViewById(R.id.activity_deposit_funds_logo);
		cancel = findViewById(R.id.activity_deposit_funds_cancel);
		next = findViewById(R.id.activity_deposit_funds_next);
		amount = findViewById(R.id.activity_deposit_funds_amount_edit_text);
		frontPreview = findViewById(R.id.activity_deposit_funds_check_preview_front);
		backPreview = findViewById(R.id.activity_deposit_funds_check_preview_back);
		cardRootLayout = findViewById(R.id.activity_deposit_funds_card_root);
		noCards = findViewById(R.id.activity_deposit_funds_no_card);
		cardHeader = findViewById(R.id.activity_deposit_funds_card_header);
		limit = findViewById(R.id.activity_deposit_funds_card_limit);
		cardChosenLayout = findViewById(R.id.activity_deposit_funds_card_chosen_layout);
		thumbnail = findViewById(R.id.activity_deposit_funds_card_thumbnail);
		info = findViewById(R.id.activity_deposit_funds_info_icon);
		rewardsLayout = findViewById(R.id.activity_deposit_funds_reward_layout);
		rewardsText = findViewById(R.id.activity_deposit_funds_reward_text);
		cardRootHeader = findViewById(R.id.activity_deposit_funds_to_header);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any upload still running so its callback does not touch views of a destroyed
		// activity, then frees the preview bitmaps through recycle.
		super.onDestroy();
		logger.debug("Deposit Funds Activity Destroyed");
		if (frontTask != null && StoreImageBytesApiCallAsyncTask.Status.RUNNING.equals(frontTask.getStatus())) {
			frontTask.cancel(true);
		}
		if (backTask != null && StoreImageBytesApiCallAsyncTask.Status.RUNNING.equals(backTask.getStatus())) {
			backTask.cancel(true);
		}
		if (frontPreview != null) {
			frontPreview.recycle();
		}
		if (backPreview != null) {
			backPreview.recycle();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logger.debug("Deposit Funds Activity On Save Instance State");
		
		// Saves only the card id; initFields finds the Card again by matching this id against the
		// cards in the user session.
		if (TransactionManager.getInstance().getCard() != null) {
			outState.putString(BUNDLE_CARD_ID, TransactionManager.getInstance().getCard().cardId);
		}
		
		if (frontFilePath != null) {
			logger.debug("Writing out front file: " + frontFilePath);
			outState.putString(BUNDLE_FRONT_FILE, frontFilePath);
		}
		if (backFilePath != null) {
			logger.debug("Writing out back file: " + backFilePath);
			outState.putString(BUNDLE_BACK_FILE, backFilePath);
		}
		
		outState.putBoolean(BUNDLE_FRONT_UPLOADED, frontFileUploaded);
		logger.debug("Writing out front status: " + frontFileUploaded);
		outState.putBoolean(BUNDLE_BACK_UPLOADED, backFileUploaded);
		logger.debug("Writing out back status: " + backFileUploaded);

		outState.putBoolean(BUNDLE_FRONT_FILE_FAILED, frontFileFailed);
		logger.debug("Writing out front validation status: " + frontFileFailed);
		outState.putBoolean(BUNDLE_BACK_FILE_FAILED, backFileFailed);
		logger.debug("Writing out back validation status: " + backFileFailed);

		// Strips "$", "," and "." so the amount is stored as a whole number, for example "$12.50"
		// becomes "1250" and is saved as 1250.
		if (amount.getText().toString().length() > 0) {
			outState.putLong(BUNDLE_AMOUNT, Long.parseLong(amount.getText().toString().replace("$", "").replace(",", "").replace(".", "")));
		}

		if (rewardIds != null && rewardIds.length > 0) {
			outState.putStringArray(BUNDLE_REWARDS, rewardIds);
		}
		
		// The camera spinner is only set up when the SDK camera is optional, so its position is
		// saved only in that case.
		if (InstanceManager.getBuildConfigs() != null && !InstanceManager.getBuildConfigs().isIngoCameraRequired()) {
			Spinner camSpinner = findViewById(R.id.activity_deposit_funds_cam_select_spinner);
			if (camSpinner != null) {
				outState.putInt(BUNDLE_CAM, camSpinner.getSelectedItemPosition());
			}
		}
		
		outState.putBoolean(BUNDLE_CAM_BOOLEAN, isUsingIngoCamera);
	}
	
	@Override
	public void onDismiss(int id, boolean isOkSelected) {
		// Dialog id 1116 continues to persistTransactionAndGetFees when OK is chosen; every other
		// id goes to the base class.
		if (id == 1116) {
			if (isOkSelected) {
				persistTransactionAndGetFees();
			}
		} else {
			super.onDismiss(id, isOkSelected);
		}
	}
	
	@Override
	public String getCancellingWhere() {
		// Constant passed as the "where" argument of cancel requests started from this screen.
		return "CANCEL_BEFORE_CHECK";
	}
	
	@Override
	protected void applyBranding() {
		super.applyBranding();
		
		IngoBranding branding = IngoBranding.getInstance();
		
		// Sets the branding color first so the screen still has a background when the named
		// drawable lookup below throws and only the color remains.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		try {
			@SuppressWarnings("deprecation")
			Drawable backgroundDrawable = getResources().getDrawable(
					getResources().getIdentifier(
							branding.getContentBackgroundImage(), 
							"drawable", 
							getApplicationContext().getPackageName()
							));
			root.setBackgroundDrawable(backgroundDrawable);
		} catch (Exception e) {
			logger.error("Could not find partner background", e);
		}
		
		try {
			// The logo is looked up by the drawable name from branding; a missing resource is
			// logged and the layout's logo stays.
			@SuppressWarnings("deprecation")
			Drawable partnerLogo = getResources().getDrawable(
					getResources().getIdentifier(
							branding.getPartnerLogo(), 
							"drawable", 
							getApplicationContext().getPackageName()
							));
			logo.setImageDrawable(partnerLogo);
		} catch (Resources.NotFoundException e) {
			logger.error("Could not find partner logo", e);
		}
	}	
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		// The params folder is read from the intent only when the intent says the zip was
		// extracted.
		zipExtracted = getIntent().getBooleanExtra("com.tordaria.ingosdk.android.extra.zipExtracted", false);
		if (zipExtracted) {
			paramsFolder = getIntent().getStringExtra("com.tordaria.ingosdk.android.extra.paramsFolder");
		}
		
		setContentView(R.layout.activity_deposit_funds);

		// Picks the first non-empty title from two override strings, then the check deposit screen
		// title, then the button title, and falls back to the built-in string resource.
		String title = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_CHECK_IMAGES");
		if(title == null || TextUtils.isEmpty(title))title = InstanceManager.getBuildConfigs().getOverrideString("BUTTON_CASH_A_CHECK");
		if(title == null || TextUtils.isEmpty(title)) title = InstanceManager.getBuildConfigs().getCheckDepositScreenTitle();
		if(TextUtils.isEmpty(title)) title = InstanceManager.getBuildConfigs().getCheckDepositButtonTitle();
		setActionBarTitle(TextUtils.isEmpty(title) ? getString(R.string.activity_sdk_landing_deposit_funds) : title);
		initFields(savedInstanceState);
		// Must run after initFields, which gathers the state this text depends on only indirectly;
		// noCards is filled with the destination name here.
		noCards.setText(String.format(getString(R.string.activity_deposit_funds_no_card), fundingDestinationName));
	}

	public void hideCameraSelection() {
		// Hides the whole camera choice row, not just the spinner.
		findViewById(R.id.activity_deposit_funds_camera_select_root).setVisibility(View.GONE);
	}

	public void showCameraWarningDialog() {
		// Choosing cancel in the warning moves the spinner back to the first option; OK keeps the
		// alternate camera selected.
		ShowAttentionDialog.showAttentionDialog(this, DepositFundsActivity.class, getString(R.string.activity_deposit_funds_alternate_camera_warning), getString(R.string.cancel), new DismissDialogOnClickListener.FollowUpActionListener() {
			@Override
			public void onClick(View v) {
				((Spinner)findViewById(R.id.activity_deposit_funds_cam_select_spinner)).setSelection(0);
			}
		}, getString(R.string.dialog_ok_action), null).setCancelable(false);
	}
	
	/**
	 * Sets up the camera choice, rewards row, buttons and amount field, then restores card, amount
	 * and images from saved state, and lays out the card area last.
	 */
	private void initFields(Bundle savedInstanceState) {

		if (!InstanceManager.getBuildConfigs().isIngoCameraRequired()) {
			Spinner spinner = findViewById(R.id.activity_deposit_funds_cam_select_spinner);
			// Position 0 is the SDK camera and position 1 the other camera; isIngoCameraSelected
			// and the spinner listener rely on this order.
			String[] options = new String[2];
			options[0] = getString(R.string.activity_deposit_funds_cam_select_ingo);
			options[1] = getString(R.string.activity_deposit_funds_cam_select_other);

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, options);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
			
			if (savedInstanceState != null) {
				// Any saved position other than 0 selects the second option.
				if (savedInstanceState.getInt(BUNDLE_CAM, 0) != 0) {
					spinner.setSelection(1);
				}
				isUsingIngoCamera = savedInstanceState.getBoolean(BUNDLE_CAM_BOOLEAN);
			}
			
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Every move away from the first option shows the warning dialog.
					if (position != 0) {
						showCameraWarningDialog();
					} 
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					parent.setSelection(0);
				}
			});
	
			// Selected after the listener is attached.
			spinner.setSelection(0);
		}
		
		// rewardIds is null on a new instance, so saved state wins over the intent; an empty saved
		// array leaves the rewards row clickable.
		if (savedInstanceState != null && rewardIds == null) {
			rewardIds = savedInstanceState.getStringArray(BUNDLE_REWARDS);
			if (rewardIds != null && rewardIds.length > 0) {
				rewardsText.setText(getString(R.string.rewards_applied));
			} else {
				rewardsLayout.setOnClickListener(new RewardsClickListener());
			}
		} else if (getIntent() != null) {
			// Rewards handed in by the launching intent are already chosen, so the row is hidden
			// instead of offering the list.
			rewardIds = getIntent().getStringArrayExtra("com.tordaria.ingosdk.android.extra.rewards");
			if (rewardIds != null && rewardIds.length > 0) {
				rewardsLayout.setVisibility(View.GONE);
			} else {
				rewardsLayout.setOnClickListener(new RewardsClickListener());
			}
		} else {
			rewardsLayout.setOnClickListener(new RewardsClickListener());
		}

		// Overrides all of the above: with rewards disabled in the build configs or no rewards
		// available, the row is never shown.
		if (!InstanceManager.getBuildConfigs().isRewardsEnabled() 
				|| !hasRewards()) {
			rewardsLayout.setVisibility(View.GONE);
		}
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});
		
		next.setOnClickListener(new NextClickListener());
		
		// The watcher formats the field; the parsing in onSaveInstanceState and NextClickListener
		// only strips "$", "," and ".".
		amount.addTextChangedListener(new CurrencyTextWatcher(amount));
		
		// A saved value of 0 or no saved value leaves the field empty.
		if (savedInstanceState != null && savedInstanceState.getLong(BUNDLE_AMOUNT, 0) > 0) {
			amount.setText(String.valueOf(savedInstanceState.getLong(BUNDLE_AMOUNT, 0)));
		}
		
		frontPreview.setOnClickListener(new FrontPreviewClickListener());
		frontPreview.setText("Front");
		
		backPreview.setOnClickListener(new BackPreviewClickListener());
		backPreview.setText("Back");
		
		if (savedInstanceState != null) {
			// Re-selects the saved card through onCardChosen, which also stores it in
			// TransactionManager; an id not found in the session's cards leaves no card chosen.
			String cardId = savedInstanceState.getString(BUNDLE_CARD_ID);
			if (cardId != null && cardId.length() > 0) {
				UserSession us = InstanceManager.getUserSession();
				if (us != null && us.getMobileCardResponse() != null) {
					for (Card card : us.getMobileCardResponse().cards) {
						if (card.cardId.equals(cardId)) {
							onCardChosen(card);
							break;
						}
					}
				}
			}
			
			frontFilePath = savedInstanceState.getString(BUNDLE_FRONT_FILE);
			backFilePath = savedInstanceState.getString(BUNDLE_BACK_FILE);
			frontFileUploaded = savedInstanceState.getBoolean(BUNDLE_FRONT_UPLOADED, false);
			backFileUploaded = savedInstanceState.getBoolean(BUNDLE_BACK_UPLOADED, false);
			frontFileFailed = savedInstanceState.getBoolean(BUNDLE_FRONT_FILE_FAILED, false);
			backFileFailed = savedInstanceState.getBoolean(BUNDLE_BACK_FILE_FAILED, false);
			
			// Work is posted with a 25 ms delay so it runs after the activity has set up its
			// views; if the image was not uploaded it is shown and uploaded again, if it was
			// uploaded but later failed validation its preview is put back in the failed state.
			if (frontFilePath != null && frontFilePath.length() > 0) {
				logger.debug("Loaded Front File: " + frontFilePath);
				root.postDelayed(new Runnable() {
					@Override
					public void run() {
						showFrontPreviewFromPath(frontFilePath);
						if (!frontFileUploaded) {
							logger.debug("Front File Not Uploaded");
							frontPreview.showProgress();
							storeFrontImageJpg(frontFilePath);
						} else if (frontFileFailed) {
							frontPreview.hideProgress(false);
						}
					}
				}, 25);
			}
			
			if (backFilePath != null && backFilePath.length() > 0) {
				logger.debug("Loaded Back File: " + backFilePath);
				root.postDelayed(new Runnable() {
					@Override
					public void run() {
						showBackPreviewFromPath(backFilePath);
						if (!backFileUploaded) {
							logger.debug("Back File Not Uploaded");
							backPreview.showProgress();
							storeBackImageJpg(backFilePath);
						} else if (backFileFailed) {
							backPreview.hideProgress(false);
						}
					}
				}, 25);
			}
		}
		
		initCardLayout();
	}
	
	private void initCardLayout() {
		// With no user session nothing is shown or set here.
		UserSession us = InstanceManager.getInstance().retrieveInstance(UserSession.class);
		if(us != null) {
			MobileCardResponse response = us.getMobileCardResponse();
			if(response == null || response.cards == null) {
				onCardsMissing();
			} else {
				IngoBuildConfigs buildConfigs = InstanceManager.getBuildConfigs();
				// When card selection is disabled and there is exactly one card, the card rows are
				// hidden and that card is chosen silently.
				if(buildConfigs != null && !buildConfigs.isCardSelectionEnabled() && response.cards.size() == 1) {
					cardRootHeader.setVisibility(View.GONE);
					cardRootLayout.setVisibility(View.GONE);
					TransactionManager.getInstance().setCard(response.cards.get(0));
				} else if(response.cards.size() > 1) {
					cardRootLayout.setOnClickListener(new CardPagerClickListener());
				} else if(response.cards.size() == 1) {
					populateCardUi(response.cards.get(0));
					info.setVisibility(View.VISIBLE);
					info.setOnClickListener(new CardPagerClickListener());
				} else {
					onCardsMissing();
				}
			}
		}
	}

	private void showRewardsList() {
		// Removes any fragment already shown under the "dialog" tag so only one such dialog is
		// open; CardPagerClickListener uses the same tag.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
		    ft.remove(prev);
		}
		ft.addToBackStack(null);
		RewardsListDialogFragment.newInstance().show(ft, "dialog");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.debug("ingoActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
		
		// Cancelled or failed camera results are ignored, leaving the preview as it was.
		if (resultCode == Activity.RESULT_OK) {
			System.gc();
			if (requestCode == REQUEST_BACK_CHECK) {
				// A new image replaces any earlier upload of this side, so the flag is cleared
				// before the new upload starts.
				backFileUploaded = false;
				if (isUsingIngoCamera) {
					// With the image capture experience enabled, the image bytes come back in the
					// intent under its key and are first written to the back check file, which
					// loadBackCheckImage and the upload then read.
					if (isImageCaptureExperienceEnabled()) {
						FilesUtil.writeBackCheckBytes(DepositFundsActivity.this, data.getByteArrayExtra(getImageCaptureExperience().getPictureDataIntentKey()));
					}
					backPreview.loadBackCheckImage();
					backFilePath = FilesUtil.getBackCheckFileName(DepositFundsActivity.this);
					backPreview.isIngoCamera = true;
					backPreview.showProgress();
					backPreview.hideTextAndCamera();
					storeBackImageJpg(backFilePath);
				} else {
					// The other camera is expected to have written back.jpg in the public Pictures
					// folder; if that file cannot be shown the path stays null and the preview is
					// put in the failed state without uploading.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String externalPath = null;
							try {
								externalPath = getExternalCameraBackImageFile().getPath();
								showBackPreviewFromPath(externalPath);
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "Error showing thumbnail", Toast.LENGTH_LONG).show();
							}
							if (externalPath != null) {
								backPreview.isIngoCamera = false;
								backPreview.showProgress();
								backPreview.hideTextAndCamera();
								storeBackImageJpg(externalPath);
							} else {
								backPreview.hideProgress(false);
							}
						}
					});
				}
			} else if (requestCode == REQUEST_FRONT_CHECK) {
				// Same flow as the back image, using the front check file, front.jpg and the front
				// upload task.
				frontFileUploaded = false;
				if (isUsingIngoCamera) {
					if (isImageCaptureExperienceEnabled()) {
						FilesUtil.writeFrontCheckBytes(DepositFundsActivity.this, data.getByteArrayExtra(getImageCaptureExperience().getPictureDataIntentKey()));
					}
					frontPreview.isIngoCamera = true;
					frontFilePath = FilesUtil.getFrontCheckFileName(DepositFundsActivity.this);
					frontPreview.loadFrontCheckImage();
					frontPreview.showProgress();
					frontPreview.hideTextAndCamera();
					storeFrontImageJpg(frontFilePath);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String localPath = null;
							try {
								localPath = getExternalCameraFrontImageFile().getPath();
								showFrontPreviewFromPath(localPath);
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), "Error showing thumbnail", Toast.LENGTH_LONG).show();
							}
							if (localPath != null) {
								frontPreview.isIngoCamera = false;
								frontPreview.showProgress();
								frontPreview.hideTextAndCamera();
								
								storeFrontImageJpg(localPath);
							} else {
								frontPreview.hideProgress(false);
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Called before layout the measured width is 0, so it re-posts itself every 140 ms until the
	 * preview has a width.
	 */
	private void showBackPreviewFromPath(final String path) {
		if (backPreview.getMeasuredWidth() == 0) {
			backPreview.postDelayed(new Runnable() {
				@Override
				public void run() {
					showBackPreviewFromPath(path);
				}
			}, 140);
		} else {
			// The first decode reads only the image size; the second decodes for real with a
			// sample size from width ratio, for example 3000 px over a 700 px preview gives 3000 /
			// 700 = 4, so every fourth pixel is kept.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(path, options);
	
			// Recorded before decoding, so the path is kept and saved even when the decode below
			// returns null.
			backFilePath = path;
			
			double scaleWidth = options.outWidth / backPreview.getMeasuredWidth();
			options.inJustDecodeBounds = false;
			options.inSampleSize = (int) scaleWidth;
			Bitmap bp = BitmapFactory.decodeFile(path, options);
			// A null bitmap means the file could not be decoded; the preview then shows the failed
			// state.
			if (bp != null) {
				backPreview.showBitmap(bp);
				backPreview.hideProgress(true);
				backPreview.hideTextAndCamera();
			} else {
				backPreview.hideProgress(false);
			}
		}
	}
	
	/**
	 * Same as showBackPreviewFromPath for the front preview and frontFilePath.
	 */
	private void showFrontPreviewFromPath(final String path) {
		if (frontPreview.getMeasuredWidth() == 0) {
			frontPreview.postDelayed(new Runnable() {
				@Override
				public void run() {
					showFrontPreviewFromPath(path);
				}
			}, 140);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			frontFilePath = path;
			BitmapFactory.decodeFile(path, options);
			
			double scaleWidth = options.outWidth / frontPreview.getMeasuredWidth();
			options.inJustDecodeBounds = false;
			options.inSampleSize = (int) scaleWidth;
			Bitmap bp = BitmapFactory.decodeFile(path, options);
			if (bp != null) {
				frontPreview.showBitmap(bp);
				frontPreview.hideProgress(true);
				frontPreview.hideTextAndCamera();
			} else {
				frontPreview.hideProgress(false);
			}
		}
	}
	
	@Override
	public void sendCancelTransactionRequest(String where, String reason) {
		// Also deletes the external camera files once the cancel request has been sent.
		super.sendCancelTransactionRequest(where, reason);
		cleanFiles();
	}

	/**
	 * Upload task for the back image; kept so a new capture or onDestroy can cancel a run still in
	 * progress.
	 */
	StoreImageBytesApiCallAsyncTask backTask;
	/**
	 * Cancels a running back upload first so only the latest image's callback updates the flags
	 * and preview.
	 */
	private void storeBackImageJpg(String backFileString) {
		if (backTask != null && StoreImageBytesApiCallAsyncTask.Status.RUNNING.equals(backTask.getStatus())) {
			backTask.cancel(true);
		}
		
		backFileFailed = false;
		
		StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo info = new StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo();
		// The back side is sent as imageSide 1 and the front as 0; both use imageType 0, color and
		// not void.
		info.imageSide = 1;
		info.imageType = 0;
		info.isColor = true;
		info.isVoid = false;
		// The attempt id is read when the upload starts, so an upload started before a new attempt
		// is created carries the older id.
		info.transactionAttemptId = TransactionManager.getInstance().getCurrentTransactionAttemptId();
		info.transactionId = TransactionManager.getInstance().getTransactionId();
		info.imageFile = new File(backFileString);
		
		backTask = new StoreImageBytesApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
			
			@Override
			protected void onSuccess(MobileStatusResponse response) {
				backPreview.hideProgress(true);
				backFileUploaded = true;
			}
			
			@Override
			protected void onFailure(MobileStatusResponse response) {
				// Replaces the server message with the generic upload error before the base
				// callback reports it.
				response.errorMessage = getString(R.string.image_upload_error);
				super.onFailure(response);
				backPreview.hideProgress(false);
				backFileUploaded = false;
			}
		}, info, false, false);
		backTask.execute();
	}
	
	public void validateImages() {
		// Without a current attempt id no request is sent; the previews are reset and a new
		// attempt is requested, after which the user presses Next again.
		if (TextUtils.isEmpty(TransactionManager.getInstance().getCurrentTransactionAttemptId())) {
			frontPreview.hideProgress(false);
			backPreview.hideProgress(false);
			getNewTransactionAttempt();
		} else {
			ValidateImagesRequest request = new ValidateImagesRequest();
			
			request.transactionAttemptId = TransactionManager.getInstance().getCurrentTransactionAttemptId();
			// Sends the amount stored by NextClickListener, in the same whole-number units as the
			// amount field.
			request.amount = TransactionManager.getInstance().getAmount();

			executeApiCallAsyncTask(new LocationRequiredApiCallAsyncTaskCallback(this) {
				
				@Override
				protected void onLocationErrorRetry() {
					// Retries the same call after a location error.
					validateImages();
				}

				@Override
				protected void onSuccess(MobileStatusResponse response) {
					ValidateImagesResponse vResponse = (ValidateImagesResponse) response;
					
					// A valid result goes straight on to persisting; an invalid one records the
					// returned attempt id, marks both images failed and re-enables Next so the
					// user can retake them.
					if (vResponse.isImageValid) {
						persistTransactionAndGetFees();
					} else {
						TransactionManager.getInstance().getAttemptIds().add(vResponse.transactionAttemptId);
						frontPreview.hideProgress(false);
						backPreview.hideProgress(false);
						frontFileFailed = true;
						backFileFailed = true;
						processing = false;
						setNextText();
					}
				}

				@Override
				protected void onFailure(MobileStatusResponse response) {
					// For error codes other than the three listed, and only when the SDK camera is
					// optional, the alternate camera hint is appended to the message.
					if (response.errorCode != -1337
							&& response.errorCode != 11103
							&& response.errorCode != -1338
							&& !InstanceManager.getBuildConfigs().isIngoCameraRequired()) {
						response = appendCameraOptionTextToResponse(response);
					}
					// Code 50400 shows a dialog that cancels the transaction when dismissed
					// instead of letting the user retry.
					if (response.errorCode == 50400) {
						ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), response.errorMessage, getActivity().getString(R.string.dialog_attention_dismiss_action), new DismissDialogOnClickListener.FollowUpActionListener() {
							@Override
							public void onClick(View v) {
								sendCancelTransactionRequest(getCancellingWhere(), null);
							}
						}, null, null);
					} else {
						super.onFailure(response);
						
						try {
							// If the response is not a ValidateImagesResponse the cast throws, and
							// a new attempt is requested without showing an error.
							ValidateImagesResponse vResponse = (ValidateImagesResponse) response;
							TransactionManager.getInstance().getAttemptIds().add(vResponse.transactionAttemptId);
						} catch (Exception e) {
							logger.error("Could not convert response to Validate Images Response", e);
							getNewTransactionAttempt(false);
						}
						frontPreview.hideProgress(false);
						backPreview.hideProgress(false);
						
						frontFileFailed = true;
						backFileFailed = true;
						
						processing = false;
						setNextText();
					}
				}
			}, request);
		}
	}

	public MobileStatusResponse appendCameraOptionTextToResponse(MobileStatusResponse response) {
		if (response != null) {
			// Adds two blank lines and the alternate camera text after the existing message.
			response.errorMessage = response.errorMessage.concat("\r\n\r\n" + getString(R.string.activity_deposit_funds_alternate_camera_available));
		}
		return response;
	}

	public String appendCameraOptionTextToString(String string) {
		if (string != null) {
			string = string.concat("\r\n\r\n" + getString(R.string.activity_deposit_funds_alternate_camera_available));
		}
		return string;
	}

	private void getNewTransactionAttempt() {
		getNewTransactionAttempt(true);
	}

	/**
	 * On success the new id is appended to TransactionManager's attempt list and Next is
	 * re-enabled; on failure with showError the dialog offers retry or cancelling the transaction,
	 * and without showError the failure is not shown.
	 */
	private void getNewTransactionAttempt(final boolean showError) {
		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this) {
			@Override
			protected void onSuccess(MobileStatusResponse response) {
				CreateTransactionAttemptResponse attemptResponse = (CreateTransactionAttemptResponse) response;
				
				TransactionManager.getInstance().getAttemptIds().add(attemptResponse.value);
				
				processing = false;
				setNextText();
			}
			
			@Override
			protected void onFailure(MobileStatusResponse response) {
				if (showError) {
					ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), response.errorMessage, getActivity().getString(R.string.dialog_attention_retry_action), new DismissDialogOnClickListener.FollowUpActionListener() {
						@Override
						public void onClick(View v) {
							DepositFundsActivity.this.getNewTransactionAttempt();
						}
					}, getString(R.string.dialog_attention_cancel_transaction), new DismissDialogOnClickListener.FollowUpActionListener() {
						@Override
						public void onClick(View v) {
							sendCancelTransactionRequest(null, null);
						}
					});
				}
			}
		};
		
		CreateTransactionAttemptRequest request = new CreateTransactionAttemptRequest();
		request.transactionId = TransactionManager.getInstance().getTransactionId();
		
		executeApiCallAsyncTask(callback, request);
	}

	private void cleanFiles() {
		try {
			// Each file is deleted in its own try so an error on the back file does not stop the
			// front file from being deleted.
			if (getExternalCameraBackImageFile() != null) {
				getExternalCameraBackImageFile().delete();
			}
		} catch (Exception e) {
			logger.error("Error deleting check file", e);
		}
		try {
			if (getExternalCameraFrontImageFile() != null) {
				getExternalCameraFrontImageFile().delete();
			}
		} catch (Exception e) {
			logger.error("Error deleting check file", e);
		}
	}
	
	private void persistTransactionAndGetFees() {
		// Same attempt id guard as validateImages.
		if (TextUtils.isEmpty(TransactionManager.getInstance().getCurrentTransactionAttemptId())) {
			frontPreview.hideProgress(false);
			backPreview.hideProgress(false);
			getNewTransactionAttempt();
		} else {
			PersistTransactionAndGetFeeRequest request = new PersistTransactionAndGetFeeRequest();
			
			request.transactionId = TransactionManager.getInstance().getTransactionId();
			request.amount = TransactionManager.getInstance().getAmount();
			
			executeApiCallAsyncTask(new LocationRequiredApiCallAsyncTaskCallback(this) {
				
				@Override
				protected void onLocationErrorRetry() {
					persistTransactionAndGetFees();
				}

				@Override
				protected void onSuccess(MobileStatusResponse response) {
					PersistStatusResponse pResponse = (PersistStatusResponse) response;
					// Stores the persist response first; with rewards it is replaced by the
					// rewards response before launching.
					TransactionManager.getInstance().setPersistStatusResponse(pResponse);

					if (rewardIds != null && rewardIds.length != 0) {
						// Applies the chosen rewards by posting the reward ids and card id to the
						// REST URL plus "Transactions/{transactionId}/CampaignRewards/Apply"; a
						// failure shows a dialog that cancels the transaction when dismissed.
						final String restUrl = InstanceManager.getBuildConfigs().getRestURL();
						final String transactionId = TransactionManager.getInstance().getTransactionId();
						CampaignRewardsIdsRequest req = new CampaignRewardsIdsRequest();
						req.campaignRewardIds = rewardIds;
						req.cardId = TransactionManager.getInstance().getCard().cardId;
						BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(DepositFundsActivity.this) {

							@Override
							protected void onSuccess(MobileStatusResponse response) {
								TransactionManager.getInstance().setPersistStatusResponse((PersistStatusResponse) response);
								launchFundsTiming();
							}

							@Override
							protected void onFailure(MobileStatusResponse response) {
								ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), response.errorMessage, getActivity().getString(R.string.dialog_attention_dismiss_action), new DismissDialogOnClickListener.FollowUpActionListener() {
									@Override
									public void onClick(View v) {
										sendCancelTransactionRequest(getCancellingWhere(), null);
									}
								}, null, null);
							}
						};
						CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(callback, req, restUrl + "Transactions/" + transactionId + "/CampaignRewards/Apply", true);
						// Set on the request after the task is built but before it runs.
						req.showProgressMessage = true;
						executeAsyncTask(callback, task);
					} else {
						launchFundsTiming();
					}

				}

				@Override
				protected void onFailure(MobileStatusResponse response) {
					ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), response.errorMessage, getActivity().getString(R.string.dialog_attention_dismiss_action), new DismissDialogOnClickListener.FollowUpActionListener() {
						@Override
						public void onClick(View v) {
							// After error -1338 the user can try Next again; any other error
							// resets TransactionManager and closes the screen.
							if (response.errorCode == -1338) {
								processing = false;
								setNextText();
							} else {
								TransactionManager.reset();
								finish();
							}
						}
					}, null, null);
				}
			}, request);
		}
	}
	
	private void launchFundsTiming() {
		// Passes the reward ids on, deletes the external camera files, then finishes so back
		// navigation does not return here.
		Intent intent = new Intent(DepositFundsActivity.this, FundsTimingActivity.class);
		intent.putExtra("com.tordaria.ingosdk.android.extra.rewards", rewardIds);
		cleanFiles();
		startActivityForResult(intent, 32);
		finish();
	}

	/**
	 * Upload task for the front image, kept for the same reasons as backTask.
	 */
	StoreImageBytesApiCallAsyncTask frontTask;
	/**
	 * Same as storeBackImageJpg but sends imageSide 0 and updates the front flags and preview.
	 */
	private void storeFrontImageJpg(String frontFileString) {
		if (frontTask != null && StoreImageBytesApiCallAsyncTask.Status.RUNNING.equals(frontTask.getStatus())) {
			frontTask.cancel(true);
		}
		
		frontFileFailed = false;
		
		StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo info = new StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo();
		info.imageSide = 0;
		info.imageType = 0;
		info.isColor = true;
		info.isVoid = false;
		info.transactionAttemptId = TransactionManager.getInstance().getCurrentTransactionAttemptId();
		info.transactionId = TransactionManager.getInstance().getTransactionId();
		info.imageFile = new File(frontFileString);
		
		frontTask = new StoreImageBytesApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
			
			@Override
			protected void onSuccess(MobileStatusResponse response) {
				frontFileUploaded = true;
				frontPreview.hideProgress(true);
			}
			
			@Override
			protected void onFailure(MobileStatusResponse response) {
				response.errorMessage = getString(R.string.image_upload_error);
				super.onFailure(response);
				frontPreview.hideProgress(false);
				frontFileUploaded = false;
			}
		}, info, false, false);
		frontTask.execute();		
	}

	@Override
	public void onRewardClick(String[] rewardIds) {
		// Once rewards are chosen the row stops opening the list and shows the applied text.
		rewardsLayout.setOnClickListener(null);
		this.rewardIds = rewardIds;
		rewardsText.setText(getString(R.string.rewards_applied));
	}
	
	@Override
	public void onRewardViewed(String rewardsId) {
		// Wraps the single id in an array for markRewardViewed.
		markRewardViewed(new String[]{rewardsId});
	}
	
	@Override
	public void onCardChosen(Card card) {
		populateCardUi(card);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void populateCardUi(Card card) {
		if (card != null) {
			// Stores the card in TransactionManager, where NextClickListener and the rewards
			// request read it; a null card shows the no-card text instead.
			TransactionManager.getInstance().setCard(card);
			noCards.setVisibility(View.GONE);
			cardChosenLayout.setVisibility(View.VISIBLE);

			cardHeader.setText(card.cardNickname + " (" + card.lastFourDigits + ")");
			// currentCardMax is shown through a penny-to-dollar formatter, and NextClickListener
			// compares it against the entered amount in the same units.
			limit.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(getApplicationContext(), card.currentCardMax) + " "
					+ getString(R.string.activity_deposit_funds_transaction_limit));

			// Cached card art is shown at once; otherwise a default drawable is picked by
			// issuerType 1, 2 or 0, other values keep the current image, and the art is fetched on
			// the thread pool and replaces it when it arrives.
			if (FilesUtil.isCardArtCached(DepositFundsActivity.this, card.hashId)) {
				byte[] cardArtBytes = FilesUtil.loadCardArt(DepositFundsActivity.this, card.hashId);
				thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(cardArtBytes, 0, cardArtBytes.length));
			} else {
				switch (card.issuerType) {
				case 1:
					thumbnail.setImageResource(R.drawable.default_visa);
					break;
					
				case 2:
					thumbnail.setImageResource(R.drawable.default_mastercard);
					break;
					
				case 0:
					thumbnail.setImageResource(R.drawable.default_card);
					break;
				}
				GetImageBytesAsyncTask.GetImageBytesCallback callback = new GetImageBytesAsyncTask.GetImageBytesCallback(this) {
					
					@Override
					public void onImageResult(GetImageBytesAsyncTask.GetImageBytesResult result) {
						thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(result.image, 0, result.image.length));
					}
				};
				GetImageBytesAsyncTask.GetImageBytesInfo info = new GetImageBytesAsyncTask.GetImageBytesInfo();
				info.hashId = card.hashId;
				info.isTransactionImage = false;
				GetImageBytesAsyncTask task = new GetImageBytesAsyncTask(callback, info, false, false);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			noCards.setVisibility(View.VISIBLE);
			cardChosenLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void editCardClicked(Card card) {
	}
	
	private void onCardsMissing() {
	}

	private void setNextText() {
		// Posted to the UI thread because it is also called from API callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				next.setEnabled(true);
				next.setText("Next");
			}
		});
	}
	
	private File getExternalCameraFrontImageFile() {
		return getExternalCameraImageFile("front.jpg");
	}
	
	private File getExternalCameraBackImageFile() {
		return getExternalCameraImageFile("back.jpg");
	}
	
	/**
	 * Returns null when external storage is not mounted; callers calling getPath on the result
	 * then throw, which onActivityResult catches and cleanFiles logs.
	 */
	private File getExternalCameraImageFile(String imageName) {
		boolean externalStorageAvailable;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		    externalStorageAvailable = true;
		} else {
		    externalStorageAvailable = false;
		}
		if (externalStorageAvailable) {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			return new File(path, imageName);
		}
		return null;
	}

	private boolean isIngoCameraSelected() {
		if (InstanceManager.getBuildConfigs().isIngoCameraRequired()) {
			return true;
		}
		// True when the SDK camera is required, or when the spinner is on its first option.
		return ((Spinner) findViewById(R.id.activity_deposit_funds_cam_select_spinner)).getSelectedItemPosition() == 0;
	}
	
	private class RewardsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showRewardsList();
		}
		
	}
	
	private class CardPagerClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Removes any dialog already shown under the "dialog" tag before showing the card
			// pager; the back stack entry lets Back close it.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			
			if (prev != null) {
				ft.remove(prev);
			}
			
			ft.addToBackStack(null);
			// Create and show the dialog.
			CardPagerDialogFragment.newInstance().show(ft, "dialog");
			
		}
	}

	private class FrontPreviewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Requests a garbage collection and waits 100 ms before asking for the camera
			// permission; the camera screen opens only when it is granted.
			System.gc();

			frontPreview.postDelayed(new Runnable() {
				@Override
				public void run() {
					Dexter.withContext(DepositFundsActivity.this)
							.withPermission(Manifest.permission.CAMERA)
							.withListener(new ConfigurablePermissionListener(
									granted -> {
										// With the image capture experience enabled it is started
										// with branding params and doctype "front"; otherwise the
										// SDK camera activity is opened for the front picture with
										// orientation 0 and the SDK camera is recorded as in use.
										if (isImageCaptureExperienceEnabled()) {
											Map<String, Object> imageCaptureParams = new LinkedHashMap<>();
											addMiSnapBrandingParams(imageCaptureParams);
											imageCaptureParams.put("doctype", "front");
											getImageCaptureExperience().startImageCapture(DepositFundsActivity.this, REQUEST_FRONT_CHECK, imageCaptureParams);
										} else {
											isUsingIngoCamera = true;
											Intent intent = new Intent(DepositFundsActivity.this, AutomaticCameraActivity.class);
											intent.putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", AutomaticCameraActivity.PICTURE_FRONT_OF_CHECK);
											intent.putExtra("com.tordaria.ingosdk.android.extra.orientation", 0);
											startActivityForResult(intent, REQUEST_FRONT_CHECK);
										}
										return null;
									},
									DepositFundsActivity.this,
									InstanceManager.getBuildConfigs().getDialogTitlePermissionDeniedCamera(),
									InstanceManager.getBuildConfigs().getDialogMessagePermissionDeniedCamera(),
									R.string.dialog_attention_dismiss_action,
									() -> null,
									true
							))
							.check();
				}
			}, 100);
		}
	}
	
	private class BackPreviewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same as FrontPreviewClickListener for the back of the check, with doctype "back" and
			// REQUEST_BACK_CHECK.
			System.gc();

			backPreview.postDelayed(new Runnable() {
				@Override
				public void run() {
					Dexter.withContext(DepositFundsActivity.this)
							.withPermission(Manifest.permission.CAMERA)
							.withListener(new ConfigurablePermissionListener(
									granted -> {
										if (isImageCaptureExperienceEnabled()) {
											Map<String, Object> imageCaptureParams = new LinkedHashMap<>();
											addMiSnapBrandingParams(imageCaptureParams);
											imageCaptureParams.put("doctype", "back");
											getImageCaptureExperience().startImageCapture(DepositFundsActivity.this, REQUEST_BACK_CHECK, imageCaptureParams);
										} else {
											isUsingIngoCamera = true;
											Intent intent = new Intent(DepositFundsActivity.this, AutomaticCameraActivity.class);
											intent.putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", AutomaticCameraActivity.PICTURE_BACK_OF_CHECK);
											intent.putExtra("com.tordaria.ingosdk.android.extra.orientation", 0);
											startActivityForResult(intent, REQUEST_BACK_CHECK);
										}
										return null;
									},
									DepositFundsActivity.this,
									InstanceManager.getBuildConfigs().getDialogTitlePermissionDeniedCamera(),
									InstanceManager.getBuildConfigs().getDialogMessagePermissionDeniedCamera(),
									R.string.dialog_attention_dismiss_action,
									() -> null,
									true
							))
							.check();
				}
			}, 100);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class NextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Locking on the activity together with the processing flag stops a second click from
			// starting another validation while one is running.
			synchronized (DepositFundsActivity.this) {
				if (!processing) {
	
					// Checks run in order: card chosen, amount entered, amount above the minimum,
					// amount positive, front then back image valid and not uploading, amount
					// within the card limit; the first failing check shows a dialog and returns
					// with processing still false.
					if (TransactionManager.getInstance().getCard() == null) {
						ShowAttentionDialog.showAttentionDialog(DepositFundsActivity.this, DepositFundsActivity.class, String.format(getString(R.string.activity_deposit_funds_choose_card), fundingDestinationName), getString(R.string.dialog_attention_dismiss_action), null, null, null);
						return;
					}
					
					try {
						// Removes "$", "," and "." and rejects an empty result; a non-numeric
						// result makes the parse below throw.
						String amountString = amount.getText().toString().replace("$", "").replace(",", "").replace(".", "");
						if (amountString == null || amountString.length() < 1)
							throw new RuntimeException("Cannot Get Amount");
					} catch (Exception e) {
						logger.error("Error getting amount", e);
						ShowAttentionDialog.showAttentionDialog(DepositFundsActivity.this, DepositFundsActivity.class, getString(R.string.activity_deposit_funds_enter_amount), getString(R.string.dialog_attention_dismiss_action), null, null, null);
						return;
					}
					
					TransactionManager.getInstance().setAmount(Long.parseLong(amount.getText().toString().replace("$", "").replace(",", "").replace(".", "")));
	
					// Rejects amounts below both minimums and shows the smaller one, for example
					// minimums 500 and 300 with amount 200 show 300, while amount 400 passes
					// because it is not below 300.
					if (TransactionManager.getInstance().getAmount() < AppPrefs.getInstance().getMinCheckAmountInMinutes() &&
							TransactionManager.getInstance().getAmount() < AppPrefs.getInstance().getMinCheckAmountInDays()) {
						long amountToDisplay = AppPrefs.getInstance().getMinCheckAmountInMinutes();
						if (AppPrefs.getInstance().getMinCheckAmountInDays() < amountToDisplay) {
							amountToDisplay = AppPrefs.getInstance().getMinCheckAmountInDays();
						}
						ShowAttentionDialog.showAttentionDialog(DepositFundsActivity.this, DepositFundsActivity.class, String.format(AppPrefs.getInstance().getMinCheckAmountMessage(DepositFundsActivity.this), StringUtils.getDollarAmountDisplayStringFromPennyAmount(DepositFundsActivity.this, amountToDisplay)), getString(R.string.dialog_attention_dismiss_action), null, null, null);
						return;
					}
					
					if (TransactionManager.getInstance().getAmount() <= 0) {
						ShowAttentionDialog.showAttentionDialog(DepositFundsActivity.this, DepositFundsActivity.class, getString(R.string.activity_deposit_funds_enter_amount), getString(R.string.dialog_attention_dismiss_action), null, null, null);
						return;
					}
	
					if (!frontPreview.valid || frontPreview.inProgress) {
						ShowAttentionDialog.showAttentionDialog(DepositFundsActivity.this, DepositFundsActivity.class, getString(R.string.activity_deposit_funds_front_image), getString(R.string.dialog_attention_dismiss_action), null, null, null);
						return;
					}
	
					if (!backPreview.valid || backPreview.inProgress) {
						ShowAttentionDialog.showAttentionDialog(DepositFundsActivity.this, DepositFundsActivity.class, getString(R.string.activity_deposit_funds_back_image), getString(R.string.dialog_attention_dismiss_action), null, null, null);
						return;
					}
	
					// The amount and currentCardMax are compared as whole numbers in the same
					// units.
					if (TransactionManager.getInstance().getAmount() > TransactionManager.getInstance().getCard().currentCardMax) {
						ShowAttentionDialog.showAttentionDialog(DepositFundsActivity.this, DepositFundsActivity.class, String.format(getString(R.string.activity_deposit_funds_amount_exceeds_card_limit), fundingDestinationName), getString(R.string.dialog_attention_dismiss_action), null, null, null);
						return;
					}
	
					// Disables Next before the network call; setNextText is what re-enables it.
					processing = true;
					next.setEnabled(false);
					next.setText("Processing...");
	
					validateImages();
				}
			}
		}
	}
}
