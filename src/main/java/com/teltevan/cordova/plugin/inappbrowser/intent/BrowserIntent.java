/*
 * Opens a URL in a browser through a view intent, tagged with the calling app's package name.
 */
package com.teltevan.cordova.plugin.inappbrowser.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

public class BrowserIntent extends GenericViewIntent {

    private String url;

    public BrowserIntent(final String url) {
        super(url);
        this.url = url;
    }

    @Override
    protected void apply(Intent intent, Activity activity) {
        super.apply(intent, activity);
        intent.setData(Uri.parse(url));
        // Browsers use this application id to reuse one window for links coming from the same app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
    }
}
