/*
 * Opens a messaging app for an sms: URI. The URI is split into an address and an optional body,
 * which apply adds to the intent as extras.
 */
package com.teltevan.cordova.plugin.inappbrowser.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Actionable Intent for handling sms: url's.
 */
public class SmsIntent extends GenericViewIntent {

    private String address;

    private String smsBody;

    public SmsIntent(final String uri) {
        // The data URI keeps only the address and drops any query.
        super("sms:" + extractAddress(uri));
        populateExtras(uri);
    }

    private void populateExtras(final String uri) {

        // "sms:" URIs are opaque, so only the query part is parsed for the body.
        final int index = uri.indexOf('?');
        final String body = index == -1 ? null : Uri.parse(uri.substring(index)).getQueryParameter("body");
        if (body != null) {
            this.smsBody = body;
        }

        this.address = extractAddress(uri);
    }

    private static String extractAddress(final String uri) {
        final int index = uri.indexOf('?');
        // Drops the four-character "sms:" prefix and any query, so "sms:555?body=hi" gives "555".
        // An input shorter than four characters, or one with a '?' inside the first four, throws.
        return index == -1 ? uri.substring(4) : uri.substring(4, index);
    }

    @Override
    protected void apply(Intent intent, Activity activity) {
        super.apply(intent, activity);

        // The body extra is set only when the URI carried a body parameter.
        if (this.smsBody != null) {
            intent.putExtra("sms_body", smsBody);
        }

        intent.putExtra("address", address);

        intent.setType("vnd.android-dir/mms-sms");
    }
}
