/*
 * Shows about information fetched from the server inside a WebView. The action bar title comes
 * from the "SCREEN_TITLE_ABOUT" override string, then the screen title in AppPrefs, and finally
 * the app's own label. Each resume sends a new GetAboutInfoRequest, and a successful reply is
 * loaded into the web view as HTML.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GetAboutInfoRequest;
import com.tordaria.ingosdk.android.http.json.response.GetAboutInfoResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * <code>Activity</code> displaying the about information loaded from the server.
 */
public class AboutActivity extends AbstractIngoActivity
{
    private static final Logger logger = new Logger(AboutActivity.class);

    WebView aboutView;
    
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration)
	{
		// Below API 25 the night-mode bits are cleared first, so these versions ignore dark mode;
		// both branches then hand the configuration to the superclass.
		if (Build.VERSION.SDK_INT < 25)
		{
			// Clear the night mode bits on Android versions before API 25
			overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
	
			super.applyOverrideConfiguration(overrideConfiguration);
		}else
		{
			super.applyOverrideConfiguration(overrideConfiguration);
		}
	}
    
	@Override
	protected void gatherViews()
	{
		this.aboutView = (WebView) findViewById(R.id.activity_about_web);
	}
    
    @Override
    protected void initOnCreate(Bundle savedInstanceState)
    {
    	// Get the app name and set the title
    	String title = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_ABOUT");
    	// If there is no usable override, null or empty, the title falls back to the branding
    	// screen title in AppPrefs.
    	if (title == null || TextUtils.isEmpty(title))
    	{
			// Load the branding from AppPrefs and set the title
			title = AppPrefs.getInstance().getScreenTitle(this);
    	}
 		// appName stays null if the package lookup throws, and it is used only when both title
 		// sources are empty.
 		String appName = null;
 		try
 		{
	     	PackageManager pm = getPackageManager();
	        ApplicationInfo ai = pm.getApplicationInfo(getApplicationInfo().packageName, 0);
	        appName = pm.getApplicationLabel(ai).toString();
 		}
 		catch (Exception e)
 		{
			logger.error("Error Setting Title", e);
 		}
    	setActionBarTitle(TextUtils.isEmpty(title) ? appName : title);
    	
    	setContentView(R.layout.activity_about);
    }
    
    @Override
	protected void applyBranding()
	{
		super.applyBranding();
		
		IngoBranding branding = IngoBranding.getInstance();
		
		// The branding colour string is converted to an int colour before being set as the web
		// view background.
		aboutView.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getWebViewBackgroundColor()));
		
	}

    @Override
    protected void onResume()
    {
    	super.onResume();
    	
		GetAboutInfoRequest request = new GetAboutInfoRequest();

		// Runs on every resume, so the about content is fetched again each time the activity
		// returns to the foreground.
		executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this)
		{
			@Override
			protected void onSuccess(MobileStatusResponse response)
			{
				// Copies the field to a local so that the null check and the load use the same
				// reference.
				WebView view = aboutView;
				// if the view is not available, just return
				if (view == null)
				{
					return;
				}
				
				// Success responses of any other type are ignored, leaving the web view unchanged.
				if (response instanceof GetAboutInfoResponse)
				{
					GetAboutInfoResponse aboutResponse = (GetAboutInfoResponse)response;
				    // Loads the server's HTML with an empty base URL, UTF-8 encoding and no
				    // history URL.
				    view.loadDataWithBaseURL("", aboutResponse.aboutInfo, "text/html", "UTF-8", null);
				}
		    }
		}, request);
    }
}
