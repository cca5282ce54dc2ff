package com.tordaria.ingosdk.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;
import com.tordaria.ingosdk.android.ui.activity.AboutActivity;
import com.tordaria.ingosdk.android.ui.activity.AutomaticCameraActivity;
import com.tordaria.ingosdk.android.ui.activity.DepositFundsActivity;
import com.tordaria.ingosdk.android.ui.activity.FundsTimingActivity;
import com.tordaria.ingosdk.android.ui.activity.SdkLandingActivity;
import com.tordaria.ingosdk.android.ui.view.CheckPreviewView;
import com.tordaria.ingosdk.server.IngoServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The customer of the deposit and KYC tests, doing what a person does: opens the app, launches the SDK from the page
 * (IngoSdkPlugin.launch through the bridge) with every permission granted, and goes through the deposit screens,
 * holding pictures up to the device's camera (Host.Lens).
 */
final class SdkUser {
    /** The port of the server stand-in, which the shipped ingo_config names. */
    static final int PORT = 8765;
    final Host host = new Host();

    /**
     * Opens the app, allows the permissions its manifest asks for, launches the SDK for the server's default customer
     * and closes the About screen it shows first.
     */
    SdkUser() throws Exception {
        MainActivity main = host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // These are exactly the permissions the manifest requests. They are granted after the main
        // activity starts, whose package manager reads them, and before the launch that checks
        // them.
        shadowOf(main.getApplication()).grantPermissions(main.getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        new Bridge(main).exec("IngoSdkPlugin", "launch",
                "[\"" + IngoServer.DEFAULT_CUSTOMER_ID + "\",\"" + IngoServer.DEFAULT_SSO_TOKEN + "\",\"\",{}]");
        // The SDK shows About first; one back press closes it and must leave the landing screen on
        // top.
        await(AboutActivity.class);
        host.top().onBackPressed();
        await(SdkLandingActivity.class);
    }

    /** Lets time pass until done holds (at most about 20 s). */
    void await(BooleanSupplier done) {
        // At most 100 rounds of settle(200), about 100 × 200 ms = 20 s.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.settle(200);
        }
        // A condition that never held fails the test here rather than letting later steps run on
        // the wrong screen.
        assertTrue(done.getAsBoolean());
    }

    /** Lets time pass until an activity of this type is on top. */
    void await(Class<? extends Activity> screen) {
        await(() -> screen.isInstance(host.top()));
    }

    /** Lets the main looper's clock run on a second at a time (e.g. to the next review poll) until done holds. */
    void awaitLater(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            // Advancing the main looper clock fires delayed posts, such as the review poll, that
            // settle alone would not reach. 60 rounds give about a minute.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            host.settle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A photographed document: a JPEG of this size in one colour. */
    static byte[] picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The text of the view with this id name (in the newest dialog that has it, else the top screen). */
    String text(String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    /** Whether a view with this id name is showing (in a dialog or the top screen). */
    boolean shows(String idName) {
        try {
            return host.find(idName).isShown();
        } catch (IllegalArgumentException none) {
            return false;
        }
    }

    /** Taps a check side's preview and photographs the picture with the check camera; its upload finishes. */
    void photographCheck(String side, byte[] picture) {
        String preview = "activity_deposit_funds_check_preview_" + side;
        // Set before the tap, because the camera that the tap opens photographs whatever scene
        // holds.
        Host.Lens.scene = picture;
        host.click(preview);
        await(AutomaticCameraActivity.class);
        host.click("activity_camera_shutter");
        useAndDraw();
        // The preview turns valid only once the side's upload has finished, so the next side
        // starts on a settled screen.
        await(() -> ((CheckPreviewView) host.find(preview)).valid);
    }

    /** Taps the camera's Use; the screen draws once more before it closes, as a device's may. */
    void useAndDraw() {
        View screen = host.top().getWindow().getDecorView();
        host.find("activity_camera_use").performClick();
        // This draws after Use and before settling, in the state Use leaves. The decor view must
        // have a nonzero width and height, or createBitmap throws.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        host.settle();
    }

    /** Opens the deposit screen from the landing screen's deposit button. */
    void openDeposit() {
        host.click("activity_sdk_landing_deposit_funds");
        await(DepositFundsActivity.class);
    }

    /** On the deposit screen: both sides photographed, the amount typed (digits, in pennies), Next. */
    void photographAndEnter(String amount) {
        // Both sizes fit the check engine: 1200/550 ≈ 2.18 and 1100/500 = 2.2 lie within 1.8 to
        // 2.8, and both are at least 800 px wide. The two colours keep the back from matching the
        // front.
        photographCheck("front", picture(1200, 550, 0xFF2E7D32));
        photographCheck("back", picture(1100, 500, 0xFF1565C0));
        // Digits only, in pennies: "1234" is 12.34.
        host.type("activity_deposit_funds_amount_edit_text", amount);
        host.click("activity_deposit_funds_next");
    }

    /** A deposit from the landing screen of the amount given, up to Next. */
    void deposit(String amount) {
        openDeposit();
        photographAndEnter(amount);
    }

    /** A deposit from the landing screen of the amount given, sent with the timing given ("in_minutes" or "in_days"). */
    void deposit(String amount, String timing) {
        deposit(amount);
        await(FundsTimingActivity.class);
        choose(timing);
    }

    /** On the funds-timing screen: chooses the timing ("in_minutes" or "in_days"), confirms and agrees. */
    void choose(String timing) {
        // The view id is built from timing, so only "in_minutes" or "in_days" name a view.
        host.click("activity_funds_timing_" + timing + "_container");
        host.click("activity_funds_timing_confirm");
        host.click("dialog_check_approval_yes");
    }
}
