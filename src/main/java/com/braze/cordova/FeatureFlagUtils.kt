package com.braze.cordova

import com.braze.models.FeatureFlag
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import org.json.JSONArray
import org.json.JSONException

internal object FeatureFlagUtils {
    /**
     * For a [List] of [FeatureFlag] objects, maps them to a [JSONArray] for this plugin which can
     * be passed back through Cordova.
     */
    fun mapFeatureFlags(ffList: List<FeatureFlag>): JSONArray {
        val ffArray = JSONArray()
        for (ff in ffList) {
            // A flag that fails to serialize is logged and skipped, so the array may be shorter
            // than ffList; empty input gives an empty array.
            try {
                ffArray.put(ff.forJsonPut())
            } catch (e: JSONException) {
                brazelog(BrazeLogger.Priority.E, e) { "Failed to map FeatureFlag to JSON. $ff" }
            }
        }
        return ffArray
    }
}
