package com.tordaria.ingosdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.callback.IsSystemAvailableCallback;
import com.tordaria.ingosdk.android.callback.OnTransactionApprovedHandler;
import com.tordaria.ingosdk.android.http.asynctask.ApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.GetRegisteredCardsAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.LocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.GetApplicationPropertiesApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.AuthenticateCustomerSSORequest;
import com.tordaria.ingosdk.android.http.json.request.AuthenticatePartnerSSORequest;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.request.GetApplicationPropertiesRequest;
import com.tordaria.ingosdk.android.http.json.request.GetRegisteredCardsRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentsResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileAuthResponse;
import com.tordaria.ingosdk.android.http.json.response.MobileCardResponse;
import com.tordaria.ingosdk.android.http.json.response.SponsorBankResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.ingo_image_processor.ImageCaptureExperience;
import com.tordaria.ingosdk.android.listener.ConfigurablePermissionListener;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.manager.GoogleAnalyticsHelper;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtils;
import com.tordaria.ingosdk.android.manager.IngoAsyncTaskUtilsImpl;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.IovationHelper;
import com.tordaria.ingosdk.android.manager.JsonDeserializer;
import com.tordaria.ingosdk.android.manager.JsonSerializer;
import com.tordaria.ingosdk.android.manager.MockIngoAsyncTaskUtilsImpl;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.mock.MockWebServices;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.service.LocationService;
import com.tordaria.ingosdk.android.ui.activity.LegalDocumentsActivity;
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity;
import com.tordaria.ingosdk.android.ui.activity.SdkLandingActivity;
import com.tordaria.ingosdk.android.ui.activity.TermsAndConditionsActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.view.DeclineView;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.android.util.Logger;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * <p>The Ingo Android SDK!</p>
 *
 * <p>
 * <b><u>Initial Setup:</u></b><br>
 * You must first call {@link #initIngoSdk(Context, JsonSerializer, JsonDeserializer, GoogleAnalyticsHelper, IovationHelper, ImageCaptureExperience)} in your application's onCreate method!<br>
 * <br>
 * Alternatively, you could call {@link #initIngoSdk(Context, JsonSerializer, JsonDeserializer, GoogleAnalyticsHelper, IovationHelper, ImageCaptureExperience, String)}, which
 * uses the static config you passed into the {@link String} param
 * </p>
 *
 * <p>
 * <b><u>Launching the SDK:</u></b><br>
 * In order to launch the Ingo SDK in a Debit Card deposit workflow, call {@link #begin(Activity, String, String)}<br>
 * <br>
 * In order to launch the Ingo SDK in a show transaction history workflow, call {@link #showHistory(Activity, String, String, String)}<br>
 * <br>
 * </p>
 *
 * <p>
 * <b><u>onRequestPermissionsResult:</u></b><br>
 * This needs to be called in your activity's onRequestPermissionsResult method! By implementing this you will ensure the SDK has the required permissions.
 *</p>
 *
 *<p>
 * <b><u>ingoActivityResult:</u></b><br>
 * This needs to be called in your activity's onActivityResult method! By implementing this you will ensure the SDK continues its flow based on Ingo's actions.
 *</p>
 *
 *<p>
 * <b><u>getOnTransactionApprovedHandler:</u></b><br>
 * You can pass an instance of {@link OnTransactionApprovedHandler} to {@link #begin(Activity, String, String, OnTransactionApprovedHandler)} in case you want to perform any follow up actions when a transaction is approved.
 *</p>
 *
 */
public final class IngoSdkManager
{
	
	/**
	 * Flag that indicates that this module is being used as an SDK.
	 */
	public static boolean IS_SDK = true;

	/*
	 * Counters of completed requests.
	 * Stage one (application properties, partner bank disclaimer and customer SSO authentication) is complete at 3,
	 * after which the legal documents and registered cards are requested.
	 * Stage two (legal documents and registered cards) is complete at 2, after which either the legal documents
	 * or the landing screen is shown.
	 */
	private int stageOneSuccess = 0;
	private int stageTwoSuccess = 0;
	private ActionToPerformAfterAuthentication actionToPerformAfterAuthentication;
	private MobileStatusResponse stageOneError; //keep track of any errors that occur
	private MobileStatusResponse stageTwoError; //keep track of any errors that occur

	private OnTransactionApprovedHandler onTransactionApprovedHandler;

	private String customerId;
	private String ssoToken;
	private String optionalTransactionIdForHistory;

	private WeakReference<Activity> hostActivity;
	private static WeakReference<Context> applicationContext;

	private static IngoSdkManager instance;
	private static boolean hasInitBeenCalled = false;
	
	private static final Logger logger = new Logger(IngoSdkManager.class);
	//minimum amount of memory for image processing
	private static final int IMAGE_PROCESSING_MINIMUM_MEMORY = 512 * 1024;

    public static int PERMISSIONS_CHECK = 1235; //request code for the permissions check
    public static int LEGAL_DOCS_REQUEST = 1234; //request code for the legal documents screen

	private static Class<DeclineView> declineViewClass = null;
	
	enum ActionToPerformAfterAuthentication
	{
		LAND_SDK;
	}
	
	/**
	 * <p>
	 * Call this once in your application's onCreate method. This will load configs and generate some
	 * required data.
	 * </p>
	 *
	 * @param context is used for look up of resources, installed features, and many other things
	 * @param jsonSerializer - this is an object that converts an object to JSON
	 * @param jsonDeserializer - this is an object that converts an object to it constituent classes
	 * @param googleAnalyticsHelper - the google analytics helper to track screen hits
	 * @param iovationHelper - the iovation helper to generate the blackbox
	 * @param imageProcessorFactory - this is an object that we use to generate an image analyzer
	 * @return true if the Ingo SDK can be used on the current device
	 */
	public static boolean initIngoSdk(Context context, JsonSerializer jsonSerializer, JsonDeserializer jsonDeserializer,
									  GoogleAnalyticsHelper googleAnalyticsHelper, IovationHelper iovationHelper,
									  ImageCaptureExperience imageProcessorFactory) {
		return initIngoSdk(context, jsonSerializer, jsonDeserializer, googleAnalyticsHelper, iovationHelper,
				imageProcessorFactory, null, null, null);
	}
	
	/**
	 * <p>
	 * Call this once in your application's onCreate method. This will use the {@link String} config passed in
	 * for its configuration.
	 * </p>
	 * <p>
	 * Example:
	 * <br>
	 * <code>
	 *   <pre>
	 *   IngoSdkManager.initIngoSdk(this, jsonSerializer, jsonDeserializer, googleAnalyticsHelper, iovationHelper,
	 *   imageProcessorFactory, sdkConfig);
	 *   </pre>
	 * </code>
	 * </p>
	 *
	 * @param context is used for look up of resources, installed features, and many other things
	 * @param jsonSerializer - this is an object that converts an object to JSON
	 * @param jsonDeserializer - this is an object that converts an object to it constituent classes
	 * @param googleAnalyticsHelper - the google analytics helper to track screen hits
	 * @param iovationHelper - the iovation helper to generate the blackbox
	 * @param imageProcessorFactory - this is an object that we use to generate an image analyzer
	 * @param sdkConfig - the static sdkConfig
	 * @return true if the Ingo SDK can be used on the current device
	 */
	public static boolean initIngoSdk(Context context, JsonSerializer jsonSerializer, JsonDeserializer jsonDeserializer,
									  GoogleAnalyticsHelper googleAnalyticsHelper, IovationHelper iovationHelper,
									  ImageCaptureExperience imageProcessorFactory, String sdkConfig) {
		return initIngoSdk(context, jsonSerializer, jsonDeserializer, googleAnalyticsHelper, iovationHelper,
				imageProcessorFactory, null, sdkConfig, null);
	}
	
	/**
	 * <p>
	 * Same as the other initIngoSdk with sdkConfig method, but with a {@link Map<String, String>} of values
	 * that are passed to the config loading together with the sdkConfig.
	 * </p>
	 * 
	 * @param context is used for look up of resources, installed features, and many other things
	 * @param jsonSerializer - this is an object that converts an object to JSON
	 * @param jsonDeserializer - this is an object that converts an object to it constituent classes
	 * @param googleAnalyticsHelper - the google analytics helper to track screen hits
	 * @param iovationHelper - the iovation helper to generate the blackbox
	 * @param imageProcessorFactory - this is an object that we use to generate an image analyzer
	 * @param sdkConfig - the static sdkConfig
	 * @param stringConfigValues - the config values
	 * @return true if the Ingo SDK can be used on the current device
	 */
	public static boolean initIngoSdk(Context context, JsonSerializer jsonSerializer, JsonDeserializer jsonDeserializer,
									  GoogleAnalyticsHelper googleAnalyticsHelper, IovationHelper iovationHelper,
									  ImageCaptureExperience imageProcessorFactory, String sdkConfig,
									  Map<String, String> stringConfigValues) {
		return initIngoSdk(context, jsonSerializer, jsonDeserializer, googleAnalyticsHelper, iovationHelper,
				imageProcessorFactory, null, sdkConfig, stringConfigValues);
	}
	
	/**
	 * Same as the other initIngoSdk methods, but only with the config values {@link Map<String, String>}.
	 *
	 * @param context is used for look up of resources, installed features, and many other things
	 * @param jsonSerializer - this is an object that converts an object to JSON
	 * @param jsonDeserializer - this is an object that converts an object to it constituent classes
	 * @param googleAnalyticsHelper - the google analytics helper to track screen hits
	 * @param iovationHelper - the iovation helper to generate the blackbox
	 * @param imageProcessorFactory - this is an object that we use to generate an image analyzer
	 * @param stringConfigValues - the config values
	 * @return true if the Ingo SDK can be used on the current device
	 */
	public static boolean initIngoSdk(Context context, JsonSerializer jsonSerializer, JsonDeserializer jsonDeserializer,
									  GoogleAnalyticsHelper googleAnalyticsHelper, IovationHelper iovationHelper,
									  ImageCaptureExperience imageProcessorFactory, Map<String, String> stringConfigValues) {
		return initIngoSdk(context, jsonSerializer, jsonDeserializer, googleAnalyticsHelper, iovationHelper,
				imageProcessorFactory, null, null, stringConfigValues);
	}

	private static boolean initIngoSdk(Context context, JsonSerializer jsonSerializer, JsonDeserializer jsonDeserializer,
									   GoogleAnalyticsHelper googleAnalyticsHelper, IovationHelper iovationHelper,
									   ImageCaptureExperience imageProcessorFactory, Class<?> declineClass,
									   String sdkConfig, Map<String, String> stringConfigValues) {
		if(null != context) {
			// Only the application context is kept, and only weakly, so the SDK never holds on to
			// an Activity; every later use must handle get() returning null.
			applicationContext = new WeakReference<>(context.getApplicationContext());
			AppPrefs.setInstance(context);

			IngoBuildConfigs ingoBuildConfigs = new IngoBuildConfigs();
			// Configs are loaded before the argument checks, so the configs load even when a
			// missing helper then throws.
			ingoBuildConfigs.load(applicationContext.get(), sdkConfig, stringConfigValues);

			if(null == jsonSerializer) {
				throw new IllegalStateException("You must pass in a valid jsonSerializer!");
			}
			
			if(null == jsonDeserializer) {
				throw new IllegalStateException("You must pass in a valid jsonDeserializer!");
			}
			
			if(null == googleAnalyticsHelper) {
				throw new IllegalStateException("You must pass in a valid googleAnalyticsHelper!");
			}
			
			if(null == iovationHelper) {
				throw new IllegalStateException("You must pass in a valid iovationHelper!");
			}
			
			if(null == imageProcessorFactory) {
				logger.info("You passed in a NULL ImageProcessorFactory, so your application will NOT be running Image Analysis!");
			}
			
			if(null == declineClass) {
				logger.info("You passed in a null decline view class, so you will not have a custom decline view");
			} else {
				declineViewClass = (Class<DeclineView>)declineClass;
			}
			
			// The blackbox is generated once here only to check that the helper works; each
			// session makes a new one in createSession.
			String iovationBlackBox = iovationHelper.generateIovationBlackbox(context);
			if((null == iovationBlackBox || 0 == iovationBlackBox.length())) {
				throw new IllegalStateException("You must pass in a valid iovationBlackBox!");
			}
			
			Logger.initializeLoggingLevel(ingoBuildConfigs.getLoggingLevel());
			
			InstanceManager.getInstance().storeInstance(IovationHelper.class, iovationHelper);
			InstanceManager.getInstance().storeInstance(IngoBuildConfigs.class, ingoBuildConfigs);
			InstanceManager.getInstance().storeInstance(JsonSerializer.class, jsonSerializer);
			InstanceManager.getInstance().storeInstance(JsonDeserializer.class, jsonDeserializer);
			InstanceManager.getInstance().storeInstance(GoogleAnalyticsHelper.class, googleAnalyticsHelper);
			InstanceManager.getInstance().storeInstance(ImageCaptureExperience.class, imageProcessorFactory);
			InstanceManager.getInstance().storeInstance(IovationHelper.class, iovationHelper);

			IngoAsyncTaskUtils ingoAsyncTaskUtils;
			// In demo mode, all later API task helpers come from the mock implementation, picked
			// once at init.
			if (ingoBuildConfigs.isDemoMode()) {
				MockWebServices.setInstance(applicationContext.get());
				ingoAsyncTaskUtils = new MockIngoAsyncTaskUtilsImpl();
			} else {
				ingoAsyncTaskUtils = new IngoAsyncTaskUtilsImpl();
			}

			InstanceManager.getInstance().storeInstance(IngoAsyncTaskUtils.class, ingoAsyncTaskUtils);
			
			// Set only after every required helper was checked and stored; the entry points and
			// checkIngoSystemStatus throw until then.
			hasInitBeenCalled = true;
			// The return value only reports device capability. Init has already completed even
			// when this returns false.
			return canDeviceRunIngoSdk(imageProcessorFactory != null);
		}
		
		return false;
	}
	
	/**
	 * Checks the Ingo System status on a background thread and then triggers the callback method on the UI thread!
	 * 
	 * @param callback receives whether the Ingo system is available
	 */
	public static void checkIngoSystemStatus(final IsSystemAvailableCallback callback) {
		if(!hasInitBeenCalled) {
			throw new IllegalStateException("You must call IngoSdkManager.initIngoSdk() method in your Application onCreate before using the IngoSdkManager!");
		}
		
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				IngoBuildConfigs ingoBuildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
				HttpURLConnection httpUrlConnection = null;
				// Demo mode answers every call from the bundled data, so the system is up without a
				// server to ask.
				if (ingoBuildConfigs.isDemoMode()) {
					return true;
				}
				
				try {
					URL systemAvailableURL = new URL(ingoBuildConfigs.getIsSystemAvailableURL());
					logger.debug("SystemAvailability URL: " + systemAvailableURL.toString());
					URLConnection urlConnection = systemAvailableURL.openConnection();
                    Callback.openConnection(urlConnection);
					httpUrlConnection = (HttpURLConnection) urlConnection;
					// Both timeouts are 70000 ms (70 seconds), so a stalled server can hold the
					// callback for up to about 140 seconds.
					httpUrlConnection.setReadTimeout(70000);
					httpUrlConnection.setConnectTimeout(70000);
					httpUrlConnection.setRequestMethod("GET");
					httpUrlConnection.connect();
					
					int responseCode = Callback.getResponseCode(httpUrlConnection);
					httpUrlConnection.disconnect();
					
					logger.debug("SystemAvailability response code: " + responseCode);
					// Only HTTP 200 counts as available; any other code or an IOException reports
					// false.
					return 200 == responseCode;
				} catch (IOException ioe) {
					logger.error("Encountered " + ioe.getClass().getSimpleName() +" while trying to check the Ingo system status!", ioe);
				}
				
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean systemAvailable) {
				// Runs on the UI thread, as AsyncTask guarantees for onPostExecute.
				callback.onIngoSystemAvailableDetermined(systemAvailable);
			}
		}.execute();
	}
	
	/**
	 * @return the shared IngoSdkManager instance
	 */
	public static IngoSdkManager getInstance() {
		// Lazy creation without locking; callers are expected to be on the main thread.
		if(null == instance) {
			instance = new IngoSdkManager();
		}
		return instance;
	}

	public void begin(Activity hostActivity, String customerId, String ssoToken, OnTransactionApprovedHandler onTransactionApprovedHandler) {
		this.onTransactionApprovedHandler = onTransactionApprovedHandler;
		sdkEntryPointProceedWithHostViewController(hostActivity, customerId, ssoToken, ActionToPerformAfterAuthentication.LAND_SDK);
	}

	public void begin(Activity hostActivity, String customerId, String ssoToken) {
		begin(hostActivity, customerId, ssoToken, null);
	}
	
	public void showHistory(Activity hostActivity, String customerId, String ssoToken, String optionalTransactionIdForHistory) {
		this.optionalTransactionIdForHistory = optionalTransactionIdForHistory;
		sdkEntryPointProceedWithHostViewController(hostActivity, customerId, ssoToken, ActionToPerformAfterAuthentication.LAND_SDK);
	}

	public void showRedeemCode(Activity hostActivity, String customerId, String ssoToken) {
		sdkEntryPointProceedWithHostViewController(hostActivity, customerId, ssoToken,
				ActionToPerformAfterAuthentication.LAND_SDK);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// hostActivity is set only by an entry point; before begin, showHistory or showRedeemCode
		// there is no host activity and the result is ignored.
		Activity currentHostActivity = hostActivity == null ? null : hostActivity.get();

		if (!isActivityReferenceSafe(currentHostActivity)) {
			logNoHostActivity();
			return;
		}

		/*
		 * Handles result code of request from user device saying with this app can have access to the location permissions
		 */
		if(requestCode == PERMISSIONS_CHECK && hostActivity != null) {
			// A single denied entry is enough to stop the flow. With an empty grantResults the
			// loop does nothing and the session is still created.
			for(int i = 0; i < grantResults.length; ++i) {
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					ShowAlertDialog.showAlertDialog(currentHostActivity,
							currentHostActivity.getClass(),
							"Permission Denied",
							"The application cannot continue without the required permissions",
							R.string.dialog_attention_dismiss_action,
							null,
							-1,
							null);
					return;
				}
			}
			// Once every permission is granted, the flow restarts from a fresh session, which
			// authenticates the partner again; it does not resume where it stopped.
			createSession();
		}
	}

	public void ingoActivityResult(Activity activity, int requestCode, int resultCode) {
		// 1234 is the request code both for the terms screen and for LEGAL_DOCS_REQUEST, so a
		// RESULT_OK with that code runs this branch and the one below: cards are fetched again and
		// landing is also launched directly.
		if(resultCode == Activity.RESULT_OK && requestCode == TermsAndConditionsActivity.TERMS_AND_CONDITIONS_REQUEST_CODE) {
			getCardsAndThenLaunchLanding();
		}
		// 987 is the code used by showPrivacyPolicy. After the privacy policy, the terms are shown
		// only when the mobile auth response asks for them; otherwise the flow goes straight to
		// cards and landing.
		if(resultCode == Activity.RESULT_OK && requestCode == PrivacyPolicyActivity.PRIVACY_POLICY_REQUEST) {
			if(InstanceManager.getUserSession().getMobileAuthResponse().showTermsAndConditions) {
				showTerms(activity);
			} else {
				getCardsAndThenLaunchLanding();
			}
		}
		if(resultCode == Activity.RESULT_OK && requestCode == LEGAL_DOCS_REQUEST) {
			launchLanding();
		}
	}

	public OnTransactionApprovedHandler getOnTransactionApprovedHandler() {
		// The default handler is created lazily and kept, so after the first call a later begin
		// without a handler still has this one, unless begin is called again and replaces it.
		if (onTransactionApprovedHandler == null) {
			onTransactionApprovedHandler = new OnTransactionApprovedHandler() {
				@Override
				public void onApproved(long transactionID, String customerID, int availability,
									   String message, boolean isVoidAllowed) {
					Activity currentHostActivity = hostActivity.get();

					if (!isActivityReferenceSafe(currentHostActivity)) {
						logNoHostActivity();
						return;
					}

					int title;
					String msgBody;
					// An availability of exactly 100 means the funds are available now; any other
					// value shows the delay message with the stored delay in days.
					if (availability == 100) {
						//ok funds available now
						title = R.string.in_minutes_title;
						msgBody = currentHostActivity.getString(R.string.funds_available_now_void_in_minutes_header);
					} else {
						//we are in delay
						title = R.string.in_days_title;
						msgBody = String.format(currentHostActivity.getString(R.string.transaction_approved_in_days_header),
								AppPrefs.getInstance().getDelayTimeInDays(currentHostActivity));
					}

					ShowAlertDialog.showAlertDialog(currentHostActivity,
							currentHostActivity.getClass(),
							title,
							msgBody,
							R.string.dialog_attention_dismiss_action,
							null,
							-1,
							null);
				}
			};
		}
		return onTransactionApprovedHandler ;
	}

	private void logNoHostActivity() {
		logger.error("No Host Activity");
	}

	public void showTerms(Activity activity) {
		Intent startTermsAndConditions = new Intent(activity, TermsAndConditionsActivity.class);
		activity.startActivityForResult(startTermsAndConditions, TermsAndConditionsActivity.TERMS_AND_CONDITIONS_REQUEST_CODE);
	}

	/**
	 * Resets the state of a previous SDK usage, stores the entry parameters and creates a session.
	 *
	 * @param hostActivity the activity that launches the SDK
	 * @param customerId the customer id
	 * @param ssoToken the SSO token of the customer
	 * @param actionToPerformAfterAuthentication the action to perform after authentication
	 */
	private void sdkEntryPointProceedWithHostViewController(Activity hostActivity, String customerId, String ssoToken, ActionToPerformAfterAuthentication actionToPerformAfterAuthentication) {
		if(!hasInitBeenCalled) {
			throw new IllegalStateException("You must call IngoSdkManager.initIngoSdk() method in your Application onCreate before using the IngoSdkManager!");
		}
		
		//Clear previous errors that are occurring on multiple attempts of SDK usage.
		stageOneError = null;
		stageTwoError = null;
		stageOneSuccess = 0;
		stageTwoSuccess = 0;

		this.hostActivity = new WeakReference<>(hostActivity);
		this.customerId = customerId;
		this.ssoToken = ssoToken;
		this.actionToPerformAfterAuthentication = actionToPerformAfterAuthentication;
		// Create session and start location service
		createSession();
	}

	/**
	 * Creates a fresh session for the user and then continues to authenticate the partner
	 */
	private void createSession(){
		// Needs initIngoSdk to have run, since applicationContext is null until then.
		Context currentApplicationContext = applicationContext.get();

		if (currentApplicationContext == null) {
			logNoHostActivity();
			return;
		}

		//make sure to start the location service
		Intent locationServiceIntent = new Intent(currentApplicationContext, LocationService.class);
		currentApplicationContext.startService(locationServiceIntent);

		//create the ART folder if it does not exist
		FilesUtil.createArtFolder(currentApplicationContext);

		//fresh session for customer
		UserSession userSession = new UserSession(
				((IovationHelper) InstanceManager.getInstance().retrieveInstance(IovationHelper.class))
						.generateIovationBlackbox(currentApplicationContext)
		);
		InstanceManager.getInstance().storeInstance(UserSession.class, userSession);

		authenticatePartnerAndAuthenticateCustomerSSO();
	}

	/**
	 * Authenticates the partner, then loads the application properties and requests the location permission
	 * if the partner authenticates properly.
	 */
	private void authenticatePartnerAndAuthenticateCustomerSSO()
	{
		Context currentApplicationContext = applicationContext.get();
		if (currentApplicationContext == null) {
			logNoHostActivity();
			return;
		}

		AuthenticatePartnerSSORequest authenticatePartnerSSORequest = new AuthenticatePartnerSSORequest();

		IngoBuildConfigs ingoBuildConfigs = InstanceManager.getInstance().retrieveInstance(IngoBuildConfigs.class);
		authenticatePartnerSSORequest.partnerConnectId = ingoBuildConfigs.getPartnerConnectID();

		authenticatePartnerSSORequest.ssoToken = this.ssoToken;
		authenticatePartnerSSORequest.device = Build.MODEL;
		authenticatePartnerSSORequest.partner = currentApplicationContext.getPackageName();
		authenticatePartnerSSORequest.appVersion = currentApplicationContext.getString(R.string.ingo_sdk_app_version);
		authenticatePartnerSSORequest.platform = "Android";
		authenticatePartnerSSORequest.platformVersion = String.valueOf(Build.VERSION.SDK_INT);

		final Activity currentHostActivity = hostActivity.get();
		if (!isActivityReferenceSafe(currentHostActivity)) {
			logNoHostActivity();
			return;
		}
		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(currentHostActivity) {
			@Override
			public void onSuccess(MobileStatusResponse mobileStatusResponse) {
				MobileAuthResponse authResponse = (MobileAuthResponse)mobileStatusResponse;
				UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
				session.setSessionID(authResponse.sessionId);
				session.setPartnerName(authResponse.partnerName);
				session.setPartnerId(authResponse.partnerId);

                Activity currentHostActivity = hostActivity.get();

                if (!isActivityReferenceSafe(currentHostActivity)) {
                    logNoHostActivity();
                    return;
                }

                GetApplicationPropertiesApiCallAsyncTaskCallback callback = new GetApplicationPropertiesApiCallAsyncTaskCallback(currentHostActivity, new GetApplicationPropertiesApiCallAsyncTaskCallback.NextAction() {
                    @Override
                    public void proceed(MobileStatusResponse stage1error) {
                        if(null == stage1error) {
                            onStageOneSuccess();
                        } else {
                            // Only the first stage-one error shows the failure handling; later
                            // errors are kept in stageOneError but stay silent, so the user sees a
                            // single error even if all three stage-one requests fail.
                            if(null == stageOneError) {
                                onFailure(stage1error);
                            }
                            stageOneError = stage1error;
                        }
                    }
                });

                ApiCallAsyncTask task = new ApiCallAsyncTask(callback, new GetApplicationPropertiesRequest());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				//now that we've authenticated with Partner Connect, request location permission
				requestLocationPermission();
			}
		};
		
		ApiCallAsyncTask authenticateTask = new ApiCallAsyncTask(callback, authenticatePartnerSSORequest);
		// Partner authentication runs on AsyncTask's default serial executor, while the follow-up
		// requests use the thread pool so they can run at the same time.
		authenticateTask.execute();
	}

	/**
	 * Requests that the user allows us to use location
	 */
    private void requestLocationPermission() {
		final Activity currentHostActivity = hostActivity.get();
		if (!isActivityReferenceSafe(currentHostActivity)) {
			return;
		}

        Dexter.withContext(currentHostActivity)
                .withPermission("android.permission.ACCESS_FINE_LOCATION")
                .withListener(new ConfigurablePermissionListener(new Function1<PermissionGrantedResponse, Unit>() {
                    @Override
                    public Unit invoke(PermissionGrantedResponse permissionGrantedResponse) {
                        //get the partner disclaimer
                        getPartnerBankDisclaimer();
                        //authenticate the user sso to mobile api
                        authenticateCustomerSSO();
                        return null;
                    }
                }, currentHostActivity,
                        InstanceManager.getBuildConfigs().getDialogTitlePermissionDeniedLocation(),
                        InstanceManager.getBuildConfigs().getDialogMessagePermissionDeniedLocation(),
                        R.string.dialog_attention_dismiss_action,
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                return null;
                            }
                        },
                        true))
                .check();
    }
	
	/**
	 * Does a request for partner bank disclaimer
	 */
	private void getPartnerBankDisclaimer() {
		final Activity currentHostActivity = hostActivity.get();
		if (!isActivityReferenceSafe(currentHostActivity)) {
			return;
		}

		String apiURL = InstanceManager.getBuildConfigs().getWebApiURL();
		String partnerID = InstanceManager.getUserSession().getPartnerId();
		
		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(currentHostActivity) {
			@Override
			protected void onSuccess(MobileStatusResponse response) {
				SponsorBankResponse sponsorBankResponse = (SponsorBankResponse)response;
				InstanceManager.getUserSession().setFooterText(sponsorBankResponse.description);
				onStageOneSuccess();
			}
			
			@Override
			protected void onFailure(MobileStatusResponse response) {
				// Shares stageOneError with the other stage-one requests, so only the first
				// failure of the stage is reported to the user.
				if(null == stageOneError) {
					super.onFailure(response);
				}
				
				stageOneError = response;
			}
		};
		
		String url = apiURL + "Partners/" + partnerID + "/SponsorBank";
		GenericRestRequest request = new GenericRestRequest(SponsorBankResponse.class, R.string.json_request_connecting);
		CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(callback, request, url, false);
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onStageOneSuccess() {
		int completed;
		synchronized (this) {
			// The increment is synchronized because the three stage-one requests finish on
			// different callbacks; only the caller that raises the count to exactly 3 starts stage
			// two, so stage two runs once per session even when two successes arrive together.
			completed = ++stageOneSuccess;
		}
		if (completed == 3) {
			getLegalDocuments();
			// Legal documents and cards are requested in parallel; each success counts toward
			// stage two.
			getCardsAndThenLaunchLanding();
		}
	}

	public void onStageTwoSuccess() {
		int completed;
		synchronized (this) {
			// Same rule as stage one: the getter that lands on exactly 2 decides the next screen.
			// Both the legal documents and the cards must be stored in the session before that,
			// because the legal documents response is read right below.
			completed = ++stageTwoSuccess;
		}
		if (completed == 2) {
			CustomerLegalDocumentsResponse legalDocuments = InstanceManager.getUserSession()
					.getLegalDocumentsResponse();
			boolean unacceptedDocumentsFound = false;
			// A null or empty summary list counts as nothing left to accept, so the landing screen
			// opens.
			if (legalDocuments.customerLegalDocumentSummaries != null
					&& legalDocuments.customerLegalDocumentSummaries.size() > 0) {
				Iterator<CustomerLegalDocumentsResponse.LegalDocument> iterator = legalDocuments.customerLegalDocumentSummaries.iterator();
				while (iterator.hasNext()) {
					CustomerLegalDocumentsResponse.LegalDocument document = iterator.next();
					if (document.isAccepted == false) {
						unacceptedDocumentsFound = true;
						break;
					}
				}
			}
			if (unacceptedDocumentsFound == true) {
				launchLegalDocumentsActivity(legalDocuments);
			} else {
				launchLanding();
			}
		}
	}

	private void showPrivacyPolicy(Activity activity) {
		Intent startPrivacyPolicy = new Intent(activity, PrivacyPolicyActivity.class);
		activity.startActivityForResult(startPrivacyPolicy, PrivacyPolicyActivity.PRIVACY_POLICY_REQUEST);
	}

	private void getLegalDocuments() {
		final Activity currentHostActivity = hostActivity.get();
		if (!isActivityReferenceSafe(currentHostActivity)) {
			logNoHostActivity();
			return;
		}

		String apiURL = InstanceManager.getBuildConfigs().getWebApiURL();
		String customerId = InstanceManager.getUserSession().getCustomer().customerId;

		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(currentHostActivity) {
			@Override
			protected void onSuccess(MobileStatusResponse response) {
				CustomerLegalDocumentsResponse legalDocumentsResponse = (CustomerLegalDocumentsResponse)response;

				InstanceManager.getUserSession().setLegalDocumentsResponse(legalDocumentsResponse);
				onStageTwoSuccess();
			}

			@Override
			protected void onFailure(MobileStatusResponse response) {
                // Unlike stage one, every failure here shows a dialog, and retrying fetches only
                // the legal documents again.
                ShowAttentionDialog.showAttentionDialog(getActivity(),
                        getActivity().getClass(),
                        response.errorMessage,
                        getActivity().getString(R.string.dialog_attention_dismiss_action),
                        null,
                        getActivity().getString(R.string.dialog_attention_retry_action),
                        new DismissDialogOnClickListener.FollowUpActionListener() {
                            @Override
                            public void onClick(View v) {
                                //user to re-attempt stage TWO
                                getLegalDocuments();
                            }
                        });
            }
		};

		String url = apiURL + "Customers/" + customerId + "/LegalDocumentSummary";
		GenericRestRequest request = new GenericRestRequest(CustomerLegalDocumentsResponse.class, R.string.json_request_connecting);
		CustomApiCallAsyncTask asyncTask = new CustomApiCallAsyncTask(callback, request, url, false);
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void launchLegalDocumentsActivity(CustomerLegalDocumentsResponse response) {
		final Activity currentHostActivity = hostActivity.get();
		if (!isActivityReferenceSafe(currentHostActivity)) {
			return;
		}

		Intent startLegalDocuments = new Intent(currentHostActivity, LegalDocumentsActivity.class);
		currentHostActivity.startActivityForResult(startLegalDocuments, LEGAL_DOCS_REQUEST);
	}

	/**
	 * Goes up to Ingo and authenticates this current SSO. Reports a stage one success if no
	 * error is disclosed.
	 */
	private void authenticateCustomerSSO() {
		final Activity currentHostActivity = hostActivity.get();
		if (!isActivityReferenceSafe(currentHostActivity)) {
			logNoHostActivity();
			return;
		}

		LocationRequiredApiCallAsyncTaskCallback callback = new LocationRequiredApiCallAsyncTaskCallback(currentHostActivity) {
			@Override
			protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
				MobileAuthResponse authResponse = (MobileAuthResponse)mobileStatusResponse;
				UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
				session.setMobileAuthResponse(authResponse);
				session.setCustomer(authResponse.customerInfo);
				session.setSessionID(authResponse.sessionId);
				
				onStageOneSuccess();
			}
			
			@Override
			protected void onLocationErrorRetry() {
				// Retries only the customer SSO; the counters stay as they are, so one success
				// here still counts once.
				authenticateCustomerSSO();
			}
			
			@Override
			protected void onFailure(MobileStatusResponse response) {
				// Uses the same first-error-only rule as the other stage-one requests. It has to
				// stay in step with the properties and disclaimer handlers, or a failed session
				// shows more than one error.
				if(null == stageOneError) {
					super.onFailure(response);
				}
				
				stageOneError = response;
			}
		};
		
		AuthenticateCustomerSSORequest request = new AuthenticateCustomerSSORequest();
		request.customerId = this.customerId;
		request.ssoToken = this.ssoToken;
		
		LocationRequiredApiCallAsyncTask task = new LocationRequiredApiCallAsyncTask(callback, request);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * goes to get the registered cards, stores them in the session and reports a stage two success.
	 */
	private void getCardsAndThenLaunchLanding() {
        final Activity currentHostActivity = hostActivity.get();
        if (!isActivityReferenceSafe(currentHostActivity)) {
        	return;
        }

        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(currentHostActivity) {
			@Override
			public void onSuccess(MobileStatusResponse mobileStatusResponse) {
				MobileCardResponse cardResponse = (MobileCardResponse)mobileStatusResponse;
				UserSession session = InstanceManager.getInstance().retrieveInstance(UserSession.class);
				session.setMobileCardResponse(cardResponse);
				
				onStageTwoSuccess();
			}
		};
		
        GetRegisteredCardsRequest request = new GetRegisteredCardsRequest();
        GetRegisteredCardsAsyncTask asyncTask = new GetRegisteredCardsAsyncTask(callback, request);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * @return the custom decline view class, or null if none was set
	 */
	public Class<DeclineView> getDeclineViewClass() {
		return declineViewClass;
	}
	
	/**
	 * Launches landing
	 */
	public void launchLanding() {
		Activity currentHostActivity = hostActivity.get();
		if (!isActivityReferenceSafe(currentHostActivity)) {
			return;
		}

		Intent intent = new Intent(currentHostActivity, SdkLandingActivity.class);
		currentHostActivity.startActivity(intent);
	}
	
	/**
	 * @param activity the activity to check
	 * @return true if the activity exists and is not destroyed
	 */
	private boolean isActivityReferenceSafe(Activity activity) {
		// isDestroyed is checked so that no dialog or activity is started from a host that has
		// been torn down.
		return null != activity && !activity.isDestroyed();
	}


	/**
	 * Checks if the device supports camera and location and has a rear facing camera
	 * @return true if the Ingo SDK can be used on the current device
	 */
	private static boolean canDeviceRunIngoSdk(boolean usingImageProcessing) {
        Context currentApplicationContext = applicationContext.get();

        if (currentApplicationContext == null) {
        	return false;
        }

        PackageManager packageManager = currentApplicationContext.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            logger.info("Ingo SDK can only be ran on devices that support the Camera feature!");
            return false;
        } else if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            logger.info("Ingo SDK can only be ran on devices that support the Location feature!");
            return false;
        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
        	// A device with a front camera and only one camera in total is treated as having no
        	// rear camera. A device without a front camera passes this check.
        	if (1 == Camera.getNumberOfCameras()) {
        		logger.info("Ingo SDK can only be ran on devices that have a REAR facing camera");
        		return false;
        	}
        }

        return true;
    }
}
