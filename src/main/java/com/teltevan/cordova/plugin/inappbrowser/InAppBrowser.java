/*
 * Cordova plugin that sends JavaScript actions by name, through reflection, to methods of this
 * class and shows pages in a full-screen dialog that hosts an InAppBrowserView. execute() checks
 * the action against a fixed list and points the bridge's callback at the right request. It then
 * invokes the method and points the callback back at open's, so page events keep flowing there.
 * open() sends a URL to one of four places: the Cordova webview, the dialer, the system browser,
 * or showWebPage, which builds the dialog and view from parsed feature options. Dialog setup,
 * injection and closing are posted to the UI thread, and closeDialog() loads about:blank and
 * dismisses the dialog once that page finishes.
 */
package com.teltevan.cordova.plugin.inappbrowser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dynatrace.android.agent.Dynatrace;
import com.teltevan.cordova.plugin.inappbrowser.intent.BrowserIntent;
import com.teltevan.cordova.plugin.inappbrowser.intent.DialIntent;
import com.teltevan.cordova.plugin.inappbrowser.utils.AndroidUtils;
import com.teltevan.cordova.plugin.inappbrowser.utils.ReflectionUtils;
import com.teltevan.cordova.plugin.inappbrowser.views.InAppBrowserView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that shows pages in an in-app browser dialog when execute() is called
 */ 
@SuppressLint("SetJavaScriptEnabled")
public class InAppBrowser extends CordovaPlugin {

    private static final String LOG_TAG = "InAppBrowser";

    /**
     * Current dialog: replaced by each showWebPage, and set to null once closeDialog's about:blank
     * load finishes.
     */
    private InAppBrowserDialog dialog;
    /**
     * View from the most recent showWebPage; closeDialog does not clear it and only checks that it
     * is non-null.
     */
    private InAppBrowserView inAppBrowserView;
    /**
     * Holds the activity, the Cordova webview and the callback that results and events are sent
     * through; it is created in pluginInitialize, so actions rely on that having run.
     */
    private CordovaInterfaceBridge cordovaInterfaceBridge;
    /**
     * Callback of the latest open request, kept so that page events and close's exit event still
     * reach it after other actions finish.
     */
    private CallbackContext eventCallback;

    /**
     * Action names that execute will dispatch; each names a method of this class that takes
     * CordovaArgs.
     */
    private static final List<String> ALLOWED_ACTIONS;
    
    static {
        List<String> list = new ArrayList<String>();
        list.add("open");
        list.add("close");
        list.add("injectScriptCode");
        list.add("injectScriptFile");
        list.add("injectStyleCode");
        list.add("injectStyleFile");
        list.add("injectFunction");
        list.add("show");
        ALLOWED_ACTIONS = Collections.unmodifiableList(list);
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
        // The bridge gets the activity and webview before any action runs; runOnUiThread and the
        // intents read the activity from it.
        cordovaInterfaceBridge = new CordovaInterfaceBridgeImpl(cordova);
        cordovaInterfaceBridge.setWebView(webView);
    }

