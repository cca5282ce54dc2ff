/*
 * Full-screen, title-less dialog that hosts the in-app browser and decides what the back key does.
 * With hardware back enabled and page history available it goes back a page; otherwise it asks the
 * plugin to close, or dismisses itself if no plugin was set.
 */
package com.teltevan.cordova.plugin.inappbrowser;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class InAppBrowserDialog extends Dialog {

	private InAppBrowser inAppBrowser = null;
	private boolean hardwareBack;

	public InAppBrowserDialog(Context context, int theme) {
		super(context, theme);

		Window window = getWindow();
		window.getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(InAppBrowserConstants.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Requested in the constructor, before any content view is set, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setInAppBrowser(InAppBrowser browser) {
		this.inAppBrowser = browser;
	}

	public void setHardwareBack(boolean hardwareBack) {
		this.hardwareBack = hardwareBack;
	}

	/**
	 * Detect Android back button.
	 */
	@Override
	public void onBackPressed() {
		if (this.inAppBrowser == null) {
			this.dismiss();
		} else {
			if (this.hardwareBack && inAppBrowser.canGoBack()) {
				inAppBrowser.goBack();
			} else
				inAppBrowser.closeDialog();
		}
	}

}
