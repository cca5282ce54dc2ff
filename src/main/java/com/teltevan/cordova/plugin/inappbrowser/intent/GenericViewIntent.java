/*
 * Launches a plain view intent for any URI string, so the system picks an app able to show it.
 */
package com.teltevan.cordova.plugin.inappbrowser.intent;

import android.content.Intent;
import android.net.Uri;

/**
 * A generic Intent.ACTION_VIEW ActionableIntent.
 */
public class GenericViewIntent extends AbstractActionableIntent {

    public GenericViewIntent(final String uri) {
        super(Uri.parse(uri));
    }

    @Override
    protected String intentType() {
        return Intent.ACTION_VIEW;
    }

}
