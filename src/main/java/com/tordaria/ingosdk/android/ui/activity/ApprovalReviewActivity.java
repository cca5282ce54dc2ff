/*
 * Shows a check's progress through three review stages and polls the server for its review status
 * every 8 seconds while the screen is visible. onStart calls poll, which sends the request with a
 * ReviewStatusApiCallback. That callback's onSuccess redraws the stages through
 * parseReviewStepsAndUpdateUi and then branches on the transaction status codes: success, a
 * hand-off to check franking, a decline, or a delayed re-poll queued on pollHandler. The shared
 * flags isSafeForNetworkActivity, isFranking and exitConditionReached decide whether a queued
 * re-poll or a later onStart may send another request. Dialog answers come back through onDismiss,
 * keyed by request code.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.StoreImageBytesApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.ReviewStep;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.http.json.request.GetCustomerProfileRequest;
import com.tordaria.ingosdk.android.http.json.request.GetReviewStatusRequest;
import com.tordaria.ingosdk.android.http.json.response.MobileCustomerResponse;
import com.tordaria.ingosdk.android.http.json.response.ReviewStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment;
import com.tordaria.ingosdk.android.ui.fragment.FrankingDialogFragment;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Activity that displays the review statuses of the processor.
 * status states of: Pre-Review, Under Review, Reviewed Successfully
 * or Reviewed Declined
 */
public class ApprovalReviewActivity extends TransactionActivity implements BooleanDialogFragment.BooleanDialogFragmentInterface {
	/**
	 * View fields filled by gatherViews; the other methods use them without null checks, so they
	 * must be gathered before any of them runs.
	 */
	LinearLayout root;
	ImageView logo, completeCheckmark, inReviewCheckmark, preReviewCheckmark, voidedCheckmark;
	ProgressBar preReviewProgress, inReviewProgress, completeProgress, voidedProgress;
	IngoTextView preReviewText, inReviewText, completeReviewText, pleaseDoNotCash, voidText, lastUpdated;
	LinearLayout voidedCheckLayout;
	/**
	 * isSafeForNetworkActivity lets a queued re-poll fire; isFranking and exitConditionReached
	 * stop onStart from polling; frankSubmitted tells the success dialog a franked check was sent.
	 */
	private boolean isSafeForNetworkActivity, exitConditionReached, isFranking, frankSubmitted;
	/**
	 * Holds the one delayed re-poll that may be queued.
	 */
	private final Handler pollHandler = new Handler(Looper.getMainLooper());

	@Override
    protected void gatherViews() {
        root = (LinearLayout)findViewById(R.id.activity_approval_review_root);
        logo = (ImageView)findViewById(R.id.activity_approval_review_logo);
        preReviewProgress = (ProgressBar)findViewById(R.id.activity_approval_pre_review_progress);
        inReviewProgress = (ProgressBar)findViewById(R.id.activity_approval_review_in_review_progress);
        completeProgress = (ProgressBar)findViewById(R.id.activity_approval_review_complete_progress);
        voidedProgress = (ProgressBar)findViewById(R.id.activity_approval_review_in_voided_progress);
        voidedCheckmark = (ImageView)findViewById(R.id.activity_approval_review_voided_check);
        preReviewCheckmark = (ImageView)findViewById(R.id.activity_approval_review_pre_review_check);
        inReviewCheckmark = (ImageView)findViewById(R.id.activity_approval_review_in_review_check);
        completeCheckmark = (ImageView)findViewById(R.id.activity_approval_review_complete_check);
        voidedCheckLayout = (LinearLayout)findViewById(R.id.activity_approval_review_void_check_layout);
        preReviewText = (IngoTextView)findViewById(R.id.activity_approval_pre_review_text);
        inReviewText = (IngoTextView)findViewById(R.id.activity_approval_in_review_text);
        completeReviewText = (IngoTextView)findViewById(R.id.activity_approval_review_complete_text);
        voidText = (IngoTextView)findViewById(R.id.activity_approval_review_void_text);
        lastUpdated = (IngoTextView)findViewById(R.id.activity_approval_review_last_updated);
        pleaseDoNotCash = (IngoTextView)findViewById(R.id.activity_approval_review_please_do_not_cash);
    }
	
