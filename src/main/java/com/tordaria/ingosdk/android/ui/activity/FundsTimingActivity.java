/*
 * Drives the funds-timing screen of a load flow: the user picks the minutes or days option, sees
 * the amount, fee, promo credit and net total for that choice, and confirms before the transaction
 * is processed. Selecting a timing sets transactionType and redraws the fee table from the
 * PersistStatusResponse held by the TransactionManager singleton. Applying a promo code replaces
 * that stored response and redraws the table. Confirming checks per-timing minimum amounts and
 * then opens an approval dialog. That dialog's dismissal, routed through onDismiss, sends the
 * process request.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.ProcessTransactionApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.Fee;
import com.tordaria.ingosdk.android.http.json.model.ProcessingFee;
import com.tordaria.ingosdk.android.http.json.request.AddPromoRequest;
import com.tordaria.ingosdk.android.http.json.request.ProcessTransactionRequest;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.UponCheckApprovalDialogFragment;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.StringUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FundsTimingActivity extends TransactionActivity implements BooleanDialogFragment.BooleanDialogFragmentInterface{
	private final static Logger logger = new Logger(FundsTimingActivity.class);
	RelativeLayout root;
	ImageView logo;
	RelativeLayout inMinutes;
	RelativeLayout inDays;
	ImageView inMinutesCheck;
	TextView inDaysSubheader;
	ImageView inDaysCheck;
	IngoButton cancel;
	IngoButton confirm;
	IngoTextView applyPromo;
	EditText promotionEditText;
	IngoTextView promoApplied;

	IngoTextView totalGovernment;
	IngoTextView totalOther;
	IngoTextView governmentAmount;
	IngoTextView otherAmount;
	IngoTextView governmentFee;
	IngoTextView otherFee;
	IngoTextView governmentPromo;
	IngoTextView otherPromo;
	IngoTextView checkTypeDetermined;
	TableRow classificationRow;
	TableRow promoRow;

	/**
	 * Holds 0 until a timing is picked, then 100 (set by selectInMinutes) or 200 (set by
	 * selectInDays). Confirm and apply-promo both refuse to proceed while it is 0, and fee lookups
	 * match it against ProcessingFee.transactionType.
	 */
	private int transactionType;


	@Override
	protected void gatherViews() {
		root = (RelativeLayout)findViewById(R.id.activity_funds_timing_root);
		logo = (ImageView)findViewById(R.id.activity_funds_timing_logo);
		inMinutes = (RelativeLayout)findViewById(R.id.activity_funds_timing_in_minutes_container);
		inDays = (RelativeLayout)findViewById(R.id.activity_funds_timing_in_days_container);
		inMinutesCheck = (ImageView)findViewById(R.id.activity_funds_timing_in_minutes_check);
		inDaysSubheader = (TextView)findViewById(R.id.activity_funds_timing_in_days_sub_header);
		inDaysCheck = (ImageView)findViewById(R.id.activity_funds_timing_in_days_check);
		cancel = (IngoButton)findViewById(R.id.activity_funds_timing_cancel);
		confirm = (IngoButton)findViewById(R.id.activity_funds_timing_confirm);
		promoApplied = (IngoTextView)findViewById(R.id.activity_funds_timing_promo_applied_text);
		promotionEditText = (EditText)findViewById(R.id.activity_funds_timing_promo_input);
		applyPromo = (IngoTextView)findViewById(R.id.activity_funds_timing_apply_promo);

		promoRow = (TableRow)findViewById(R.id.activity_funds_timing_promo_row);

		classificationRow = (TableRow)findViewById(R.id.activity_funds_timing_classification_header_row);
		governmentAmount = (IngoTextView)findViewById(R.id.activity_funds_timing_check_amount_government);
		otherAmount = (IngoTextView)findViewById(R.id.activity_funds_timing_check_amount_other);
		governmentFee = (IngoTextView)findViewById(R.id.activity_funds_timing_check_fee_government);
		otherFee = (IngoTextView)findViewById(R.id.activity_funds_timing_check_fee_other);
		totalGovernment = (IngoTextView)findViewById(R.id.activity_funds_timing_total_government);
		totalOther = (IngoTextView)findViewById(R.id.activity_funds_timing_total_other);
		governmentPromo = (IngoTextView)findViewById(R.id.activity_funds_timing_government_promo);
		otherPromo = (IngoTextView)findViewById(R.id.activity_funds_timing_other_promo);
		checkTypeDetermined = (IngoTextView)findViewById(R.id.activity_funds_timing_check_type_determined);
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();

		//set background
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		try{
			// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws. The
			// broad catch keeps the color background in that case, and also when the branding
			// value is null.
			Drawable backDrawable = getResources().getDrawable(getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(backDrawable);
		}
		catch(Exception e)
		{
			logger.error("Could not find partner background", e);
		}

		//set logo
		try
		{
			// Unlike the background block, only Resources.NotFoundException is caught here. Any
			// other failure while resolving the logo propagates out of applyBranding.
			Drawable logoDrawable = getResources().getDrawable(getResources().getIdentifier(branding.getPartnerLogo(), "drawable", getApplicationContext().getPackageName()));
			logo.setImageDrawable(logoDrawable);
		}
		catch(Resources.NotFoundException e)
		{
			logger.error("Could not find partner logo", e);
		}

		//set check mark images
		String indicatorImage = IngoBranding.getInstance().getSuccessSelectedIndicatorImage();
		// With no branding value the layout's default check images stay. When a name is given,
		// both timing options share the same indicator drawable.
		if(indicatorImage != null && !indicatorImage.isEmpty())
		{
			int indicatorId = getResources().getIdentifier(indicatorImage, "drawable", getPackageName());
			inDaysCheck.setImageResource(indicatorId);
			inMinutesCheck.setImageResource(indicatorId);
		}
	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_funds_timing);

		// Title precedence is the build-config override, then the saved prefs title, and finally
		// the bundled string resource when both are empty.
		String screenTitle = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_FUNDS_TIMING");
		if(screenTitle == null || TextUtils.isEmpty(screenTitle))
		{
			screenTitle = AppPrefs.getInstance().getScreenTitle(this);
		}
		setActionBarTitle(TextUtils.isEmpty(screenTitle) ? getString(R.string.activity_funds_timing_title) : screenTitle);

		// initFields uses the view fields, so it relies on gatherViews having already populated
		// them after the layout is set.
		initFields();
	}

	private void initFields()
	{
		// Tapping a timing container switches the selection and redraws the fees. The analytics
		// event is wrapped so that a reporting failure never blocks the switch.
		inMinutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectInMinutes();
				try {
					InstanceManager.getGoogleAnalyticsHelper().feeTypeSwitched(FundsTimingActivity.this);
				} catch (Exception e) {
					logger.error("Error reporting event");
				}
			}
		});
		inDays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectInDays();
				try {
					InstanceManager.getGoogleAnalyticsHelper().feeTypeSwitched(FundsTimingActivity.this);
				} catch (Exception e) {
					logger.error("Error reporting event");
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Amounts are in pennies: the minimum goes through the penny-to-dollar formatter
				// and is substituted into the prefs message with String.format. For example, with
				// an in-days minimum of 1000 and an amount of 750, the attention dialog appears
				// and no approval dialog is shown.
				if (transactionType == 200 && TransactionManager.getInstance().getAmount() < AppPrefs.getInstance().getMinCheckAmountInDays())
				{
					String message = String.format(AppPrefs.getInstance().getMinCheckAmountInDaysMessage(FundsTimingActivity.this), StringUtils.getDollarAmountDisplayStringFromPennyAmount(FundsTimingActivity.this, AppPrefs.getInstance().getMinCheckAmountInDays()));
					ShowAttentionDialog.showAttentionDialog(FundsTimingActivity.this, FundsTimingActivity.class, message, getString(R.string.dialog_attention_dismiss_action), null, null, null);
				}
				else if(transactionType == 100 && TransactionManager.getInstance().getAmount() < AppPrefs.getInstance().getMinCheckAmountInMinutes())
				{
					String message = String.format(AppPrefs.getInstance().getMinCheckAmountInMinutesMessage(FundsTimingActivity.this), StringUtils.getDollarAmountDisplayStringFromPennyAmount(FundsTimingActivity.this, AppPrefs.getInstance().getMinCheckAmountInMinutes()));
					ShowAttentionDialog.showAttentionDialog(FundsTimingActivity.this, FundsTimingActivity.class, message, getString(R.string.dialog_attention_dismiss_action), null, null, null);
				}
				else
				{
					// Reached only when the amount passes the minimum for the selected timing, or
					// when no timing is selected, because both minimum checks require 100 or 200.
					if(transactionType == 0)
					{
						ShowAttentionDialog.showAttentionDialog(FundsTimingActivity.this, FundsTimingActivity.class, getString(R.string.activity_funds_timing_please_select_timing), getString(R.string.dialog_attention_dismiss_action), null, null, null);
					}
					else
					{
						// Any existing fragment tagged "dialog" is removed in the same
						// transaction, so repeated taps never stack two approval dialogs. The
						// back-stack entry lets Back dismiss the dialog.
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
				        if (prev != null) {
				            ft.remove(prev);
				        }
				        ft.addToBackStack(null);

				        // Create and show the dialog.
				        UponCheckApprovalDialogFragment.newInstance(1117, getSelectedFees(), transactionType != 200 ? 100 : 200).show(ft, "dialog");
					}
				}
			}
		});


		// The promo header and input are shown only when build configs exist and enable them;
		// otherwise both are hidden and applyPromo gets no listener.
		if(InstanceManager.getBuildConfigs() != null && InstanceManager.getBuildConfigs().isPromotionCodeInputVisible())
		{
			findViewById(R.id.fragment_funds_timing_promotional_code_header).setVisibility(View.VISIBLE);
			findViewById(R.id.fragment_funds_timing_promotional_code_layout).setVisibility(View.VISIBLE);
			applyPromo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (transactionType != 0) {
						AddPromoRequest request = new AddPromoRequest();
						request.cardId = TransactionManager.getInstance().getCard().cardId;
						request.transactionId = TransactionManager.getInstance().getTransactionId();
						// The typed code is trimmed before sending, so surrounding spaces are not
						// part of the submitted code.
						request.promoCode = promotionEditText.getText().toString().trim();
						BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(FundsTimingActivity.this){

							@Override
							protected void onSuccess(MobileStatusResponse response) {
								promoApplied.setVisibility(View.VISIBLE);
								promotionEditText.setVisibility(View.GONE);
								applyPromo.setVisibility(View.GONE);

								// The response is cast to PersistStatusResponse and stored as the
								// transaction's current state, so later fee redraws and
								// getSelectedFees use the promo-adjusted fees.
								PersistStatusResponse persistStatusResponse = (PersistStatusResponse) response;
								TransactionManager.getInstance().setPersistStatusResponse(persistStatusResponse);
								setupFees(persistStatusResponse);
								InstanceManager.getGoogleAnalyticsHelper().promoSuccess(FundsTimingActivity.this);
							}

							@Override
							protected void onFailure(MobileStatusResponse response) {
								super.onFailure(response);
								InstanceManager.getGoogleAnalyticsHelper().promoFailure(FundsTimingActivity.this);
							}

						};
						executeApiCallAsyncTask(callback, request);
						// This analytics call runs right after the task is dispatched, before its
						// outcome is known. Success or failure is reported separately from the
						// callback.
						InstanceManager.getGoogleAnalyticsHelper().attemptedPromo(FundsTimingActivity.this);
					}
                    else{
                        ShowAttentionDialog.showAttentionDialog(FundsTimingActivity.this, FundsTimingActivity.class, getString(R.string.activity_funds_timing_please_select_timing), getString(R.string.dialog_attention_dismiss_action), null, null, null);
					}
				}
			});
		}
		else
		{
			findViewById(R.id.fragment_funds_timing_promotional_code_header).setVisibility(View.GONE);
			findViewById(R.id.fragment_funds_timing_promotional_code_layout).setVisibility(View.GONE);
		}


		// The days subheader shows the current time plus 10 days and 15 minutes. Days are added
		// first, then minutes, so at 11:50 PM the extra 15 minutes roll into the next day and the
		// displayed day is eleven days ahead, at 12:05 AM.
		Calendar cal = Calendar.getInstance();
		 cal.setTimeInMillis(System.currentTimeMillis());
		 cal.add(Calendar.DAY_OF_YEAR, 10);
		 cal.add(Calendar.MINUTE, 15);
		// The month name comes from the default locale's DateFormatSymbols, but the surrounding
		// words "on" and "after" are fixed English text.
		String monthName = new DateFormatSymbols().getMonths()[cal.get(Calendar.MONTH)];
		String date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
		String formattedTime = dateFormat.format(cal.getTime());
		inDaysSubheader.setText("(on " + monthName + " " + date + " after " + formattedTime + ")");

		// initFees runs before any preselection, so the table first shows the plain amount. The
		// preselection then immediately replaces it with the chosen timing's fees.
		initFees();
		if(InstanceManager.getBuildConfigs() != null) {
            // The configured selection is compared as a double against 200.0 and 100.0. Any other
            // value leaves transactionType at 0, so the user must choose.
            if (InstanceManager.getBuildConfigs().getFundsTimingSelection() == 200.0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectInDays();
                    }
                });
            }
            else if (InstanceManager.getBuildConfigs().getFundsTimingSelection() == 100.0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectInMinutes();
                    }
                });
            }
        }

		// This runs after the promo-input setup, so a non-empty rewards array overrides it. The
		// input and Apply button are hidden, and the labels switch to reward wording, even when
		// promo input is enabled.
		if(getIntent() != null)
		{
			String[] rewards = getIntent().getStringArrayExtra("com.tordaria.ingosdk.android.extra.rewards");
			if(rewards != null && rewards.length > 0)
			{
				promoApplied.setVisibility(View.VISIBLE);
				promotionEditText.setVisibility(View.GONE);
				applyPromo.setVisibility(View.GONE);
				promoApplied.setText(getString(R.string.fragment_funds_timing_reward_code_applied));
				((TextView)findViewById(R.id.activity_funds_timing_promo_label)).setText(getString(R.string.fragment_funds_timing_reward));
				((TextView)findViewById(R.id.fragment_funds_timing_promotional_code_header)).setText(getString(R.string.rewards));
			}
		}
	}

	/**
	 * selectInDays and selectInMinutes mirror each other: each hides the other check mark, sets
	 * its type code and redraws the fees from the currently stored response.
	 */
	private void selectInDays()
	{
		inMinutesCheck.setVisibility(View.INVISIBLE);
		inDaysCheck.setVisibility(View.VISIBLE);
		transactionType = 200;
		setupFees(TransactionManager.getInstance().getPersistStatusResponse());
	}

	private void selectInMinutes()
	{
		inDaysCheck.setVisibility(View.INVISIBLE);
		inMinutesCheck.setVisibility(View.VISIBLE);
		transactionType = 100;
		setupFees(TransactionManager.getInstance().getPersistStatusResponse());
	}

	@Override
	public void onDismiss(int dialogId, boolean confirmSelected) {
		// 1117 is the approval dialog opened from confirm; only a confirming dismissal sends the
		// process request.
		if(dialogId == 1117)
		{
			if(confirmSelected)
			{
				processTransaction();
			}
		}
		else if(dialogId == 1115) {
			if (confirmSelected)
			{
				Intent intent = new Intent(this, HistoryActivity.class);
				intent.putExtra("com.tordaria.ingosdk.android.extratransactionId", TransactionManager.getInstance().getTransactionId());
				startActivityForResult(intent, 32);
			}
			else
			{
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}
		else
		{
			super.onDismiss(dialogId, confirmSelected);
		}
	}

	private void processTransaction()
	{
		ProcessTransactionApiCallAsyncTaskCallback acceptCallback = new ProcessTransactionApiCallAsyncTaskCallback(this);
		ProcessTransactionRequest request = new ProcessTransactionRequest();
		// The chosen type is stored on TransactionManager before the request reads it back, so the
		// request and the shared state carry the same value; anything other than 200 becomes 100.
		TransactionManager.getInstance().setTransactionType(transactionType != 200 ? 100 : 200);
		request.transactionType = TransactionManager.getInstance().getTransactionType();
		request.transactionId = TransactionManager.getInstance().getTransactionId();
		request.cardId = TransactionManager.getInstance().getCard().cardId;
		executeApiCallAsyncTask(acceptCallback, request);
	}

	public List<Fee> getSelectedFees()
	{
		// Returns the fee list of the first ProcessingFee whose type equals the current selection,
		// or null when none matches, for example while transactionType is still 0.
		List<ProcessingFee> fees = TransactionManager.getInstance().getPersistStatusResponse().processingFees;
		for(ProcessingFee fee : fees)
		{
			if(fee.transactionType == transactionType)
			{
				return fee.fees;
			}
		}
		return null;
	}

	public void initFees()
	{
		// A placeholder fee of zero whose net load equals the persisted amount gives the table an
		// amount and total before a timing is chosen. The fee and total cells are then hidden, so
		// only the amount is visible.
		Fee zeroFee = new Fee();
		zeroFee.fee = 0;
		zeroFee.netLoadAmount = TransactionManager.getInstance() != null ? TransactionManager.getInstance().getPersistStatusResponse().amount: 0;
		showSingleFee(zeroFee);
		totalOther.setVisibility(View.INVISIBLE);
		otherFee.setVisibility(View.INVISIBLE);
	}

	public void setupFees(PersistStatusResponse sResponse)
	{
		// Only the first entry whose type matches the selection is drawn. With no match the table
		// is left unchanged; zero fees or more than two fees throw a RuntimeException.
		List<ProcessingFee> fees = sResponse.processingFees;
		for(ProcessingFee fee : fees)
		{
			if(fee.transactionType == transactionType)
			{
				if(fee.fees.size() == 0)
				{
					throw new RuntimeException("Missing Fees From Spyke");
				}
				else if(fee.fees.size() == 1)
				{
					showSingleFee(fee.fees.get(0));
					break;
				}
				else if(fee.fees.size() == 2)
				{
					Fee governmentFee = null;
					Fee otherFee = null;
					// The fee with feeType 0 is treated as the government fee and the other as the
					// second column. For [feeType 1, feeType 0] the government fee is index 1; if
					// neither is 0, index 1 is still used as government.
					if(fee.fees.get(0).feeType == 0)
					{
						governmentFee = fee.fees.get(0);
						otherFee = fee.fees.get(1);
					}
					else
					{
						governmentFee = fee.fees.get(1);
						otherFee = fee.fees.get(0);
					}
					showVariableFees(governmentFee, otherFee);
					break;
				}
				else
				{
					throw new RuntimeException("Too many fees from Spyke");
				}
			}
		}
	}

	public void showSingleFee(Fee fee)
	{
		// Collapses the table to one column: the classification header, note and whole government
		// column are hidden, and the remaining column shows the persisted amount, this fee, its
		// promo credit and its net load.
		checkTypeDetermined.setVisibility(View.GONE);
		classificationRow.setVisibility(View.GONE);

		governmentAmount.setVisibility(View.GONE);
		governmentFee.setVisibility(View.GONE);
		governmentPromo.setVisibility(View.GONE);
		totalGovernment.setVisibility(View.GONE);


		otherAmount.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, TransactionManager.getInstance().getPersistStatusResponse().amount));
		otherAmount.setVisibility(View.VISIBLE);
		// A zero or negative fee shows "No Fee" rather than a negative deduction.
		if(fee.fee > 0)
		{
			otherFee.setText("- " + StringUtils.getDollarAmountStringFromPennyAmount(fee.fee));
		}
		else
		{
			otherFee.setText("No Fee");
		}
		otherFee.setVisibility(View.VISIBLE);
		otherPromo.setText("+ " + StringUtils.getDollarAmountStringFromPennyAmount(fee.promoAmount));
		// The promo text is always set, but its row is shown only for a positive promoAmount. For
		// example, promoAmount 0 hides the row and its "+" value.
		if ( fee.promoAmount > 0 ) {
			promoRow.setVisibility(View.VISIBLE);
			otherPromo.setVisibility(View.VISIBLE);
		}
		else {
			promoRow.setVisibility(View.GONE);
			otherPromo.setVisibility(View.GONE);
		}
		totalOther.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, fee.netLoadAmount));
		totalOther.setVisibility(View.VISIBLE);

	}

	public void showVariableFees(Fee governmentFee, Fee otherFee)
	{
		if(governmentFee == null || otherFee == null)
		{
			logger.error("Null Fee objects, cannot update UI");
			return;
		}

		// When both fees and both promo credits are equal, the split adds nothing, so the
		// government fee is shown in the single-column layout instead.
		if(governmentFee.fee == otherFee.fee && governmentFee.promoAmount == otherFee.promoAmount)
		{
			showSingleFee(governmentFee);
		}
		else
		{
			checkTypeDetermined.setVisibility(View.VISIBLE);
			classificationRow.setVisibility(View.VISIBLE);



			// The promo row appears when either side has a promo credit, and then both promo cells
			// are filled, including a zero on one side.
			if ( governmentFee.promoAmount == 0 && otherFee.promoAmount == 0 )
				promoRow.setVisibility(View.GONE);
			else {
				promoRow.setVisibility(View.VISIBLE);
				governmentPromo.setVisibility(View.VISIBLE);
				governmentPromo.setText("+ " + StringUtils.getDollarAmountStringFromPennyAmount(governmentFee.promoAmount));
				otherPromo.setVisibility(View.VISIBLE);
				otherPromo.setText("+ " + StringUtils.getDollarAmountStringFromPennyAmount(otherFee.promoAmount));
			}


			// The parameters shadow the fields of the same names, so this.otherFee and
			// this.governmentFee are the views and the bare names are the Fee objects.
			this.otherFee.setVisibility(View.VISIBLE);
			if(otherFee.fee > 0)
			{
				this.otherFee.setText("- " + StringUtils.getDollarAmountStringFromPennyAmount(otherFee.fee));
			}
			else
			{
				this.otherFee.setText("No Fee");
			}
			this.governmentFee.setVisibility(View.VISIBLE);
			if(governmentFee.fee > 0)
			{
				this.governmentFee.setText("- " + StringUtils.getDollarAmountStringFromPennyAmount(governmentFee.fee));
			}
			else
			{
				this.governmentFee.setText("No Fee");
			}

			governmentAmount.setVisibility(View.VISIBLE);
			// Both columns show the same persisted amount; only the fees, promo credits and net
			// totals differ between them.
			governmentAmount.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, TransactionManager.getInstance().getPersistStatusResponse().amount));
			otherAmount.setVisibility(View.VISIBLE);
			otherAmount.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, TransactionManager.getInstance().getPersistStatusResponse().amount));


			totalOther.setVisibility(View.VISIBLE);
			totalOther.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, otherFee.netLoadAmount));
			totalGovernment.setVisibility(View.VISIBLE);
			totalGovernment.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(this, governmentFee.netLoadAmount));
		}
	}

	@Override
	public String getCancellingWhere() {
		return "CANCEL_ON_FEES";
	}
}
