/*
 * Runs a timed multiple-choice KYC quiz. The questions come from a processing status response
 * passed in the launching intent. initOnCreate reads the questions and wires the click listeners,
 * and onStart shows question 0 through setupUiAndStartTimer. AnswerLayoutClickListener records the
 * chosen slot in selectedIndex. NextClickListener appends that answer's text to answers, then
 * either advances or sends a validation request, followed by a process-transaction request if
 * validation returns true. A 60-second KycTimer runs per question; timeout or failed validation
 * flags the customer and shows the manual verification dialog, and onStop flags the customer and
 * finishes with result 1337.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.asynctask.callback.ProcessTransactionApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.KycQuestion;
import com.tordaria.ingosdk.android.http.json.request.ProcessTransactionRequest;
import com.tordaria.ingosdk.android.http.json.request.ValidateCustomerKycQuestionsRequest;
import com.tordaria.ingosdk.android.http.json.response.BooleanResponse;
import com.tordaria.ingosdk.android.http.json.response.ProcessingStatusResponse2;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.SessionInvalidDismissOnClickListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.TransactionManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;

import java.util.LinkedList;
import java.util.List;

public class KycQuestionActivity extends TransactionActivity{
	View root;
	View answerOneLayout, answerTwoLayout, answerThreeLayout, answerFourLayout, answerFiveLayout;
	View answerOneDivider, answerTwoDivider, answerThreeDivider, answerFourDivider;
	IngoTextView answerOne, answerTwo, answerThree, answerFour, answerFive;
	ImageView answerOneImage, answerTwoImage, answerThreeImage, answerFourImage, answerFiveImage;
	IngoButton cancel, next;
	IngoTextView question;
	IngoTextView counter;
	ImageView logo;
	/**
	 * Raw list of chosen answer strings, one appended per Next press, so index i lines up with
	 * questions.get(i).
	 */
	List answers;
	/**
	 * Countdown for the current question; replaced on each question and cancelled on destroy,
	 * back, cancel and after the last answer.
	 */
	private CountDownTimer timer;
	/**
	 * Index into questions of the question on screen; set only by setupUiAndStartTimer.
	 */
	private int questionNumber;
	private List<KycQuestion> questions;
	/**
	 * 1-based answer slot the user picked (1 to 5), or -1 when nothing is picked yet; reset for
	 * every question.
	 */
	private int selectedIndex = -1;
	
	
	@Override
	protected void gatherViews() {
		// Binds every view field; setupUiAndStartTimer, hideAllAnswers and the listeners
		// dereference these without null checks.
		root = findViewById(R.id.activity_kyc_question_root);
		logo = (ImageView) findViewById(R.id.activity_kyc_question_logo);
		answerOne = (IngoTextView)findViewById(R.id.activity_kyc_question_answer_one);
		answerTwo = (IngoTextView)findViewById(R.id.activity_kyc_question_answer_two);
		answerThree = (IngoTextView)findViewById(R.id.activity_kyc_question_answer_three);
		answerFour = (IngoTextView)findViewById(R.id.activity_kyc_question_answer_four);
		answerFive = (IngoTextView)findViewById(R.id.activity_kyc_question_answer_five);
		answerOneImage = (ImageView)findViewById(R.id.activity_kyc_question_answer_one_image);
		answerTwoImage = (ImageView)findViewById(R.id.activity_kyc_question_answer_two_image);
		answerThreeImage = (ImageView)findViewById(R.id.activity_kyc_question_answer_three_image);
		answerFourImage = (ImageView)findViewById(R.id.activity_kyc_question_answer_four_image);
		answerFiveImage = (ImageView)findViewById(R.id.activity_kyc_question_answer_five_image);
		answerOneDivider = findViewById(R.id.activity_kyc_question_answer_one_divider);
		answerTwoDivider = findViewById(R.id.activity_kyc_question_answer_two_divider);
		answerThreeDivider = findViewById(R.id.activity_kyc_question_answer_three_divider);
		answerFourDivider = findViewById(R.id.activity_kyc_question_answer_four_divider);
		answerOneLayout = findViewById(R.id.activity_kyc_question_answer_one_layout);
		answerTwoLayout = findViewById(R.id.activity_kyc_question_answer_two_layout);
		answerThreeLayout = findViewById(R.id.activity_kyc_question_answer_three_layout);
		answerFourLayout = findViewById(R.id.activity_kyc_question_answer_four_layout);
		answerFiveLayout = findViewById(R.id.activity_kyc_question_answer_five_layout);
		counter = (IngoTextView)findViewById(R.id.activity_kyc_question_counter);
		cancel = (IngoButton)findViewById(R.id.activity_kyc_question_cancel);
		next = (IngoButton)findViewById(R.id.activity_kyc_question_next);
		question = (IngoTextView)findViewById(R.id.activity_kyc_question_question);
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		
		// Set background
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		
		// set logo
		try {
			// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
			// throws Resources.NotFoundException, which is caught and logged.
			Integer drawId = this.getResources().getIdentifier(branding.getPartnerLogo(), "drawable", this.getApplicationContext().getPackageName());
			Drawable logoDrawable = this.getResources().getDrawable(drawId);
			logo.setImageDrawable(logoDrawable);
		} catch (Resources.NotFoundException e) {
			logger.error("Could not find partner logo", e);
		}
		
		// set background, if any
		try {
			// This block catches any Exception rather than only NotFoundException; on failure the
			// root keeps the colour set above.
			Integer drawId = this.getResources().getIdentifier(branding.getContentBackgroundImage(), "drawable", this.getApplicationContext().getPackageName());
			Drawable bgImage = getResources().getDrawable(drawId);
			root.setBackgroundDrawable(bgImage);
		} catch (Exception e) {
			logger.error("Could not find partner background", e);
		}
		
		// set any check mark
		String checkmark = branding.getSuccessSelectedIndicatorImage();
		// One branded check-mark drawable is shared by all five answer slots; hideAllAnswers keeps
		// them invisible until a slot is tapped.
		if (checkmark != null && !checkmark.isEmpty()) {
			int drawableResourceId = getResources().getIdentifier(checkmark, "drawable", this.getPackageName());
			answerOneImage.setImageResource(drawableResourceId);
			answerTwoImage.setImageResource(drawableResourceId);
			answerThreeImage.setImageResource(drawableResourceId);
			answerFourImage.setImageResource(drawableResourceId);
			answerFiveImage.setImageResource(drawableResourceId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer is still null when no questions arrived, because onStart then never starts a
		// countdown.
		if(timer != null){
			timer.cancel();
		}
		
	}

	@Override
	public String getCancellingWhere() {
		// The same identifier is passed as both arguments of sendCancelTransactionRequest in the
		// cancel button handler.
		return "CANCEL_ON_KYC";
	}
	
	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		String screenTitle = AppPrefs.getInstance().getScreenTitle(this);
        setActionBarTitle(TextUtils.isEmpty(screenTitle) ? getString(R.string.activity_kyc_title) : screenTitle);
        
		answers = new LinkedList();
		setContentView(R.layout.activity_kyc_question);
		
		// The status response extra is mandatory; without it the activity throws instead of
		// showing an empty quiz.
		ProcessingStatusResponse2 processingResponse = (ProcessingStatusResponse2)getIntent().getSerializableExtra("com.tordaria.ingosdk.android.extra.processing.status.response.2");
		if(processingResponse == null){
			//something is wrong
			throw new RuntimeException("Cannot display KYC Question Activity withouth processing status response");
		}
		
		// If questions is null, the code resets the session, shows the session-invalid dialog and
		// returns before any listener is wired. A non-null empty list passes this check, and then
		// setupUiAndStartTimer(0) throws because 0 exceeds size − 1 = −1.
		questions = processingResponse.kycQuestions;
		//if we didn't get questions, then the session is bad
		if(questions == null) {
			if (InstanceManager.getUserSession() != null) {
				InstanceManager.getUserSession().reset();
			}
			
			ShowAttentionDialog.showAttentionDialog(this, 
												    this.getClass(), 
												    this.getString(R.string.dialog_session_invalid_message), 
												    getString(R.string.dialog_attention_dismiss_action), 
												    new SessionInvalidDismissOnClickListener(this), 
												    null, //not used so we'll not set it
												    null); //not used so we'll not set it
			
			return;
		}
		
		//add listeners
		answerOneLayout.setOnClickListener(new AnswerLayoutClickListener(1));
		answerTwoLayout.setOnClickListener(new AnswerLayoutClickListener(2));
		answerThreeLayout.setOnClickListener(new AnswerLayoutClickListener(3));
		answerFourLayout.setOnClickListener(new AnswerLayoutClickListener(4));
		answerFiveLayout.setOnClickListener(new AnswerLayoutClickListener(5));
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stopping the countdown first keeps onFinish from flagging the customer after the
				// cancel request is sent.
				timer.cancel();
				sendCancelTransactionRequest(getCancellingWhere(), getCancellingWhere());
			}
		});
		
		next.setOnClickListener(new NextClickListener());
		
		
	}
	
	@Override
	public void onBackPressed() {
		// The timer is cancelled before leaving so its onFinish cannot show a dialog on a closing
		// screen.
		if(timer != null) {
			timer.cancel();
		}
		super.onBackPressed();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//set up the first question and start timer, unless there are no questions and the session dialog shows
		if(timer == null && questions != null){
			setupUiAndStartTimer(0);
		} 
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Leaving the screen counts as an unfinished quiz: the customer is flagged, result code
		// 1337 is set and the activity finishes, so it never resumes mid-quiz.
		flagForManualVerification();
		setResult(1337);
		finish();
	}
	
	private class NextClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Next does nothing but show a toast until a slot has been tapped for the current
			// question.
			if(selectedIndex < 0){
				Toast.makeText(getApplicationContext(), "Please Choose An Answer", Toast.LENGTH_SHORT).show();
				return;
			}
			KycQuestion question = questions.get(questionNumber);
			String answer = null;
			// Maps the 1-based slot to the question's answer field; for example, selectedIndex 3
			// yields question.answer3.
			switch(selectedIndex){
			case 1:
				answer = question.answer1;
				break;
			case 2:
				answer = question.answer2;
				break;
			case 3:
				answer = question.answer3;
				break;
			case 4:
				answer = question.answer4;
				break;
			case 5:
				answer = question.answer5;
				break;
			}
			
			answers.add(answer);
			
			//check to see if this is our last question
			if((questionNumber + 1) < questions.size()){
				setupUiAndStartTimer(questionNumber + 1); //increment and setup the next question
			} else {
				//the last question is answered, so its countdown stops; then get the answers and compile in a ValidateCustomerKycQuestionsRequest and validate
				timer.cancel();
				ValidateCustomerKycQuestionsRequest request = new ValidateCustomerKycQuestionsRequest();
				request.customerId = InstanceManager.getUserSession().getCustomer().customerId;
				// Answers and question types are copied by position into fixed request fields, up
				// to four pairs; with 2 answers, only question1 and question2 are filled.
				if(answers.size() >= 1){
					request.question1Answer = (String)answers.get(0);
					request.question1Type = questions.get(0).questionType;
				}
				if(answers.size() >= 2){
					request.question2Answer = (String)answers.get(1);
					request.question2Type = questions.get(1).questionType;
				}
				if(answers.size() >= 3){
					request.question3Answer = (String)answers.get(2);
					request.question3Type = questions.get(2).questionType;
				}
				if(answers.size() >= 4){
					request.question4Answer = (String)answers.get(3);
					request.question4Type = questions.get(3).questionType;
				}
				
				//ask ingo to validate
				executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(KycQuestionActivity.this){

					@Override
					protected void onSuccess(MobileStatusResponse result) {
						// The generic result is cast to BooleanResponse; false is sent through
						// onFailure(null), so a rejected answer set and a failed call end the same
						// way.
						if(((BooleanResponse) result).value){
							//ask ingo to continue processing the transaction
							ProcessTransactionRequest processRequest = new ProcessTransactionRequest();
							// Transaction id, type and card come from the TransactionManager
							// singleton, not from this screen.
							processRequest.transactionId = TransactionManager.getInstance().getTransactionId();
							processRequest.transactionType = TransactionManager.getInstance().getTransactionType();
							processRequest.cardId = TransactionManager.getInstance().getCard().cardId;
							KycQuestionActivity.this.executeApiCallAsyncTask(new ProcessTransactionApiCallAsyncTaskCallback(KycQuestionActivity.this), processRequest);
						} else {
							//they failed validation
							onFailure(null);
						}
					}

					@Override
					protected void onFailure(MobileStatusResponse result) {
						onTimeoutOrFailure();
					}
				
				}, request);
			}
		}
	
	}
	
	public void setupUiAndStartTimer(int questionNumber){
		// The selection is cleared before drawing so the previous question's choice cannot be
		// submitted for this one.
		selectedIndex = -1;
		this.questionNumber = questionNumber;
		// Accepts 0 to size − 1; with 3 questions, indexes 0, 1 and 2 pass and 3 throws.
		if(questionNumber  < 0 || questionNumber > questions.size() - 1){
			//something is wrong with our index
			throw new RuntimeException("Invalid Question Index, got " + questionNumber + " but needed to be between 0 and " + questions.size());
		}
		KycQuestion question = questions.get(questionNumber);
		this.question.setText(question.question);
		// Everything is hidden and cleared first so that slots left from a question with more
		// answers do not stay visible.
		hideAllAnswers();
		// A slot is shown only when its answer text is non-empty. The divider under slot n appears
		// only if slot n+1 also has text, so the last visible answer never gets a trailing
		// divider; slot 5 has none.
		for(int ii = 1; ii <= 5; ii++){
			switch(ii){
			case 1:
				if(!TextUtils.isEmpty(question.answer1)){
					answerOneLayout.setVisibility(View.VISIBLE);
					answerOne.setText(question.answer1);
					if(!TextUtils.isEmpty(question.answer2)){
						answerOneDivider.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				if(!TextUtils.isEmpty(question.answer2)){
					answerTwoLayout.setVisibility(View.VISIBLE);
					answerTwo.setText(question.answer2);
					if(!TextUtils.isEmpty(question.answer3)){
						answerTwoDivider.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 3:
				if(!TextUtils.isEmpty(question.answer3)){
					answerThreeLayout.setVisibility(View.VISIBLE);
					answerThree.setText(question.answer3);
					if(!TextUtils.isEmpty(question.answer4)){
						answerThreeDivider.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 4:
				if(!TextUtils.isEmpty(question.answer4)){
					answerFourLayout.setVisibility(View.VISIBLE);
					answerFour.setText(question.answer4);
					if(!TextUtils.isEmpty(question.answer5)){
						answerFourDivider.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 5:
				if(!TextUtils.isEmpty(question.answer5)){
					answerFiveLayout.setVisibility(View.VISIBLE);
					answerFive.setText(question.answer5);
				}
			}
		}
		
		// Each new question restarts the full 60-second countdown.
		startTimer();
	}
	
	public void startTimer(){
		// The label is reset to 1:00 before the new timer's first tick overwrites it.
		this.counter.setText("1:00");
		// The previous timer must be cancelled, or its onFinish would still fire and flag the
		// customer mid-quiz.
		if(timer != null) {
			timer.cancel();
		}
		
		timer = new KycTimer();
		timer.start();
	}
	
	public void hideAllAnswers(){
		answerOneLayout.setVisibility(View.GONE);
		answerTwoLayout.setVisibility(View.GONE);
		answerThreeLayout.setVisibility(View.GONE);
		answerFourLayout.setVisibility(View.GONE);
		answerFiveLayout.setVisibility(View.GONE);
		// Check images are made INVISIBLE rather than GONE so they keep their space in each row;
		// the rows themselves are GONE.
		answerOneImage.setVisibility(View.INVISIBLE);
		answerTwoImage.setVisibility(View.INVISIBLE);
		answerThreeImage.setVisibility(View.INVISIBLE);
		answerFourImage.setVisibility(View.INVISIBLE);
		answerFiveImage.setVisibility(View.INVISIBLE);
		answerOne.setText("");
		answerTwo.setText("");
		answerThree.setText("");
		answerFour.setText("");
		answerFive.setText("");
		answerOneDivider.setVisibility(View.GONE);
		answerTwoDivider.setVisibility(View.GONE);
		answerThreeDivider.setVisibility(View.GONE);
		answerFourDivider.setVisibility(View.GONE);
	}
	
	private class KycTimer extends CountDownTimer{

		public KycTimer() {
			// 60000 ms in total, with onTick called about every 1000 ms.
			super(60000, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds are zero-padded below 10: 9500 ms gives 9, shown as 0:09, and 45000 ms
			// gives 0:45.
			int seconds = (int)(millisUntilFinished / 1000);
			String secondsString = String.valueOf(seconds);
			if(seconds < 10){
				secondsString = "0" + secondsString;
			}
			
			//update the timer UI
			KycQuestionActivity.this.counter.setText("0:" + secondsString);
		}

		@Override
		public void onFinish() {
			KycQuestionActivity.this.counter.setText("0:00");
			// Running out of time takes the same path as failed validation: flag the customer and
			// show the manual verification dialog.
			onTimeoutOrFailure();
		}
		
	}
	
	public void onTimeoutOrFailure(){
		//flag them for manual verification and show the manual verification dialog
		flagForManualVerification();
		
		// The dialog uses the transaction-specific sub-header string.
		showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header_transaction);
	}
	
	private void flagForManualVerification(){
		//set a flag to indicate they should be verified manually later; a session already reset has no customer to flag
		if(InstanceManager.getUserSession().getCustomer() != null) {
			// Sets kycStatus to 400 on the session's customer object; this is skipped when the
			// session has no customer.
			InstanceManager.getUserSession().getCustomer().kycStatus = 400;
		}
	}
	
	public class AnswerLayoutClickListener implements View.OnClickListener{
		
		/**
		 * 1-based slot this listener selects, fixed at construction.
		 */
		private int answer;

		public AnswerLayoutClickListener(int answer){
			this.answer = answer;
		}
		
		@Override
		public void onClick(View v) {
			// Records the choice and shows only this slot's check image, hiding the other four, so
			// exactly one indicator is visible after any tap.
			selectedIndex = answer;
			answerOneImage.setVisibility(answer == 1 ? View.VISIBLE : View.INVISIBLE);
			answerTwoImage.setVisibility(answer == 2 ? View.VISIBLE : View.INVISIBLE);
			answerThreeImage.setVisibility(answer == 3 ? View.VISIBLE : View.INVISIBLE);
			answerFourImage.setVisibility(answer == 4 ? View.VISIBLE : View.INVISIBLE);
			answerFiveImage.setVisibility(answer == 5 ? View.VISIBLE : View.INVISIBLE);
		}
		
		
	}
}
