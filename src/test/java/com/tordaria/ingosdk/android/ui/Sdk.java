package com.tordaria.ingosdk.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltevan.biz.android.Bridge;
import com.teltevan.biz.android.Host;
import com.teltevan.biz.android.MainActivity;
import com.tordaria.ingosdk.server.IngoServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The check-deposit SDK as its user reaches it, a rule of each test: the server stand-in running, the app,
 * IngoSdkPlugin.launch with every permission allowed.
 */
final class Sdk extends ExternalResource {
    final Host host = new Host();
    final IngoServer server = new IngoServer(8765);

    @Override
    protected void before() throws Exception {
        // ExternalResource runs this before each test and runs after() even when the test fails,
        // so no test inherits a running server.
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Launches the SDK for the server's customer, as the page does, and lets the sign-in chain run. */
    void launch() throws Exception {
        // Granted before the app starts, so the launch finds every permission already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.CAMERA", "android.permission.INTERNET",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        MainActivity main = host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The arguments are the customer id, the SSO token, an empty string and an empty options
        // object.
        new Bridge(main).exec("IngoSdkPlugin", "launch",
                "[\"" + IngoServer.DEFAULT_CUSTOMER_ID + "\",\"" + IngoServer.DEFAULT_SSO_TOKEN + "\",\"\",{}]");
        host.settle(1500);
    }

    /** The back key on the top screen. */
    void back() {
        host.top().onBackPressed();
        host.settle();
    }

    /** The activities on the stack by simple name, bottom first. */
    List<String> stack() {
        List<String> names = new ArrayList<>();
        for (Host.Entry e : host.stack) {
            names.add(e.controller.get().getClass().getSimpleName());
        }
        return names;
    }

    Activity top() {
        return host.top();
    }

    /** The top screen's action bar title. */
    String title() {
        return ((AppCompatActivity) host.top()).getSupportActionBar().getTitle().toString();
    }

    String text(String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    /** The HTML the web view of that id was last given. */
    String html(String idName) {
        WebView web = (WebView) host.find(idName);
        // Content given with a base URL wins over plain loadData, so the view must have been given
        // one of the two.
        return shadowOf(web).getLastLoadDataWithBaseURL() != null ? shadowOf(web).getLastLoadDataWithBaseURL().data
                : shadowOf(web).getLastLoadData().data;
    }
}
