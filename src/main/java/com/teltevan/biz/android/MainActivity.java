package com.teltevan.biz.android;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher activity: Cordova's WebView with the plugins of res/xml/config.xml, on the start page.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate reads launchUrl from config.xml, so this must come after it.
        loadUrl(launchUrl);
    }
}
