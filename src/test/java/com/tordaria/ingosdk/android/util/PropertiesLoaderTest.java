/*
 * Runs PropertiesLoader under Robolectric against the app's raw resources. It checks that the
 * loader reads strings, booleans and doubles, that an absent key gives null, false or 0, and that
 * resource id 0 fails with Resources.NotFoundException.
 */
package com.tordaria.ingosdk.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.tordaria.ingosdk.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The raw properties files as IngoBuildConfigs reads them, and the missing-resource signal its branding fallback rests on. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsTypedValuesAndDefaultsForAbsentKeys() {
        PropertiesLoader config = PropertiesLoader.loadConfigurationProperties(context, R.raw.ingo_config);
        // Port 8765 is the one SdkUser.PORT gives the local test server, so the UI tests' network
        // calls reach it through this value.
        assertEquals("http://127.0.0.1:8765/SpykeMobileService2.svc/json/", config.readStringValue("server_url"));
        assertTrue(config.readBooleanValue("card_crud_enabled"));
        assertFalse(config.readBooleanValue("is_demo_mode"));
        assertEquals(40.7128, config.readDoubleValue("mock_latitude"), 0);
        // An absent key does not throw; each typed reader falls back to its own empty value.
        assertNull(config.readStringValue("no_such_key"));
        assertFalse(config.readBooleanValue("no_such_key"));
        assertEquals(0, config.readDoubleValue("no_such_key"), 0);
        assertEquals("0", PropertiesLoader.loadConfigurationProperties(context, R.raw.ingo_branding_defaults).readStringValue("sdk_mode"));
    }

    @Test
    public void unknownResourceThrowsNotFound() {
        // Android never assigns resource id 0, so no raw file can be found for it.
        assertThrows(Resources.NotFoundException.class, () -> PropertiesLoader.loadConfigurationProperties(context, 0));
    }
}
