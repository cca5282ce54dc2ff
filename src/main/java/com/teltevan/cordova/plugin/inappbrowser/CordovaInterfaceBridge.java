/*
 * Extends CordovaInterface with a stored callback context and web view, helpers that send plugin
 * results, and dp-to-pixel conversion, so components can report to JavaScript through one object.
 */
package com.teltevan.cordova.plugin.inappbrowser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public interface CordovaInterfaceBridge extends CordovaInterface {
    void setCallbackContext(CallbackContext callbackContext);

    CallbackContext getCallbackContext();

    String getCallbackId();

    CordovaWebView getWebView();

    void setWebView(CordovaWebView webView);

    void sendPluginResult(PluginResult result);

    void sendUpdate(JSONObject obj, boolean keepCallback);

    void sendUpdate(JSONObject obj, boolean keepCallback, PluginResult.Status status);

    int calculatePixelsBasedOnDPI(int dp);

}
