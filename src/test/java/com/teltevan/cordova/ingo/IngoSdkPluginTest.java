package com.teltevan.cordova.ingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.widget.TextView;

import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;
import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.IngoBuildConfigs;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.service.LocationService;
import com.tordaria.ingosdk.server.IngoServer;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** IngoSdkPlugin.launch through the Cordova bridge: init, system availability, permissions, the sign-in chain. */
@RunWith(RobolectricTestRunner.class)
public class IngoSdkPluginTest {
    /**
     * JUnit builds a new instance for each test, so every test gets an empty stack and the device
     * features that the Host constructor sets.
     */
    private final Host host = new Host();
    private final IngoServer server = new IngoServer(8765);
    private MainActivity main;
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        server.start();
        main = host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        bridge = new Bridge(main);
    }

    @After
    public void tearDown() {
        // Stopping the server releases port 8765 for the next test's server.
        server.stop();
    }

    /** exec launch; with grant, every permission the plugin asks for is held already. */
    private String launch(String ssoToken, boolean grant) {
        if (grant) {
            // These are granted up front so the plugin's permission check passes without a request
            // dialog; deniedPermissionIsReported skips this step to get the request instead.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                    "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_NETWORK_STATE", "android.permission.CAMERA", "android.permission.INTERNET",
                    "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        }
        // The JSON arguments are the customer id, the SSO token, an empty string and an empty
        // options object. The returned id is the one the results arrive under.
        String id = bridge.exec("IngoSdkPlugin", "launch", "[\"" + IngoServer.DEFAULT_CUSTOMER_ID + "\",\"" + ssoToken + "\",\"\",{}]");
        // Settling waits until 1500 ms pass with no activity or service change and no AsyncTask
        // running, so the sign-in chain can finish.
        host.settle(1500);
        return id;
    }

    private List<String> stack() {
        List<String> names = new ArrayList<>();
        for (Host.Entry e : host.stack) {
            names.add(e.controller.get().getClass().getSimpleName());
        }
        return names;
    }

    /**
     * Expects exactly one ERROR result and returns its message with the quotes removed. For
     * example, a JSON-quoted "The system is down." comes back as The system is down.
     */
    private String error(String callbackId) {
        List<PluginResult> results = bridge.resultsFor(callbackId);
        assertEquals(1, results.size());
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(0).getStatus());
        return results.get(0).getMessage().replace("\"", "");
    }

    @Test
    public void launchSignsInAndLands() {
        launch(IngoServer.DEFAULT_SSO_TOKEN, true);
        // Only the bottom two entries are compared, so anything the landing activity starts above
        // them does not fail the test.
        assertEquals(Arrays.asList("MainActivity", "SdkLandingActivity"), stack().subList(0, 2));
        assertTrue(server.isSignedIn(IngoServer.DEFAULT_CUSTOMER_ID));
        assertTrue(server.getCalls().contains("GET /MobileServices.svc/Cards"));
    }

    @Test
    public void unacceptedLegalDocumentComesFirst() {
        // While this document is unaccepted, the chain stops at the legal documents screen and
        // goes no further.
        server.addLegalDocument("3", "Deposit Agreement", "<p>Deposit only your own checks.</p>");
        launch(IngoServer.DEFAULT_SSO_TOKEN, true);
        assertEquals(Arrays.asList("MainActivity", "LegalDocumentsActivity"), stack());
    }

    @Test
    public void systemDownIsReported() {
        server.setSystemAvailable(false);
        assertEquals("The system is down.", error(launch(IngoServer.DEFAULT_SSO_TOKEN, true)));
        // A plain substring search over the list of calls shows that sign-in was never tried after
        // the availability check failed.
        assertFalse(server.getCalls().toString().contains("Authenticate"));
    }

    @Test
    public void deniedPermissionIsReported() {
        String id = launch(IngoServer.DEFAULT_SSO_TOKEN, false);
        // Permissions were not granted, so launch left a request on MainActivity; the test answers
        // it by hand as the system dialog would.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Refusing only the third permission is enough to make launch report an error.
        results[2] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        host.settle();
        assertEquals("We're sorry, but the application needs the required permissions to continue.", error(id));
        assertFalse(server.getCalls().toString().contains("Authenticate"));
    }

    @Test
    public void badSsoTokenShowsTheServersError() {
        launch("not-the-token", true);
        // A rejected token leaves the stack at MainActivity; the server's message shows up in a
        // dialog instead of a new screen.
        assertEquals(Arrays.asList("MainActivity"), stack());
        List<String> messages = new ArrayList<>();
        for (Dialog d : Host.dialogs()) {
            // Dialogs without the attention message view are skipped, so exactly one attention
            // dialog with this text must be showing.
            TextView message = d.findViewById(R.id.dialog_attention_message_textview);
            if (message != null) {
                messages.add(message.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Your sign-in could not be verified. Please sign in again."), messages);
    }

    @Test
    public void permissionResultBeforeAnyLaunchIsIgnored() {
        // A fresh manager with no launch pending gets a permission result; the assertion checks
        // that this starts no sign-in.
        new IngoSdkManager().onRequestPermissionsResult(IngoSdkManager.PERMISSIONS_CHECK,
                new String[] {"android.permission.CAMERA"}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(server.getCalls().toString().contains("Authenticate"));
    }

    /** A device fix (no mock location) is taken while the main thread is busy; the service's threads end with it. */
    @Test
    public void locationServiceTakesAFixOffTheMainThreadAndEndsItsThreads() throws Exception {
        // The shared build configs are saved here and put back after the service is destroyed, so
        // other tests see them unchanged.
        IngoBuildConfigs configs = InstanceManager.getBuildConfigs();
        InstanceManager.getInstance().storeInstance(IngoBuildConfigs.class, new IngoBuildConfigs());
        // This snapshot lets the later check find the threads the service created.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.25);
        fix.setLongitude(-72.5);
        fix.setAccuracy(5);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        double latitude = 0;
        // Polls for up to 100 × 50 ms = 5 s until the service reports the simulated latitude;
        // otherwise it keeps 0, or the last value it read.
        for (int i = 0; i < 100 && latitude != 41.25; i++) {
            Thread.sleep(50);
            latitude = LocationService.getLocationData() == null ? 0 : LocationService.getLocationData().getLatitude();
        }
        service.destroy();
        InstanceManager.getInstance().storeInstance(IngoBuildConfigs.class, configs);
        boolean ended = true;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only HandlerThreads that started after the snapshot are checked; each gets up to 5 s
            // to end after destroy.
            if (t instanceof HandlerThread && !before.contains(t)) {
                t.join(5000);
                ended &= !t.isAlive();
            }
        }
        // Both results go into one string, so a failure shows which part was off, for example
        // "41.25 running" or "0.0 ended".
        assertEquals("41.25 ended", latitude + (ended ? " ended" : " running"));
    }
}
