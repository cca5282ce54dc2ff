package com.teltevan.cordova.plugin.inappbrowser.intent;

/**
 * URL Intents that we currently support.
 */
public enum UrlIntents {

    NEWTAB("newtab:"), TEL("tel:"), GEO("geo:"), MAILTO("mailto:"), MARKET("market:"), SMS("sms:");

    private final String pattern;

    UrlIntents(final String pattern) {
        this.pattern = pattern;
    }

    /**
     * Determines if the url is this intent type.
     *
     * @param url the url string
     * @return whether if the url is this intent
     */
    public boolean is(final String url) {
        // This is a plain case-sensitive prefix match, so "TEL:123" is not matched by TEL.
        return url.startsWith(this.pattern);
    }
}
