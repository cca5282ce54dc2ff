/*
 * Checks what IngoBuildConfigs.load reads from the test resources and the two bases it derives
 * from server_url. setServerURL recomputes both bases, and a non-empty partner id passed to load
 * replaces the configured one.
 */
package com.tordaria.ingosdk.android.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings IngoBuildConfigs loads: the REST and web-API bases derived from server_url, and the caller's partner id. */
@RunWith(RobolectricTestRunner.class)
public class IngoBuildConfigsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void restAndWebApiBasesComeFromTheServerUrl() {
        IngoBuildConfigs configs = new IngoBuildConfigs();
        configs.load(context, null, null);
        assertEquals("http://127.0.0.1:8765/SpykeMobileService2.svc/json/", configs.getServerURL());
        assertEquals("http://127.0.0.1:8765/", configs.getWebApiURL());
        assertEquals("http://127.0.0.1:8765/MobileServices.svc/", configs.getRestURL());

        // The derived bases are lowercased in full, path included. The web-API base drops the
        // SpykeMobileService2.svc/json/ tail, and the REST base is that plus MobileServices.svc/.
        configs.setServerURL("HTTPS://Api.Example.com/Mobile/SpykeMobileService2.svc/json/");
        assertEquals("https://api.example.com/mobile/", configs.getWebApiURL());
        assertEquals("https://api.example.com/mobile/MobileServices.svc/", configs.getRestURL());
    }

    @Test
    public void callersPartnerIdWinsOverTheConfiguredOne() {
        IngoBuildConfigs configs = new IngoBuildConfigs();
        // An empty partner id falls back to the configured "teltevan"; "partner-7" replaces it.
        configs.load(context, "", null);
        assertEquals("teltevan", configs.getPartnerConnectID());
        configs.load(context, "partner-7", null);
        assertEquals("partner-7", configs.getPartnerConnectID());
    }
}
