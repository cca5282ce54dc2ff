/*
 * Drives the Iovation plugin's blackbox action through a bridge on a launcher started by Host, and
 * reads the single answer stored for the call's callback id. The first test compares that answer
 * with the SDK's own blackbox for the same activity. The second test uses a launcher whose
 * application context becomes an empty wrapper once started, so the call answers an error; it also
 * checks that an unknown action does not answer OK.
 */
package com.teltevan.plugin.iovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.iovation.mobile.android.FraudForceManager;
import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Iovation plugin's blackbox through Cordova's exec. */
@RunWith(RobolectricTestRunner.class)
public class IovationTest {
    /** The launcher whose application context can't be read, as when the SDK fails. */
    public static class Broken extends MainActivity {
        /**
         * Stays false while Host starts the activity, so startup gets the real context; the test
         * sets it afterwards, so only the plugin's call sees the wrapper.
         */
        boolean started;

        @Override
        public Context getApplicationContext() {
            // A ContextWrapper around null has no base context, so calls made through it fail
            // instead of reaching the application.
            return started ? new ContextWrapper(null) : super.getApplicationContext();
        }
    }

    @Test
    public void blackboxAnswersTheDevicesBlackbox() throws Exception {
        MainActivity main = new Host().start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Bridge bridge = new Bridge(main);
        PluginResult r = bridge.resultsFor(bridge.exec("Iovation", "blackbox", "[]")).get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), r.getStatus());
        // The expected value comes from the SDK for the same activity, so the test needs no fixed
        // blackbox string.
        assertEquals(FraudForceManager.getInstance().getBlackbox(main), r.getStrMessage());
        // The callback is not kept, so this one result ends the call.
        assertFalse(r.getKeepCallback());
    }

    @Test
    public void failureAnswersPluginError() throws Exception {
        Broken main = new Host().start(Broken.class, new Intent(Intent.ACTION_MAIN));
        main.started = true;
        Bridge bridge = new Bridge(main);
        PluginResult r = bridge.resultsFor(bridge.exec("Iovation", "blackbox", "[]")).get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
        assertEquals("plugin.error", r.getStrMessage());

        // Only "not OK" is checked; the exact status for an unknown action is left open.
        PluginResult other = bridge.resultsFor(bridge.exec("Iovation", "other", "[]")).get(0);
        assertNotEquals(PluginResult.Status.OK.ordinal(), other.getStatus());
    }
}
