/*
 * Shows the SDK landing screen. It picks the screen title from build-config overrides, inflates
 * the layout, wires each menu button to its activity, applies branding (colors, alpha, images,
 * visibility) and shows or hides a badge on the history entry on every resume. The deposit button
 * is handled by the nested listener. That listener refreshes the customer from the web API and,
 * based on business status, KYC status, the franking flag and the cards, either shows a dialog or
 * fetches campaign rewards, creates a transaction and opens the deposit screen. Sign-out runs on
 * back press or when a child returns result code 1337.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.LocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.request.CampaignRewardsRequest;
import com.tordaria.ingosdk.android.http.json.request.CreateTransactionRequest;
import com.tordaria.ingosdk.android.http.json.request.GetCustomerProfileRequest;
import com.tordaria.ingosdk.android.http.json.request.GetCustomerProfileWebApiRequest;
import com.tordaria.ingosdk.android.http.json.request.GetTransactionHistoryRequest;
import com.tordaria.ingosdk.android.http.json.request.SignOutRequest;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.CampaignRewardsResponse;
import com.tordaria.ingosdk.android.http.json.response.CustomerWebApiResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionResponse;
import com.tordaria.ingosdk.android.http.json.response.TransactionSearchResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.nineoldandroids.view.ViewHelper;

import java.net.URLEncoder;
import java.util.List;

public class SdkLandingActivity extends AbstractIngoActivity
{
	/**
	 * View references filled by gatherViews; initButtons, applyBranding and onResume dereference
	 * them, so they are null until gatherViews has run.
	 */
	TextView legalInfo;
	TextView footer;
	TextView depositFunds;
	TextView viewHistory;
	TextView cardInformation;
	TextView about;
	TextView customerService;
	TextView transactionHistoryButton;
	LinearLayout primaryButtonLayout;
	LinearLayout subButtonLayout;
	ImageView logo;
	ImageView background;
	RelativeLayout transactionHistoryContainer;
	ImageView transactionHistoryBadge;
	LinearLayout cardContainer;
	
	
	@Override
	public void onDismiss(int requestCode, boolean okButtonClicked)
	{
		if(requestCode == 1118)
		{
			if(okButtonClicked == true)
			{
				Intent takePictureIntent = new Intent(this, CameraActivity.class);
				takePictureIntent.putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", CameraActivity.PICTURE_FRONT_OF_ID);
				this.startActivityForResult(takePictureIntent, 11213);
			}
		}
		else if(requestCode == 1112)
		{
			if(okButtonClicked == true)
			{
				GetTransactionHistoryRequest txnHistoryRequest = new GetTransactionHistoryRequest();
				txnHistoryRequest.pageSize = 50;
				executeApiCallAsyncTask
					(
						new BaseApiCallAsyncTaskCallback(this) {
							
							@Override
							public void onSuccess(MobileStatusResponse baseResponse) 
							{
									// The cast assumes this request's response is a
									// TransactionSearchResponse; an empty result list launches
									// nothing.
									List<TransactionData> txns = ((TransactionSearchResponse)baseResponse).searchResults;
									for(TransactionData transaction : txns)
									{
										if(
												transaction.processingStatus == 1014 ||
												transaction.processingStatus == 1016
											)
										{
											//just launch the txn detail activity with the first matching txn
											Intent historyTransactionDetailIntent = new Intent(SdkLandingActivity.this, HistoryTransactionDetailActivity.class);
											historyTransactionDetailIntent.putExtra("com.tordaria.ingosdk.android.extra.transaction.data", transaction);
											startIngoActivity(historyTransactionDetailIntent);
											// Stops after the first match, so later matching
											// transactions are ignored even if there are several.
											break;
										}
									}
							}
						}, 
						txnHistoryRequest
					);
			}
		}
}

	@Override
	protected void gatherViews() 
	{

		legalInfo = (TextView) findViewById(R.id.activity_sdk_landing_view_legal_info);
		footer = (TextView) findViewById(R.id.footer_service_of);
		depositFunds = (TextView) findViewById(R.id.activity_sdk_landing_deposit_funds);
		viewHistory = (TextView) findViewById(R.id.activity_sdk_landing_view_history);
		cardInformation = (TextView) findViewById(R.id.activity_sdk_landing_view_card_info);
		about = (TextView) findViewById(R.id.activity_sdk_landing_about);
		customerService = (TextView) findViewById(R.id.activity_sdk_landing_customer_service);
		primaryButtonLayout = (LinearLayout) findViewById(R.id.activity_sdk_landing_button_primary_layout);
		subButtonLayout = (LinearLayout) findViewById(R.id.activity_sdk_landing_button_sub_layout);
		logo = (ImageView) findViewById(R.id.activity_sdk_landing_logo);
		background = (ImageView) findViewById(R.id.activity_sdk_landing_background_image);
		transactionHistoryContainer = (RelativeLayout) findViewById(R.id.activity_sdk_landing_view_history_container);
		transactionHistoryBadge = (ImageView) findViewById(R.id.activity_sdk_landing_view_history_badge);
		cardContainer = (LinearLayout) findViewById(R.id.activity_sdk_landing_view_card_info_container);
		// Looks up the same view id as viewHistory, so both fields hold the same TextView; the
		// history override text is applied through this one.
		transactionHistoryButton = (TextView) findViewById(R.id.activity_sdk_landing_view_history);
	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) 
	{
		
		// The SCREEN_TITLE_LANDING override wins whenever it is non-null, otherwise the welcome
		// title is used. Then an empty result falls back to the string resource. Example: an
		// override of "" is non-null and gets picked, but isEmpty then replaces it with
		// activity_sdk_landing_title.
		String overridden = ((InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_LANDING") == null) 
				? InstanceManager.getBuildConfigs().getWelcomeScreenTitle()
				: InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_LANDING"));
		overridden = TextUtils.isEmpty(overridden) 
				? getString(R.string.activity_sdk_landing_title) 
				: overridden;
		setActionBarTitle(overridden);
		// initButtons right after this calls setText and setOnClickListener on the view fields, so
		// they must already hold views from this layout.
		setContentView(R.layout.activity_sdk_landing);
		initButtons();
		selectivelyShowAboutActivity();
	}

	/**
	 * Opens About at most once while the AppPrefs flag stays set; the flag is written right after
	 * starting it. When the popup is suppressed the flag is not set, so About would still appear
	 * on a later create if suppression were turned off.
	 */
	private void selectivelyShowAboutActivity() {
		
		if((AppPrefs.getInstance().hasShownAbout() == false) && (InstanceManager.getBuildConfigs().isAboutPopupSuppressed() == false))
		{
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			AppPrefs.getInstance().setHasShownAbout(true);
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Runs on each return to the foreground, so a franking flag changed by the deposit
		// listener is reflected here. A missing session or auth response hides the badge.
		super.onResume();
		
		if(
				InstanceManager.getUserSession() != null &&
				InstanceManager.getUserSession().getMobileAuthResponse() != null &&
				InstanceManager.getUserSession().getMobileAuthResponse().hasTransactionsInFrankingPendingState == true
			)
		{
			transactionHistoryBadge.setVisibility(View.VISIBLE);
		}
		else
		{
			transactionHistoryBadge.setVisibility(View.GONE);
		}
	}

	@Override
	protected void applyBranding()
	{
		// Calls the base branding first, then overrides the landing-specific pieces. Button-layout
		// colors come from color strings and alpha from doubles narrowed to float.
		super.applyBranding();
		
		IngoBranding branding = IngoBranding.getInstance();
		
		//set the color
		primaryButtonLayout.setBackgroundColor(
				ColorUtils.convertStringColorToInt(
						branding.getPrimaryLandingButtonColor()));
		
		//set the alpha
		ViewHelper.setAlpha(primaryButtonLayout, (float)branding.getPrimaryLandingButtonAlpha());
		
		//set the color
		subButtonLayout.setBackgroundColor(
				ColorUtils.convertStringColorToInt(
						branding.getSubLandingButtonColor()));
				
		//set the alpha
		ViewHelper.setAlpha(subButtonLayout, (float)branding.getSubLandingButtonAlpha());
		
		//set the partner logo
		try
		{
			// The logo is resolved by drawable name. An unknown name makes getIdentifier return 0,
			// and getDrawable(0) throws Resources.NotFoundException, which is logged below; the
			// logo then keeps its layout image.
			Drawable dr = getResources().getDrawable
					(
							getResources().getIdentifier
							(
									branding.getPartnerLogo(), 
									"drawable", 
									getApplicationContext().getPackageName()
									)
							);
			logo.setImageDrawable(dr);
		}
		catch(Resources.NotFoundException e)
		{
			logger.error("Could not find partner logo", e);
		}
		
		//set the background image
		if(!TextUtils.isEmpty(branding.getLandingImage()))
		{
			// Only tried for a non-empty name, so an empty landing image leaves the layout
			// background as it is.
			try
			{
				Drawable dr = getResources().getDrawable
					(
						getResources().getIdentifier
						(
								branding.getLandingImage(), 
								"drawable", 
								getApplicationContext().getPackageName()
						)
					);
				background.setImageDrawable(dr);
			}
			catch(Resources.NotFoundException e)
			{
				logger.error("Could not find partner background image", e);
			}
		}
		
		//set up the alert badge
		if(!TextUtils.isEmpty(branding.getFailureIndicatorImageSmall()))
		{
			// Unlike the logo and background, this lookup is not wrapped in a try/catch for
			// NotFoundException.
			transactionHistoryBadge.setImageResource(getResources().getIdentifier(branding.getFailureIndicatorImageSmall(), "drawable", getPackageName()));
		}
		
		//hide the card section when card view or card selection is disabled
		IngoBuildConfigs buildConfig = InstanceManager.getBuildConfigs();		
		if (buildConfig != null)
		{
			// The card section stays visible only when both flags are on. Example: card view
			// enabled but card selection disabled hides it. A null config leaves the layout
			// default.
			if (!buildConfig.isCardViewEnabled() || !buildConfig.isCardSelectionEnabled())
				cardContainer.setVisibility(View.GONE);
		}
	}

	public void initButtons()
	{
		// An override replaces a label only when it is non-empty; otherwise the layout text stays.
		// Every button started here opens its activity with request code 32.
		String buttonOverride = InstanceManager.getBuildConfigs().getOverrideString("BUTTON_LEGAL");
		if (buttonOverride != null && !TextUtils.isEmpty(buttonOverride))
		{
			legalInfo.setText(buttonOverride);
		}
		//View legal info
		legalInfo.setOnClickListener
		(
			new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// Exit is called on both the normal and the throwing path, so enter and exit
					// stay paired; the Throwable is rethrown unchanged.
					Callback.onClick_enter(view);
					try {
					Intent viewLegalInfoIntent = new Intent(SdkLandingActivity.this, LegalInfoListActivity.class);
					startActivityForResult(viewLegalInfoIntent, 32);
					Callback.onClick_exit();
					} catch(Throwable t){Callback.onClick_exit(); throw t;}
					}
				}
		);
		
		/* about button */
		buttonOverride = InstanceManager.getBuildConfigs().getOverrideString("BUTTON_ABOUT");
		if (buttonOverride != null && !TextUtils.isEmpty(buttonOverride))
		{
			about.setText(buttonOverride);
		}
		about.setOnClickListener
		(
			new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					Callback.onClick_enter(view);
					try {
					Intent aboutIntent = new Intent(SdkLandingActivity.this, AboutActivity.class);
					startActivityForResult(aboutIntent, 32);
					Callback.onClick_exit();
					} catch(Throwable t){Callback.onClick_exit(); throw t;}
					}
				}
		);
		
		/* Deposit Funds */
		buttonOverride = InstanceManager.getBuildConfigs().getOverrideString("BUTTON_CASH_A_CHECK");
		// The deposit label has a second fallback. Example: a null BUTTON_CASH_A_CHECK override
		// takes getCheckDepositButtonTitle, and if that is empty too, the layout text is kept.
		if (buttonOverride == null || TextUtils.isEmpty(buttonOverride))
		{
			buttonOverride = InstanceManager.getBuildConfigs().getCheckDepositButtonTitle();
		}
		
		if(!TextUtils.isEmpty(buttonOverride))
		{
			depositFunds.setText(buttonOverride);
		}
		
		// The single-argument constructor leaves rewardIds null and finish false, so this landing
		// screen stays open after the deposit screen launches.
		depositFunds.setOnClickListener(new DepositFundsClickListener(this));

		/* history */
		buttonOverride = InstanceManager.getBuildConfigs().getOverrideString("BUTTON_HISTORY");
		if (buttonOverride != null && !TextUtils.isEmpty(buttonOverride))
		{			
			transactionHistoryButton.setText(buttonOverride);
		}
		// The listener is on the container rather than the text, so taps on the badge area also
		// open history.
		transactionHistoryContainer.setOnClickListener
		(
			new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					Callback.onClick_enter(view);
					try {
					Intent historyIntent = new Intent(SdkLandingActivity.this, HistoryActivity.class);
					startActivityForResult(historyIntent, 32);
					Callback.onClick_exit();
					} catch(Throwable t){Callback.onClick_exit(); throw t;}
					}
				}
		);
		
		/* view customer service */
		buttonOverride = InstanceManager.getBuildConfigs().getOverrideString("BUTTON_CUSTOMER_SERVICE");
		if (buttonOverride != null && !TextUtils.isEmpty(buttonOverride))
		{
			customerService.setText(buttonOverride);
		}
		customerService.setOnClickListener
		(
			new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					Callback.onClick_enter(view);
					try {
					Intent customerServiceIntent = new Intent(SdkLandingActivity.this, CustomerServiceActivity.class);
					startActivityForResult(customerServiceIntent, 32);
					Callback.onClick_exit();
					} catch(Throwable t){Callback.onClick_exit(); throw t;}
					}
				}
		);
		
		/* view my card info */
		buttonOverride = InstanceManager.getBuildConfigs().getOverrideString("BUTTON_ACCOUNTS");
		if (buttonOverride != null && !TextUtils.isEmpty(buttonOverride))
		{
			cardInformation.setText(buttonOverride);
		}
		cardInformation.setOnClickListener
		(
			new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					Callback.onClick_enter(view);
					try {		
					Intent cardsActivityIntent = new Intent(SdkLandingActivity.this, CardsActivity.class);
					startActivityForResult(cardsActivityIntent, 32);	
					Callback.onClick_exit();
					} catch(Throwable t){Callback.onClick_exit(); throw t;}
					}
				}
		);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 1337 acts. If the session holds a last session id, it is written back
		// as the session id before sign-out; any other result code is ignored.
		if (resultCode == 1337)
		{
			UserSession userSession = InstanceManager.getUserSession();
			if (userSession != null && userSession.getLastSessionId() != null)
			{
					userSession.setSessionID(userSession.getLastSessionId());
			}
			signOut();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// The base back handling runs first; the sign-out request and its finish() happen
		// afterwards, when the response arrives.
		super.onBackPressed();
		
		signOut();
	}
	
	public void signOut()
	{	
		// Runs without a progress message. Only a successful response resets the session, clears
		// the last session id and finishes. A failure is swallowed, leaving the session and the
		// activity as they were.
		BaseRequest request = new SignOutRequest();
		request.showProgressMessage = false;
		
		executeApiCallAsyncTask
		(
			new BaseApiCallAsyncTaskCallback(this) 
			{			
				@Override
				protected void onSuccess(MobileStatusResponse ingoResponse)
				{
					// Reads the session through retrieveInstance and guards null, so finish()
					// still runs when no session exists.
					UserSession userSession = InstanceManager.getInstance().retrieveInstance(UserSession.class);
					if (userSession != null)
					{
						userSession.reset();
						userSession.clearLastSessionId();
					}
					finish();
				}

				@Override
				protected void onFailure(MobileStatusResponse ingoResponse)
				{
					//Do nothing
				}

			},
			request
		);
	}
	
	/**
	 * Runs the deposit flow for any AbstractIngoActivity. holder shows the dialogs, runs the tasks
	 * and launches the deposit screen. The two-argument constructor also passes rewardIds to that
	 * screen and sets finish, so holder is closed after the launch.
	 */
	public static class DepositFundsClickListener implements OnClickListener
	{
		private AbstractIngoActivity holder;
		private String[] rewardIds;
		private boolean finish;
		
		public DepositFundsClickListener(AbstractIngoActivity holder)
		{
			this.holder = holder;
		}
		
		public DepositFundsClickListener(AbstractIngoActivity holder, String[] rewardIds)
		{
			this.holder = holder;
			this.rewardIds = rewardIds;
			finish = true;
		}
		
		@Override
		public void onClick(View view)
		{
			Callback.onClick_enter(view);
			try {
			//make sure the local copy of the session is a good one
			if(holder.isSessionValid() == true)
			{
				//do a Customers GET to make sure we get the latest kyc status and business CIP status
				String webApiURL = InstanceManager.getBuildConfigs().getWebApiURL();
				// The customer id is URL-encoded into the path with the platform default charset;
				// for example "a b" becomes "a+b".
				String urlEncodedCustomerId = URLEncoder.encode(InstanceManager.getUserSession().getCustomer().customerId);
				GetCustomerProfileWebApiRequest request = new GetCustomerProfileWebApiRequest();
				BaseApiCallAsyncTaskCallback customerApiCallback = new BaseApiCallAsyncTaskCallback(holder) {

					@Override
					protected void onSuccess(MobileStatusResponse response) 
					{
						// Franking flag and KYC status are updated only when both the response and
						// its customer are present; otherwise the checks below use the session's
						// existing values.
						CustomerWebApiResponse customerGetResponse = (CustomerWebApiResponse)response;
						
						//the response or its customer may be missing
						if(customerGetResponse != null && customerGetResponse.customer != null)
						{
							//update the current session with the kyc status and franking status recieved
							InstanceManager.getUserSession().getMobileAuthResponse().hasTransactionsInFrankingPendingState = customerGetResponse.customer.hasTransactionsThatRequireFranking;
							InstanceManager.getUserSession().getCustomer().kycStatus = customerGetResponse.customer.kycStatus;
						}
						
						//check the business cip status
						int businessCipStatus = InstanceManager.getUserSession().getCustomer().businessCipStatus;
						if(businessCipStatus == 2)
						{
							ShowAttentionDialog.showAttentionDialog
							(
									holder,
									holder.getClass(), 
									holder.getString(R.string.dialog_business_verification),
									holder.getString(R.string.dialog_attention_dismiss_action),
									null,
									null,
									null
							);
						}
						else if(businessCipStatus == 3)
						{
							holder.showKycCannotBeVerifiedDialog();
						}
						else
						{
							//check the user's current kyc status
							int userKYCStatus = InstanceManager.getUserSession().getCustomer().kycStatus;
							if(userKYCStatus == 400)
							{
								holder.showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header);
							}
							else if(userKYCStatus == 500)
							{
								//first get the customer to update the status code in memory
								BaseApiCallAsyncTaskCallback customerCallback = new BaseApiCallAsyncTaskCallback(holder) {
	
									@Override
									protected void onSuccess(MobileStatusResponse response)
									{
										MobileCustomerResponse customerResponse = (MobileCustomerResponse)response;
										//update the current user session
										InstanceManager.getUserSession().setCustomer(customerResponse.customer);
										UserSession userSession = InstanceManager.getInstance().getUserSession();
										if(userSession.getCustomer().kycStatus == 500)
										{
											holder.showKycDocumentsInReviewDialog();
										}
										else if(userSession.getCustomer().kycStatus == 300)
										{
											holder.showKycCannotBeVerifiedDialog();
										}
										else if (userSession.getCustomer().kycStatus == 400) {
											holder.showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header);
										}
										else
										{
											createTransactionAndLaunchDepositFundsScreen(false);
										}
									}
								};
								
								holder.executeApiCallAsyncTask(customerCallback, new GetCustomerProfileRequest());
							}
							else if(userKYCStatus == 300)
							{
								holder.showKycCannotBeVerifiedDialog();
							}
							else
							{
								if(InstanceManager.getUserSession().getMobileAuthResponse().hasTransactionsInFrankingPendingState == true)
								{
									holder.showFrankingPendingDialog();
								}
								else
								{
									//check to see if the user added cards
									MobileCardResponse cardResponse = InstanceManager.getUserSession().getMobileCardResponse();
									// Only a present but empty card list blocks the deposit.
									// Example: a list of size 0 shows the no-cards dialog, while a
									// null response or null list goes on to the rewards request.
									if( (cardResponse != null && cardResponse.cards != null) && (cardResponse.cards.size() < 1) )
									{
										holder.showNoCardsDialog();
									}
									else
									{
										String urlClause = InstanceManager.getBuildConfigs().getRestURL();
										String urlEncodedCustomerId = URLEncoder.encode(InstanceManager.getUserSession().getCustomer().customerId);								
										BaseRequest campaignRequest = new CampaignRewardsRequest();
										BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(holder) {

											@Override
											protected void onSuccess(MobileStatusResponse response)
											{
												CampaignRewardsResponse campaignResponse = (CampaignRewardsResponse)response;
												// The rewards response is stored in the session
												// before the transaction is created, so the deposit
												// screen can read it from there.
												InstanceManager.getUserSession().setRewardsResponse(campaignResponse);
												createTransactionAndLaunchDepositFundsScreen(false);
											}
										};
										
										
										// Built against the REST base URL, not the web API one,
										// and asks only for rewards in state 0.
										CustomApiCallAsyncTask apiCallTask = new CustomApiCallAsyncTask(callback, campaignRequest, urlClause + "Customers/" + urlEncodedCustomerId + "/CampaignRewards?campaignRewardState=0", 
												false);
										
										// Set on the request before the task is executed, the same
										// order as the customer request below.
										campaignRequest.showProgressMessage = true;
										holder.executeAsyncTask(callback, apiCallTask);
									}
								}
							}
						}
					}
				};
				
				
			// The customer GET targets the web API base URL plus "Customers/{encoded id}/";
			// everything else in this listener runs from its callback.
			CustomApiCallAsyncTask apiCallTask = new CustomApiCallAsyncTask(customerApiCallback, request, webApiURL + "Customers/" + urlEncodedCustomerId + "/", 
						false);
				request.showProgressMessage = true;
				holder.executeAsyncTask(customerApiCallback, apiCallTask);
			}
			Callback.onClick_exit();
			}
			catch(Throwable t){Callback.onClick_exit(); throw t;}
		}
		
		/**
		 * Passes null for the params folder; the boolean is forwarded as the zipExtracted extra.
		 */
		private void createTransactionAndLaunchDepositFundsScreen(boolean fromImage)
		{
			createTransactionAndLaunchDepositFundsScreen(fromImage, null);
		}
		
		private void createTransactionAndLaunchDepositFundsScreen(final boolean zipExtracted, final String paramsFolder)
		{
			// TransactionManager is reset before the new transaction id and first attempt id are
			// stored, so attempt ids from an earlier transaction do not carry over. The deposit
			// screen is then started with request code 32, and holder is finished only when finish
			// was set.
			LocationRequiredApiCallAsyncTaskCallback callback = new LocationRequiredApiCallAsyncTaskCallback(holder)
			{

				@Override
				public void onSuccess(MobileStatusResponse ingoResponse)
				{
					TransactionResponse txnResponse = (TransactionResponse)ingoResponse;
					
					TransactionManager.reset();
					TransactionManager.getInstance().setTransactionId(txnResponse.transactionId);
					TransactionManager.getInstance().getAttemptIds().add(txnResponse.transactionAttemptId);
					
					Intent depositFundsIntent = new Intent(holder, DepositFundsActivity.class);
					depositFundsIntent.putExtra("com.tordaria.ingosdk.android.extra.zipExtracted", zipExtracted);
					depositFundsIntent.putExtra("com.tordaria.ingosdk.android.extra.paramsFolder", paramsFolder);
					depositFundsIntent.putExtra("com.tordaria.ingosdk.android.extra.rewards", rewardIds);
					
					holder.startActivityForResult(depositFundsIntent, 32);
					
					if(finish)
					{
						holder.finish();
					}
				}
				
				@Override 
				protected void onLocationErrorRetry()
				{
					// Retries by replaying the whole click with a null view, so session, customer,
					// status and card checks all run again before another create attempt.
					DepositFundsClickListener.this.onClick(null);
				}
			};
			
			BaseRequest request = new CreateTransactionRequest();

			// Run with execute() directly, unlike the other requests here, which go through
			// holder.executeApiCallAsyncTask or holder.executeAsyncTask.
			new LocationRequiredApiCallAsyncTask(callback, request).execute();
		}
	}
}
