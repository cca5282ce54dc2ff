/*
 * Launches an Android activity for a stored URI. execute builds an intent whose action comes from
 * the subclass's intentType and sets the URI as its data. It then lets the apply hook adjust the
 * intent, starts it, and reports whether any activity accepted it.
 */
package com.teltevan.cordova.plugin.inappbrowser.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.LOG;

/**
 * Abstract Intent.
 */
public abstract class AbstractActionableIntent implements ActionableIntent {

    private static final String LOG_TAG = AbstractActionableIntent.class.getSimpleName();

    private Uri data;

    protected AbstractActionableIntent(final Uri data) {
        this.data = data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(final Activity activity) {
        final Intent intent = new Intent(intentType());
        intent.setData(this.data);

        // This runs after setData, so an override can replace the data or add extras before
        // launch.
        apply(intent, activity);

        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LOG.e(LOG_TAG, "Error Launching Intent " + intent.getData() + ": " + e.toString());
            return false;
        }
    }

    /**
     * Allows subclass to apply additional setting to the intent.
     *
     * @param intent the intent
     * @param activity the current activity
     */
    protected void apply(final Intent intent, final Activity activity) {

    }

    protected abstract String intentType();
}
