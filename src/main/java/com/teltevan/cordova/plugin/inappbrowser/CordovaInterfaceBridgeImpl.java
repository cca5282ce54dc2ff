/*
 * Forwards the CordovaInterface methods to a wrapped instance, except getContext, which throws. It
 * adds its own mutable callback context and web view. sendUpdate wraps a JSON object in a
 * PluginResult and drops the callback once a result is sent without keepCallback, so
 * setCallbackContext must be called again before later results can reach JavaScript. While no
 * callback is set, every send is silently skipped.
 */
package com.teltevan.cordova.plugin.inappbrowser;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class CordovaInterfaceBridgeImpl implements CordovaInterfaceBridge {

    /**
     * Null until setCallbackContext is called; sendUpdate sets it back to null after a final
     * result.
     */
    private CallbackContext callbackContext;
    /**
     * The wrapped interface that receives every activity, thread-pool, permission and
     * activity-result call.
     */
    private CordovaInterface impl;
    private CordovaWebView webView;

    public CordovaInterfaceBridgeImpl(CordovaInterface impl) {
        this.impl = impl;
    }

    @Override
    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void setWebView(CordovaWebView webView) {
        this.webView = webView;
    }

    @Override
    public CordovaWebView getWebView() {
        return this.webView;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.impl.startActivityForResult(command, intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.impl.setActivityResultCallback(plugin);
    }

    @Override
    public AppCompatActivity getActivity() {
        return this.impl.getActivity();
    }

    @Override
    public Object onMessage(String id, Object data) {
        return this.impl.onMessage(id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        return this.impl.getThreadPool();
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        this.impl.requestPermission(plugin, requestCode, permission);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        this.impl.requestPermissions(plugin, requestCode, permissions);
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.impl.hasPermission(permission);
    }

    @Override
    public void sendUpdate(JSONObject obj, boolean keepCallback) {
        // Uses OK as the status.
        sendUpdate(obj, keepCallback, PluginResult.Status.OK);
    }

    @Override
    public void sendUpdate(JSONObject obj, boolean keepCallback, PluginResult.Status status) {
        if (callbackContext != null) {
            PluginResult result = new PluginResult(status, obj);
            result.setKeepCallback(keepCallback);
            callbackContext.sendPluginResult(result);

            // Clearing after a final result makes later sendUpdate and sendPluginResult calls do
            // nothing rather than reuse a finished callback.
            if (!keepCallback) callbackContext = null;
        }
    }

    @Override
    public int calculatePixelsBasedOnDPI(int pixelsInDP) {
        // Multiplies dp by the activity's display density, then truncates. Example: 10 dp at
        // density 2.0 gives 20, and 1 dp at 1.5 gives 1.5, cast to 1.
        return (int)applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelsInDP);
    }

    private float applyDimension(int unit, float value)
    {
        return TypedValue.applyDimension(unit, value, getActivity().getResources().getDisplayMetrics());
    }

    @Override
    public Context getContext() {
        // Callers that need a context must use getActivity() instead.
        throw new RuntimeException("CordovaInterfaceBridge.getContext() is not supported in this context");
    }

    @Override
    public void sendPluginResult(PluginResult result) {
        // Unlike sendUpdate, this never clears callbackContext, whatever keepCallback the result
        // carries.
        if (callbackContext != null) callbackContext.sendPluginResult(result);
    }

    @Override
    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    @Override
    public String getCallbackId() {
        // Returns the literal string "NULL", not null, when no callback is set.
        return callbackContext == null ? "NULL" : callbackContext.getCallbackId();
    }
}
