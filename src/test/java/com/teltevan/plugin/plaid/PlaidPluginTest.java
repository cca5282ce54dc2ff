/*
 * Tests the PlaidPlugin openPlaid action through a bridge on a launcher started by Host, handing
 * Link's results and events to PlaidActivityJava directly. openPlaid stores the call's callback id
 * in a field that results() reads, and linkResult delivers an activity result and then settles the
 * host. Each result is a JSON object whose eventType is success, event or exit, and whose
 * resultData holds the payload as JSON text; data() unwraps it after checking the status and the
 * keep-callback flag. The tests cover success, events while Link runs, an exit with an error, and
 * a recreated activity that keeps a single session. They also cover refusals for a missing token,
 * a malformed token and a device without portrait.
 */
package com.teltevan.plugin.plaid;

import static org.apache.cordova.PluginResult.Status.ERROR;
import static org.apache.cordova.PluginResult.Status.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.plaid.link.Plaid;
import com.plaid.link.event.LinkEvent;
import com.plaid.link.event.LinkEventMetadata;
import com.plaid.link.event.LinkEventName;
import com.plaid.link.result.LinkError;
import com.plaid.link.result.LinkErrorCode;
import com.plaid.link.result.LinkExit;
import com.plaid.link.result.LinkExitMetadata;
import com.plaid.link.result.LinkExitMetadataStatus;
import com.plaid.link.result.LinkInstitution;
import com.plaid.link.result.LinkSuccess;
import com.plaid.link.result.LinkSuccessMetadata;
import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;
import com.teltevan.plugin.plaid.activity.PlaidActivityJava;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * openPlaid through Cordova's exec. Plaid Link's own screen talks to Plaid's servers, so the host hands its
 * outcome back to PlaidActivityJava as the Plaid SDK does: an activity result (96171 success, 6148 exit) with the
 * parcelable "link_result", and events through the SDK's event listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaidPluginTest {
    /**
     * A one-element argument array; the test with an empty array shows that leaving the token out
     * answers plugin.error.
     */
    private static final String TOKEN = "[\"link-sandbox-8e3f5c1a-0000-4b8e-9a55-2f4a1b7c9d10\"]";

    private Host host;
    private Bridge bridge;
    /**
     * Set by each openPlaid call, and directly in missingTokenAndUnopenableLinkAreErrors, so
     * results() reads the most recent call.
     */
    private String callbackId;

    @Before
    public void start() throws Exception {
        host = new Host();
        bridge = new Bridge(host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
    }

    /** Plaid Link opens only on a device that has a portrait screen (the host's phone has one). */
    private static void portrait(boolean has) {
        // Changes the application's feature set, so the change affects later openPlaid calls in
        // the same test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT, has);
    }

    /** openPlaid with the token; returns the Link screen the SDK asked for. */
    private Intent openPlaid(String args) {
        callbackId = bridge.exec("PlaidPlugin", "openPlaid", args);
        host.settle();
        // PlaidActivityJava must be on top, which shows the plugin opened it before it asked for
        // Link.
        assertTrue(host.top() instanceof PlaidActivityJava);
        // The newest intent in host.outside is taken as the Link request, and later results are
        // delivered against it.
        return host.outside.get(host.outside.size() - 1);
    }

    private void linkResult(Intent link, int resultCode, android.os.Parcelable result) {
        // Delivers the result to the top activity as the answer to the Link intent, with the SDK's
        // payload under link_result; settling lets the plugin send its answer.
        shadowOf(host.top()).receiveResult(link, resultCode, new Intent().putExtra("link_result", result));
        host.settle();
    }

    /** The results so far; each a JSONObject {eventType, resultData} whose resultData is JSON text. */
    private List<PluginResult> results() {
        return bridge.resultsFor(callbackId);
    }

    private static JSONObject data(PluginResult result, PluginResult.Status status, boolean keep, String eventType)
            throws Exception {
        assertEquals(status.ordinal(), result.getStatus());
        // The keep flag separates results that leave the call open, success and events in these
        // tests, from the final exit.
        assertEquals(keep, result.getKeepCallback());
        JSONObject message = new JSONObject(result.getMessage());
        assertEquals(eventType, message.getString("eventType"));
        // resultData is JSON text inside the message, so it is parsed a second time.
        return new JSONObject(message.getString("resultData"));
    }

    @Test
    public void successSendsLinkMetadata() throws Exception {
        Intent link = openPlaid(TOKEN);
        String metadata = "{\"link_session_id\":\"s-1\",\"institution\":{\"name\":\"First Bank\"}}";
        linkResult(link, 96171, new LinkSuccess("public-sandbox-1",
                new LinkSuccessMetadata(new LinkInstitution("ins_1", "First Bank"), Collections.emptyList(), "s-1", metadata)));
        assertEquals(1, results().size());
        assertEquals(metadata, data(results().get(0), OK, true, "success").getString("metadata"));
        // Only the launcher is left, so PlaidActivityJava has finished after the result.
        assertEquals(1, host.stack.size());
        // the broadcast to the plugin carries the result's own JSON
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast holds the result as JSON text under the SUCCESS extra, with the
        // same eventType that the caller received.
        assertEquals("success", new JSONObject(sent.get(sent.size() - 1).getStringExtra("com.teltevan.plugin.plaid.SUCCESS"))
                .getString("eventType"));
    }

    @Test
    public void eachLinkSessionOpensOnceAndAnswersOnlyItsOwnCall() throws Exception {
        Intent link = openPlaid(TOKEN);
        String first = callbackId;
        // The number of intents sent out before the activity is recreated.
        int opened = host.outside.size();
        // the phone turns while Link is open: the recreated activity waits for the same session
        host.recreateTop();
        // Recreation sent no new Link request, so the session opened once.
        assertEquals(opened, host.outside.size());
        LinkSuccess success = new LinkSuccess("public-sandbox-1",
                new LinkSuccessMetadata(new LinkInstitution("ins_1", "First Bank"), Collections.emptyList(), "s-1", "{}"));
        linkResult(link, 96171, success);
        // A second openPlaid gets its own Link request and its own result.
        linkResult(openPlaid(TOKEN), 96171, success);
        // The first call still has just its one result; the second result reached only the second
        // callback id.
        assertEquals(1, bridge.resultsFor(first).size());
        assertEquals(1, results().size());
    }

    @Test
    public void eventsReachTheCallerWhileLinkRuns() throws Exception {
        openPlaid(TOKEN);
        // Calls the SDK's event listener directly, as Link does while it runs.
        Plaid.INSTANCE.getLinkEventListenerInternal$link_sdk_release().invoke(new LinkEvent(LinkEventName.Companion.fromString$link_sdk_release("ERROR"),
                new LinkEventMetadata(null, "INVALID_CREDENTIALS", "bad password", "ITEM_ERROR", null, "ins_1", "First Bank",
                        null, "s-1", null, "r-1", null, "2024-01-01T00:00:00Z", null, "{}", null)));
        host.settle();
        // Events keep the callback open and arrive with status OK, even for an event named ERROR.
        JSONObject event = data(results().get(0), OK, true, "event").getJSONObject("metadata");
        // The event's fields come back under snake_case keys, next to eventName.
        assertEquals("ERROR", event.getString("eventName"));
        assertEquals("INVALID_CREDENTIALS", event.getString("error_code"));
        assertEquals("ITEM_ERROR", event.getString("error_type"));
        assertEquals("bad password", event.getString("error_message"));
    }

    @Test
    public void exitSendsItsErrorAndInstitution() throws Exception {
        Intent link = openPlaid(TOKEN);
        linkResult(link, 6148, new LinkExit(
                new LinkError(LinkErrorCode.ItemError.INVALID_CREDENTIALS.INSTANCE, "the credentials were not correct",
                        "Check your password", "{\"error_type\":\"ITEM_ERROR\"}"),
                new LinkExitMetadata(LinkExitMetadataStatus.REQUIRES_CREDENTIALS.INSTANCE,
                        new LinkInstitution("ins_1", "First Bank"), "s-1", "r-1", "{}")));
        // An exit is final: ERROR status, and the callback is not kept.
        JSONObject exit = data(results().get(0), ERROR, false, "exit").getJSONObject("metadata");
        assertEquals("r-1", exit.getString("request_id"));
        assertEquals("s-1", exit.getString("link_session_id"));
        // The exit status object comes back as its lowercase name.
        assertEquals("requires_credentials", exit.getString("status"));
        assertEquals("First Bank", exit.getJSONObject("institution").getString("name"));
        JSONObject error = exit.getJSONObject("error");
        assertEquals("INVALID_CREDENTIALS", error.getString("error_code"));
        assertEquals("ITEM_ERROR", error.getString("error_type"));
        assertEquals("Check your password", error.getString("display_message"));
        // Only the launcher remains once the exit is answered.
        assertEquals(1, host.stack.size());
    }

    @Test
    public void missingTokenAndUnopenableLinkAreErrors() throws Exception {
        // An empty argument array fails as plugin.error, not as an exit.
        callbackId = bridge.exec("PlaidPlugin", "openPlaid", "[]");
        host.settle();
        assertEquals(ERROR.ordinal(), results().get(0).getStatus());
        assertEquals("plugin.error", results().get(0).getStrMessage());

        // A malformed token is answered in the same exit shape that a user's exit uses, not as
        // plugin.error.
        callbackId = bridge.exec("PlaidPlugin", "openPlaid", "[\"not-a-link-token\"]");
        host.settle();
        JSONObject exit = data(results().get(0), ERROR, false, "exit").getJSONObject("metadata");
        assertEquals("101", exit.getString("request_id"));
        assertEquals("Invalid-Link-Token", exit.getJSONObject("error").getString("error_code"));

        // Without the portrait feature, the plugin answers an exit instead of opening Link.
        portrait(false);
        callbackId = bridge.exec("PlaidPlugin", "openPlaid", TOKEN);
        host.settle();
        assertEquals("Device does not support portrait mode",
                data(results().get(0), ERROR, false, "exit").getJSONObject("metadata").getJSONObject("error")
                        .getString("error_message"));
        // Only the launcher remains at the end, so none of the refused calls left an activity
        // behind.
        assertEquals(1, host.stack.size());
    }
}
