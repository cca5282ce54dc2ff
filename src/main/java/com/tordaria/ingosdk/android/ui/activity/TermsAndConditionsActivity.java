package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.AcceptTermsAndConditionsRequest;
import com.tordaria.ingosdk.android.http.json.request.GetTermsAndConditionsRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileTermsAndConditionsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * This Activity shows the terms and conditions for Ingo Money. It 
 * looks up the current terms and conditions from the server and has buttons
 * for a user to Accept or Decline the terms and conditions.
 *
 */
public class TermsAndConditionsActivity extends AbstractIngoActivity  
{
        private static final Logger logger = new Logger(TermsAndConditionsActivity.class);
	
	public static final int TERMS_AND_CONDITIONS_REQUEST_CODE = 1234;
	
	private MobileTermsAndConditionsResponse termsAndConditionsResponse;
	
	WebView webView;
	LinearLayout buttonLayout;
	Button declineButton;
	Button acceptButton;
	View divider;
	
	/**
	 * This method gathers the views from the layout file
	 */
	protected void gatherViews()
	{
		webView = (WebView) findViewById(R.id.activity_terms_and_conditions_web);
		buttonLayout = (LinearLayout) findViewById(R.id.activity_terms_and_conditions_buttons_layout);
		declineButton = (Button) findViewById(R.id.activity_terms_and_conditions_decline);
		acceptButton = (Button) findViewById(R.id.activity_terms_and_conditions_accept);
		divider = findViewById(R.id.activity_terms_and_conditions_divider);
	}

