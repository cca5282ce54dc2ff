package com.teltevan.cordova.plugin.inappbrowser.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for working with Json objects.
 */
public class JsonUtils {

    private static final String LOG_TAG = JsonUtils.class.getSimpleName();

    /**
     * Parses the map and returns a JSON object equivalent.
     *
     * @param values the map
     * @return the json
     */
    public static JSONObject parse(final Map<String, Object> values) {
        final JSONObject json = new JSONObject();
        try {
            for (final String key : values.keySet()) {
                // A null value leaves the key out. A JSONException stops the loop, so later keys
                // are missing from the result.
                json.put(key, values.get(key));
            }
        } catch (JSONException e) {
            LOG.e(LOG_TAG, "Failed creating JSON", e);
        }
        return json;
    }

    /**
     * Parses a String object and returns a JSON object
     *
     * @param json the string
     * @return the JSON object
     */
    public static JSONObject parse(final String json) {
        try {
            // Malformed input is logged and yields an empty object rather than null.
            return new JSONObject(json);
        } catch (JSONException e) {
            LOG.e(LOG_TAG, "Failed creating JSON", e);
            return new JSONObject();
        }
    }

    /**
     * Creates a JSON object with an attribute named 'key' which contains the provided value.
     *
     * @param key the json attribute name
     * @param value the json attribute value
     * @return the json object
     */
    public static JSONObject parse(final String key, final Object value) {
        final Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        // Built through parse(Map), so a null value gives an empty object.
        return parse(data);
    }


}
