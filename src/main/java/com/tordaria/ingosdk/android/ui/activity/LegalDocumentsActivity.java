/*
 * Steps the user through every legal document in the session's summary list that is not yet
 * accepted, one at a time. getNextDocument picks the first summary whose isAccepted is false,
 * fetches the full document from the web API and shows its HTML in the WebView. The accept button
 * posts acceptance for currentDocument, and on success flags the matching summary and loops back
 * to getNextDocument. When no unaccepted summary is left, the activity reports RESULT_OK to
 * IngoSdkManager and finishes; decline and cancel in an error dialog finish with RESULT_CANCELED.
 * currentDocument is the shared state, and it is saved to and restored from the instance bundle so
 * a recreated activity can show it again without a fetch.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dynatrace.android.agent.Dynatrace;
import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.response.CustomerLegalDocumentsResponse;
import com.tordaria.ingosdk.android.http.json.response.LegalDocumentResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

import java.util.List;

public class LegalDocumentsActivity extends AbstractIngoActivity{

	private static final Logger logger = new Logger(LegalDocumentsActivity.class);
	
	WebView webView;
	LinearLayout buttonLayout;
	Button declineButton;
	Button acceptButton;
	View divider;
	/**
	 * Bundle key under which onSaveInstanceState stores currentDocument and repopulateFromBundle
	 * reads it back.
	 */
	public static final String DOCUMENT = "DOCUMENT";
	/**
	 * The document on screen and the one that accept sends. It is null until the first fetch
	 * succeeds, and acceptCurrentDocument treats null as nothing to accept.
	 */
	LegalDocumentResponse currentDocument;
	
	@Override
	protected void gatherViews() {
		webView = (WebView) findViewById(R.id.activity_terms_and_conditions_web);
		buttonLayout = (LinearLayout) findViewById(R.id.activity_terms_and_conditions_buttons_layout);
		declineButton =  (Button) findViewById(R.id.activity_terms_and_conditions_decline);
		acceptButton = (Button) findViewById(R.id.activity_terms_and_conditions_accept);
		divider = findViewById(R.id.activity_terms_and_conditions_divider);

	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_terms_and_conditions_pivot);
		
		//Register accept/decline listeners
		acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_enter(v);
				try {
					acceptCurrentDocument();
				} finally {
					Callback.onClick_exit();
				}
			}

		});
		
		declineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Callback.onClick_enter(v);
				try {
					// Decline ends the flow at once with RESULT_CANCELED, and nothing is sent to
					// the server.
					setResult(RESULT_CANCELED);
					finish();
				} finally {
					Callback.onClick_exit();
				}
			}
		});
		
		// A fresh start fetches the first unaccepted document; a recreated activity restores the
		// saved one instead of fetching.
		if(savedInstanceState == null){
			getNextDocument();
		}else{
			repopulateFromBundle(savedInstanceState);
		}
		
	}
	
	public void repopulateFromBundle(Bundle savedInstanceState){
		currentDocument = (LegalDocumentResponse) savedInstanceState.getSerializable(DOCUMENT);
		if(currentDocument == null){
			//State was saved before a document had loaded
			getNextDocument();
			return;
		}
		// Restored content is shown from the saved object with an empty base URL, and the action
		// bar title is not set here, unlike the fetch path in getNextDocument.
		webView.loadDataWithBaseURL("", currentDocument.staticContent, "text/html", "utf-8", null);
		
	}
	
	/**
	 * Sends acceptance of currentDocument; before a document has loaded there is nothing to
	 * accept. On success the summary is marked accepted and the next one is fetched. On failure
	 * the dialog offers cancel, which finishes, or retry of this same document.
	 */
	public void acceptCurrentDocument(){
		if(currentDocument == null){
			return;
		}
		String webApi = InstanceManager.getBuildConfigs().getWebApiURL();
		String customerId = InstanceManager.getUserSession().getCustomer().customerId;
		String legalDocId = currentDocument.legalDocumentId;
		BaseApiCallAsyncTaskCallback responseHandler = new BaseApiCallAsyncTaskCallback(this) {
			
			@Override
			protected void onSuccess(MobileStatusResponse response) {
				
				/*
				 * Mark the accepted doc so the next lookup skips it.
				 */
				List<CustomerLegalDocumentsResponse.LegalDocument> summaries = InstanceManager.getUserSession().getLegalDocumentsResponse().customerLegalDocumentSummaries;
				// Summaries are matched by legalDocumentId, and the break means only the first
				// match is flagged; this is the flag that getNextDocument's scan checks.
				for(CustomerLegalDocumentsResponse.LegalDocument legalDoc:summaries){
					if(legalDoc.legalDocumentId.equals(currentDocument.legalDocumentId)){
						legalDoc.isAccepted = true;
						break;
					}
				}
				getNextDocument();
				
			}
			
			@Override
			protected void onFailure(MobileStatusResponse response) {
				
				ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), response.errorMessage,
						getActivity().getString(R.string.cancel), new DismissDialogOnClickListener.FollowUpActionListener() {
							
							@Override
							public void onClick(View v) {
								//On cancel finish with a canceled result
								setResult(RESULT_CANCELED);
								finish();
							}
						}, getString(R.string.dialog_attention_retry_action), new DismissDialogOnClickListener.FollowUpActionListener() {
							
							@Override
							public void onClick(View v) {
								acceptCurrentDocument();
							}
						});
				
			}
		};
		
		GenericRestRequest request = new GenericRestRequest(MobileStatusResponse.class);
		// With customerId "c1" and legalDocId "d9" the task targets webApi +
		// "/Customers/c1/LegalDocuments/d9/Accept".
		CustomApiCallAsyncTask acceptTask = new CustomApiCallAsyncTask(responseHandler, request, webApi+"/Customers/"+customerId+"/LegalDocuments/"+legalDocId+"/Accept", true);
		acceptTask.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler() {
			
			@Override
			public MobileStatusResponse handleHttpStatus(int statusCode) {
				// Status 200 becomes an empty MobileStatusResponse. Any other status becomes error
				// code 50000 with a message naming the document's title, and that errorMessage is
				// the text the failure dialog shows.
				if(statusCode==200){
					return new MobileStatusResponse();
				}
				MobileStatusResponse errorResp = new MobileStatusResponse();
				errorResp.errorCode = 50000;
				errorResp.errorMessage = "Failed to Accept "+currentDocument.title;
				return errorResp;
			}
		});
		executeAsyncTask(responseHandler, acceptTask);
	}
	
	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		
		// The button bar gets the content background colour first. A named navigation drawable, if
		// it resolves, then replaces it.
		buttonLayout.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));
		webView.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getWebViewBackgroundColor()));
		if(!TextUtils.isEmpty(branding.getNavigationBackgroundDrawableName())){
			try{
				// An unknown drawable name makes getIdentifier return 0 and getDrawable throw
				// Resources.NotFoundException. That is caught below and logged, and the colour
				// stays in place.
				Drawable bottomBarDrawable = this.getResources().getDrawable(this.getResources().getIdentifier(branding.getNavigationBackgroundDrawableName(), "drawable", getApplicationContext().getPackageName()));
				if(bottomBarDrawable!=null){
					buttonLayout.setBackgroundDrawable(bottomBarDrawable);
				}
			}catch(Exception e){
				logger.error("Couldn't set action bar background image", e);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// currentDocument may be null here, and repopulateFromBundle handles that by fetching.
		outState.putSerializable(DOCUMENT, currentDocument);
	}
	
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// Below API level 25 the night-mode bits are cleared from the override configuration, so
		// the screen uses the non-night UI mode there. From 25 on the configuration passes through
		// unchanged.
		if ( Build.VERSION.SDK_INT < 25 ) {
			overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}
	
	private void getNextDocument(){
		// With no legal documents response in the session nothing happens: no fetch, no result
		// set, and the activity stays open.
		if(InstanceManager.getUserSession().getLegalDocumentsResponse()!=null){
			String nextId = null;
			// Picks the first unaccepted summary in list order. For example, with [A accepted, B
			// not, C not], B is fetched; once B's accept succeeds, C is next.
			for(CustomerLegalDocumentsResponse.LegalDocument ld :InstanceManager.getUserSession().getLegalDocumentsResponse().customerLegalDocumentSummaries){
				if(!ld.isAccepted){
					nextId = ld.legalDocumentId;
					break;
				}
			}
	
			if(nextId!=null){
				/*
				 * There is still a document to present to the user
				 */
				String webApi = InstanceManager.getBuildConfigs().getWebApiURL();
				BaseApiCallAsyncTaskCallback responseHandler = new BaseApiCallAsyncTaskCallback(this) {
					
					@Override
					protected void onSuccess(MobileStatusResponse response) {
						// The request below is built for LegalDocumentResponse.class, which is
						// what this cast expects.
						final LegalDocumentResponse doc = (LegalDocumentResponse)response;
						
						currentDocument = doc;
						setActionBarTitle(doc.title);
						/*
						 * Post so the document is loaded after the current work on the UI thread.
						 */
						webView.post(new Runnable() {
						    public void run() {
						        WebView web = webView;
								// instrumentWebView runs on every document load, not once per
								// activity.
								Dynatrace.instrumentWebView(web);
								// The WebView is first sent to about:blank and then given the new
								// HTML with a null base URL, unlike the empty base URL used on
								// restore.
								web.loadUrl("about:blank");
								webView.loadDataWithBaseURL(null, doc.staticContent, "text/html", "utf-8", null);
						    }
						});

					}
					
					@Override
					protected void onFailure(MobileStatusResponse response) {
						
						ShowAttentionDialog.showAttentionDialog(getActivity(), getActivity().getClass(), response.errorMessage,
								getActivity().getString(R.string.cancel), new DismissDialogOnClickListener.FollowUpActionListener() {
									
									@Override
									public void onClick(View v) {
										//On cancel finish with a canceled result
										setResult(RESULT_CANCELED);
										finish();
									}
								}, getString(R.string.dialog_attention_retry_action), new DismissDialogOnClickListener.FollowUpActionListener() {
									
									@Override
									public void onClick(View v) {
										// Retry reruns the whole selection, so it fetches the same
										// first unaccepted summary again.
										getNextDocument();
									}
								});
						
					}
				};
				GenericRestRequest request = new GenericRestRequest(LegalDocumentResponse.class);
				CustomApiCallAsyncTask retrieveTask = new CustomApiCallAsyncTask(responseHandler, request, webApi+"/LegalDocuments/"+nextId, false);
				retrieveTask.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler() {
					
					@Override
					public MobileStatusResponse handleHttpStatus(int statusCode) {
						// Only a non-200 status yields a response here: error 50000 with a fixed
						// message. For 200 the handler returns null and supplies no status-derived
						// response.
						if(statusCode!=200){
							MobileStatusResponse errorResp = new MobileStatusResponse();
							errorResp.errorCode = 50000;
							errorResp.errorMessage = "Unable to Retrieve Legal Document";
							return errorResp;
						}
						return null;
					}
				});
				executeAsyncTask(responseHandler, retrieveTask);
			}else{
				//we are done;
				IngoSdkManager.getInstance().ingoActivityResult(this, IngoSdkManager.LEGAL_DOCS_REQUEST, RESULT_OK);
				setResult(RESULT_OK);
				finish();
			}
		}

	}
	
}
