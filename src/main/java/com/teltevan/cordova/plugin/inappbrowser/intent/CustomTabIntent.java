package com.teltevan.cordova.plugin.inappbrowser.intent;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * ActionableIntent intent that is executed using the application's custom tabs provider
 */
public class CustomTabIntent implements ActionableIntent {

    private String url;

    private int color;

    public CustomTabIntent(String url, int color) {
        this.url = url;
        this.color = color;
    }

    @Override
    public boolean execute(Activity activity) {

        // For PDFs, first try to download and view the PDF in a reader app

        if (url.endsWith(".pdf")) {
            // Any url ending in ".pdf" is tried as a download first. The check is case-sensitive
            // and ignores query strings, so "x.pdf?a=1" skips it.
            final ActionableIntent pdfIntent = new PDFIntent(url);
            if (pdfIntent.execute(activity)) {
                return true;
            }

            // Fall back to viewing the PDF through Google Docs
            url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
        }

        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // Toolbar uses the incoming color
        builder.setToolbarColor(color);
        builder.enableUrlBarHiding();

        builder.setSecondaryToolbarColor(Color.WHITE);

        CustomTabsIntent customTabsIntent = builder.build();
        // Returns true whenever launchUrl returns normally. It does not check that a tab actually
        // opened.
        customTabsIntent.launchUrl(activity, Uri.parse(url));

        return true;
    }
}
