package com.teltevan.biz.android;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The JavaScript end of Cordova's bridge, for the Launch runner and tests: calls PluginManager.exec as the page's
 * cordova.exec does, and keeps every PluginResult that comes back for a callback id.
 */
public class Bridge {
    /** A result as it reached the page: the callback id it answers and the PluginResult. */
    public static final class Result {
        public final String callbackId;
        public final PluginResult result;

        Result(String callbackId, PluginResult result) {
            this.callbackId = callbackId;
            this.result = result;
        }

        @Override
        public String toString() {
            // StatusMessages is indexed by the status ordinal that getStatus returns.
            return callbackId + " " + PluginResult.StatusMessages[result.getStatus()]
                    + (result.getKeepCallback() ? " (keep)" : "") + ": " + result.getMessage();
        }
    }

    /**
     * Results can be added from other threads while a test iterates over this list, so it is a
     * copy-on-write list.
     */
    public final List<Result> results = new CopyOnWriteArrayList<>();
    public final PluginManager pluginManager;
    private int next = 1;

    public Bridge(CordovaActivity activity) throws Exception {
        // The activity keeps its web view in a private field, so it is reached by reflection.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        CordovaWebView webView = (CordovaWebView) appView.get(activity);
        pluginManager = webView.getPluginManager();
        // results reach the page through the web view that PluginManager hands each CallbackContext
        CordovaWebView page = (CordovaWebView) Proxy.newProxyInstance(CordovaWebView.class.getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        // sendPluginResult takes the result first and the callback id second.
                        Result r = new Result((String) args[1], (PluginResult) args[0]);
                        results.add(r);
                        System.out.println("result: " + r);
                    }
                    // Every call, including sendPluginResult, still goes on to the real web view,
                    // so the page behaves as it would without the proxy.
                    try {
                        return method.invoke(webView, args);
                    } catch (InvocationTargetException e) {
                        // The real exception is unwrapped, so callers see it rather than
                        // InvocationTargetException.
                        throw e.getCause();
                    }
                });
        // Only CallbackContexts made after this swap get the proxy. Results of exec calls made
        // before the Bridge was built are never recorded.
        Field app = PluginManager.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(pluginManager, page);
    }

    /** cordova.exec(feature, action, args); returns the callback id, named as Cordova's JS names it. */
    public String exec(String feature, String action, String jsonArgs) {
        // Ids are the feature plus a counter, e.g. "InAppBrowser1", then "IngoSdkPlugin2". The
        // counter spans all features, so an id never repeats within one Bridge.
        String callbackId = feature + (next++);
        pluginManager.exec(feature, action, callbackId, jsonArgs);
        return callbackId;
    }

    /** The results for one callback id, in order. */
    public List<PluginResult> resultsFor(String callbackId) {
        List<PluginResult> list = new CopyOnWriteArrayList<>();
        for (Result r : results) {
            if (r.callbackId.equals(callbackId)) {
                list.add(r.result);
            }
        }
        return list;
    }
}
