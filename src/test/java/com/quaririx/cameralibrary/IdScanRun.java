package com.quaririx.cameralibrary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.norrilin.acuantcamera.camera.NorrilinCameraActivity;
import com.quaririx.server.ScanServer;
import com.teltevan.biz.android.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The test's side of an ID scan, for the tests and the Launch runner: the capture services' stand-in with its
 * accounts, the device's cameras, and the pictures they show, made for the run (a driving licence's front and back,
 * a passport's data page, a selfie; "-blurred" or "-glare" after a document's name spoils it).
 */
public final class IdScanRun {
    /** An account whose scans end with a selfie for passive liveness. */
    public static final String TELLER = "teller";
    /** An account whose scans take no selfie. */
    public static final String CLERK = "clerk";
    public static final String PASSWORD = "id-scan-1";

    private static ScanServer server;

    /** Starts the stand-in once and points the settings in Const at it (the vendor's hosts through it); grants the camera and sets up the device's cameras. */
    public static ScanServer serve() throws IOException {
        if (server == null) {
            server = ScanServer.start().account(TELLER, PASSWORD, true).account(CLERK, PASSWORD, false)
                    .answerFor("auth.vendor.example", "liveness.vendor.example");
        }
        Const constants = Const.getInstance();
        constants.token_endpoint = constants.frm_endpoint = constants.assureid_endpoint = constants.med_endpoint = constants.passive_liveness_endpoint = server.url();
        constants.acas_endpoint = "http://auth.vendor.example";
        constants.ozone_endpoint = "http://liveness.vendor.example";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a back and a front camera, each under an id equal to its facing constant.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        return server;
    }

    /** performIdScan's arguments for an account. */
    public static String args(String username, String password) {
        // The second element is a JSON string holding a JSON object: args("clerk", "pw") gives
        // [null, "{\"username\":\"clerk\",\"password\":\"pw\"}"]. Both values go in as they stand.
        return "[null, \"{\\\"username\\\":\\\"" + username + "\\\",\\\"password\\\":\\\"" + password + "\\\"}\"]";
    }