	/**
	 * Routes dialog results by request code: 1114 finishes with RESULT_OK only on a true result,
	 * 1115 opens history or cancels, 1112 submits the franked check on true and does nothing on
	 * false, and any other code goes to the superclass.
	 */
	@Override
    public void onDismiss(int requestCode, boolean result) {
    	
    	switch (requestCode) {
    		case 1114:
    			if(result){
    				setResult(RESULT_OK);
    				finish();
    			}
    			break;
            case 1115:
            if(result){
                //open the transaction history
                Intent intent = new Intent(this, HistoryActivity.class);
                // HistoryActivity receives the current transaction id under this extra key; this
                // activity then finishes straight away.
                intent.putExtra("com.tordaria.ingosdk.android.extratransactionId", TransactionManager.getInstance().getTransactionId());
                startActivityForResult(intent, 32);
                finish();
            }else {
                setResult(RESULT_CANCELED);
                finish();
            }
            break;
            case 1112:    //franking dialog
            if(result){
                submitFrankedCheck();
			}
            break;
            default:
    			super.onDismiss(requestCode, result);
    	}
    }

    @Override
    public String getCancellingWhere(){
        return "CANCEL_ON_FRANKING";
    }
    
    @Override
    protected void applyBranding(){
    	
    	super.applyBranding();
    	
    	IngoBranding branding = IngoBranding.getInstance();
        
        // The plain colour is set first, so it stays as the background if the branded image below
        // cannot be loaded.
        root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));

        try{
        	// getIdentifier returns 0 for an unknown name, and getDrawable then throws, which the
        	// catch turns into a log line.
        	Drawable background = getResources().getDrawable(
        			getResources()
        				.getIdentifier(branding.getContentBackgroundImage(), "drawable", getApplicationContext().getPackageName())
        	);
        	
        	root.setBackgroundDrawable(background);
        }catch(Exception e){
            logger.error("Could not find partner background", e);
        }


        //setup logo
        try{
            // Only Resources.NotFoundException is caught here, so a missing logo leaves the
            // layout's default image in place.
            Drawable logoDrawable = getResources().getDrawable(getResources().getIdentifier(branding.getPartnerLogo(), "drawable", getApplicationContext().getPackageName()));
        	this.logo.setImageDrawable(logoDrawable);
        }catch(Resources.NotFoundException e){
        	logger.error("Could not find partner logo", e);
        }
        String checkMarkImageName = branding.getSuccessSelectedIndicatorImage();
        // The branded check mark is applied only when a non-empty name is configured, and the same
        // image goes to all four checkmarks, the voided one included.
        if(checkMarkImageName != null && !checkMarkImageName.isEmpty()){
            int resourceID = getResources().getIdentifier(checkMarkImageName, "drawable", getPackageName());

            preReviewCheckmark.setImageResource(resourceID);
            inReviewCheckmark.setImageResource(resourceID);
            completeCheckmark.setImageResource(resourceID);
            voidedCheckmark.setImageResource(resourceID);


        }
    }
    
    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        //setup the view
        setContentView(R.layout.activity_approval_review);

        // The title falls back in order: the build override, then the saved screen title, then the
        // default string resource.
        String screenTitle = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_APPROVAL_REVIEW");

		if(screenTitle == null || TextUtils.isEmpty(screenTitle)) {
			screenTitle = AppPrefs.getInstance().getScreenTitle(this);
		}

		if(TextUtils.isEmpty(screenTitle)) {
			screenTitle = getString(R.string.activity_approval_review_title);
		}

        super.setActionBarTitle(screenTitle);

        // When the launching intent says a voided check image was already submitted, all three
        // stages show as done and the void row appears with its spinner until a success answer
        // swaps in its checkmark.
        if(getIntent().getBooleanExtra("com.tordaria.ingosdk.android.extrahas.submitted.voided.check.image", false)){
        	showAllCheckmarks();
            voidedCheckLayout.setVisibility(View.VISIBLE);
            voidedProgress.setVisibility(View.VISIBLE);
            voidText.setTypeface(null, Typeface.BOLD);
        }

        setLastUpdatedTime();

        String fundingDestinationName = InstanceManager.getBuildConfigs().getOverrideString("FUNDING_DESTINATION_NAME");

        // Only a null override falls back to the default; an empty override is used as it is.
        if(fundingDestinationName == null){
            fundingDestinationName = getString(R.string.default_funding_destination_name);
        }

        String pleaseDoNotCashText = String.format(
            getString(R.string.activity_approval_review_please_do_not_cash),
            fundingDestinationName
        );
        pleaseDoNotCash.setText(pleaseDoNotCashText);
    }

    private void setLastUpdatedTime(){
		// A 12-hour clock in the default locale, so 14:05:09 reads as 02:05:09 PM in an English
		// locale.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");
		
		lastUpdated.setText(String.format(getString(R.string.activity_approval_review_status_last_updated), format.format(new Date(System.currentTimeMillis()))));
	}

    @Override
	public void onStart(){
		super.onStart();
		// Polling restarts on every start unless a franking dialog or decline is showing, a
		// required value is missing, or a final outcome was reached; onStop always halts it.
		if(!isFranking && !isMissingNecessaryValue && !exitConditionReached){
			poll();
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		stopPolling();
	}
	
	/**
	 * Uploads the franked check as a void, colour image of type 0 for the current transaction.
	 */
	private void submitFrankedCheck(){
		StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo info = new StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo();

		info.isVoid = true;
		info.isColor = true;
		info.imageType = 0;
		info.transactionId = TransactionManager.getInstance().getTransactionId();
		

		BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(this){
			@Override
			public void onSuccess(MobileStatusResponse response) {
				// On success the franking state ends, frankSubmitted is passed on to the later
				// success dialog, the void row shows its spinner, and polling resumes.
				isFranking = false;
				isSafeForNetworkActivity = true;
				frankSubmitted = true;
				voidedCheckLayout.setVisibility(View.VISIBLE);
	            voidedProgress.setVisibility(View.VISIBLE);
				poll();
			}
			@Override
			public void onFailure(MobileStatusResponse response) {
				// A failed upload shows a full-screen error whose follow-up reopens the franking
				// dialog, so the user can try again.
				showErrorMessageFullScreen(response.errorMessage, new DismissDialogOnClickListener.FollowUpActionListener(){
					@Override
					public void onClick(View view) {
						showFrankingDialog();
					}});
			}			
		};
		
		new StoreImageBytesApiCallAsyncTask(callback, info).execute();
	}
	
	/**
	 * Request the current review status
	 */
	public void poll() {
		
		// The flag lets the delayed re-poll that an answer queues run; stopPolling clears it.
		isSafeForNetworkActivity = true;
		
		//build the request
		GetReviewStatusRequest getReviewStatusRequest = new GetReviewStatusRequest();
		 // Periodic polls run with showProgressMessage set to false.
		 getReviewStatusRequest.showProgressMessage = false; 
		 getReviewStatusRequest.transactionId = TransactionManager.getInstance().getTransactionId();
		
		// A new callback is made for each request; its onSuccess decides whether another poll is
		// queued.
		executeApiCallAsyncTask(new ReviewStatusApiCallback(), getReviewStatusRequest);
	}
	
	/**
	 * Halt the polling process
	 */
	public void stopPolling() {
		// A request already in flight still gets an answer, and that answer may queue a re-poll;
		// the cleared flag makes that re-poll do nothing unless poll runs again first.
		isSafeForNetworkActivity = false;
		pollHandler.removeCallbacksAndMessages(null);
	}
    
    @Override
    public void onBackPressed() {
		// Back never finishes the screen directly; the superclass also never sees the press, and
		// the leave-review dialog decides instead.
		showLeaveReviewDialog();
	}
    
    /**
     * Resets the three stage labels to normal and hides their spinners, then walks the steps in
     * list order. A fully done step shows its checkmark, and the first unfinished step is bolded
     * with a spinner, which ends the walk. For steps [1: 3/3, 2: 1/4, 3: 0/2], step 1 gets a
     * check, step 2 is highlighted and step 3 is left unchanged. Checkmarks are never hidden here,
     * ids other than 1 to 3 are ignored, and a non-numeric id throws NumberFormatException.
     */
    public void parseReviewStepsAndUpdateUi(List<ReviewStep> reviewSteps){
    	preReviewText.setTypeface(null, Typeface.NORMAL);
        inReviewText.setTypeface(null, Typeface.NORMAL);
        completeReviewText.setTypeface(null, Typeface.NORMAL);
    	preReviewProgress.setVisibility(View.INVISIBLE);
        inReviewProgress.setVisibility(View.INVISIBLE);
        completeProgress.setVisibility(View.INVISIBLE);
    	for(ReviewStep step : reviewSteps){
    		if(step.chunksCompleted == step.chunkCount){
    			//we know this step is complete, update its checkbox
    			switch(Integer.parseInt(step.id)){
    			case 1: preReviewProgress.setVisibility(View.INVISIBLE);
    					preReviewCheckmark.setVisibility(View.VISIBLE);
    					break; 
    			case 2: inReviewProgress.setVisibility(View.INVISIBLE);
    					inReviewCheckmark.setVisibility(View.VISIBLE);
    					break;
    			case 3: completeProgress.setVisibility(View.INVISIBLE);
    					completeCheckmark.setVisibility(View.VISIBLE);
    					break;
    			}
    		}else if(step.chunksCompleted < step.chunkCount){
    			//this step is in progress, highlight it
    			switch(Integer.parseInt(step.id)){
    			case 1: preReviewText.setTypeface(null, Typeface.BOLD);
    					preReviewProgress.setVisibility(View.VISIBLE);
    					break;
    			case 2: inReviewText.setTypeface(null, Typeface.BOLD);
    					inReviewProgress.setVisibility(View.VISIBLE);
    					break;
    			case 3: completeReviewText.setTypeface(null, Typeface.BOLD);
                        completeProgress.setVisibility(View.VISIBLE);
    					break;
    			}
    			//stop at the step in progress
    			break;
    		}
    	}
    }
    
    public void launchCheckFrankingActivity(ReviewStatusResponse response){
    	//send user to CheckFrankingActivity
        Intent intent = new Intent(this, CheckFrankingActivity.class);
        // This screen finishes after the start, so leaving the franking screen does not return
        // here.
        startActivity(intent);
        finish();
    }
    
    /**
     * Marks the three review stages as done; the void row's checkmark is handled separately by the
     * caller.
     */
    private void showAllCheckmarks(){
    	preReviewText.setTypeface(null, Typeface.NORMAL);
        inReviewText.setTypeface(null, Typeface.NORMAL);
        completeReviewText.setTypeface(null, Typeface.NORMAL);
    	preReviewProgress.setVisibility(View.INVISIBLE);
        inReviewProgress.setVisibility(View.INVISIBLE);
        completeProgress.setVisibility(View.INVISIBLE);
    	preReviewCheckmark.setVisibility(View.VISIBLE);
        inReviewCheckmark.setVisibility(View.VISIBLE);
        completeCheckmark.setVisibility(View.VISIBLE);
    }
    
    private void showFrankingDialog(){
        // isFranking blocks onStart from polling while the dialog is open, and submitFrankedCheck
        // clears it once the upload succeeds.
        hideLeaveTransactionDialog();
        isFranking = true;
    	// DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any fragment already showing under the "dialog" tag is removed in the same transaction,
        // so only one such dialog is shown at a time.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        FrankingDialogFragment.newInstance(1112).show(ft, "dialog");
    }
    
    private class ReviewStatusApiCallback extends BaseApiCallAsyncTaskCallback {
    	public ReviewStatusApiCallback(){
    		super(ApprovalReviewActivity.this);
    	}
		/**
		 * Status handling runs only after the stage view and timestamp are refreshed, so every
		 * answer updates the screen, including final ones.
		 */
		protected void onSuccess(MobileStatusResponse response) {
			final ReviewStatusResponse reviewStatusResponse = (ReviewStatusResponse)response;
			
			setLastUpdatedTime();
			
			//populate UI
			parseReviewStepsAndUpdateUi(reviewStatusResponse.reviewSteps);
	        
	        //analyze status to determine what to do next
	        TransactionData data = reviewStatusResponse.transactionData;
	         
	        // Success requires type 200 with processing status 1101, or type 100 with load status
	        // 1011; both flags are set before the dialog so no re-poll or onStart sends another
	        // request.
	        if((data.mobileTransactionTypeId == 200 && data.processingStatus == 1101) ||
	        		(data.mobileTransactionTypeId == 100 && data.loadStatus == 1011)){
	            //SUCCESSFUL
	        	isSafeForNetworkActivity = false;
	 	   		exitConditionReached = true;
	            showSuccessDialog(reviewStatusResponse, frankSubmitted);
	            // showAllCheckmarks runs after parseReviewStepsAndUpdateUi and so overrides any
	            // stage it had highlighted.
	            showAllCheckmarks();
	            if(voidedCheckLayout.getVisibility() == View.VISIBLE){
	            	voidedProgress.setVisibility(View.INVISIBLE);
	            	voidedCheckmark.setVisibility(View.VISIBLE);
	            	voidText.setTypeface(null, Typeface.BOLD);
	            }
	        }else if(data.processingStatus == 1014 || data.processingStatus == 1016){
	            //User must handle processing status. Start frank activity
	        	hideLeaveTransactionDialog();
	        	launchCheckFrankingActivity(reviewStatusResponse);
	        }
	        else if(data.processingStatus == 1009 || data.processingStatus == 1007 || data.processingStatus == 1010){
	        	//stop polling
	        	exitConditionReached = true;
	        	isFranking = true;
	        	isSafeForNetworkActivity = false;
	        	
	        	hideLeaveTransactionDialog();
	        	
	        	TransactionData transactionData = reviewStatusResponse.transactionData;
	        	// Decline reason 99920 refreshes the customer profile before the declined dialog;
	        	// other reasons show it straight away.
	        	if(transactionData.declineReasonCode == 99920){
	        		updateCustomerObject(reviewStatusResponse);
	        	}else{
	        		showDeclinedDialog(transactionData);
	        	}
	        }else{
	        	//poll again later if polling is still allowed
	        	// The next poll is 8000 ms later. stopPolling drops a queued re-poll, and so does each
	        	// answer here, so an answer to a request sent before a stop does not start a second chain.
	        	pollHandler.removeCallbacksAndMessages(null);
	        	pollHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The flag is checked when the runnable fires, because stopPolling or a
						// final answer may have cleared it after the post.
						if (isSafeForNetworkActivity) {
							poll();
						}
					}
	        	}, 8000L);
	        }
		}
		
		private void updateCustomerObject(final ReviewStatusResponse reviewStatusResponse){
			// The local status is set before the request, so the session holds it even if the
			// fetch fails; a successful fetch then replaces the whole customer object.
			InstanceManager.getUserSession().getCustomer().businessCipStatus = 2;
			
			GetCustomerProfileRequest getCustomerRequest = new GetCustomerProfileRequest();
			BaseApiCallAsyncTaskCallback getCustomerCallback = new BaseApiCallAsyncTaskCallback(ApprovalReviewActivity.this){

				@Override
				protected void onSuccess(MobileStatusResponse response) {
					MobileCustomerResponse customerResponse = (MobileCustomerResponse)response;
					InstanceManager.getUserSession().setCustomer(customerResponse.customer);
					
					showDeclinedDialog(reviewStatusResponse.transactionData);
				}

				@Override
				protected void onFailure(MobileStatusResponse response) {
					// The retry action calls this method again, which resets the status and
					// resends the request; the declined dialog appears only after a fetch
					// succeeds.
					ShowAttentionDialog.showAttentionDialog(
							ApprovalReviewActivity.this, 
							ApprovalReviewActivity.class, 
							response.errorMessage, 
							getActivity().getString(R.string.dialog_attention_retry_action), 
							new DismissDialogOnClickListener.FollowUpActionListener(){
								@Override
								public void onClick(View view) {
									updateCustomerObject(reviewStatusResponse);
							}}, 
							null, 
							null);
				}
			};
			
			executeApiCallAsyncTask(getCustomerCallback, getCustomerRequest);
		}
	}
}
