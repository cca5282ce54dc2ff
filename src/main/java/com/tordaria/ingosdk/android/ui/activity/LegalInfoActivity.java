/*
 * Shows a single legal document, passed in by the caller, read-only with no accept or decline.
 * initOnCreate takes a LegalDocumentResponse from the intent extra that LegalInfoListActivity puts
 * there, uses its title for the action bar and loads its staticContent HTML. applyBranding tints
 * the WebView background.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.response.LegalDocumentResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class LegalInfoActivity extends AbstractIngoActivity{

	WebView webView;
	
	@Override
	protected void gatherViews() {
		webView = (WebView) findViewById(R.id.activity_web_view_content);
	}

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding branding = IngoBranding.getInstance();
		webView.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getWebViewBackgroundColor()));
	}

	@Override
	protected void initOnCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_view);
		// Precondition: the caller must supply this extra, since doc is used without a null check.
		final LegalDocumentResponse doc = (LegalDocumentResponse)getIntent().getSerializableExtra("com.tordaria.ingosdk.android.extra.legalDoc");

		setActionBarTitle(doc.title);

		webView.loadDataWithBaseURL("", doc.staticContent, "text/html", "utf-8", null);

	}
	
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		// Clears the night-mode bits below API level 25, as LegalDocumentsActivity does.
		if ( Build.VERSION.SDK_INT < 25 ) {
			overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}
	
}
