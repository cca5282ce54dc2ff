/*
 * Checks the app's start: the package's launch intent leads to MainActivity, and that activity
 * comes up under Host. Its config.xml is then parsed, and its launch URL and each plugin entry are
 * checked against the running PluginManager that the Bridge exposes.
 */
package com.teltevan.biz.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher activity opens on the start page with every plugin of config.xml registered. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLoadsStartPageWithEveryPlugin() throws Exception {
        // This is the intent a launcher would use; if the manifest declared no launcher activity,
        // the next line fails on the null it returns.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.teltevan.biz.android");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // Host.start also completes the start page's load and settles, so plugins set up at
        // startup exist before they are looked up.
        MainActivity main = new Host().start(MainActivity.class, launcher);
        Bridge bridge = new Bridge(main);

        // The parser reads the configuration from the activity's own resources, so it sees what
        // Cordova read when it built the page.
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(main);
        assertEquals("https://localhost/index.html", config.getLaunchUrl());
        for (PluginEntry entry : config.getPluginEntries()) {
            // The service name is the failure message, so a missing plugin is reported by name.
            assertNotNull(entry.service, bridge.pluginManager.getPlugin(entry.service));
        }
    }
}
