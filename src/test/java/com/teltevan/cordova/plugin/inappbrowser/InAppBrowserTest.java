/*
 * Tests the InAppBrowser plugin by calling its actions through Bridge on a MainActivity started by
 * Host. The tests then call the browser WebView's clients by hand with page, SSL, prompt and link
 * events, as a real WebView would. Results are read per callback id. The open call's first result
 * is its own empty kept OK, so page events start at index 1 and stay on open's callback until
 * exit.
 */
package com.teltevan.cordova.plugin.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Browser;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The InAppBrowser plugin through Cordova's exec, with the page events driven as the WebView would send them. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {
    private final Host host = new Host();
    private MainActivity main;
    private Bridge bridge;

    @Before
    public void start() throws Exception {
        // Each test gets a fresh activity and Bridge, so callback ids and results start over.
        main = host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        bridge = new Bridge(main);
    }

    private String exec(String action, String args) {
        String id = bridge.exec("InAppBrowser", action, args);
        // One Host step runs 20 ms of the main looper, so the plugin's posted UI work, such as
        // showing the dialog, is done. Intents that leave the app are recorded in host.outside.
        host.step();
        return id;
    }

    private static Dialog dialog() {
        // This is the most recently shown dialog, or null if none was shown. The test after _self
        // asserts that null.
        return ShadowDialog.getLatestDialog();
    }

    private static WebView browser() {
        return dialog().findViewById(6);
    }

    private static WebViewClient client() {
        return shadowOf(browser()).getWebViewClient();
    }

    /**
     * Checks the status of the result at this index for the callback and parses its message as the
     * event's JSON.
     */
    private JSONObject event(String callbackId, int index, int status) throws Exception {
        PluginResult r = bridge.resultsFor(callbackId).get(index);
        assertEquals(status, r.getStatus());
        return new JSONObject(r.getMessage());
    }

    private static void assertKeptOk(PluginResult r, String message) {
        assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
        assertEquals(message, r.getStrMessage());
        // Every kept result leaves the page's callback open for more messages.
        assertTrue(r.getKeepCallback());
    }

    @Test
    public void openBlankShowsBrowserWithFeatures() {
        String id = exec("open", "['https://example.com/a', '_blank', "
                + "'toolbarcolor=#336699,headertextcolor=#ffff00,closebuttontext=<b>Done</b>,headertext=Help,zoom=yes,"
                + "mediaPlaybackRequiresUserAction=yes']");
        assertKeptOk(bridge.resultsFor(id).get(0), "");
        assertTrue(dialog().isShowing());
        assertEquals("https://example.com/a", shadowOf(browser()).getLastLoadedUrl());
        TextView back = dialog().findViewById(2);
        TextView title = dialog().findViewById(4);
        // The close button text is shown after the arrow with its HTML tags removed.
        assertEquals("❮  Done", back.getText().toString());
        assertEquals("Help", title.getText().toString());
        // #ffff00 from headertextcolor comes back as 0xffffff00, fully opaque.
        assertEquals(0xffffff00, title.getCurrentTextColor());
        View toolbar = (View) back.getParent();
        // Likewise, toolbarcolor #336699 becomes the toolbar's background color 0xff336699.
        assertEquals(0xff336699, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(browser().getSettings().getBuiltInZoomControls());
        assertTrue(browser().getSettings().getMediaPlaybackRequiresUserGesture());
    }

    @Test
    public void featureParsing() {
        // a JS null for the features gives the defaults
        exec("open", "['https://example.com/', '_blank', null]");
        assertTrue(dialog().isShowing());
        assertEquals("❮", ((TextView) dialog().findViewById(2)).getText().toString());
        assertEquals("Loading...", ((TextView) dialog().findViewById(4)).getText().toString());

        // hidden: built and loading, shown by show; yes/on/true/1 in any case count as true
        exec("open", "['https://example.com/b', 'other', 'hidden=YES,location=no,zoom=off,,mediaPlaybackRequiresUserAction=no']");
        Dialog hidden = dialog();
        assertFalse(hidden.isShowing());
        assertEquals("https://example.com/b", shadowOf(browser()).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, ((View) hidden.findViewById(2).getParent()).getVisibility());
        assertFalse(browser().getSettings().getBuiltInZoomControls());
        assertFalse(browser().getSettings().getMediaPlaybackRequiresUserGesture());
        String show = exec("show", "[]");
        assertTrue(hidden.isShowing());
        // show answers on its own callback with a kept "OK".
        assertKeptOk(bridge.resultsFor(show).get(0), "OK");
    }

    @Test
    public void targetChoosesWhereTheUrlOpens() throws Exception {
        // The app's own WebView is private to CordovaActivity, so reflection is the only way to
        // read what it loaded.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        WebView page = (WebView) ((org.apache.cordova.CordovaWebView) appView.get(main)).getView();

        // _self (also for a missing or null target): allowed navigation stays in the app's WebView
        String self = exec("open", "['javascript:void(0)']");
        assertKeptOk(bridge.resultsFor(self).get(0), "");
        assertEquals("javascript:void(0)", shadowOf(page).getLastLoadedUrl());
        // Nothing was opened in a browser dialog, so no dialog exists yet.
        assertNull(dialog());

        // _self with tel: dials
        exec("open", "['tel:5551234', null]");
        // Dialing leaves the app, so Host records the intent; its index depends on the order of
        // the outside calls in this test.
        Intent dial = host.outside.get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5551234"), dial.getData());

        // _self with a page the app may not navigate to: the in-app browser
        exec("open", "['https://elsewhere.example/', '_self']");
        assertEquals("https://elsewhere.example/", shadowOf(browser()).getLastLoadedUrl());

        // _system: the system browser
        exec("open", "['https://example.com/sys', '_system']");
        Intent view = host.outside.get(1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/sys"), view.getData());
        // The app's package name is passed as the browser application id.
        assertEquals(main.getPackageName(), view.getStringExtra(Browser.EXTRA_APPLICATION_ID));
    }

    @Test
    public void pageEventsReachTheOpenCallbackUntilExit() throws Exception {
        String open = exec("open", "['https://example.com/', '_blank']");
        WebView web = browser();
        client().onPageStarted(web, "https://example.com/", null);
        client().onPageStarted(web, "example.com/x", null);
        client().onPageFinished(web, "https://example.com/");
        client().onReceivedError(web, -2, "host lookup failed", "https://example.com/y");

        JSONObject start = event(open, 1, PluginResult.Status.OK.ordinal());
        assertEquals("loadstart", start.getString("type"));
        assertEquals("https://example.com/", start.getString("url"));
        assertEquals("http://example.com/x", event(open, 2, PluginResult.Status.OK.ordinal()).getString("url"));
        assertEquals("loadstop", event(open, 3, PluginResult.Status.OK.ordinal()).getString("type"));
        JSONObject error = event(open, 4, PluginResult.Status.ERROR.ordinal());
        assertEquals("loaderror", error.getString("type"));
        assertEquals(-2, error.getInt("code"));
        assertEquals("host lookup failed", error.getString("message"));
        assertEquals("https://example.com/y", error.getString("url"));
        // Each page event keeps the callback open; only exit closes it.
        for (PluginResult r : bridge.resultsFor(open)) {
            assertTrue(r.getKeepCallback());
        }

        // later calls answer on their own callbacks; the page's events stay on open's
        String inject = exec("injectScriptCode", "['1', false]");
        client().onPageFinished(web, "https://example.com/z");
        assertEquals("https://example.com/z", event(open, 5, PluginResult.Status.OK.ordinal()).getString("url"));
        assertTrue(bridge.resultsFor(inject).isEmpty());

        Dialog dialog = dialog();
        String close = exec("close", "[]");
        // close loads about:blank first and sends exit with keepCallback false; close gets no
        // result of its own.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals("exit", event(open, 6, PluginResult.Status.OK.ordinal()).getString("type"));
        assertFalse(bridge.resultsFor(open).get(6).getKeepCallback());
        assertTrue(bridge.resultsFor(close).isEmpty());
        // The dialog is dismissed only after about:blank finishes loading.
        client().onPageFinished(web, "about:blank");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void certificateErrorEndsTheLoadAndLocationWaitsForTheUser() throws Exception {
        String open = exec("open", "['https://example.com/', '_blank']");
        boolean[] cancelled = {false};
        client().onReceivedSslError(browser(), new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("example.com", "Example CA", "", ""), "https://example.com/s"));
        // The load is cancelled on the SSL error and reported to the page as a loaderror for the
        // failing URL.
        assertTrue(cancelled[0]);
        JSONObject error = event(open, 1, PluginResult.Status.ERROR.ordinal());
        assertEquals("loaderror", error.getString("type"));
        assertEquals("https://example.com/s", error.getString("url"));

        List<Boolean> allowed = new ArrayList<>();
        WebChromeClient chrome = shadowOf(browser()).getWebChromeClient();
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            chrome.onGeolocationPermissionsShowPrompt("https://example.com",
                    (origin, allow, retain) -> allowed.add(allow));
            // The callback must not fire before the user taps, so at most one answer exists at
            // this point.
            assertTrue(allowed.size() < 2);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ask.getButton(button).performClick();
            // Idling the looper delivers the tap's effect before the next round; deny and then
            // allow give [false, true].
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(false, true), allowed);
    }

    @Test
    public void backKeyClosesUnlessHardwareBackHasHistory() throws Exception {
        String open = exec("open", "['https://example.com/', '_blank', 'hardwareback=yes']");
        shadowOf(browser()).setCanGoBack(true);
        dialog().onBackPressed();
        // With hardwareback and history, back goes back once and sends nothing; size 1 is just
        // open's own result.
        assertEquals(1, shadowOf(browser()).getGoBackInvocations());
        assertEquals(1, bridge.resultsFor(open).size());

        shadowOf(browser()).setCanGoBack(false);
        dialog().onBackPressed();
        assertEquals("exit", event(open, 1, PluginResult.Status.OK.ordinal()).getString("type"));

        String plain = exec("open", "['https://example.com/', '_blank']");
        shadowOf(browser()).setCanGoBack(true);
        ((TextView) dialog().findViewById(2)).performClick();
        assertEquals("exit", event(plain, 1, PluginResult.Status.OK.ordinal()).getString("type"));
        assertEquals(0, shadowOf(browser()).getGoBackInvocations());
    }

    @Test
    public void injectedCodeAndFilesReportThroughPrompt() throws Exception {
        exec("open", "['https://example.com/', '_blank']");
        WebView web = browser();

        String code = exec("injectScriptCode", "['document.title', true]");
        assertEquals("(function(){prompt(JSON.stringify([eval(\"document.title\")]), 'gap-iab://" + code
                + "')})()", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(prompt(web, "[\"Example\"]", "gap-iab://" + code));
        // The prompt's message, a JSON array, becomes the callback's message.
        assertEquals("[\"Example\"]", bridge.resultsFor(code).get(0).getMessage());

        exec("injectScriptCode", "['x = \"a\"', false]");
        assertEquals("x = \"a\"", shadowOf(web).getLastEvaluatedJavascript());

        String style = exec("injectStyleCode", "['p{color:red}', true]");
        assertEquals("(function(d) { var c = d.createElement('style'); c.innerHTML = \"p{color:red}\";"
                + " d.body.appendChild(c); prompt('', 'gap-iab://" + style + "');})(document)", shadowOf(web).getLastEvaluatedJavascript());
        // Style injection prompts with an empty message, which comes back as "[]".
        assertTrue(prompt(web, "", "gap-iab://" + style));
        assertEquals("[]", bridge.resultsFor(style).get(0).getMessage());

        String file = exec("injectScriptFile", "['https://example.com/a.js', true]");
        // The file URL is written as a JSON string, so its slashes are escaped.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("c.src = \"https:\\/\\/example.com\\/a.js\"; c.onload = "
                + "function() { prompt('', 'gap-iab://" + file + "'); };"));
        exec("injectStyleFile", "['a.css', false]");
        assertEquals("(function(d) { var c = d.createElement('link'); c.rel='stylesheet'; c.type='text/css';"
                + " c.href = \"a.css\"; d.head.appendChild(c); })(document)", shadowOf(web).getLastEvaluatedJavascript());

        // each injection runs in the page, which stays loaded
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());

        // other prompts: a Cordova call from the page is refused, a plain prompt is the page's own
        int before = bridge.results.size();
        // A gap: prompt is handled, returning true, yet sends no result. A prompt with another
        // default returns false and is left to the page.
        assertTrue(prompt(web, "x", "gap:Device"));
        assertFalse(prompt(web, "x", "answer"));
        assertEquals(before, bridge.results.size());
    }

    private static boolean prompt(WebView web, String message, String defaultValue) {
        // Returns whether the browser's chrome client handled the prompt. The result receiver does
        // nothing, since only the return value and the Bridge results matter here.
        return shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://example.com/", message, defaultValue,
                new JsPromptResult(new android.webkit.JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(android.webkit.JsResult result) {
                    }
                }));
    }

    @Test
    public void injectedFunctionCallsReachItsCallback() throws Exception {
        exec("open", "['https://example.com/', '_blank']");
        String fn = exec("injectFunction", "['notify']");
        assertTrue(shadowOf(browser()).getLastEvaluatedJavascript().startsWith("window.notify= function(optionalData)"));

        Object handler = shadowOf(browser()).getJavascriptInterface("ExecutionHandler");
        // The handler's method is not public, so it is looked up and called by reflection as the
        // page's JavaScript would call it.
        Method invoke = handler.getClass().getDeclaredMethod("nativeInvoke", String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(handler, "notify", "{\"step\":2}");
        invoke.invoke(handler, "notify", "done");
        invoke.invoke(handler, "unknown", "lost");
        List<PluginResult> results = bridge.resultsFor(fn);
        // The call for an unknown function name sends nothing, which leaves the two calls to
        // notify. JSON data arrives as JSON; plain text arrives as a kept string.
        assertEquals(2, results.size());
        assertEquals(2, new JSONObject(results.get(0).getMessage()).getInt("step"));
        assertKeptOk(results.get(1), "done");
    }

    @Test
    public void tappedLinksGoToTheirIntents() {
        exec("open", "['https://example.com/', '_blank', 'toolbarcolor=#336699']");
        Intent dial = tap("tel:5551234");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5551234"), dial.getData());
        for (String link : new String[] {"mailto:a@example.com", "geo:1,2", "market://details?id=x"}) {
            Intent view = tap(link);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(link), view.getData());
        }
        Intent sms = tap("sms:5551234?body=hi%20there");
        // An sms: link becomes an SMS intent with the address split from the query; the body is
        // URL-decoded, so %20 becomes a space.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("5551234", sms.getStringExtra("address"));
        assertEquals("hi there", sms.getStringExtra("sms_body"));
        assertNull(tap("sms:5551234").getStringExtra("sms_body"));

        Intent tab = tap("newtab:https://example.com/doc");
        assertEquals(Uri.parse("https://example.com/doc"), tab.getData());
        // The custom tab intent carries the toolbar color given when the browser was opened.
        assertEquals(0xff336699, tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        // a PDF that no reader app can show goes to the document viewer
        assertEquals(Uri.parse("http://docs.google.com/gview?embedded=true&url=" + Uri.encode("https://localhost:1/doc.pdf")),
                tap("newtab:https://localhost:1/doc.pdf").getData());

        // An ordinary https link is not overridden and starts no activity, so it loads in the
        // browser.
        assertFalse(client().shouldOverrideUrlLoading(browser(), "https://example.com/next"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private Intent tap(String link) {
        // The link is the assertion's message; the returned intent is the next activity
        // MainActivity started, or null if there is none.
        assertTrue(link, client().shouldOverrideUrlLoading(browser(), link));
        return shadowOf(main).getNextStartedActivity();
    }
}
