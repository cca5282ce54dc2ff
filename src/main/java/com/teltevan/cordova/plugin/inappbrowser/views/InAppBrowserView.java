/*
 * Builds an in-app browser screen as a vertical layout: an optional colored spacer, a toolbar
 * holding a back button and a title, and a WebView below it. Callers must call initialize first,
 * because it creates the toolbar, title, button and WebView that every other public method uses.
 * The setters forward to the WebView's settings, while three inner classes handle page traffic.
 * One maps named JavaScript functions to Cordova callback ids, one routes special URL schemes to
 * intents and reports load start, stop and error events through the Cordova bridge, and one
 * answers quota, geolocation and prompt requests.
 */
package com.teltevan.cordova.plugin.inappbrowser.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dynatrace.android.agent.Dynatrace;
import com.teltevan.cordova.plugin.inappbrowser.CordovaInterfaceBridge;
import com.teltevan.cordova.plugin.inappbrowser.InAppBrowserConstants;
import com.teltevan.cordova.plugin.inappbrowser.intent.ActionableIntent;
import com.teltevan.cordova.plugin.inappbrowser.intent.CustomTabIntent;
import com.teltevan.cordova.plugin.inappbrowser.intent.DialIntent;
import com.teltevan.cordova.plugin.inappbrowser.intent.GenericViewIntent;
import com.teltevan.cordova.plugin.inappbrowser.intent.SmsIntent;
import com.teltevan.cordova.plugin.inappbrowser.intent.UrlIntents;
import com.teltevan.cordova.plugin.inappbrowser.utils.AndroidUtils;
import com.teltevan.cordova.plugin.inappbrowser.utils.JsonUtils;
import com.teltevan.cordova.plugin.inappbrowser.utils.ReflectionUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaHttpAuthHandler;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBrowserView extends LinearLayout
{
	
	private static final String LOG_TAG = InAppBrowserView.class.getSimpleName();
	
	private static final String NEW_TAB_LINK = 
			"var allLinks = document.getElementsByTagName('a');"
	      + " if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); "
	      + "if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}";
	
	private CordovaInterfaceBridge cordovaInterfaceBridge;
	
	private LinearLayout toolbar;
	private TextView pageTitle;
	private TextView backButton;
	private WebView webView;

	private Spanned closeButtonText;
	/**
	 * When non-null, this replaces the page's own title on every page start and finish.
	 */
	private Spanned headerText;
	private int textColor;
	private int themeColor;
	/**
	 * Used both for the toolbar background and as the color passed to custom tabs opened for
	 * "newtab:" links.
	 */
	private int lighterThemeColor;
	/**
	 * Registered under the JavaScript name "ExecutionHandler", which the wrapper script built in
	 * addFunction calls by that exact name.
	 */
	private JavaToJavaScriptBridge executionHandler;


	/**
	 * None of the constructors builds child views, so initialize must run before any setter,
	 * navigation or load call.
	 */
	public InAppBrowserView(Context context, CordovaInterfaceBridge cordovaBridge)
	{
		super(context);
		this.cordovaInterfaceBridge = cordovaBridge;
	}

	public InAppBrowserView(Context context, AttributeSet attrs, CordovaInterfaceBridge cordovaBridge)
	{
		super(context, attrs);
		this.cordovaInterfaceBridge = cordovaBridge;
	}

	public InAppBrowserView(Context context, AttributeSet attrs, int defStyleAttr, CordovaInterfaceBridge cordovaBridge)
	{
		super(context, attrs, defStyleAttr);
		this.cordovaInterfaceBridge = cordovaBridge;
	}

	/**
	 * Check if device has navigation bar
	 */
	private boolean hasNavBar()
	{
		Resources resources = getContext().getResources();
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		// getIdentifier returns 0 when the platform resource does not exist, so such devices are
		// treated as having no navigation bar.
		return id > 0 && resources.getBoolean(id);
	}

	@SuppressLint("getAdjustViewBounds")
	public void initialize(final int themeColor, final int lighterThemeColor, final int textColor, final Spanned closeButtonText, final Spanned headerText)
	{
		this.themeColor = themeColor;
		this.lighterThemeColor = lighterThemeColor;
		this.textColor = textColor;
		this.closeButtonText = closeButtonText;
		this.headerText = headerText;

		// Set this LinearLayout to be vertical
		setOrientation(LinearLayout.VERTICAL);

		// Setting up the Execution Handler for js
		executionHandler = new JavaToJavaScriptBridge();
		
		// Check if we are running lollipop or higher and pad statusbar
		if (AndroidUtils.isLollipopOrHigher())
		{
			RelativeLayout statusSpacer = new RelativeLayout(getContext());
			statusSpacer.setBackgroundColor(themeColor);

			// The spacer is 24 dp tall and painted in the theme color, so the area under the
			// status bar matches the theme.
			RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, cordovaInterfaceBridge.calculatePixelsBasedOnDPI(24));
			statusSpacer.setLayoutParams(relativeLP);
			addView(statusSpacer);
		}
		
		if (AndroidUtils.isMarshmallowOrHigher() && hasNavBar())
		{
			// The top padding uses the same 44 dp as the toolbar height. onConfigurationChanged
			// recomputes this padding on rotation.
			this.setPadding(0, cordovaInterfaceBridge.calculatePixelsBasedOnDPI(44), 0, 0);
		}

		// Page Title
		pageTitle = new TextView(getContext());
		pageTitle.setTextColor(this.textColor);

		if (headerText != null)
		{
			pageTitle.setText(headerText);
		}
		else
		{
			pageTitle.setText("Loading...");
		}
		pageTitle.setId(4);
		pageTitle.setSingleLine(true);
		pageTitle.setGravity(Gravity.CENTER);
		pageTitle.setTextSize(18);

		// Back Button
		backButton = new TextView(getContext());
		backButton.setTextColor(this.textColor);

		if (closeButtonText != null)
		{
			// A non-null close text is appended after the arrow glyph. Without it, only the arrow
			// is shown.
			backButton.setText(TextUtils.concat("❮  ", closeButtonText));
		}
		else
		{
			backButton.setText("❮");
		}

		backButton.setContentDescription("Back Button");
		backButton.setId(2);
		backButton.setSingleLine(true);
		backButton.setGravity(Gravity.CENTER);
		backButton.setPadding(40, 0, 40, 0);
		backButton.setTextSize(18);

		// Initiate the webview and prepare for javascript
		webView = new WebView(getContext());
		webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.setId(6);
		webView.setWebChromeClient(new InAppChromeClient());
		webView.setWebViewClient(new InAppBrowserWebViewClient());
		// The Java object is exposed under this name only to pages loaded after this call, so it
		// is registered before any loadUrl.
		webView.addJavascriptInterface(executionHandler, "ExecutionHandler");
		
		// Prepare the tool bar
		toolbar = new LinearLayout(getContext());
		toolbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cordovaInterfaceBridge.calculatePixelsBasedOnDPI(44)));
		toolbar.setPadding(cordovaInterfaceBridge.calculatePixelsBasedOnDPI(6), cordovaInterfaceBridge.calculatePixelsBasedOnDPI(2),
				           cordovaInterfaceBridge.calculatePixelsBasedOnDPI(6), cordovaInterfaceBridge.calculatePixelsBasedOnDPI(2));
		toolbar.setHorizontalGravity(Gravity.LEFT);
		toolbar.setVerticalGravity(Gravity.CENTER);
		toolbar.setBackgroundColor(this.lighterThemeColor);

		// Within the toolbar we need to add the back button and title and place them left to right
		toolbar.addView(backButton);
		// The back button is added first so it sits at the left, with the title to its right.
		toolbar.addView(pageTitle);

		// Add the tool bar and webview to the main layout
		addView(toolbar);
		addView(webView);
	}

	public void setPageTitle(final Spanned title)
	{
		pageTitle.setText(title);
	}

	public void setPageTitle(final String title)
	{
		pageTitle.setText(title);
	}

	public void setDialogCloseListener(final View.OnClickListener closeButtonListener)
	{
		backButton.setOnClickListener(closeButtonListener);
	}

	public void setJavaScriptEnabled(final boolean state)
	{
		getSettings().setJavaScriptEnabled(state);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(final boolean state)
	{
		getSettings().setJavaScriptCanOpenWindowsAutomatically(state);
	}

	public void setBuiltInZoomControls(final boolean state)
	{
		getSettings().setBuiltInZoomControls(state);
	}

	public void setPluginState(final WebSettings.PluginState state)
	{
		getSettings().setPluginState(state);
	}

	/**
	 * Replacing the client removes InAppBrowserWebViewClient, so the URL-scheme routing, "newtab:"
	 * rewriting, cookie flushing and load events stop.
	 */
	public void setWebViewClient(final WebViewClient client)
	{
		webView.setWebViewClient(client);
	}

	public void loadUrl(String url)
	{
		// The WebView is handed to the instrumentation agent before the load starts, so this load
		// is covered as well.
		Dynatrace.instrumentWebView(webView);
		webView.loadUrl(url);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		// Focus is requested both ways so key and touch input go to the page rather than the
		// toolbar.
		webView.requestFocus();
		webView.requestFocusFromTouch();
	}

	public void setMediaPlaybackRequiresUserGesture(final boolean state)
	{
		getSettings().setMediaPlaybackRequiresUserGesture(state);
	}

	public void setUserAgentString(final String ua)
	{
		getSettings().setUserAgentString(ua);
	}

	public void appendUserAgent(final String ua)
	{
		// The suffix is concatenated with no separator, so callers must supply any leading space.
		// For example, passing " X" turns "UA" into "UA X".
		getSettings().setUserAgentString(getSettings().getUserAgentString() + ua);
	}

	public void setDatabasePath(final String databasePath)
	{
		getSettings().setDatabasePath(databasePath);
		// Setting a path alone does not turn on database storage, so it is enabled here too.
		getSettings().setDatabaseEnabled(true);
	}

	public void setDomStorageEnabled(final boolean enabled)
	{
		getSettings().setDomStorageEnabled(enabled);
	}

	public void setToolbarVisibility(final boolean visibility)
	{
		// INVISIBLE rather than GONE keeps the toolbar's 44 dp of space reserved, so the WebView
		// does not move up when the toolbar is hidden.
		toolbar.setVisibility(visibility ? VISIBLE : INVISIBLE);
	}
	
	@SuppressLint("evaluateJavascript")
	public void addFunction(String functionName, CallbackContext callbackContext)
	{
		// Webviews prior to kitkat can not evaluate javascript, therefore cant add functions
		if (AndroidUtils.isKitkatOrHigher())
		{
			Log.d(LOG_TAG, "Attaching function " + functionName + " to webview");
			// The function name is stored first, so a call from the wrapper finds its callback id
			// even if it runs right after injection.
			executionHandler.attachFunction(functionName, callbackContext);
			
			// container the function in the window object and add a method to invoke the native bridge
			String jsWrapperFunction = "window." + functionName + "= function(optionalData) {" 
					                 + "  optionalData = optionalData || null;"
					                 + "  if (typeof optionalData === 'object') {"
					                 + "    optionalData = JSON.stringify(optionalData);"
					                 + "  }"
					                 + "  return ExecutionHandler.nativeInvoke('" + functionName + "', optionalData);" 
					                 + "};";

			Log.d(LOG_TAG, "Injecting wrapper script: " + jsWrapperFunction);

			ValueCallback<String> callback = new ValueCallback<String>()
			{
				@Override
				public void onReceiveValue(String value)
				{
					// The return value is not used
				}
			};

			// Attach the function to the webview
			webView.evaluateJavascript(jsWrapperFunction, callback);
		}
	}

	private WebSettings getSettings()
	{
		return webView.getSettings();
	}
	
	public boolean canGoForward()
	{
		return webView.canGoForward();
	}
	
	public void goForward()
	{
		// Does nothing when there is no forward history.
		if(this.canGoForward())
		{
			webView.goForward();
		}
	}
	
	public boolean canGoBack()
	{
		return webView.canGoBack();
	}
	
	public void goBack()
	{
		// Does nothing when there is no back history.
		if(this.canGoBack())
		{
			webView.goBack();
		}
	}

	// Handling screen rotations and padding the navbar
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Runs only on Lollipop or higher with a navigation bar. Orientations other than landscape
		// and portrait leave the padding unchanged.
		if (AndroidUtils.isLollipopOrHigher() && hasNavBar())
		{
			switch (newConfig.orientation)
		    {
				case Configuration.ORIENTATION_LANDSCAPE:
	       	     {
					if (AndroidUtils.isMarshmallowOrHigher())
					{
						// In landscape, 44 dp of right padding keeps content clear of the side
						// area. Marshmallow or higher also keeps the 44 dp top padding that
						// initialize applied.
						this.setPadding(0, cordovaInterfaceBridge.calculatePixelsBasedOnDPI(44), cordovaInterfaceBridge.calculatePixelsBasedOnDPI(44), 0);
					}
					else
					{
						this.setPadding(0, 0, cordovaInterfaceBridge.calculatePixelsBasedOnDPI(44), 0);
					}
					break;
	       	     }
				case Configuration.ORIENTATION_PORTRAIT:
	       	     {
					if (AndroidUtils.isMarshmallowOrHigher())
					{
						this.setPadding(0, cordovaInterfaceBridge.calculatePixelsBasedOnDPI(44), 0, 0);
					}
					else
					{
						// Below Marshmallow, initialize added no padding, so portrait goes back to
						// none.
						this.setPadding(0, 0, 0, 0);
					}
					break;
	       	     }
			}
		}
	}

	/**
	 * Runs the given script in the webview and sends its result to Cordova.
	 * @param js
	 */
	@SuppressLint("evaluateJavascript")
	public void evaluateJavascript(String js)
	{
		// Webviews prior to kitkat can not evaluate javascript
		if (AndroidUtils.isKitkatOrHigher())
		{
			webView.evaluateJavascript(js, new ValueCallback<String>()
			{
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onReceiveValue(String value)
				{
					// The script's JSON-encoded result is wrapped under the key "result". A null
					// result is sent as "undefined". Below KitKat nothing runs and no update is
					// sent.
					JSONObject obj = JsonUtils.parse("result", value == null ? "undefined" :  value);
					cordovaInterfaceBridge.sendUpdate(obj, true);
				}
			});
		}
	}

	/**
	 * This class is responsible for bridging between javascript and native Java.
	 * Functions attached by name are mapped to Cordova callback ids, and calls from
	 * the injected javascript wrappers are forwarded to those callbacks through nativeInvoke.
	 */
	private class JavaToJavaScriptBridge
	{
		// Read on the JavaScript bridge thread, written on the UI thread
		private Map<String, String> functions = new ConcurrentHashMap<String, String>();
		
		@JavascriptInterface
		public void nativeInvoke(String functionName, String parameters)
		{
			// Blank or unregistered names are logged and dropped, so no Cordova callback fires.
			if(functionName == null || functionName.trim().length() == 0)
			{
				Log.e(JavaToJavaScriptBridge.class.getSimpleName(), functionName + " is not defined called");
				return;
			}

			String id = functions.get(functionName);

			if(id == null)
			{
				Log.e(JavaToJavaScriptBridge.class.getSimpleName(), functionName + " is not defined called");
				return;
			}
			
			Log.d(JavaToJavaScriptBridge.class.getSimpleName(), functionName + " was called");
			
			if(parameters != null)
			{
				Log.d(JavaToJavaScriptBridge.class.getSimpleName(), "Received passed object: " + parameters);
			}
			
			parameters = parameters == null ? "undefined" : parameters;

			PluginResult pluginResult;
			// Only text starting with "{" is parsed as a JSON object. For example, {"a":1} becomes
			// an object, while "[1,2]" or "null" are sent as plain strings.
			if(parameters.startsWith("{"))
			{
				pluginResult = new PluginResult(PluginResult.Status.OK, JsonUtils.parse(parameters));
			}
			else
			{
				pluginResult = new PluginResult(PluginResult.Status.OK, parameters);
			}
			
			// Send the result to the callback registered for this function
			pluginResult.setKeepCallback(true);
			cordovaInterfaceBridge.getWebView().sendPluginResult(pluginResult, id);
		}
		
		public void attachFunction(String functionName, CallbackContext callbackContext)
		{
			// A later registration under the same name replaces the earlier callback id.
			functions.put(functionName, callbackContext.getCallbackId());
		}
	}
	
	
	/**
	 * This class allows you to intercept any url that is loaded in the webview
	 * It allows you to easily execute actions and plug in functionality.
	 */
	private class InAppBrowserWebViewClient extends WebViewClient
	{
		private final String LOG_TAG = InAppBrowserWebViewClient.class.getSimpleName();

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			ActionableIntent intent = null;
			if (UrlIntents.NEWTAB.is(url)) /*If target=_blank action gets called for anchor tags */
			{
				String trimmedUrl = url.replace("newtab:", "");
				intent = new CustomTabIntent(trimmedUrl, lighterThemeColor);
			}
			else if (UrlIntents.TEL.is(url))
			{
				intent = new DialIntent(url);
			}
			else if (UrlIntents.GEO.is(url) || UrlIntents.MAILTO.is(url) || UrlIntents.MARKET.is(url))
			{
				intent = new GenericViewIntent(url);
			}
			else if (UrlIntents.SMS.is(url))
			{
				intent = new SmsIntent(url);
			}
			// Returning false lets the WebView load ordinary URLs itself. Otherwise, the result of
			// executing the intent decides whether the load is taken over.
			return intent != null ? intent.execute(cordovaInterfaceBridge.getActivity()) : false;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Intercept SSL Errors: the load is cancelled and reported as a load error
			Log.e(LOG_TAG, "SSL Error...Code=" + error.toString());
			handler.cancel();
			// Calling this class's own onReceivedError reports the cancelled load to Cordova as a
			// load error with the SSL handshake code.
			onReceivedError(view, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, error.toString(), error.getUrl());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);

			if (!isKnownURLScheme(url))
			{
				LOG.e(LOG_TAG, "Possible Uncaught/Unknown URI");
				// Assume the url is not correct
				url = "http://" + url;
			}

			if (headerText != null)
			{
				setPageTitle(headerText);
			}
			else
			{
				// Resets the title at every load start so the previous page's title does not
				// remain during loading.
				setPageTitle("Loading...");
			}

			try
			{
				JSONObject obj = new JSONObject().put("type", InAppBrowserConstants.LOAD_START_EVENT).put("url", url);
				cordovaInterfaceBridge.sendUpdate(obj, true);
			}
			catch (JSONException ex)
			{
				LOG.e(LOG_TAG, "URI passed has caused a JSON error.");
			}
		}

		@SuppressLint("flush")
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			// Add javascript to front end when using new tab
			if (AndroidUtils.isKitkatOrHigher())
			{
				// The link rewrite has to run after each page finishes, because every new document
				// brings its own anchors.
				webView.evaluateJavascript(NEW_TAB_LINK, new ValueCallback<String>()
				{
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onReceiveValue(String value)
					{
						// The return value is not used
					}
				});
			}

			// Flush Cookies to www
			if (AndroidUtils.isLollipopOrHigher())
			{
				// Flushing makes cookies set by the page persistent right away instead of waiting
				// for the cookie store's own write.
				CookieManager.getInstance().flush();
			}
			else
			{
				// Deprecated in API level 21. noop in API level 21 and above.
				CookieSyncManager.getInstance().sync();
			}

			if (headerText != null)
			{
				setPageTitle(headerText);
			}
			else
			{
				// With no fixed header text, the title comes from the finished page.
				setPageTitle(view.getTitle());
			}

			try
			{
				JSONObject obj = new JSONObject().put("type", InAppBrowserConstants.LOAD_STOP_EVENT).put("url", url);
				cordovaInterfaceBridge.sendUpdate(obj, true);
			}
			catch (JSONException ex)
			{
				Log.d(LOG_TAG, "Should never happen");
			}
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(webView, errorCode, description, failingUrl);
			Log.e(LOG_TAG, description);
			try
			{
				JSONObject obj = new JSONObject().put("type", InAppBrowserConstants.LOAD_ERROR_EVENT).put("url", failingUrl).put("code", errorCode).put("message", description);
				// Sent with ERROR status, unlike the start and stop events, so the Cordova side
				// can tell failures apart.
				cordovaInterfaceBridge.sendUpdate(obj, true, PluginResult.Status.ERROR);
			}
			catch (JSONException ex)
			{
				Log.d(LOG_TAG, "Should never happen");
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
		{
			Object pm = null;

			// The plugin manager is first looked up through a getter by reflection, then through a
			// field named pluginManager if the getter yields nothing.
			pm = ReflectionUtils.invoke(cordovaInterfaceBridge.getWebView(), "getPluginManager");

			if (pm == null)
			{
				pm = ReflectionUtils.extract(cordovaInterfaceBridge.getWebView(), "pluginManager");
			}

			// If a Cordova plugin handles the request, it owns the handler. Otherwise the default
			// WebViewClient behavior applies, which cancels the request.
			if ((pm != null) && ((PluginManager) pm).onReceivedHttpAuthRequest(cordovaInterfaceBridge.getWebView(), new CordovaHttpAuthHandler(handler), host, realm))
			{
				return;
			}

			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		private boolean isKnownURLScheme(String uri)
		{
			// This is a case-sensitive prefix check, so "HTTP:" or "about:" count as unknown.
			return uri.startsWith("http:") || uri.startsWith("https:") || uri.startsWith("file:");
		}
	}

	private class InAppChromeClient extends WebChromeClient
	{
		private final long MAX_QUOTA = 100 * 1024 * 1024;
		private final String LOG_TAG = InAppChromeClient.class.getSimpleName();
		
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			LOG.d(LOG_TAG, "onExceededDatabaseQuota estimatedSize: %d  currentQuota: %d  totalUsedQuota: %d", estimatedSize, currentQuota, totalUsedQuota);
			// Always grants the full limit, 100 × 1024 × 1024 bytes (100 MiB), whatever size was
			// estimated.
			quotaUpdater.updateQuota(MAX_QUOTA);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// The pages shown here are not the app's own: a page gets the device location only when the user allows it
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The third argument, false, means the answer is not remembered, so the same
					// origin is asked again next time.
					callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
				}
			};
			new AlertDialog.Builder(getContext()).setMessage(origin + " wants to use your location.")
					.setPositiveButton("Allow", answer).setNegativeButton("Deny", answer).setCancelable(false).show();
		}

		// Prompts whose default value starts with gap-iab:// carry InAppBrowser plugin results back to Cordova
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{
			if ((defaultValue != null) && defaultValue.startsWith("gap"))
			{
				// Any other "gap" prefix is a Cordova API call from the page. It is refused and
				// the prompt is consumed.
				if (!defaultValue.startsWith("gap-iab://"))
				{
					LOG.w(LOG_TAG, "InAppBrowser does not support Cordova API calls: " + url + " " + defaultValue);
					result.cancel();
					return true;
				}
				
				String service = defaultValue.substring(10);

				if (service.startsWith("InAppBrowser"))
				{
					PluginResult pr = null;
					if ((message == null) || (message.length() == 0))
					{
						// An empty message becomes an empty argument array. Malformed JSON becomes
						// a JSON_EXCEPTION result instead of failing.
						pr = new PluginResult(PluginResult.Status.OK, new JSONArray());
					}
					else
					{
						try
						{
							pr = new PluginResult(PluginResult.Status.OK, new JSONArray(message));
						}
						catch (JSONException ex)
						{
							pr = new PluginResult(PluginResult.Status.JSON_EXCEPTION, ex.getMessage());
						}
					}

					cordovaInterfaceBridge.getWebView().sendPluginResult(pr, service);

					// Confirming with an empty string ends the prompt without showing any dialog
					// to the user.
					result.confirm("");
					return true;
				}

			}
			// Prompts not handled here fall back to the WebView's default prompt handling.
			return false;
		}
	}
}
