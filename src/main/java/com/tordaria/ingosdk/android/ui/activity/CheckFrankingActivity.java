package com.tordaria.ingosdk.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.karumi.dexter.Dexter;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.StoreImageBytesApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.FilesUtil;

/**
 * Completes a check whose transaction waits for franking (processing status 1014 or 1016): the
 * customer writes VOID on the check and photographs it; the picture is sent for the transaction
 * in TransactionManager and the review of the transaction is shown again.
 */
public class CheckFrankingActivity extends TransactionActivity
{
	/**
	 * Request code of the void check picture.
	 */
	private static final int REQUEST_VOID_CHECK = 4;

	View root;
	ImageView logo;

	/**
	 * Finds the views of the layout.
	 */
	@Override
	protected void gatherViews()
	{
		root = findViewById(R.id.activity_check_franking_root);
		logo = (ImageView) findViewById(R.id.activity_check_franking_logo);
	}

	/**
	 * Brands the background and the partner logo.
	 */
	@Override
	protected void applyBranding()
	{
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		try
		{
			// getIdentifier gives 0 when no drawable has the branded name, and getDrawable(0) then
			// throws Resources.NotFoundException. That is caught and logged, so the logo keeps
			// whatever the layout gave it.
			logo.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(branding.getPartnerLogo(), "drawable", getPackageName())));
		}
		catch(Resources.NotFoundException e)
		{
			logger.error("Could not find partner logo", e);
		}
	}

	/**
	 * Shows the instructions; taking the picture asks for the camera first.
	 *
	 * @param savedInstanceState the saved state, or null
	 */
	@Override
	protected void initOnCreate(Bundle savedInstanceState)
	{
		String title = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_CHECK_FRANKING");
		// A null or empty override falls back to the bundled title.
		setActionBarTitle(TextUtils.isEmpty(title) ? getString(R.string.activity_check_franking_title) : title);
		setContentView(R.layout.activity_check_franking);

		findViewById(R.id.activity_check_franking_take_picture).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The camera permission is checked on every tap. If it is denied, the configured
				// dialog is shown, and its dismiss action does nothing more.
				Dexter.withContext(CheckFrankingActivity.this)
						.withPermission(Manifest.permission.CAMERA)
						.withListener(new ConfigurablePermissionListener(
								granted -> {
									// The camera is asked for a void picture with orientation 0.
									// Its answer comes back in onActivityResult under
									// REQUEST_VOID_CHECK.
									Intent intent = new Intent(CheckFrankingActivity.this, AutomaticCameraActivity.class);
									intent.putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", AutomaticCameraActivity.PICTURE_VOID);
									intent.putExtra("com.tordaria.ingosdk.android.extra.orientation", 0);
									startActivityForResult(intent, REQUEST_VOID_CHECK);
									return null;
								},
								CheckFrankingActivity.this,
								InstanceManager.getBuildConfigs().getDialogTitlePermissionDeniedCamera(),
								InstanceManager.getBuildConfigs().getDialogMessagePermissionDeniedCamera(),
								R.string.dialog_attention_dismiss_action,
								() -> null,
								true
						))
						.check();
			}
		});
		findViewById(R.id.activity_check_franking_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showCancelDialog();
			}
		});
	}

	/**
	 * Sends the void check picture once it is taken.
	 *
	 * @param requestCode the request
	 * @param resultCode the result
	 * @param data the result data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or any other request code sends nothing, so the customer stays here
		// and can take the picture again.
		if(requestCode == REQUEST_VOID_CHECK && resultCode == Activity.RESULT_OK)
		{
			submitVoidCheck();
		}
	}

	/**
	 * Sends the void check picture for the transaction, then shows the transaction's review with
	 * the voided check submitted. A failure is shown and the picture can be taken again.
	 */
	private void submitVoidCheck()
	{
		StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo info = new StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo();
		info.isVoid = true;
		info.isColor = true;
		info.imageType = 0;
		info.transactionId = TransactionManager.getInstance().getTransactionId();
		// The picture bytes are read through FilesUtil only after the camera has returned
		// RESULT_OK.
		info.bytes = FilesUtil.getVoidBytes(this);

		// Only success is handled here; a failure is left to BaseApiCallAsyncTaskCallback and this
		// screen stays open.
		new StoreImageBytesApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this)
		{
			@Override
			protected void onSuccess(MobileStatusResponse response)
			{
				// The review is told the voided check was submitted. finish() takes this screen
				// out of the back stack, so back does not return to franking.
				Intent intent = new Intent(CheckFrankingActivity.this, ApprovalReviewActivity.class);
				intent.putExtra("com.tordaria.ingosdk.android.extrahas.submitted.voided.check.image", true);
				startActivity(intent);
				finish();
			}
		}, info).execute();
	}

	/**
	 * A cancel here leaves during franking.
	 *
	 * @return the cancel location
	 */
	@Override
	public String getCancellingWhere()
	{
		return "CANCEL_ON_FRANKING";
	}
}