    /**
     * Executes the request by invoking the method named after the action.
     *
     * @param action the action to perform
     * @param args the arguments passed on to the action method
     * @param callback the callback context for the request
     *
     * @return true if the action is allowed and was invoked, otherwise false
     */
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callback) {

        // Any other name returns false, which Cordova reports to the caller as an invalid action.
        if (ALLOWED_ACTIONS.contains(action)) {
            // Set before dispatch, so the invoked action reports through this request's callback;
            // the page's events (loadstart, loadstop, loaderror, exit) go to open's.
            if (action.equals("open")) {
                eventCallback = callback;
            }
            // close reports on open's callback, so the exit event reaches whoever opened the page;
            // every other action reports on its own request's callback, and the inject methods
            // read this callback's id while building their wrappers.
            cordovaInterfaceBridge.setCallbackContext(action.equals("close") ? eventCallback : callback);
            ReflectionUtils.invoke(this, action, args);
            // Restored once the method returns, so anything needing this request's callback later
            // must capture it during the call, as injectFunction does.
            cordovaInterfaceBridge.setCallbackContext(eventCallback);
            return true;
        }

        return false;
    }

    public void close(CordovaArgs args) {
        // The arguments are ignored; closing happens on the UI thread, where the exit event is
        // also sent.
        closeDialog();
    }

    public void injectScriptCode(CordovaArgs args) throws JSONException {
        String jsWrapper = null;
        // The second argument asks for a result; without it the wrapper stays null and the source
        // runs as plain script.
        if (args.getBoolean(1)) {
            jsWrapper = String.format("(function(){prompt(JSON.stringify([eval(%%s)]), 'gap-iab://%s')})()", cordovaInterfaceBridge.getCallbackId());
        }
        injectDeferredObject(args.getString(0), jsWrapper);
    }

    public void injectFunction(CordovaArgs args) throws JSONException {
        final String functionName = args.getString(0);
        // Captured now because execute switches the bridge back to open's callback as soon as this
        // method returns, before the runnable runs.
        final CallbackContext callbackContext = cordovaInterfaceBridge.getCallbackContext();

        // With no view yet, nothing is registered and no result is sent.
        if(inAppBrowserView != null){
            runOnUiThread(new Runnable() {
                public void run() {
                    inAppBrowserView.addFunction(functionName,callbackContext);
                }
            });
        }
    }

    public void injectScriptFile(CordovaArgs args) throws JSONException {
        String jsWrapper;
        if (args.getBoolean(1)) {
            // With a result requested, prompt fires from the script's onload, so it signals only
            // after the file has loaded.
            jsWrapper = String.format("(function(d) { var c = d.createElement('script'); c.src = %%s; c.onload = function() { prompt('', 'gap-iab://%s'); }; d.body.appendChild(c); })(document)", cordovaInterfaceBridge.getCallbackId());
        } else {
            // A single %s here, since this string skips the first format call.
            jsWrapper = "(function(d) { var c = d.createElement('script'); c.src = %s; d.body.appendChild(c); })(document)";
        }
        injectDeferredObject(args.getString(0), jsWrapper);
    }

    public void injectStyleCode(CordovaArgs args) throws JSONException {
        String jsWrapper;
        if (args.getBoolean(1)) {
            // The style text goes into a style element in the body, and prompt fires right after
            // it is appended.
            jsWrapper = String.format("(function(d) { var c = d.createElement('style'); c.innerHTML = %%s; d.body.appendChild(c); prompt('', 'gap-iab://%s');})(document)", cordovaInterfaceBridge.getCallbackId());
        } else {
            jsWrapper = "(function(d) { var c = d.createElement('style'); c.innerHTML = %s; d.body.appendChild(c); })(document)";
        }
        injectDeferredObject(args.getString(0), jsWrapper);
    }

    public void injectStyleFile(CordovaArgs args) throws JSONException {
        String jsWrapper;
        if (args.getBoolean(1)) {
            // The file is linked from the document head as a stylesheet; prompt fires right after
            // the link is appended, not when the file loads.
            jsWrapper = String.format("(function(d) { var c = d.createElement('link'); c.rel='stylesheet'; c.type='text/css'; c.href = %%s; d.head.appendChild(c); prompt('', 'gap-iab://%s');})(document)", cordovaInterfaceBridge.getCallbackId());
        } else {
            jsWrapper = "(function(d) { var c = d.createElement('link'); c.rel='stylesheet'; c.type='text/css'; c.href = %s; d.head.appendChild(c); })(document)";
        }
        injectDeferredObject(args.getString(0), jsWrapper);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.N)
    public static Spanned fromHtml(final String source) {
        // From Android N the separator flags give single line breaks after lists, list items,
        // headings, divs, paragraphs and blockquotes; older versions use the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE);
        }
        return Html.fromHtml(source);
    }

    public void show(CordovaArgs args) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Shows the dialog that showWebPage created, for example one opened with the
                // hidden feature; a dialog must already exist.
                dialog.show();
            }
        });

        // Sent immediately, before the posted show has run, and kept so that callback stays open.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        pluginResult.setKeepCallback(true);

        cordovaInterfaceBridge.sendPluginResult(pluginResult);
    }

    /**
     * Opens the given URL in the requested target.
     */
    public void open(CordovaArgs args) throws JSONException {

        final String url = args.getString(0);
        // A JSON null arrives as the text null, so it is treated like an empty target.
        String t = args.optString(1);
        if (t == null || t.equals("") || t.equals(InAppBrowserConstants.NULL)) {
            t = InAppBrowserConstants.SELF;
        }
        final String target = t;
        // Parsed on the calling thread before the work is posted.
        final HashMap<String, String> features = parseFeature(args.optString(2));
        Log.d(LOG_TAG, "target = " + target);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stays empty on every path except a failed openExternal, which sets ERROR.
                String result = "";

                // SELF
                if (InAppBrowserConstants.SELF.equals(target)) {
                    Log.d(LOG_TAG, "in self");
                    Boolean shouldAllowNavigation = null;
                    // javascript: URLs always load in the Cordova webview.
                    if (url.startsWith("javascript:")) {
                        shouldAllowNavigation = true;
                    }
                    if (shouldAllowNavigation == null) {
                        // Asks the older Config allow-list by reflection; if that yields null, the
                        // plugin manager is asked next.
                        shouldAllowNavigation = (Boolean) ReflectionUtils.invoke(Config.class, "isUrlWhiteListed", url);
                    }
                    if (shouldAllowNavigation == null) {
                        PluginManager pluginManager = (PluginManager) ReflectionUtils.invoke(webView, "getPluginManager");
                        if (pluginManager != null) {
                            shouldAllowNavigation = (Boolean) ReflectionUtils.invoke(pluginManager, "shouldAllowNavigation", url);
                        }
                    }

                    // Only an explicit true loads in the Cordova webview; false or null sends tel:
                    // URLs to the dialer and everything else to the in-app dialog, so an https URL
                    // not on the list opens in the dialog.
                    if (Boolean.TRUE.equals(shouldAllowNavigation)) {
                        Log.d(LOG_TAG, "loading in webview");
                        webView.loadUrl(url);
                    } else if (url.startsWith("tel:")) {
                        new DialIntent(url).execute(cordovaInterfaceBridge.getActivity());
                    } else {
                        Log.d(LOG_TAG, "loading in InAppBrowser");
                        result = showWebPage(url, features);
                    }
                }

                // SYSTEM
                else if (InAppBrowserConstants.SYSTEM.equals(target)) {
                    Log.d(LOG_TAG, "in system");
                    // ERROR is returned when the browser intent does not run.
                    result = openExternal(url);
                }

                // BLANK - or anything else
                else {
                    Log.d(LOG_TAG, "in unknown");
                    // _blank and any unknown target open the dialog.
                    result = showWebPage(url, features);
                }

                // Sent after the branch has run, so it carries that branch's result, and kept so
                // page events can use the same callback.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                pluginResult.setKeepCallback(true);
                cordovaInterfaceBridge.sendPluginResult(pluginResult);
            }
        });
    }

    /**
     * Called when the WebView does a top-level navigation or refreshes.
     */
    @Override
    public void onReset() {
        // Closing here also sends the exit event.
        closeDialog();
    }

    /**
     * Called when the plugin is destroyed; closes the dialog.
     */
    @Override
    public void onDestroy() {
        closeDialog();
    }

    /**
     * Inject an object (script or style) into the InAppBrowser WebView.
     *
     * This is a helper method for the inject{Script|Style}{Code|File} API calls, which
     * provides a consistent method for injecting JavaScript code into the document.
     *
     * If a wrapper string is supplied, then the source string will be JSON-encoded (adding
     * quotes) and wrapped using string formatting. (The wrapper string should have a single
     * '%s' marker)
     *
     * @param source      The source object (filename or script/style text) to inject into
     *                    the document.
     * @param jsWrapper   A JavaScript string to wrap the source string in, so that the object
     *                    is properly injected, or null if the source string is JavaScript text
     *                    which should be executed directly.
     */
    private void injectDeferredObject(String source, String jsWrapper) {
        final String scriptToInject;
        if (jsWrapper != null) {
            // JSON-encodes the source by putting it in a one-element array and stripping the
            // brackets, which leaves a quoted, escaped string: a"b becomes ["a\"b"], then "a\"b".
            JSONArray jsonEsc = new JSONArray();
            jsonEsc.put(source);
            String jsonRepr = jsonEsc.toString();
            String jsonSourceString = jsonRepr.substring(1, jsonRepr.length()-1);
            scriptToInject = String.format(jsWrapper, jsonSourceString);
        } else {
            scriptToInject = source;
        }
        runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Uses evaluateJavascript from KitKat on and a javascript: URL before that;
                // inAppBrowserView must already exist from showWebPage.
                if (AndroidUtils.isKitkatOrHigher()) {
                    inAppBrowserView.evaluateJavascript(scriptToInject);
                } else {
                    inAppBrowserView.loadUrl("javascript:" + scriptToInject);
                }
            }
        });
    }

    /**
     * Put the list of features into a hash map
     *
     * @param optString the features
     * @return the features hash map
     */
    private HashMap<String, String> parseFeature(String optString) {
        // The text "null" yields an empty map.
        if (optString.equals(InAppBrowserConstants.NULL)) {
            return new HashMap<String, String>();
        } else {
            // Splits on commas, then each entry on the equals sign; empty pieces are skipped, so
            // an empty string gives an empty map. location=no,hidden gives {location=no, hidden=},
            // a=b=c keeps only a=b, and a later duplicate key overwrites the earlier one.
            HashMap<String, String> map = new HashMap<String, String>();
            StringTokenizer features = new StringTokenizer(optString, ",");
            StringTokenizer option;
            while(features.hasMoreElements()) {
                option = new StringTokenizer(features.nextToken(), "=");
                if (option.hasMoreElements()) {
                    String key = option.nextToken();
                    String value = option.hasMoreTokens() ? option.nextToken() : "";
                    map.put(key, value);
                }
            }
            return map;
        }
    }

    /**
     * open sends this string back as its result: empty when the intent ran, ERROR otherwise.
     */
    public String openExternal(String url) {
        BrowserIntent browserIntent = new BrowserIntent(url);
        if(browserIntent.execute(cordovaInterfaceBridge.getActivity())){
            return "";
        } else {
            return "ERROR";
        }
    }

    /**
     * Closes the dialog
     */
    public void closeDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read on the UI thread; if no view was ever created, closing does nothing and no
                // exit event is sent.
                final InAppBrowserView childView = inAppBrowserView;
                if (childView == null) {
                    return;
                }
                // Dismissal waits until about:blank has finished loading in the view.
                childView.setWebViewClient(new WebViewClient() {
                    // NB: wait for about:blank before dismissing
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The null check covers a second close, for example onReset followed by
                        // onDestroy, finishing after the dialog was already cleared.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
                childView.loadUrl("about:blank");
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("type", InAppBrowserConstants.EXIT_EVENT);

                    // Exit is reported at once, before the about:blank load finishes and the
                    // dialog is dismissed.
                    cordovaInterfaceBridge.sendUpdate(obj,false);
                }catch (JSONException ex) {
                    // JSONObject.put only throws for a null key or a non-finite number, and
                    // neither can occur here.
                    Log.d(LOG_TAG, "Should never happen");
                }
            }
        });
    }

    /**
     * Called by the dialog's back handling; inAppBrowserView must be set.
     */
    public void goBack() {
        this.inAppBrowserView.goBack();
    }

    public boolean canGoBack() {
        return this.inAppBrowserView.canGoBack();
    }

    private void goForward() {
        this.inAppBrowserView.goForward();
    }

    /**
     * Parses a feature option value.
     *
     * @param param String representation of either true or false.
     * @return True when the string is one of {@code 1, true, yes, on}, otherwise false.
     */
    private Boolean convertToBoolean(final String param) {
        // Case-insensitive; null or any other text, such as no or 0, gives false.
        return "1".equalsIgnoreCase(param) ||
                "yes".equalsIgnoreCase(param) ||
                "true".equalsIgnoreCase(param) ||
                "on".equalsIgnoreCase(param);
    }

    /**
     * Method to load the status bar color values for the InAppBrowser UI
     *
     * @return the parsed status bar color, or light gray if it cannot be read
     */
    private int loadThemeColor() {
        // default light gray color
        int themeColor = Color.LTGRAY;
        try {
            // The #000000 default applies when the preference is missing, so light gray stays only
            // for a blank value or one that parseColor rejects, such as abc.
            String statusBarBgColor = preferences.getString("StatusBarBackgroundColor", "#000000");
            if (statusBarBgColor != null && statusBarBgColor.trim().length() != 0) {
                themeColor = Color.parseColor(statusBarBgColor);
            }
        } catch (Throwable e) {

        }
        return themeColor;
    }

    /**
     * Display a new browser with the specified URL.
     *
     * @param url           The url to load.
     * @param features      the parsed feature options
     */
    @SuppressLint("NewApi")
    public String showWebPage(final String url, final HashMap<String, String> features) {
        final int themeColor = loadThemeColor();
        // toolbarcolor must be a string Color.parseColor accepts, such as #RRGGBB, and it is
        // parsed on the calling thread; without it the theme color is passed through
        // EnhancedColor.lighten with 0.2.
        final int backgroundColor = features.containsKey("toolbarcolor") ? Color.parseColor(features.get("toolbarcolor")) :
                EnhancedColor.lighten(themeColor, 0.2f);

        final int headerTextColor = features.containsKey("headertextcolor") ? Color.parseColor(features.get("headertextcolor")) :
                Color.WHITE;

        // Header and close-button texts are parsed as HTML, and each is null when absent.
        final Spanned headerText = features.containsKey("headertext") ? fromHtml(features.get("headertext")) : null;
        final Spanned closeButtonText = features.containsKey("closebuttontext") ? fromHtml(features.get("closebuttontext")) : null;

        // Atomic holders let these be final for the runnable; the defaults are back button off,
        // location bar shown and no cache clearing.
        final AtomicBoolean hardwareBackButton = new AtomicBoolean(false);
        final AtomicBoolean showLocationBar = new AtomicBoolean(true);
        final AtomicBoolean clearAllCache = new AtomicBoolean(false);
        final AtomicBoolean clearSessionCache = new AtomicBoolean(false);

        String location = features.get(InAppBrowserConstants.LOCATION);
        if (location != null) {
            showLocationBar.set(convertToBoolean(location));
        }

        String hardwareBack = features.get(InAppBrowserConstants.HARDWARE_BACK_BUTTON);
        if (hardwareBack != null) {
            hardwareBackButton.set(convertToBoolean(hardwareBack));
        }
        // clearcache takes precedence: when it is present, even as false, clearsessioncache is not
        // read.
        String clearcache = features.get(InAppBrowserConstants.CLEAR_ALL_CACHE);
        if (clearcache != null) {
            clearAllCache.set(convertToBoolean(clearcache));
        } else {
            String clearsessioncache = features.get(InAppBrowserConstants.CLEAR_SESSION_CACHE);
            if (clearsessioncache != null) {
                clearSessionCache.set(convertToBoolean(clearsessioncache));
            }
        }

        runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                // Let's create the main dialog
                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = new InAppBrowserDialog(cordova.getActivity(), android.R.style.Theme_Black);
                dialog.setCancelable(true);
                dialog.setHardwareBack(hardwareBackButton.get());
                // The dialog calls back into this plugin for going back and closing.
                dialog.setInAppBrowser(getInAppBrowser());

                // Let's create the main layout for the dialog
                inAppBrowserView = new InAppBrowserView(cordova.getActivity(), cordovaInterfaceBridge);
                inAppBrowserView.initialize(themeColor, backgroundColor,
                        headerTextColor, closeButtonText, headerText);


                // WebView
                inAppBrowserView.setJavaScriptEnabled(true);
                inAppBrowserView.setJavaScriptCanOpenWindowsAutomatically(true);
                // Register a listener for any events
                inAppBrowserView.setDialogCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                    }
                });
                // Zoom controls change only when the zoom feature is given.
                String zoom = features.get(InAppBrowserConstants.ZOOM);
                if (zoom != null) {
                    inAppBrowserView.setBuiltInZoomControls(convertToBoolean(zoom));
                }
                inAppBrowserView.setPluginState(WebSettings.PluginState.ON);
                if(AndroidUtils.isJellybeanOrHigher()){
                    String mediaPlaybackRequiresUserGesture = features.get(InAppBrowserConstants.MEDIA_PLAYBACK_REQUIRES_USER_ACTION);
                    if (mediaPlaybackRequiresUserGesture != null) {
                        inAppBrowserView.setMediaPlaybackRequiresUserGesture(convertToBoolean(mediaPlaybackRequiresUserGesture));
                    }
                }
                // Add the user-agent string
                if (preferences.contains("OverrideUserAgent")) {
                    inAppBrowserView.setUserAgentString(preferences.getString("OverrideUserAgent", null));
                }
                if (preferences.contains("AppendUserAgent")) {
                    inAppBrowserView.appendUserAgent(preferences.getString("AppendUserAgent", null));
                }
                //Toggle whether this is enabled or not!
                Bundle appSettings = cordova.getActivity().getIntent().getExtras();
                // Storage stays on unless the launching intent carries
                // InAppBrowserStorageEnabled=false; when on, the database lives in a private app
                // directory.
                boolean enableDatabase = appSettings == null ? true : appSettings.getBoolean("InAppBrowserStorageEnabled", true);
                if (enableDatabase) {
                    String databasePath = cordova.getActivity().getApplicationContext().getDir("inAppBrowserDB", Context.MODE_PRIVATE).getPath();
                    inAppBrowserView.setDatabasePath(databasePath);
                }
                inAppBrowserView.setDomStorageEnabled(true);

                // Cookies are cleared before loadUrl, so the page loads without them.
                if (clearAllCache.get()) {
                    CookieManager.getInstance().removeAllCookie();
                    Dynatrace.restoreCookies();
                } else if (clearSessionCache.get()) {
                    CookieManager.getInstance().removeSessionCookie();
                    Dynatrace.restoreCookies();
                }

                inAppBrowserView.loadUrl(url);
                inAppBrowserView.setToolbarVisibility(showLocationBar.get());

                // Applied after show(), this makes the window fill the screen; copying first keeps
                // the dialog's other attributes, such as the animation set in its constructor.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                dialog.setContentView(inAppBrowserView);
                dialog.show();
                dialog.getWindow().setAttributes(lp);

                String hidden = features.get(InAppBrowserConstants.HIDDEN);
                // A hidden dialog is still built, shown and loading, then hidden; the show action
                // makes it visible later.
                if (hidden != null && convertToBoolean(hidden)) {
                    dialog.hide();
                }
            }
        });
        // Returns at once, before the dialog is built on the UI thread.
        return "";
    }

    private void runOnUiThread(Runnable runnable) {
        // Activity.runOnUiThread runs the task inline when already on the UI thread and posts it
        // otherwise.
        cordovaInterfaceBridge.getActivity().runOnUiThread(runnable);
    }

    private InAppBrowser getInAppBrowser() {
        // Lets anonymous runnables pass the plugin, since this inside them means the runnable.
        return this;
    }

}
