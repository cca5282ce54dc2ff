package com.quaririx.cameralibrary;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageHelper {
    /**
     * The bitmap as a JPEG of this quality (0-100), in Base64 on one line.
     */
    public static String convertToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG keeps no alpha; transparent pixels are flattened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // NO_WRAP gives one line with no breaks, so it fits in a JSON string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
