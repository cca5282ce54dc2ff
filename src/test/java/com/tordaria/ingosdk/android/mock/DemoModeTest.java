/*
 * launch grants the permissions the SDK asks for, starts MainActivity and calls
 * IngoSdkPlugin.launch through a Bridge, then waits until AboutActivity is on top with
 * SdkLandingActivity beneath it at stack index 1. Mock answers take time, so every step waits with
 * await, which advances the Host in 100 ms steps and fails after 60 seconds. texts flattens all
 * TextView text under a view into one '|'-separated string, used to check what a screen lists. The
 * last test calls MockSpykeMobileAPI directly with a method and a path that it does not know.
 */
package com.tordaria.ingosdk.android.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;
import com.tordaria.ingosdk.android.ui.DocumentDetectionCallback;
import com.tordaria.ingosdk.android.ui.activity.AboutActivity;
import com.tordaria.ingosdk.android.ui.activity.ApprovalReviewActivity;
import com.tordaria.ingosdk.android.ui.activity.AutomaticCameraActivity;
import com.tordaria.ingosdk.android.ui.activity.CardsActivity;
import com.tordaria.ingosdk.android.ui.activity.DepositFundsActivity;
import com.tordaria.ingosdk.android.ui.activity.FundsTimingActivity;
import com.tordaria.ingosdk.android.ui.activity.SdkLandingActivity;
import com.tordaria.ingosdk.android.ui.view.CheckPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Demo mode: the demo ingo_config (qualifier mcc001) turns is_demo_mode on, and every service call is answered from
 * the JSON files in the assets. No server runs in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class DemoModeTest {
    /**
     * JUnit makes a new test instance per test, so each test has its own Host and activity stack.
     */
    private final Host host = new Host();

    @Test
    public void launchReachesLandingOnBundledData() throws Exception {
        launch();
        // the footer is the sponsor bank of the bundled data, and the about screen opens on first use
        assertEquals("Deposits are made by Demo Bank, Member FDIC.",
                ((TextView) host.stack.get(1).controller.get().findViewById(com.tordaria.ingosdk.android.R.id.footer_service_of)).getText().toString());
    }

    @Test
    public void cardsListAndDepositRunOnDemoData() throws Exception {
        launch();
        // Finishing the About screen leaves the landing screen on top.
        host.top().finish();
        host.settle();
        host.click("activity_sdk_landing_view_card_info");
        // Waiting for "5454" makes sure the card list has loaded, not only that the activity has
        // started.
        await(() -> host.top() instanceof CardsActivity && texts(host.top().getWindow().getDecorView()).contains("5454"));
        String cards = texts(host.top().getWindow().getDecorView());
        assertTrue(cards, cards.contains("Everyday") && cards.contains("4242") && cards.contains("Savings"));
        host.top().finish();
        host.settle();

        host.click("activity_sdk_landing_deposit_funds");
        await(() -> host.top() instanceof DepositFundsActivity);
        // Each side goes through the same capture: open the camera, hand it a JPEG, use it, then
        // wait until the preview on the deposit screen reports valid.
        for (String side : new String[] {"front", "back"}) {
            host.click("activity_deposit_funds_check_preview_" + side);
            await(() -> host.top() instanceof AutomaticCameraActivity);
            // the camera hands its picture of the check to the screen
            Bitmap check = Bitmap.createBitmap(600, 280, Bitmap.Config.ARGB_8888);
            check.eraseColor(0xFFEEEEDD);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            check.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            ((DocumentDetectionCallback) host.top()).documentCapture(jpeg.toByteArray());
            host.settle();
            host.click("activity_camera_use");
            await(() -> host.top() instanceof DepositFundsActivity
                    && ((CheckPreviewView) host.find("activity_deposit_funds_check_preview_" + side)).valid);
        }
        // Typing "10000" shows as $100.00 in the final message, so the field takes cents.
        host.type("activity_deposit_funds_amount_edit_text", "10000");
        // Opens the card picker and chooses the card it shows.
        host.click("activity_deposit_funds_card_root");
        host.click("dialog_card_pager_choose");
        host.click("activity_deposit_funds_next");
        await(() -> host.top() instanceof FundsTimingActivity);
        host.click("activity_funds_timing_in_days_container");
        host.click("activity_funds_timing_confirm");
        host.click("dialog_check_approval_yes");
        await(() -> host.top() instanceof ApprovalReviewActivity && shows("dialog_success_your_check_approved"));
        assertEquals("Your check for $100.00 will be loaded to your card in days.",
                ((TextView) host.find("dialog_success_your_check_approved")).getText().toString());
    }

    @Test
    public void unknownMethodGivesTheMockError() throws Exception {
        // One JSON-service method and one REST path, neither known to the mock.
        for (String url : new String[] {"http://127.0.0.1:8765/SpykeMobileService2.svc/json/NoSuchMethod",
                "http://127.0.0.1:8765/MobileServices.svc/NoSuchPath"}) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                MockSpykeMobileAPI.getInstance().execute(connection, null);
                fail(url);
            } catch (RuntimeException e) {
                // The JSON URL reports its method name and the REST URL reports "null"; in both
                // cases the cause is an IllegalArgumentException saying "<name> is not valid!".
                String name = url.endsWith("NoSuchMethod") ? "NoSuchMethod" : "null";
                assertEquals("class java.lang.IllegalArgumentException occurred while invoking " + name, e.getMessage());
                assertEquals(name + " is not valid!", e.getCause().getMessage());
            }
        }
    }

    /** The page launches the SDK through IngoSdkPlugin, with its permissions granted, up to the landing screen. */
    private void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
                Manifest.permission.INTERNET, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = host.start(MainActivity.class, new Intent(app, MainActivity.class));
        // The plugin is called directly on the test thread, with four arguments.
        new Bridge(main).exec("IngoSdkPlugin", "launch", "[\"demo-customer\",\"demo-sso\",\"\",{}]");
        await(() -> host.top() instanceof AboutActivity);
        assertTrue(host.stack.get(1).controller.get() instanceof SdkLandingActivity);
    }

    /** Lets time pass until the condition holds (each mock call takes a second). */
    private void await(BooleanSupplier condition) {
        // Checks the condition first, then fails on the deadline, then advances the Host by 100 ms
        // before checking again.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); host.settle(100)) {
            assertTrue("timed out on " + host.top(), System.currentTimeMillis() < end);
        }
    }

    private boolean shows(String idName) {
        try {
            // An IllegalArgumentException from find is taken to mean the view is not there, which
            // counts as not shown.
            return host.find(idName).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Depth first; only TextViews (buttons included) add text, each followed by '|'.
     */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
