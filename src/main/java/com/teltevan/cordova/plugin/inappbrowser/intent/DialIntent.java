/*
 * Opens the phone dialer for a tel: URI with the number filled in; ACTION_DIAL does not place the
 * call itself.
 */
package com.teltevan.cordova.plugin.inappbrowser.intent;

import android.content.Intent;
import android.net.Uri;

/**
 * {@link ActionableIntent} for tel: url's.
 */
public class DialIntent extends AbstractActionableIntent {

    public DialIntent(final String uri) {
        super(Uri.parse(uri));
    }

    @Override
    protected String intentType() {
        return Intent.ACTION_DIAL;
    }
}
