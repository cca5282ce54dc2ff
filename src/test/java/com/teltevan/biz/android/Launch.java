package com.teltevan.biz.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric: `mvn -B test -Dtest=Launch` with
 * -Dlaunch.exec=Feature.action -Dlaunch.args='[json]' -Dlaunch.text=id=text -Dlaunch.click=id,id.
 * Starts the server stand-ins and the launcher activity, calls the plugin action as the JS bridge does, types and
 * clicks by view id name, prints each PluginResult and the activity stack, and writes PNGs to target/launch/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        // the server stand-ins of stubs/server, on 127.0.0.1
        new com.tordaria.ingosdk.server.IngoServer(8765).start();
        Host host = new Host();
        MainActivity main = host.start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Bridge bridge = new Bridge(main);
        // the user allows the permissions the app's manifest asks for
        shadowOf(main.getApplication()).grantPermissions(main.getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String exec = System.getProperty("launch.exec", "");
        if (!exec.isEmpty()) {
            int dot = exec.indexOf('.');
            bridge.exec(exec.substring(0, dot), exec.substring(dot + 1), System.getProperty("launch.args", "[]"));
            host.settle(2000);
        }
        String text = System.getProperty("launch.text", "");
        if (!text.isEmpty()) {
            host.type(text.substring(0, text.indexOf('=')), text.substring(text.indexOf('=') + 1));
        }
        for (String id : System.getProperty("launch.click", "").split(",")) {
            if (!id.isEmpty()) {
                host.click(id.trim());
                host.settle(1000);
            }
        }
        for (Bridge.Result r : bridge.results) {
            System.out.println("PluginResult " + r);
        }
        System.out.println("activity stack (bottom first):");
        for (Host.Entry e : host.stack) {
            Activity a = e.controller.get();
            System.out.println("  " + a.getClass().getName());
        }
        for (File f : host.screenshots(new File("target/launch"))) {
            System.out.println("wrote " + f);
        }
    }
}
