package com.teltevan.biz.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The Android host's part under Robolectric, which records what the app starts and launches nothing by itself:
 * starts the app's activities and services as the system would, keeps the activity stack with its lifecycle,
 * hands results back to the activity that asked for them, and lets time pass on the main looper.
 */
public class Host {
    /** An activity on the stack, with who started it and for which request (-1: none). */
    public static final class Entry {
        public final ActivityController<? extends Activity> controller;
        public final Activity caller;
        public final Intent intent;
        public final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * The device's camera (android.hardware.Camera) for tests that take pictures, with
     * {@code @Config(shadows = Host.Lens.class)}: it sees {@link #scene}, a JPEG the test holds up; it focuses at once
     * and takePicture hands that JPEG to the picture callback, each on the main looper as the device does.
     */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        /** What the camera sees: JPEG bytes. */
        public static byte[] scene;
        /**
         * The shadowed Camera is handed back to the callbacks, as the device passes its own
         * camera.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // The callback is posted rather than called, so it runs after autoFocus returns, and
            // only once the main looper is idled.
            new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The scene is read when takePicture is called. A later change to scene does not alter
            // this picture, and a null scene hands null bytes on.
            byte[] picture = scene;
            new Handler(Looper.getMainLooper()).post(() -> {
                // The raw callback is never called. Only the shutter and JPEG callbacks run, in
                // that order.
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(picture, camera);
                }
            });
        }
    }

    public final List<Entry> stack = new ArrayList<>();
    /** Intents that leave the app (a browser, the dialler, another app's activity). */
    public final List<Intent> outside = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();

    /** The device: a phone with a rear camera, location and a portrait screen, the features an app checks for before it starts. */
    public Host() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT, true);
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // The first activity has no caller and no request, so it never receives a result.
        stack.add(new Entry(c, null, intent, -1));
        // Robolectric's WebView loads nothing: the start page finishes loading as a device's would, before
        // Cordova's load timeout
        for (View v : views(c.get().getWindow().getDecorView())) {
            // Only WebViews that were asked to load a URL get the started and finished events, in
            // that order.
            String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
            if (url != null) {
                shadowOf((WebView) v).getWebViewClient().onPageStarted((WebView) v, url, null);
                shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, url);
            }
        }
        settle();
        return c.get();
    }

    public Activity top() {
        // The top is the last entry; this returns null when the stack is empty.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The system recreates the top activity (e.g. on rotation); then settles. */
    public void recreateTop() {
        // The stack must not be empty here.
        stack.get(stack.size() - 1).controller.recreate();
        settle();
    }

    /** Runs the main looper, starts what was asked for and closes what finished, until things stay quiet (no AsyncTask running). */
    public void settle() {
        settle(400);
    }

    public void settle(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        // The loop counts real time. Quiet time restarts whenever a step changes something or an
        // AsyncTask is running. The 20000-turn cap ends the loop even if things never stay quiet.
        for (int i = 0; i < 20000 && System.currentTimeMillis() - quietSince < quietMillis; i++) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else {
                // A running background task will post its result to the main looper later, so the
                // host cannot count as quiet yet.
                if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                    quietSince = System.currentTimeMillis();
                }
                // A real sleep lets background threads make progress between turns.
                sleep(10);
            }
        }
    }

    /** One turn: 20 ms pass on the main looper; returns whether any activity or service came or went. */
    public boolean step() {
        // The main looper's clock moves on 20 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        boolean changed = false;
        Activity top = top();
        if (top != null) {
            // Only the top activity's start requests are taken, one per turn. An activity lower in
            // the stack keeps its requests until it is on top.
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                launch(top, next.intent, next.requestCode);
                changed = true;
            }
        }
        // At most one service starts per turn.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            startService(service);
            changed = true;
        }
        // The loop runs backwards, so removing an entry leaves the indices still to visit valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void launch(Activity caller, Intent intent, int requestCode) {
        // An intent that resolves to no activity, or to another package's activity, is recorded as
        // leaving the app and is not started.
        ResolveInfo info = caller.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !caller.getPackageName().equals(info.activityInfo.packageName)) {
            outside.add(intent);
            System.out.println("host: started outside the app: " + intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class for " + info.activityInfo.name, e);
        }
        // With CLEAR_TOP, everything above the newest instance of the type is finished and closed.
        // That instance then gets the intent and resumes, and no new one is built. If there is no
        // instance, the launch goes on as usual.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        // finish comes first so the activity counts as finishing. Each close hands
                        // that entry's result to its caller.
                        stack.get(stack.size() - 1).controller.get().finish();
                        close(stack.size() - 1);
                    }
                    stack.get(i).controller.newIntent(intent).resume();
                    return;
                }
            }
        }
        // The caller is taken to be the top entry, since step launches only for the top activity.
        // This needs a non-empty stack.
        ActivityController<? extends Activity> callerController = stack.get(stack.size() - 1).controller;
        // The caller pauses, then the new activity is created and resumed, and only then does the
        // caller stop, as Android orders it.
        callerController.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        stack.add(new Entry(c, caller, intent, requestCode));
        callerController.stop();
    }

    private void close(int index) {
        // The entry is removed first, so the size checks below see only the entries that remain.
        Entry e = stack.remove(index);
        e.controller.pause();
        // Only when the closed entry was on top and something lies under it is a result delivered
        // and the activity under it brought back. Closing a lower entry only tears it down.
        if (index == stack.size() && index > 0) {
            ActivityController<? extends Activity> under = stack.get(index - 1).controller;
            // A request code of -1, or a missing caller, means no result is owed.
            if (e.requestCode >= 0 && e.caller != null) {
                ShadowActivity closed = shadowOf(e.controller.get());
                shadowOf(e.caller).receiveResult(e.intent, closed.getResultCode(), closed.getResultIntent());
            }
            // An activity under it that is finishing too is not resumed; a later close in the same
            // turn removes it.
            if (!under.get().isFinishing()) {
                under.restart().resume();
            }
        }
        // The closed activity stops and is destroyed only after the one under it has resumed.
        e.controller.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            // An intent with no component throws NullPointerException. It is recorded as leaving
            // the app, like a class that cannot be found.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The start id is 1 for the first service, 2 for the second, and so on.
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get());
        } catch (ClassNotFoundException | NullPointerException e) {
            outside.add(intent);
        }
    }

    /** The view and every view under it. */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        // The views are listed depth first, each parent before its children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }

    /** Dialogs now showing, oldest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        // Dismissed dialogs are still in the shown list, so only those still showing are kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing.add(d);
            }
        }
        return showing;
    }

    /** The view with this id name (the app's, or "android:name") in the newest dialog that has it, else the top activity. */
    public View find(String idName) {
        Activity top = top();
        // "android:button1" looks up "button1" in the android package. Any other prefix is dropped
        // and looked up in the app's package. A name without a colon is used whole, since indexOf
        // gives -1.
        String pkg = idName.startsWith("android:") ? "android" : top.getPackageName();
        int id = top.getResources().getIdentifier(idName.substring(idName.indexOf(':') + 1), "id", pkg);
        List<Dialog> dialogs = dialogs();
        // Dialogs are checked newest first.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!onStack(dialogs.get(i).getContext())) {
                continue; // shown late by an activity of an earlier test, e.g. Cordova's page-load timeout alert
            }
            View v = dialogs.get(i).getWindow().getDecorView().findViewById(id);
            if (v != null) {
                return v;
            }
        }
        View v = top.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " in " + top.getClass().getSimpleName());
        }
        return v;
    }

    private boolean onStack(Context context) {
        // Dialog contexts are often wrappers around the activity. They are unwrapped until an
        // Activity, which is itself a ContextWrapper, is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        for (Entry e : stack) {
            if (e.controller.get() == context) {
                return true;
            }
        }
        return false;
    }

    public void click(String idName) {
        // A missing view throws before any click happens.
        find(idName).performClick();
        settle();
    }

    public void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
        settle();
    }

    /** Writes a PNG of each activity on the stack and each dialog showing to dir; returns the files. */
    public List<File> screenshots(File dir) throws Exception {
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        int n = 0;
        for (Entry e : stack) {
            Activity a = e.controller.get();
            // Files are numbered in order, stack bottom first and then dialogs, e.g.
            // "1-MainActivity.png", "2-dialog-AlertDialog.png".
            files.add(png(a.getWindow().getDecorView(), new File(dir, (++n) + "-" + a.getClass().getSimpleName() + ".png")));
        }
        for (Dialog d : dialogs()) {
            files.add(png(d.getWindow().getDecorView(), new File(dir, (++n) + "-dialog-" + d.getClass().getSimpleName() + ".png")));
        }
        return files;
    }

    private static File png(View view, File file) throws Exception {
        // A view that was never laid out has zero size. It is measured within the screen and laid
        // out at least 1×1, because a bitmap cannot have a zero width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            android.util.DisplayMetrics m = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()));
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored; settle goes on looping regardless.
            Thread.currentThread().interrupt();
        }
    }
}
