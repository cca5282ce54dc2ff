/*
 * Checks that mapFeatureFlags gives one JSON object per flag, in list order, each equal to that
 * flag's own forJsonPut output, and an empty array for an empty list.
 */
package com.braze.cordova;

import static org.junit.Assert.assertEquals;

import com.braze.models.FeatureFlag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Braze feature flags mapped to the JSON array a Cordova plugin hands back. */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlagUtilsTest {
    @Test
    public void mapsEachFlagToItsJsonObject() throws Exception {
        // The two flags differ in id, enabled state and properties, so a mapping that mixed them
        // up or dropped a field would fail the checks below.
        FeatureFlag banner = new FeatureFlag("banner", true, new JSONObject()
                .put("text", new JSONObject().put("type", "string").put("value", "Hello")));
        FeatureFlag beta = new FeatureFlag("beta", false, new JSONObject());
        JSONArray array = FeatureFlagUtils.INSTANCE.mapFeatureFlags(Arrays.asList(banner, beta));

        assertEquals(2, array.length());
        assertEquals(banner.forJsonPut().toString(), array.getJSONObject(0).toString());
        assertEquals(beta.forJsonPut().toString(), array.getJSONObject(1).toString());
        assertEquals("banner", array.getJSONObject(0).getString("id"));
        assertEquals(false, array.getJSONObject(1).getBoolean("enabled"));

        // An empty list must give an array of length zero; a null result would fail here by
        // throwing.
        assertEquals(0, FeatureFlagUtils.INSTANCE.mapFeatureFlags(Collections.emptyList()).length());
    }
}
