/*
 * Shows the details of one past transaction, which arrives serialized in the launching intent.
 * gatherViews binds the layout's views, applyBranding sets the partner logo and background, and
 * initOnCreate fills each row and shows or hides it based on the transaction's statuses, type id,
 * amounts and dates. For type ids other than 400, it starts two background downloads, one for each
 * side of the check. Their callbacks fill the previews and make them open the full-size image when
 * tapped. onDestroy cancels both downloads and recycles both previews.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.GetImageBytesAsyncTask;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.view.CalendarTextView;
import com.tordaria.ingosdk.android.ui.view.CheckPreviewView;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.DateUtils;
import com.tordaria.ingosdk.android.util.HistoryUtils;
import com.tordaria.ingosdk.android.util.StringUtils;

public class HistoryTransactionDetailActivity extends TransactionActivity
{
	LinearLayout root;
	ImageView logo;
	IngoButton completeCheck;

	IngoTextView transactionId;
	IngoTextView transactionType;
	IngoTextView expectedFundDate;
	IngoTextView submitDate;
	IngoTextView fundedOn;
	IngoTextView fee;
	IngoTextView depositAmount; //tells the total that is actually funded
	IngoTextView checkAmount; //tells the amount of the check submitted
	IngoTextView detailHeader;
	IngoTextView declineReason;
	IngoTextView cardName;
	IngoTextView cardNameLabel;
	CheckPreviewView frontPreview;
	CheckPreviewView backPreview;
	CalendarTextView calendar;
	ImageView statusImage;
	ProgressBar statusSpinner;
	LinearLayout depositAmountLayout;
	LinearLayout expectedFundDateLayout;
	LinearLayout checkImageLayout;
	LinearLayout cardNicknameLayout;
	LinearLayout declineLayout;
	LinearLayout feeLayout;
	View fundedOnLayout;
	
	/**
	 * The transaction being shown, read from the intent extra in initOnCreate; every later step
	 * there reads from it.
	 */
	private TransactionData m_data;
    /**
     * Background downloads of the front and back check images; they stay null for type 400, which
     * is why onDestroy checks for null before cancelling.
     */
    GetImageBytesAsyncTask frontTask;
    GetImageBytesAsyncTask backTask;

	@Override
	protected void gatherViews() 
	{
		fundedOnLayout = findViewById(R.id.activity_history_transaction_detail_funded_date_container);
		calendar = (CalendarTextView) findViewById(R.id.activity_history_transaction_detail_calendar);
		fundedOn = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_funded_date);
		root = (LinearLayout) findViewById(R.id.activity_history_transaction_detail_root);
		logo = (ImageView) findViewById(R.id.activity_history_transaction_detail_logo);
		transactionId = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_transaction_id);
		expectedFundDate = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_expected_fund_date);
		expectedFundDateLayout = (LinearLayout) findViewById(R.id.activity_history_transaction_detail_expected_fund_date_layout);
		submitDate = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_submit_date);
		fee = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_fee);
		feeLayout = (LinearLayout) findViewById(R.id.activity_history_transaction_detail_fee_layout);
		depositAmount = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_deposit_amount);
		depositAmountLayout = (LinearLayout) findViewById(R.id.activity_history_transaction_detail_deposit_amount_layout);
		checkAmount = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_check_amount);
		detailHeader = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_header);
		checkImageLayout = (LinearLayout) findViewById(R.id.activity_history_transaction_detail_check_image_layout);
		cardNicknameLayout = (LinearLayout) findViewById(R.id.activity_history_transaction_detail_card_nickname_layout);
		cardName = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_card_nickname_value);
		cardNameLabel = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_card_nickname_label);
		transactionType = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_transaction_type);
		declineLayout = (LinearLayout) findViewById(R.id.activity_history_transaction_detail_decline_reason_layout);
		declineReason = (IngoTextView) findViewById(R.id.activity_history_transaction_detail_decline_reason);
		frontPreview = (CheckPreviewView) findViewById( R.id.activity_history_transaction_detail_front_preview );
		backPreview = (CheckPreviewView) findViewById( R.id.activity_history_transaction_detail_back_preview );
		statusImage = (ImageView) findViewById(R.id.activity_history_transaction_detail_image);
		statusSpinner = (ProgressBar) findViewById(R.id.activity_history_transaction_detail_spinner);
		completeCheck = (IngoButton) findViewById(R.id.activity_history_transaction_detail_complete_check_button);
	}

	@Override
	public void onBackPressed() {
		// Closes the screen with finish() directly instead of calling the superclass's back
		// handling.
		finish();
	}
	
	@Override
	protected void applyBranding()
	{
		super.applyBranding();

		IngoBranding branding = IngoBranding.getInstance();

		try
		{
			// The logo name from the branding is looked up as a drawable in the app's package; if
			// no such resource exists, getDrawable throws NotFoundException, which is logged and
			// leaves the logo as the layout set it.
			Drawable partnerLogo = getResources().getDrawable(getResources().getIdentifier(branding.getPartnerLogo(), "drawable", getApplicationContext().getPackageName()));
			logo.setImageDrawable(partnerLogo);
		}
		catch (Resources.NotFoundException e)
		{
			logger.error("Could not find partner logo", e);
		}
		
		// The solid color is set first so it remains the background if the image lookup below
		// fails; a found image replaces it.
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
	}

	@Override
	protected void initOnCreate(Bundle icicle) 
	{
		// The title comes from a build override first, then the stored screen title, then the
		// default history-details string; each fallback runs only when the step before gave null
		// or empty.
		String screenTitle = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_HISTORY_DETAIL");

		//if flavor doesn't provide override, check for stock
		if (screenTitle == null || TextUtils.isEmpty(screenTitle))
		{
			screenTitle = AppPrefs.getInstance().getScreenTitle(HistoryTransactionDetailActivity.this);
		}

		String actionBarTitle = TextUtils.isEmpty(screenTitle) ? 
				getString(R.string.history_details) : screenTitle;

		this.setActionBarTitle(actionBarTitle);
		
		setContentView(R.layout.activity_history_transaction_detail);

		// The launching screen must supply this extra, because m_data is dereferenced right after
		// this line.
		m_data = (TransactionData)getIntent().getSerializableExtra("com.tordaria.ingosdk.android.extra.transaction.data");

		// Makes this transaction the current one in the shared TransactionManager singleton.
		TransactionManager.getInstance().setTransactionId(m_data.transactionId);
		
		//set the status image, spinner and calendar from the transaction's state and statuses
		HistoryUtils.setImageViewDrawableBasedOnStateAndStatus(statusImage, 
				statusSpinner,
				calendar,
				m_data.state,
				m_data.processingStatus,
				m_data.loadStatus,
				m_data.mobileTransactionTypeId,
				DateUtils.dateFromISO8601DateString(m_data.expectedLoadDate));
		
		// Only the last 12 characters of the id are shown; a 20-character id shows characters 8
		// through 19. Ids shorter than 12 characters are shown whole, and a null id falls to the
		// else branch.
		if (m_data != null && m_data.transactionId != null && m_data.transactionId.length() - 12 >= 0)
		{
			transactionId.setText(m_data.transactionId.substring(m_data.transactionId.length() - 12));
		}
		else if (m_data != null)
		{
			transactionId.setText(m_data.transactionId);
		}

		//Show the funded amount and date for these load/processing statuses
		if (m_data.loadStatus == 1011 || m_data.loadStatus == 1101 || m_data.loadStatus == 1005 || m_data.processingStatus == 1011 || m_data.processingStatus == 1101 || m_data.processingStatus == 1005)
		{
			// The funded amount and funded date rows are made visible only here, when any of these
			// load or processing statuses matches; the amount is passed as pennies to the dollar
			// formatter.
			depositAmount.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, m_data.loadAmount));	
			depositAmountLayout.setVisibility(View.VISIBLE);	
			
			HistoryUtils.populateDateTextViewWithDateString(fundedOn, m_data.actualLoadDate);
			fundedOnLayout.setVisibility(View.VISIBLE);
		}
		
		checkAmount.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, m_data.amount));
		HistoryUtils.setTransactionHeader(detailHeader, m_data);

		frontPreview.setText( "Front" );
		backPreview.setText( "Back" );

		//this transaction type has no check images to load/display
		if (m_data.mobileTransactionTypeId == 400)
		{
			// Type 400 hides the whole image area and starts no download, so frontTask and
			// backTask stay null.
			checkImageLayout.setVisibility(View.GONE);
		}
		else
		{
			// Front request: side 0, image type 0, for this transaction id; the back request below
			// differs only in using side 1.
			GetImageBytesAsyncTask.GetImageBytesInfo frontParams = new GetImageBytesAsyncTask.GetImageBytesInfo();
			frontParams.isTransactionImage = true;
			frontParams.imageSide = 0;
			frontParams.imageType = 0;
			frontParams.transactionId = m_data.transactionId;
			frontTask = new GetImageBytesAsyncTask(new GetImageBytesAsyncTask.GetImageBytesCallback(this)
			{
				@Override
				public void onImageResult(final GetImageBytesAsyncTask.GetImageBytesResult result)
				{
					// On success the preview shows the downloaded bytes, stops its spinner and
					// becomes tappable to open them full size.
					frontPreview.setPreviewFromBytes( result.image );
					frontPreview.hideProgress( true );
					frontPreview.setOnClickListener( new ShowImageClickListener( result ) );
				}

				@Override
				protected void onFailure(MobileStatusResponse mobileStatusResponse)
				{
					// On failure the preview only stops its spinner; no tap handler is set, so it
					// cannot be opened.
					frontPreview.hideTextAndCamera();
					frontPreview.hideProgress( true );
				}

			}, frontParams, false, false);

			GetImageBytesAsyncTask.GetImageBytesInfo backParams = new GetImageBytesAsyncTask.GetImageBytesInfo();
			backParams.isTransactionImage = true;
			backParams.imageSide = 1;
			backParams.imageType = 0;
			backParams.transactionId = m_data.transactionId;
			backTask = new GetImageBytesAsyncTask(new GetImageBytesAsyncTask.GetImageBytesCallback(this)
			{
				@Override
				public void onImageResult(final GetImageBytesAsyncTask.GetImageBytesResult result)
				{
					backPreview.setPreviewFromBytes( result.image );
					backPreview.hideProgress( true );
					backPreview.setOnClickListener( new ShowImageClickListener( result ) );
				}

				@Override
				protected void onFailure(MobileStatusResponse mobileStatusResponse)
				{
					backPreview.hideTextAndCamera();
					backPreview.hideProgress( true );
				}

			}, backParams, false, false);
			
			// Both previews show progress with their text and camera hidden until a callback
			// replaces this state.
			frontPreview.showProgress();
			backPreview.showProgress();
			frontPreview.hideTextAndCamera();
			backPreview.hideTextAndCamera();
			
			// The thread pool executor lets the two downloads run in parallel instead of one after
			// another on AsyncTask's default serial executor.
			frontTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			backTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	
		//For these load/processing statuses don't show the fee field; a fee of -1 is shown as TBD
		if (m_data.mobileTransactionTypeId != 200)
		{	
			// For types other than 200, the fee row is hidden when either status is 1009, 1010 or
			// 1007; otherwise a fee of -1 shows the TBD string and any other value is formatted as
			// dollars.
			if (m_data.loadStatus != 1009 
					&& m_data.loadStatus != 1010 
					&& m_data.loadStatus != 1007 
					&& m_data.processingStatus != 1009 
					&& m_data.processingStatus != 1010 
					&& m_data.processingStatus != 1007)
			{												
				if (m_data.fee == -1L)
				{	
					fee.setText(R.string.history_transaction_details_fee_tbd);							
				}
				else
				{
					fee.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, m_data.fee));
				}
			}
			else
			{
				feeLayout.setVisibility(View.GONE);		
			}
		}
		else
		{
			// Type 200 always shows the fee row with a zero amount, whatever m_data.fee holds.
			feeLayout.setVisibility(View.VISIBLE);
			fee.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, 0L));							
		}
		
		// Only type 200 shows the expected fund date row; every other type hides it.
		if (m_data.mobileTransactionTypeId == 200)
		{
			expectedFundDateLayout.setVisibility(View.VISIBLE);
			HistoryUtils.populateDateTextViewWithDateString(expectedFundDate, m_data.expectedLoadDate);
		}
		else
		{
			expectedFundDateLayout.setVisibility(View.GONE);
		}
		
		String fundingDestOverride = InstanceManager.getBuildConfigs().getOverrideString("FUNDING_DESTINATION_NAME");
		
		if (fundingDestOverride != null && !TextUtils.isEmpty(fundingDestOverride))
		{
			// Capitalizes the first character and appends a colon, so an override of "card" gives
			// "Card:". Without an override, the layout's own label stays.
			String fundingLabel = fundingDestOverride.substring(0, 1).toUpperCase() + fundingDestOverride.substring(1) + ":";
			cardNameLabel.setText(fundingLabel);
		}
		
		// Builds "nickname (digits)", dropping whichever part is empty: "Savings" with "1234"
		// gives "Savings (1234)", digits alone give "(1234)", and a nickname alone keeps a
		// trailing space. With both empty, the row is hidden.
		if (!TextUtils.isEmpty(m_data.cardNickname) || !TextUtils.isEmpty(m_data.lastFourDigitsOfCard))
		{
			StringBuilder bldr = new StringBuilder();
			
			if (!TextUtils.isEmpty(m_data.cardNickname))
			{
				bldr.append(m_data.cardNickname);
				bldr.append(" ");
			}
			
			if (!TextUtils.isEmpty(m_data.lastFourDigitsOfCard))
			{
				bldr.append("(")
				.append(m_data.lastFourDigitsOfCard)
				.append(")");
			}
			
			cardName.setText(bldr.toString());
		}
		else
		{
			cardNicknameLayout.setVisibility(View.GONE);
		}
		
		HistoryUtils.populateDateTextViewWithDateString(submitDate, m_data.createdOn);
		HistoryUtils.setTransactionType(transactionType, m_data);
		
		//if there is a decline reason, we have a decline reason layout to show
		if (m_data.declineReasonMessage != null && m_data.declineReasonMessage.length() > 0)
		{
			// The decline row is only ever made visible here; with no message, it keeps the
			// visibility set in the layout.
			declineLayout.setVisibility(View.VISIBLE);
			declineReason.setText(m_data.declineReasonMessage);
		}

		// Processing statuses 1014 and 1016 show the button leading to the franking screen; the id
		// is stored in TransactionManager again before the button is wired.
		if(m_data.processingStatus == 1014 || m_data.processingStatus == 1016)
		{
			TransactionManager.getInstance().setTransactionId(m_data.transactionId);
			completeCheck.setVisibility(View.VISIBLE);
			completeCheck.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showCheckFrankingActivity();
				}
			});
		}
	}

	@Override
	public String getCancellingWhere() {
		// Returns the same fixed cancel-location key on every call.
		return "CANCEL_ON_FRANKING";
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancelling keeps onPostExecute from running, so no callback touches the previews after
		// this; the null checks cover type 400, where no task was created.
		if( frontTask != null && !frontTask.isCancelled() )
		{
			frontTask.cancel( true );
		}
		if( backTask != null && !backTask.isCancelled() )
		{
			backTask.cancel( true );
		}
		// The previews are recycled only after both tasks are cancelled, so no late result is
		// applied to a recycled preview.
		if( backPreview != null )
		{
			backPreview.recycle();
		}
		if( frontPreview != null )
		{
			frontPreview.recycle();
		}
	}
	
	public void showCheckFrankingActivity()
	{
		// Finishes this screen after starting franking, so going back from there does not return
		// here.
		Intent frankIntent = new Intent(this, CheckFrankingActivity.class);
		startActivity(frankIntent);
		finish();
	}
	
	/**
	 * Opens the downloaded image bytes full screen; each preview gets its own listener holding its
	 * own side's result.
	 */
	private class ShowImageClickListener implements View.OnClickListener
	{
		private final GetImageBytesAsyncTask.GetImageBytesResult result;
		
		public ShowImageClickListener(final GetImageBytesAsyncTask.GetImageBytesResult result)
		{
			this.result = result;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(HistoryTransactionDetailActivity.this, ViewImageActivity.class);
			// The bytes are passed under the same extra key this screen reads its transaction data
			// from.
			intent.putExtra("com.tordaria.ingosdk.android.extra.transaction.data", result.image);
			startActivity(intent);
		}
	}
}
