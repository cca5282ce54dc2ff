// Stand-in for iovation's FraudForce SDK (not served): the blackbox is the device's own values (app, maker, model,
// Android version and id, locale, time zone, screen) gathered and Base64-encoded, so each device gives its own.
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

public class FraudForceManager {
    private static final FraudForceManager INSTANCE = new FraudForceManager();

    private FraudForceManager() {
    }

    /** The one manager of the process. */
    public static FraudForceManager getInstance() {
        return INSTANCE;
    }

    /** Gathers the device's values and encodes them as the blackbox string. */
    public String getBlackbox(Context context) {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        JSONObject device = new JSONObject();
        try {
            device.put("app", context.getPackageName())
                    .put("manufacturer", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("sdk", Build.VERSION.SDK_INT)
                    .put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("locale", Locale.getDefault().toString())
                    .put("timeZone", TimeZone.getDefault().getID())
                    .put("screen", screen.widthPixels + "x" + screen.heightPixels + "@" + screen.densityDpi);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Undoing the Base64 gives readable JSON here; iovation's SDK returns an encrypted
        // blackbox instead.
        return Base64.encodeToString(device.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