    /**
     * The camera on top shows the picture: its frames reach the camera until it takes one (the selfie camera at a
     * tap), then time passes until the scan has dealt with it.
     */
    public static void shoot(Host host, String picture) {
        byte[] jpeg = jpeg(photo(picture));
        Activity camera = host.top();
        // The preview is taken to be the first child of the activity's content view.
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The surface's creation is reported by hand to each callback the activity registered.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        await(host, () -> {
            // The same frame is fed on every step, as a live preview keeps sending frames, until
            // the activity finishes.
            shadowOf((Camera) ReflectionHelpers.getField(camera, "camera")).invokePreviewCallback(jpeg);
            if (picture.equals("selfie")) {
                // The selfie camera takes its picture only on a tap.
                preview.performClick();
            }
            return camera.isFinishing();
        });
        await(host, () -> {
            ProgressDialog spinner = Const.getInstance().spinner.progressDialog;
            boolean asking = Host.dialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog);
            // Done once the camera is gone and no spinner shows; an alert counts as done even with
            // a spinner under it.
            return !(host.top() instanceof NorrilinCameraActivity) && (spinner == null || !spinner.isShowing() || asking);
        });
        host.settle();
    }

    /** Lets time pass until the condition holds (a minute at most). */
    public static void await(Host host, BooleanSupplier condition) {
        // Gives up silently after a minute, so callers must check the condition themselves
        // afterwards.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            host.step();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The picture as a JPEG file, as a camera leaves it. */
    public static String file(String picture) throws IOException {
        // A new temp file on every call. createTempFile needs a prefix of three characters or
        // more, so shorter picture names throw IllegalArgumentException.
        File file = File.createTempFile(picture, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(photo(picture)));
        }
        return file.getAbsolutePath();
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out);
        return out.toByteArray();
    }

    /** A 1600 x 1200 photo: the document on a dark table, or a face against a wall. */
    static Bitmap photo(String picture) {
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (picture.equals("selfie")) {
            canvas.drawColor(0xFF6B7B8C);
            paint.setColor(0xFF3A2A20);
            // The second oval covers all of the first but its top.
            canvas.drawOval(new RectF(460, 80, 1140, 620), paint);
            paint.setColor(0xFFE0AC8A);
            canvas.drawOval(new RectF(500, 160, 1100, 1100), paint);
            paint.setColor(0xFF2A2A30);
            canvas.drawOval(new RectF(640, 520, 730, 570), paint);
            canvas.drawOval(new RectF(870, 520, 960, 570), paint);
            paint.setColor(0xFFA0504A);
            canvas.drawOval(new RectF(700, 840, 900, 890), paint);
            return photo;
        }
        canvas.drawColor(0xFF2E3440);
        boolean passport = picture.startsWith("passport");
        // The document is 1160 px long: 731 px high for a licence (1.586), 817 px for a passport
        // (1.42).
        float w = 1160, h = w / (passport ? 1.42f : 1.586f);
        // The licence is turned 3 degrees about the photo's centre, so cropping must straighten
        // it; the passport lies straight.
        canvas.rotate(passport ? 0 : 3, 800, 600);
        // Centres the document; the licence spans x 220 to 1380.
        canvas.translate(800 - w / 2, 600 - h / 2);
        paint.setColor(passport ? 0xFFE9E4D4 : 0xFFD8E4EE);
        canvas.drawRoundRect(new RectF(0, 0, w, h), 24, 24, paint);
        // Seeded by the name, so a picture draws the same blocks every run. The "-blurred" and
        // "-glare" names seed differently from the plain one.
        Random random = new Random(picture.hashCode());
        paint.setColor(0xFF202830);
        if (picture.startsWith("licence-back")) {
            // Vertical bars 2 to 6 px wide and 4 to 13 px apart, from y 420 to 640.
            for (float x = 80; x < w - 80; x += 4 + random.nextInt(10)) {
                canvas.drawRect(x, 420, x + 2 + random.nextInt(5), 640, paint);
            }
            words(canvas, paint, random, 80, 100, w - 80, 4);
        } else {
            // The text starts at x 420, right of the 300 x 380 block drawn at x 60.
            words(canvas, paint, random, 420, 100, w - 60, passport ? 6 : 7);
            if (passport) {
                for (int line = 0; line < 2; line++) {
                    for (float x = 60; x < w - 60; x += 28) {
                        // Two rows of 20 x 30 blocks every 28 px, with their tops 140 and 85 px
                        // above the document's bottom edge.
                        canvas.drawRect(x, h - 140 + line * 55, x + 20, h - 110 + line * 55, paint);
                    }
                }
            }
            paint.setColor(0xFF7A5C48);
            canvas.drawRect(60, 100, 360, 480, paint);
        }
        // Drops the rotation and offset, so the glare circle sits in photo coordinates over the
        // document's middle.
        canvas.setMatrix(null);
        if (picture.endsWith("-glare")) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(900, 560, 240, paint);
        }
        if (picture.endsWith("-blurred")) {
            // Shrinks to a tenth and back, so every 10 x 10 pixels smear into one.
            Bitmap small = Bitmap.createScaledBitmap(photo, 160, 120, true);
            return Bitmap.createScaledBitmap(small, 1600, 1200, true);
        }
        return photo;
    }

    /** Lines of dark word-like blocks. */
    private static void words(Canvas canvas, Paint paint, Random random, float left, float top, float right, int lines) {
        for (int line = 0; line < lines; line++) {
            // Lines are 62 px apart, and each block is 26 px high.
            float y = top + line * 62;
            // Stops 70 px short of right. Blocks are 20 to 69 px wide with 14 px gaps, so none
            // passes right.
            for (float x = left; x < right - 70; ) {
                int width = 20 + random.nextInt(50);
                canvas.drawRect(x, y, x + width, y + 26, paint);
                x += width + 14;
            }
        }
    }
}