	/**
	 * sets up the view and assigns listeners to the buttons
	 */
	@Override
	protected void initOnCreate(Bundle savedInstanceState) 
	{
		// gatherViews is not called here, so the views used below must already be bound by the
		// base class after setContentView; otherwise buttonLayout and the buttons would be null.
		setContentView( R.layout.activity_terms_and_conditions_pivot);
		setActionBarTitle( getString( R.string.activity_sdk_landing_terms_and_conditions));
		
		//if the terms and conditions were started with the option to accept or decline false, then hide the decline and accept buttons
		if(!getIntent().getBooleanExtra("com.tordaria.ingosdk.android.extra.show.accept.decline.terms.options", true))
		{
			buttonLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		
		acceptButton.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * if the Accept button is clicked, ask for confirmation, then accept the terms on the server,
			 * dismiss this screen and set the result to be OK
			 */
			@Override
			public void onClick(View v) 
			{
				ShowAlertDialog.showAlertDialog(TermsAndConditionsActivity.this, TermsAndConditionsActivity.class, R.string.terms_and_conditions_title, R.string.terms_and_conditions_acceptance_text, R.string.terms_and_conditions_accept_button, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						AcceptTermsAndConditionsRequest mobileTermsAndConditionsRequest = new AcceptTermsAndConditionsRequest();
						// Relies on the terms having loaded in onResume; if Accept is confirmed
						// before that request succeeds, there are no terms to accept yet.
						if (termsAndConditionsResponse == null)
						{
							return;
						}
						mobileTermsAndConditionsRequest.termsAndConditionsId = termsAndConditionsResponse.termsAndConditionsId;
						// The id and version echo exactly what the server sent, so the acceptance
						// applies to the text the user saw.
						mobileTermsAndConditionsRequest.version = termsAndConditionsResponse.version;
						executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(TermsAndConditionsActivity.this) 
						{	
							@Override
							protected void onSuccess(MobileStatusResponse response) 
							{
								// Clearing the session flag keeps later screens from asking for
								// the terms again in this session.
								InstanceManager.getUserSession().getMobileAuthResponse().showTermsAndConditions = false;
								// The result goes through IngoSdkManager rather than setResult, so
								// the SDK's own handler receives the request code 1234 and
								// RESULT_OK.
								IngoSdkManager.getInstance().ingoActivityResult(TermsAndConditionsActivity.this, TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_OK);
								finish();
								logger.debug("Finishing T&C!");
							}
						}, mobileTermsAndConditionsRequest);
					}
				}, R.string.cancel, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
			}
		});
		
		declineButton.setOnClickListener(new View.OnClickListener()
		{
			/**
			 * if the Decline button is clicked, report the decline to analytics, dismiss this screen
			 * and set the result to be canceled.
			 */
			@Override
			public void onClick(View v) 
			{
				try
				{
					InstanceManager.getGoogleAnalyticsHelper().declinedTermsAndConditions(TermsAndConditionsActivity.this);
				}
				catch(Exception e)
				{
					logger.error("Error reporting event");
				}
								
				IngoSdkManager.getInstance().ingoActivityResult(TermsAndConditionsActivity.this, TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_CANCELED);
				finish();
				logger.debug("Finishing T&C!");
						
			}
		});
	}

	/**
	 * Sets branding colors for this activity based on whatever the developer
	 * has set for the config values.
	 */
	@Override
	protected void applyBranding() 
	{
		super.applyBranding();
		
		IngoBranding branding = IngoBranding.getInstance();
		
		buttonLayout.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		webView.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getWebViewBackgroundColor()));
		
		//use the navigation background drawable for the bottom button bar, if one is set
		if(!TextUtils.isEmpty(branding.getNavigationBackgroundDrawableName()))
		{
			try
			{
				// getIdentifier returns 0 for an unknown name, and getDrawable then throws; the
				// catch keeps the color background in that case.
				Drawable background = getResources().getDrawable(getResources().getIdentifier(branding.getNavigationBackgroundDrawableName(), "drawable", getApplicationContext().getPackageName()));
				if(background != null)
				{
					buttonLayout.setBackgroundDrawable(background);
				}
			}
			catch(Exception e)
			{
				logger.error("Couldn't set action bar background image", e);
			}
		}
	}

	/**
	 * Going back declines the terms and conditions and finishes this activity.
	 */
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed already finishes the activity; the following finish is repeated, and
		// analytics is reported after the result so a failure there cannot block the cancel.
		super.onBackPressed();
		IngoSdkManager.getInstance().ingoActivityResult(this, TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_CANCELED);
		finish();
		logger.debug("Finishing T&C!");
		try
		{
			InstanceManager.getGoogleAnalyticsHelper().declinedTermsAndConditions(this);
		}
		catch(Exception e)
		{
			logger.error("Error reporting event");
		}
	}
	
	/**
	 * Calls the API to retrieve the current terms and conditions and then
	 * loads them up into the webview 
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, so the terms are fetched again each time the screen returns to the
		// foreground and the stored response is replaced.
		GetTermsAndConditionsRequest getTermsAndConditionsRequest = new GetTermsAndConditionsRequest();
		executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) 
		{
			
			@Override
			public void onSuccess(MobileStatusResponse response) 
			{
				termsAndConditionsResponse = (MobileTermsAndConditionsResponse) response;
				// The HTML is loaded inline as data, not from a URL, using UTF-8.
				webView.loadData(termsAndConditionsResponse.termsAndConditions, "text/html", "utf-8");
			}
			
			@Override
			protected void onFailure(MobileStatusResponse response)
			{
				// Any failure to fetch the terms ends the screen as declined once the dialog is
				// dismissed, since nothing can be accepted without them.
				ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), response.errorMessage, getActivity().getString(R.string.dialog_attention_dismiss_action), new DismissDialogOnClickListener.FollowUpActionListener() 
				{
					@Override
					public void onClick(View v)
					{
						IngoSdkManager.getInstance().ingoActivityResult(TermsAndConditionsActivity.this, TERMS_AND_CONDITIONS_REQUEST_CODE, Activity.RESULT_CANCELED);
						finish();
						logger.debug("Finishing T&C!");
					}
				}, null, null);
			}
		}, getTermsAndConditionsRequest);
	}	
}
