/*
 * Static checks of the device's API level. Each compares Build.VERSION.SDK_INT with a release code
 * and returns true on that release or any later one. No state is kept, so the checks can be called
 * in any order.
 */
package com.teltevan.cordova.plugin.inappbrowser.utils;

import android.os.Build;

/**
 * Utilities for working with feature levels.
 */
public class AndroidUtils {

    public static final boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static final boolean isKitkatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static final boolean isJellybeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
