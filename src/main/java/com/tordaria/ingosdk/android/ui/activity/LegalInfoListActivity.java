/*
 * Lists the session's legal document summaries by title and opens one when it is tapped. The
 * adapter wraps the summary list from the user session. A tap takes the summary at that position,
 * fetches the full document from the web API and, on success, starts LegalInfoActivity with the
 * document as an intent extra; on failure a dialog offers dismiss or retry. applyBranding sets the
 * partner logo, the background colour and image, and a screen title drawn from several sources.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dynatrace.android.callback.Callback;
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
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAttentionDialog;
import com.tordaria.ingosdk.android.util.ColorUtils;

import java.util.List;

public class LegalInfoListActivity extends AbstractIngoActivity{

	ListView legalDocuments;
	ImageView logo;
	View root;

	@Override
	protected void gatherViews() {
		legalDocuments = (ListView) findViewById(R.id.activity_legal_info_list_entries_listview);
		root = findViewById(R.id.activity_legal_info_list_entries_root);
		logo = (ImageView) findViewById(R.id.activity_legal_info_list_logo);
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();

		try {
			// An unknown logo name makes getIdentifier return 0 and getDrawable throw
			// NotFoundException, which is logged, and the logo is left unset.
			Drawable logoDrawable = getResources().getDrawable(getResources().getIdentifier(branding.getPartnerLogo(), "drawable", getApplicationContext().getPackageName()));
			logo.setImageDrawable(logoDrawable);
		} catch (Resources.NotFoundException e) {
			logger.error("Could not find partner logo", e);
		}

		// The colour is set first, so it remains if the background image below cannot be loaded.
		// Any exception there is caught and logged.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getContentBackgroundColor()));

		//try and load the content background image regardless
		try{
			Drawable backgroundDrawable =
					getResources().getDrawable(getResources().getIdentifier(
							branding.getContentBackgroundImage(),
							"drawable",
							getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(backgroundDrawable);
		}catch(Exception e){
			logger.error("Could not find partner background", e);
		}

		// Title order: a non-empty "SCREEN_TITLE_TERMS_AND_POLICIES" override, then the saved
		// AppPrefs screen title, then the activity_sdk_landing_legal_info string. For example, an
		// empty override and a saved "Terms" give "Terms".
		String screenTitle = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_TERMS_AND_POLICIES");
		if((screenTitle == null) || TextUtils.isEmpty(screenTitle)) {
			screenTitle = AppPrefs.getInstance().getScreenTitle(this);
		}
		setActionBarTitle(TextUtils.isEmpty(screenTitle) ? getString(R.string.activity_sdk_landing_legal_info) : screenTitle);

	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_legal_info_list);
		// Without a session or a legal documents response, no adapter or click listener is set, so
		// the list stays empty.
		if(InstanceManager.getUserSession() == null || InstanceManager.getUserSession().getLegalDocumentsResponse() == null) {
			return;
		}

		legalDocuments.setAdapter(new DocumentsAdapter(InstanceManager.getUserSession().getLegalDocumentsResponse().customerLegalDocumentSummaries));

		legalDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos,
					long id) {
				Callback.onItemClick_enter(view, pos);
				try {
					// The summary is read from the session list again rather than from the
					// adapter. Both come from customerLegalDocumentSummaries, so the tapped
					// position indexes the same entries.
					CustomerLegalDocumentsResponse.LegalDocument doc =
							InstanceManager.getUserSession().getLegalDocumentsResponse().customerLegalDocumentSummaries.get(pos);
					getDocumentAndDisplayDetails(doc);
				} finally {
					Callback.onItemClick_exit();
				}

			}
		});
	}

	private void getDocumentAndDisplayDetails(final CustomerLegalDocumentsResponse.LegalDocument document) {
		String webApi = InstanceManager.getBuildConfigs().getWebApiURL();
		String nextId = document.legalDocumentId;

		BaseApiCallAsyncTaskCallback responseHandler = new BaseApiCallAsyncTaskCallback(this) {

			@Override
			protected void onSuccess(MobileStatusResponse response) {
				final LegalDocumentResponse doc = (LegalDocumentResponse)response;
				Intent intent = new Intent(LegalInfoListActivity.this, LegalInfoActivity.class);
				intent.putExtra("com.tordaria.ingosdk.android.extra.legalDoc", doc);
				startActivity(intent);
			}

			@Override
			protected void onFailure(MobileStatusResponse response) {

				// The dismiss button passes no follow-up action. Retry re-runs the fetch for the
				// same summary.
				ShowAttentionDialog.showAttentionDialog(LegalInfoListActivity.this, LegalInfoListActivity.class, response.errorMessage,
						getActivity().getString(R.string.dialog_attention_dismiss_action), null, getString(R.string.dialog_attention_retry_action), new DismissDialogOnClickListener.FollowUpActionListener() {

					@Override
					public void onClick(View v) {
						getDocumentAndDisplayDetails(document);
					}
				});

			}
		};
		GenericRestRequest request = new GenericRestRequest(LegalDocumentResponse.class);
		// Same endpoint as getNextDocument in LegalDocumentsActivity: webApi + "/LegalDocuments/"
		// + the summary's id.
		CustomApiCallAsyncTask retrieveTask = new CustomApiCallAsyncTask(responseHandler, request, webApi+"/LegalDocuments/"+nextId, false);
		retrieveTask.setHttpStatusHandler(new CustomApiCallAsyncTask.HttpStatusHandler() {

			@Override
			public MobileStatusResponse handleHttpStatus(int statusCode) {
				// Any non-200 status yields error 50000 with a fixed message. For 200 the handler
				// returns null.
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
	}

	/**
	 * A read-only view over the summary list. A null list gives zero rows and a null item.
	 */
	private class DocumentsAdapter extends BaseAdapter {

		List documents;

		public DocumentsAdapter(List<CustomerLegalDocumentsResponse.LegalDocument> legalDocuments){
			documents = legalDocuments;
		}

		@Override
		public int getCount() {return documents == null ? 0 : documents.size();}

		@Override
		public Object getItem(int position) {return documents == null ? null : documents.get(position);}

		@Override
		public long getItemId(int position) {
			// The row id is the summary's hashCode, not its legalDocumentId, and 0 when the list
			// is null.
			return documents == null ? 0 : ((CustomerLegalDocumentsResponse.LegalDocument)documents.get(position)).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CustomerLegalDocumentsResponse.LegalDocument thisDoc = (CustomerLegalDocumentsResponse.LegalDocument)getItem(position);


			View cell = convertView;
			// A recycled convertView is reused and list_item_legal_document is inflated only when
			// none is given. Only the title text is rebound for each row.
			if(cell == null){
				cell = LayoutInflater.from(LegalInfoListActivity.this).inflate(R.layout.list_item_legal_document, parent, false);

			}
			((TextView)cell.findViewById(R.id.list_item_legal_document_title)).setText(thisDoc.title);


			return cell;
		}

	}

}
