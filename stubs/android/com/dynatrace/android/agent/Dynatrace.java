// Stand-in for the Dynatrace mobile agent (not served): the app calls it to instrument its WebViews and restore
// cookies; without the agent there is nothing to report to, so both leave the app as it is.
package com.dynatrace.android.agent;

import android.webkit.WebView;

public final class Dynatrace {
    private Dynatrace() {
    }

    /** The agent would inject its monitoring into the WebView; here the WebView stays as it is. */
    public static void instrumentWebView(WebView webView) {
    }

    /** The agent would put back the cookies it keeps; it keeps none here. */
    public static void restoreCookies() {
    }
}
