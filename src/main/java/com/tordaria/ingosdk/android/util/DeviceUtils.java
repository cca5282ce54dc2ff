/*
 * Reads device and app facts from the Android runtime: the free heap of this process, system-wide
 * available memory, the app's version name, and the line-1 phone number reduced to bare digits. A
 * heuristic emulator check lets lookupPhoneNumber return a fixed number instead of querying
 * telephony. Failures are logged and give an empty string or null rather than an exception.
 */
package com.tordaria.ingosdk.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class DeviceUtils {

    private static final Logger logger = new Logger(DeviceUtils.class);

    private DeviceUtils() {
        // this explicit constructor declaration is simply a quick-note to developers.
    }

    public static long getFreeHeapMemory() {
        final long allocatedHeap = Runtime.getRuntime().totalMemory();
        final long maxHeap = Runtime.getRuntime().maxMemory();
        // freeMemory counts only unused bytes inside the heap already allocated, not room the heap
        // could still grow into up to maxMemory.
        final long freeHeap = Runtime.getRuntime().freeMemory();

        logger.debug("Heap: allocated " + allocatedHeap + " bytes of " + maxHeap + " bytes (" + freeHeap + " bytes free)");

        return freeHeap;
    }

    public static long getFreeMemory(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // availMem is system-wide memory available to apps, filled into the MemoryInfo instance
        // created just above.
        activityManager.getMemoryInfo(memoryInfo);

        if (Logger.isDebugEnabled()) {
            logger.debug("memoryInfo.availMem " + memoryInfo.availMem + ", memoryInfo.lowMemory " + memoryInfo.lowMemory + ", memoryInfo.threshold " + memoryInfo.threshold);
        }

        return memoryInfo.availMem;
    }

    public static String getAppVersion(final Context context) {
        // Starts empty so an unknown package yields an empty string; versionName itself can still
        // be null if the package declares none.
        String appVersion = "";

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Encountered NameNotFoundException while trying to fetch the App Version: " + e.toString(), e);
        }

        return appVersion;
    }

    public static String lookupPhoneNumber(Context context) {
        if (isEmulator()) {
            return "5555550100";
        }

        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tMgr.getLine1Number();
        // Normalizes to digits without a leading 1: "+1" followed by ten digits first loses the
        // plus, then the 1, leaving the ten digits. A null from the telephony service passes
        // straight through.
        if (phoneNumber != null) {
            if (phoneNumber.startsWith("+")) {
                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
            }

            // Drop a leading '1' country code.
            if (phoneNumber.startsWith("1")) {
                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
            }

            // Anything left that StringUtils.isNumber rejects is turned into null, so callers get
            // either digits or null.
            if (!StringUtils.isNumber(phoneNumber)) {
                phoneNumber = null;
            }
        }

        return phoneNumber;
    }

    public static boolean isEmulator() {
        // Each of the seven checks below adds at most one to this count, however many of its
        // alternatives match.
        int matchingGroups = 0;

        if (Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("google_sdk") || Build.PRODUCT.contains("Droid4X") || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains("vbox86p")) {
            matchingGroups++;
        }

        if (Build.MANUFACTURER.equals("unknown") || Build.MANUFACTURER.equals("Genymotion")) {
            matchingGroups++;
        }

        if (Build.BRAND.equals("generic") || Build.BRAND.equals("generic_x86")) {
            matchingGroups++;
        }

        if (Build.DEVICE.contains("generic") || Build.DEVICE.contains("generic_x86") || Build.DEVICE.contains("Droid4X") || Build.DEVICE.contains("generic_x86_64") || Build.DEVICE.contains("vbox86p")) {
            matchingGroups++;
        }

        if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") || Build.MODEL.contains("Droid4X") || Build.MODEL.equals("Android SDK built for x86_64") || Build.MODEL.equals("Android SDK built for x86")) {
            matchingGroups++;
        }

        if (Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("vbox86")) {
            matchingGroups++;
        }

        if (Build.FINGERPRINT.contains("generic/sdk/generic") || Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86") || Build.FINGERPRINT.contains("generic_x86_64") ||
                Build.FINGERPRINT.contains("generic/google_sdk/generic") || Build.FINGERPRINT.contains("vbox86p") || Build.FINGERPRINT.contains("generic/vbox86p/vbox86p")) {
            matchingGroups++;
        }

        // At least five of the seven property groups must look like an emulator, so one or two
        // stock-looking properties don't flip the result.
        return matchingGroups > 4;
    }
}
