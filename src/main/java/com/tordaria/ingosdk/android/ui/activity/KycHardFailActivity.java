/*
 * Shows a failure message together with the partner logo and background. initOnCreate applies an
 * optional title override, loads the layout and shows the message from the intent extra, or a
 * default string when the extra is empty. Pressing back sets result 1337 and resets the shared
 * user session if one exists, then hands over to the superclass's back handling.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class KycHardFailActivity extends AbstractIngoActivity
{
	View root;
	ImageView logo;
	TextView text;
	
	@Override
	protected void gatherViews() 
	{
		root = findViewById(R.id.activity_kyc_hard_fail_root);
		logo = (ImageView) findViewById(R.id.activity_kyc_hard_fail_logo);
		text =(TextView) findViewById(R.id.activity_kyc_hard_fail_text);
	}
	
	@Override
	protected void applyBranding()
	{
		super.applyBranding();
		
		IngoBranding branding = IngoBranding.getInstance();

		// The solid color is set first so it remains the background if the image lookup below
		// fails.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		
		try
		{
			Drawable background = getResources().getDrawable(getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(background);
		}
		catch (Exception e)
		{
			logger.error("Could not find partner background", e);
		}
		
		try
		{
			Drawable partnerLogo = getResources().getDrawable(getResources().getIdentifier(branding.getPartnerLogo(), "drawable", getApplicationContext().getPackageName()));
			logo.setImageDrawable(partnerLogo);
		}
		catch (Resources.NotFoundException e)
		{
			logger.error("Could not find partner logo", e);
		}
	}

	@Override
	protected void initOnCreate(Bundle icicle) {

		String screenTitleOverride = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_KYC_HARD_FAIL");
		
		// Without an override, the action bar title is not set here.
		if (screenTitleOverride != null && !TextUtils.isEmpty(screenTitleOverride))
		{
			this.setActionBarTitle(screenTitleOverride);
		}
		
		setContentView(R.layout.activity_kyc_hard_fail);

		String intentText = getIntent().getStringExtra("com.tordaria.ingosdk.android.extra.hard_Fail_text");
		
		if (TextUtils.isEmpty(intentText))
		{
			intentText = getString(R.string.kyc_hard_fail);
		}
		
		// Each double space becomes a blank line, so "A.  B." shows "A." and "B." separated by an
		// empty line.
		this.text.setText(intentText.replace("  ", "\n\n"));
	}
	
	@Override
	public void onBackPressed()
	{
		// The result code is set before the superclass's back handling, so the caller receives
		// 1337 when this screen closes.
		setResult(1337);
		
		UserSession userSession = InstanceManager.getUserSession();
		if (userSession != null)
		{
			userSession.reset();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
