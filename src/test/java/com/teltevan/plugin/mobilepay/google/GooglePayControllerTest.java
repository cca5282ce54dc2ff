/*
 * Exercises the GooglePayController plugin's actions through a bridge on a launcher started by
 * Host, and answers the wallet's screens by clicking their dialog buttons. Each test gets a fresh
 * Host and Bridge in start(). call() runs an action, settles the host and clicks buttons in order.
 * answer() then polls until exactly one result exists for the callback id, and assertResult
 * compares the result's status ordinal and its text. Beyond the wallet and card flows, the tests
 * cover argument refusal, Tap and Pay availability, the receivers registered for each call, and a
 * restarted caller that must not open a second wallet screen.
 */
package com.teltevan.plugin.mobilepay.google;

import static org.apache.cordova.PluginResult.Status.ERROR;
import static org.apache.cordova.PluginResult.Status.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tapandpay.WalletScreen;
import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;
import com.teltevan.plugin.mobilepay.google.activity.SetDefaultTokenActivity;
import com.teltevan.plugin.mobilepay.google.service.ResultsReceiver;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.stream.Collectors;

/** GooglePayController's actions through Cordova's exec, with the wallet's screens answered through the host. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayControllerTest {
    /**
     * Eleven JSON strings as addCard's arguments. badArgumentsAreRefused shows that a
     * three-element array answers json.invalid and that replacing VISA with amex answers
     * invalid.association.
     */
    private static final String CARD = "[\"ZW5jcnlwdGVk\",\"VISA\",\"4242\",\"1 Main St\",\"Apt 2\",\"US\",\"Springfield\","
            + "\"IL\",\"Pat Doe\",\"5550100\",\"62701\"]";

    private Host host;
    private Bridge bridge;

    @Before
    public void start() throws Exception {
        host = new Host();
        bridge = new Bridge(host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
    }

    /** Calls the action, clicks the wallet screens' buttons in order and returns the one answer. */
    private PluginResult call(String action, String args, String... clicks) {
        String id = bridge.exec("GooglePayController", action, args);
        // Lets the started activities and queued work run, so the wallet screen is on the stack
        // before any click.
        host.settle();
        for (String click : clicks) {
            host.click(click);
        }
        // The answer is read only after the clicks, because actions that open a screen answer
        // after that screen closes.
        return answer(id);
    }

    /** The read service works on a thread of its own, so its answer may take a while. */
    private PluginResult answer(String id) {
        // Polls up to 50 rounds, settling the host with 100 each round, and stops as soon as a
        // result appears. A service that never answers then fails the size check below instead of
        // hanging the test.
        for (int i = 0; i < 50 && bridge.resultsFor(id).isEmpty(); i++) {
            host.settle(100);
        }
        List<PluginResult> results = bridge.resultsFor(id);
        // Exactly one result is required, so a call that is answered twice also fails; the message
        // shows the id and the results.
        assertEquals(id + " " + results, 1, results.size());
        return results.get(0);
    }

    private static void assertResult(PluginResult.Status status, Object value, PluginResult result) {
        assertEquals(result.getMessage(), status.ordinal(), result.getStatus());
        // Boolean answers are compared through getMessage, which gives text such as true, and
        // string answers through getStrMessage; String.valueOf turns the expected value into text
        // so both cases compare as strings.
        assertEquals(String.valueOf(value), value instanceof Boolean ? result.getMessage() : result.getStrMessage());
    }

    @Test
    public void createWalletThenActiveWalletAndDeviceIdAnswerIt() {
        // No wallet exists before createWallet, so both reads answer wallet.null.
        assertResult(ERROR, "wallet.null", call("getActiveWallet", "[]"));
        assertResult(ERROR, "wallet.null", call("getDeviceId", "[]"));
        // android:button1 is the dialog's positive button, so this accepts the wallet screen.
        PluginResult created = call("createWallet", "[]", "android:button1");
        assertEquals(OK.ordinal(), created.getStatus());
        // The active wallet must equal the id that createWallet answered.
        assertResult(OK, created.getStrMessage(), call("getActiveWallet", "[]"));
        PluginResult device = call("getDeviceId", "[]");
        assertEquals(OK.ordinal(), device.getStatus());
        assertFalse(device.getStrMessage().isEmpty());
    }

    @Test
    public void addCardPushesTheCardAndMakesItDefaultThenItsTokenIsValid() {
        String id = bridge.exec("GooglePayController", "addCard", CARD);
        host.settle();
        host.click("android:button1");
        // The token reference is read from the SetDefaultTokenActivity's intent while that
        // activity is on the stack, before the second click closes it.
        String tokenRefId = null;
        for (Host.Entry e : host.stack) {
            if (e.controller.get() instanceof SetDefaultTokenActivity) {
                tokenRefId = e.intent.getStringExtra("tokenRefId");
            }
        }
        // The second click accepts the set-default screen; only after it does addCard answer
        // success.
        host.click("android:button1");
        assertResult(OK, "success", answer(id));
        assertResult(OK, true, call("isValidToken", "[\"visa\",\"" + tokenRefId + "\"]"));
        // An unknown token reference is not an error; it answers false.
        assertResult(OK, false, call("isValidToken", "[\"visa\",\"unknown-token\"]"));
    }

    @Test
    public void isAvailableAnswersWhetherTapAndPayCanRun() {
        assertResult(OK, true, call("isAvailable", "[]"));
        // a secondary user or work profile: Tap and Pay is unavailable there
        shadowOf((UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE))
                .setIsSystemUser(false);
        assertResult(OK, false, call("isAvailable", "[]"));
        // Once Tap and Pay is unavailable, a wallet read answers plugin.error instead of
        // wallet.null.
        assertResult(ERROR, "plugin.error", call("getActiveWallet", "[]"));
    }

    @Test
    public void badArgumentsAreRefused() {
        // Three elements instead of the card's eleven.
        assertResult(ERROR, "json.invalid", call("addCard", "[\"ZW5j\",\"visa\",\"4242\"]"));
        // VISA in addCard and visa in isValidToken are both accepted, while amex is refused in
        // either action.
        assertResult(ERROR, "invalid.association", call("addCard", CARD.replace("VISA", "amex")));
        assertResult(ERROR, "invalid.association", call("isValidToken", "[\"amex\",\"t1\"]"));
        assertResult(ERROR, "plugin.error", call("payNow", "[]"));
        // a token check without its token is refused before its receiver is registered; the page still closes
        assertResult(ERROR, "json.invalid", call("isValidToken", "[\"visa\"]"));
        // Entry 0 is the launcher from start(); pausing, stopping and destroying it must run
        // without error even though the refused check registered no receiver.
        host.stack.get(0).controller.pause().stop().destroy();
    }

    /** The plugin's result receivers that are registered now. */
    private static List<ShadowApplication.Wrapper> resultReceivers() {
        // Filters every receiver registered with the application down to ResultsReceiver
        // instances, whichever call registered them.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ResultsReceiver).collect(Collectors.toList());
    }

    @Test
    public void eachCallListensOnlyInTheAppUntilAnsweredAndLeavesNoWalletConnectionOpen() {
        String id = bridge.exec("GooglePayController", "createWallet", "[]");
        host.settle();
        // While createWallet waits for its screen, exactly one receiver is registered.
        assertEquals(1, resultReceivers().size());
        // It is registered as not exported, so only broadcasts from within the app reach it.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, resultReceivers().get(0).flags);
        host.click("android:button1");
        assertEquals(OK.ordinal(), answer(id).getStatus());
        assertResult(OK, true, call("isAvailable", "[]"));
        // Once the calls are answered, no receiver is left, neither createWallet's nor any from
        // isAvailable.
        assertTrue(resultReceivers().isEmpty());
        // the read services of this test leave none of their wallet connections open
        for (GoogleApiClient client : GoogleApiClient.getAllClients()) {
            // Only clients whose context is one of the host's services are checked; clients made
            // elsewhere may stay connected.
            assertFalse(host.services.contains(client.getContext()) && client.isConnected());
        }
    }

    @Test
    public void walletScreenOpensOnceThoughItsCallerStartsAgain() {
        // Both actions that open a screen run in turn against the same host.
        for (String[] action : new String[][] {{"createWallet", "[]"}, {"addCard", CARD}}) {
            String id = bridge.exec("GooglePayController", action[0], action[1]);
            host.settle();
            // a device starts the caller again as the wallet screen closes, before it hands over the result
            host.stack.get(host.stack.size() - 2).controller.restart();
            host.settle();
            // Restarting the caller must not push a second WalletScreen.
            assertEquals(1, host.stack.stream().filter(e -> e.controller.get() instanceof WalletScreen).count());
            // android:button2 is the negative button, so each action answers user.canceled.
            host.click("android:button2");
            assertResult(ERROR, "user.canceled", answer(id));
        }
    }

    @Test
    public void cancelledScreenAnswersUserCanceled() {
        assertResult(ERROR, "user.canceled", call("createWallet", "[]", "android:button2"));
        assertResult(ERROR, "user.canceled", call("addCard", CARD, "android:button2"));
        // A cancelled createWallet leaves no wallet behind.
        assertResult(ERROR, "wallet.null", call("getActiveWallet", "[]"));
    }
}
