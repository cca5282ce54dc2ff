package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.ApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.LocationRequiredApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.CampaignRewardsIdsRequest;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.GoogleAnalyticsHelper;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.FrankingDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.KycDocumentsInReviewDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.ManualVerificationDialogFragment;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Base of every SDK screen. onCreate hands over to initOnCreate; setting the content view binds
 * the views (gatherViews) and then brands the screen (applyBranding). It runs the server calls,
 * shows the dialogs shared by the screens and receives their answers.
 */
public abstract class AbstractIngoActivity extends AppCompatActivity implements BooleanDialogFragment.BooleanDialogFragmentInterface
{
	/**
	 * Logger named after the running screen.
	 */
	protected final Logger logger = new Logger(getClass());

	/**
	 * What the partner calls the place the funds go: the FUNDING_DESTINATION_NAME override, or
	 * the default name.
	 */
	protected String fundingDestinationName;

	/**
	 * Finds the views of the layout just set.
	 */
	protected abstract void gatherViews();

	/**
	 * Sets up the screen; called from onCreate.
	 *
	 * @param savedInstanceState the saved state, or null
	 */
	protected abstract void initOnCreate(Bundle savedInstanceState);

	/**
	 * Reads the funding destination name, then lets the screen set itself up.
	 *
	 * @param savedInstanceState the saved state, or null
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read before initOnCreate, so screens can use fundingDestinationName while setting up.
		fundingDestinationName = InstanceManager.getBuildConfigs().getOverrideString("FUNDING_DESTINATION_NAME");
		// A null or empty override falls back to the default name.
		if(TextUtils.isEmpty(fundingDestinationName))
		{
			fundingDestinationName = getString(R.string.default_funding_destination_name);
		}
		initOnCreate(savedInstanceState);
	}

	/**
	 * Sets the layout, then binds its views and brands them, so they are usable right after.
	 *
	 * @param layoutResID the layout
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Views are bound first, because applyBranding overrides in screens style the views bound
		// here.
		gatherViews();
		applyBranding();
	}

	/**
	 * Brands the action bar: background colour or drawable and the up indicator's colour.
	 * Screens override this to brand their own views and call it first.
	 */
	protected void applyBranding()
	{
		ActionBar actionBar = getSupportActionBar();
		// Without an action bar there is nothing to brand.
		if(actionBar == null)
		{
			return;
		}
		IngoBranding branding = IngoBranding.getInstance();
		if(!TextUtils.isEmpty(branding.getNavigationBackgroundColor()))
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(ColorUtils.convertStringColorToInt(branding.getNavigationBackgroundColor())));
		}
		// The drawable is set after the colour, so when both are configured the drawable wins.
		if(!TextUtils.isEmpty(branding.getNavigationBackgroundDrawableName()))
		{
			try
			{
				// An unknown name gives identifier 0, so getDrawable throws. The exception is
				// caught below, and any colour background stays.
				actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, getResources().getIdentifier(branding.getNavigationBackgroundDrawableName(), "drawable", getPackageName())));
			}
			catch(Exception e)
			{
				logger.error("Couldn't set action bar background image", e);
			}
		}
		// mutate() keeps the tint from changing the shared back-arrow drawable used by other
		// screens.
		Drawable upIndicator = DrawableCompat.wrap(ContextCompat.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material).mutate());
		DrawableCompat.setTint(upIndicator, ColorUtils.convertStringColorToInt(branding.getNavigationHomeAsUpIndicatorColor()));
		actionBar.setHomeAsUpIndicator(upIndicator);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The up indicator goes back, as the back key does.
	 *
	 * @param item the chosen item
	 * @return true when handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the action bar title in the branded title colour; callable before the content view.
	 *
	 * @param title the title
	 */
	public void setActionBarTitle(String title)
	{
		ActionBar actionBar = getSupportActionBar();
		if(actionBar == null)
		{
			return;
		}
		String titleColor = IngoBranding.getInstance().getNavigationTitleColor();
		// A SpannableString cannot be built from a null title. Without a branded colour, the plain
		// title is set.
		if(title == null || TextUtils.isEmpty(titleColor))
		{
			actionBar.setTitle(title);
			return;
		}
		SpannableString coloredTitle = new SpannableString(title);
		// The span covers the whole title. For example, "Deposit" is coloured from 0 to 7.
		coloredTitle.setSpan(new ForegroundColorSpan(ColorUtils.convertStringColorToInt(titleColor)), 0, coloredTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(coloredTitle);
	}

	/**
	 * Reports the screen to analytics.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalyticsHelper analytics = InstanceManager.getGoogleAnalyticsHelper();
		// Analytics is optional, because the host may supply no helper.
		if(analytics != null)
		{
			analytics.trackActivityStart(this);
		}
	}

	/**
	 * Reports leaving the screen to analytics.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalyticsHelper analytics = InstanceManager.getGoogleAnalyticsHelper();
		if(analytics != null)
		{
			analytics.trackActivityStop(this);
		}
	}

	/**
	 * Default answer handling for the dialogs this class shows: yes to manual verification
	 * (1118) opens the ID camera; other answers need nothing here.
	 *
	 * @param requestCode the dialog's code
	 * @param result true for yes
	 */
	@Override
	public void onDismiss(int requestCode, boolean result)
	{
		// Only a yes to request 1118 acts here. The ID picture result comes back with request code
		// 11213.
		if(requestCode == 1118 && result)
		{
			Intent takePictureIntent = new Intent(this, CameraActivity.class);
			takePictureIntent.putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", CameraActivity.PICTURE_FRONT_OF_ID);
			startActivityForResult(takePictureIntent, 11213);
		}
	}

	/**
	 * Checks the local session; when it is gone or expired, resets it and tells the user, whose
	 * dismissal ends the screen.
	 *
	 * @return true if the session can still be used
	 */
	public boolean isSessionValid()
	{
		UserSession userSession = InstanceManager.getUserSession();
		if(userSession != null && userSession.isSessionValid())
		{
			return true;
		}
		// A missing session cannot be reset; an expired one is reset before the dialog.
		if(userSession != null)
		{
			userSession.reset();
		}
		// Dismissing the dialog resets the session again and finishes this screen with result
		// 1337.
		ShowAttentionDialog.showAttentionDialog(this, getClass(), getString(R.string.dialog_session_invalid_message), getString(R.string.dialog_attention_dismiss_action), new SessionInvalidDismissOnClickListener(this), null, null);
		// Callers must stop their own work on false, because showing the dialog does not stop it.
		return false;
	}

	/**
	 * Starts an SDK screen whose result (e.g. 1337, signed out) comes back here.
	 *
	 * @param intent the screen to start
	 */
	public void startIngoActivity(Intent intent)
	{
		// Request code 32. Results such as 1337 arrive in this screen's onActivityResult.
		startActivityForResult(intent, 32);
	}

	/**
	 * Sends a request to the server; a location-required callback makes it carry the location.
	 *
	 * @param callback receives the response
	 * @param request the request
	 */
	public void executeApiCallAsyncTask(BaseApiCallAsyncTaskCallback callback, BaseRequest request)
	{
		// The callback's type, not the request's, picks the location task. A
		// RequestContainingGeoLocation sent with a plain callback does not get its location filled
		// in by this path.
		if(callback instanceof LocationRequiredApiCallAsyncTaskCallback)
		{
			executeAsyncTask(callback, new LocationRequiredApiCallAsyncTask((LocationRequiredApiCallAsyncTaskCallback) callback, request), request);
		}
		else
		{
			executeAsyncTask(callback, new ApiCallAsyncTask(callback, request), request);
		}
	}

	/**
	 * Runs a server task built by the caller.
	 *
	 * @param callback receives the response
	 * @param task the task
	 */
	public void executeAsyncTask(BaseApiCallAsyncTaskCallback callback, AsyncTask<Object, Void, MobileStatusResponse> task)
	{
		executeAsyncTask(callback, task, null);
	}

	/**
	 * Runs a server task built by the caller for the given request, alongside other tasks.
	 *
	 * @param callback receives the response
	 * @param task the task
	 * @param request the task's request, or null
	 */
	public void executeAsyncTask(BaseApiCallAsyncTaskCallback callback, AsyncTask<Object, Void, MobileStatusResponse> task, BaseRequest request)
	{
		// THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queuing on the serial
		// default. request may be null.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	/**
	 * Tells the server that the customer has seen these campaign rewards; nothing is shown either way.
	 *
	 * @param rewardIds the rewards seen
	 */
	public void markRewardViewed(String[] rewardIds)
	{
		CampaignRewardsIdsRequest request = new CampaignRewardsIdsRequest();
		request.campaignRewardIds = rewardIds;
		// This call runs unseen, so no progress message is shown.
		request.showProgressMessage = false;
		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this)
		{
			@Override
			protected void onSuccess(MobileStatusResponse response)
			{
			}

			@Override
			protected void onFailure(MobileStatusResponse response)
			{
				logger.error("Could not mark rewards viewed: " + response.errorMessage);
			}
		};
		// Needs a signed-in session with a customer, or this line throws. The id is encoded
		// because it forms a path segment.
		String url = InstanceManager.getBuildConfigs().getRestURL() + "Customers/" + URLEncoder.encode(InstanceManager.getUserSession().getCustomer().customerId) + "/CampaignRewards/Viewed";
		executeAsyncTask(callback, new CustomApiCallAsyncTask(callback, request, url, false, true), request);
	}

	/**
	 * Adds the partner's camera colours to the image capture parameters, under the branding keys.
	 *
	 * @param params the image capture parameters
	 */
	public void addMiSnapBrandingParams(Map<String, Object> params)
	{
		IngoBranding branding = IngoBranding.getInstance();
		params.put(IngoBranding.MISNAP_DETECTED_CHECK_OUTLINE, branding.getMisnapDetectedCheckOutline());
		params.put(IngoBranding.MISNAP_FLASH_BUTTON_ENABLED_COLOR, branding.getMisnapFlashButtonEnabledColor());
		params.put(IngoBranding.MISNAP_FLASH_BUTTON_DISABLED_COLOR, branding.getMisnapFlashButtonDisabledColor());
		params.put(IngoBranding.MISNAP_FLASH_TEXT_ENABLED_COLOR, branding.getMisnapFlashTextEnabledColor());
		params.put(IngoBranding.MISNAP_FLASH_TEXT_DISABLED_COLOR, branding.getMisnapFlashTextDisabledColor());
		params.put(IngoBranding.MISNAP_CANCEL_BUTTON_COLOR, branding.getMisnapCancelButtonColor());
		params.put(IngoBranding.MISNAP_CANCEL_TEXT_COLOR, branding.getMisnapCancelTextColor());
		params.put(IngoBranding.MISNAP_HINT_TEXT_COLOR, branding.getMisnapHintTextColor());
		params.put(IngoBranding.MISNAP_NAV_TEXT_COLOR, branding.getMisnapNavTextColor());
		params.put(IngoBranding.MISNAP_TUTORIAL_INSTRUCTION_TEXT_COLOR, branding.getMisnapTutorialInstructionTextColor());
		params.put(IngoBranding.MISNAP_TUTORIAL_BUTTON_TEXT_COLOR, branding.getMisnapTutorialButtonTextColor());
		params.put(IngoBranding.MISNAP_TUTORIAL_BUTTON_BACKGROUND_COLOR, branding.getMisnapTutorialButtonBackgroundColor());
		params.put(IngoBranding.MISNAP_TUTORIAL_BACKGROUND_COLOR, branding.getMisnapTutorialBackgroundColor());
	}

	/**
	 * Asks the customer to verify their identity with photos of their ID (request 1118).
	 *
	 * @param subHeaderResourceId the string telling why
	 */
	public void showManualVerificationRequiredDialog(int subHeaderResourceId)
	{
		// The code must stay 1118, the one onDismiss checks before opening the ID camera.
		showDialogFragment(ManualVerificationDialogFragment.newInstance(1118, subHeaderResourceId));
	}

	/**
	 * Tells the customer that their identity documents are being reviewed (request 1113).
	 */
	public void showKycDocumentsInReviewDialog()
	{
		showDialogFragment(KycDocumentsInReviewDialogFragment.newInstance(1113));
	}

	/**
	 * Tells the customer that a deposited check waits to be voided (request 1112).
	 */
	public void showFrankingPendingDialog()
	{
		showDialogFragment(FrankingDialogFragment.newInstance(1112));
	}

	/**
	 * Tells the customer that their identity could not be verified.
	 */
	public void showKycCannotBeVerifiedDialog()
	{
		ShowAttentionDialog.showAttentionDialog(this, getClass(), getString(R.string.dialog_kyc_cannot_be_verified), getString(R.string.dialog_attention_dismiss_action), null, null, null);
	}

	/**
	 * Tells the customer that a card must be added before depositing.
	 */
	public void showNoCardsDialog()
	{
		ShowAttentionDialog.showAttentionDialog(this, getClass(), String.format(getString(R.string.dialog_no_cards_message), fundingDestinationName), getString(R.string.dialog_attention_dismiss_action), null, null, null);
	}

	/**
	 * Shows an error over the whole screen; dismissing it runs the follow-up action.
	 *
	 * @param message the error
	 * @param followUpActionListener runs on dismissal, or null
	 */
	public void showErrorMessageFullScreen(String message, DismissDialogOnClickListener.FollowUpActionListener followUpActionListener)
	{
		ShowAttentionDialog.showAttentionDialog(this, getClass(), message, getString(R.string.dialog_attention_dismiss_action), followUpActionListener, null, null);
	}

	/**
	 * Shows a dialog fragment in place of the one on screen.
	 *
	 * @param dialog the dialog
	 */
	private void showDialogFragment(DialogFragment dialog)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// All these dialogs share the tag "dialog", so a new one replaces the one shown instead of
		// stacking on it.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if(prev != null)
		{
			ft.remove(prev);
		}
		// On the back stack, the back key closes the dialog before it leaves the screen.
		ft.addToBackStack(null);
		dialog.show(ft, "dialog");
	}
}
