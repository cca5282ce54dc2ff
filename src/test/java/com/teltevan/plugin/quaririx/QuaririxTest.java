/*
 * Drives the plugin's performIdScan end to end under Robolectric, from the Cordova call through
 * the dialogs and camera screens back to MainActivity. Before each test, start calls
 * IdScanRun.serve and then builds the Host and a Bridge around the started MainActivity. Each test
 * calls exec, which returns a callback id, and then clicks through the dialogs by id name, feeding
 * canned pictures through IdScanRun.shoot. reply requires exactly one result of the expected
 * status for that id and parses its message as JSON. Flows that end in an error dialog after the
 * plugin has started are checked to leave no result at all.
 */
package com.teltevan.plugin.quaririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.TextView;

import com.norrilin.acuantcamera.camera.NorrilinCameraActivity;
import com.quaririx.cameralibrary.Const;
import com.quaririx.cameralibrary.IdScanRun;
import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** performIdScan through Cordova's exec: the scans a user makes with the device camera, and the error replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuaririxTest {
    /**
     * host is the activity stack the tests click through; bridge is bound to the started
     * MainActivity and keeps every plugin result under its callback id.
     */
    private Host host;
    private Bridge bridge;

    @Before
    public void start() throws Exception {
        IdScanRun.serve();
        host = new Host();
        bridge = new Bridge(host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
    }

    @Test
    public void driverLicenceFrontBackAndSelfie() throws Exception {
        String id = exec(IdScanRun.args(IdScanRun.TELLER, IdScanRun.PASSWORD));
        // android:button1 is the platform's positive dialog button; here it confirms the prompt
        // shown before the camera opens.
        host.click("android:button1");
        IdScanRun.shoot(host, "licence-front");
        host.click("capture_preview_accept");
        // Accepting the front preview raises the next prompt; message reads the newest dialog, so
        // it must be read before that dialog is dismissed.
        assertEquals("Take a picture of the backside of the document", message());
        host.click("android:button1");
        IdScanRun.shoot(host, "licence-back");
        host.click("capture_preview_accept");
        assertEquals("Take a selfie for liveness verification", message());
        host.click("android:button1");
        IdScanRun.shoot(host, "selfie");

        // The selfie is the last step, so the single OK result is already there without a further
        // click.
        JSONObject result = reply(id, PluginResult.Status.OK);
        assertEquals("driverLicense", result.getString("document_type"));
        // Both sides decode to 2024 pixels wide, and the two base64 strings differ, which shows
        // that front and back are separate pictures.
        assertEquals(2024, image(result.getString("front_image")).getWidth());
        assertEquals(2024, image(result.getString("back_image")).getWidth());
        assertNotEquals(result.getString("front_image"), result.getString("back_image"));
        // The selfie step leaves the liveness flag set on the shared Const singleton.
        assertTrue(Const.getInstance().livelinessDetected);
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void passportWithoutSelfie() throws Exception {
        // With CLERK credentials a passport's front alone completes the scan: no back and no
        // selfie are asked for.
        String id = exec(IdScanRun.args(IdScanRun.CLERK, IdScanRun.PASSWORD));
        host.click("android:button1");
        IdScanRun.shoot(host, "passport");
        host.click("capture_preview_accept");

        JSONObject result = reply(id, PluginResult.Status.OK);
        assertEquals("passport", result.getString("document_type"));
        assertEquals(2952, image(result.getString("front_image")).getWidth());
        // The key is absent rather than empty, which is why has is checked.
        assertFalse(result.has("back_image"));
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void cancelledSelfie() throws Exception {
        String id = exec(IdScanRun.args(IdScanRun.TELLER, IdScanRun.PASSWORD));
        host.click("android:button1");
        IdScanRun.shoot(host, "passport");
        host.click("capture_preview_accept");
        host.click("android:button1");
        // Backing out of the selfie camera; settle runs the queued work so that the error dialog
        // is showing before it is read.
        host.top().onBackPressed();
        host.settle();
        assertEquals("There was an error retrieving the image, please exit the application and try again", message());
        host.click("android:button1");
        assertEquals(MainActivity.class, host.top().getClass());
        // The error dialog closes the flow without sending any result, so the JavaScript callback
        // is never called.
        assertTrue(bridge.resultsFor(id).isEmpty());
    }

    @Test
    public void poorPicturesAreTakenAgain() throws Exception {
        String id = exec(IdScanRun.args(IdScanRun.CLERK, IdScanRun.PASSWORD));
        host.click("android:button1");
        // A poor picture is rejected before any preview, and the reason is given in parentheses in
        // the dialog.
        IdScanRun.shoot(host, "licence-front-blurred");
        assertEquals("Image quality was poor, please take the picture again (too blurry)", message());
        host.click("android:button1");
        // Dismissing the quality dialog reopens the camera rather than returning to MainActivity.
        assertTrue(host.top() instanceof NorrilinCameraActivity);
        IdScanRun.shoot(host, "licence-front-glare");
        assertEquals("Image quality was poor, please take the picture again (too much glare)", message());
        host.click("android:button1");
        IdScanRun.shoot(host, "licence-front");
        // Retake discards even a good picture and reopens the camera; no result has been sent yet.
        host.click("capture_preview_retake");
        assertTrue(host.top() instanceof NorrilinCameraActivity);
        assertTrue(bridge.resultsFor(id).isEmpty());
    }

    @Test
    public void errorReplies() throws Exception {
        // The first argument is null and the second is the credentials JSON as a string; an empty
        // string gives missing_credentials.
        String missing = exec("[null, \"\"]");
        assertEquals("quaririx.missing_credentials", reply(missing, PluginResult.Status.ERROR).getString("reason"));
        // Credentials JSON that lacks a password is reported as unknown, not as
        // missing_credentials.
        String malformed = exec("[null, \"{\\\"username\\\":\\\"teller\\\"}\"]");
        assertEquals("quaririx.unknown", reply(malformed, PluginResult.Status.ERROR).getString("reason"));
        String cancelled = exec(IdScanRun.args(IdScanRun.TELLER, IdScanRun.PASSWORD));
        // android:button2, the negative button on the first prompt, cancels the scan and sends
        // scan_cancelled.
        host.click("android:button2");
        assertEquals("quaririx.scan_cancelled", reply(cancelled, PluginResult.Status.ERROR).getString("reason"));

        // a wrong password gets no token: the scan stops before the camera
        String refused = exec(IdScanRun.args(IdScanRun.TELLER, "wrong"));
        host.click("android:button1");
        assertEquals("There was an error initializing the SDK. Please contact your service provider or try again.", message());
        host.click("android:button1");
        assertEquals(MainActivity.class, host.top().getClass());
        assertTrue(bridge.resultsFor(refused).isEmpty());
    }

    /** cordova.exec of performIdScan: Cordova runs the plugin on its JS bridge thread, not the UI thread. */
    private String exec(String jsonArgs) throws InterruptedException {
        // The one-element array lets the lambda pass the callback id out. join waits for exec to
        // return before settle runs the UI work it queued.
        String[] id = new String[1];
        Thread jsBridge = new Thread(() -> id[0] = bridge.exec("Quaririx", "performIdScan", jsonArgs));
        jsBridge.start();
        jsBridge.join();
        host.settle();
        return id[0];
    }

    /** The one result for the call, with this status, as JSON. */
    private JSONObject reply(String callbackId, PluginResult.Status status) throws Exception {
        List<PluginResult> results = bridge.resultsFor(callbackId);
        assertEquals(1, results.size());
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(status.ordinal(), results.get(0).getStatus());
        return new JSONObject(results.get(0).getMessage());
    }

    /** The message of the newest dialog. */
    private String message() {
        return ((TextView) host.find("android:message")).getText().toString();
    }

    private static Bitmap image(String base64) {
        // decodeByteArray gives null for bytes it cannot decode, so a bad image fails the caller's
        // getWidth.
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
