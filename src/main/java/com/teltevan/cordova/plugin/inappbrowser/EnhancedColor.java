/*
 * Lightens a packed color by scaling red, green and blue up by a ratio, capping each at 255, then
 * repacking it with alpha unchanged.
 */
package com.teltevan.cordova.plugin.inappbrowser;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class EnhancedColor extends android.graphics.Color
{
    /**
     * Indices into the array built by lighten; the RGB_ indices match the first three RGBA_ ones,
     * so lightenColor works on the same array.
     */
    private static final int RGBA_RED = 0;
    private static final int RGBA_GREEN = 1;
    private static final int RGBA_BLUE = 2;
    private static final int RGBA_ALPHA = 3;

    private static final int RGB_RED = 0;
    private static final int RGB_GREEN = 1;
    private static final int RGB_BLUE = 2;

    public static int lighten(@ColorInt int color, double lightenRatio)
    {
        int[] colorArray = new int[] {Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) };

        lightenColor(colorArray, lightenRatio);

        return argb(colorArray);
    }

    /**
     * Expects the RGBA order produced by lighten.
     */
    public static int argb(int[] rgba)
    {
        return Color.argb( rgba[RGBA_ALPHA], rgba[RGBA_RED], rgba[RGBA_GREEN], rgba[RGBA_BLUE] );
    }

    private static void lightenColor(int[] rgb, double lightenRatio)
    {
        rgb[RGB_RED] = lightenColor(rgb[RGB_RED], lightenRatio);
        rgb[RGB_GREEN] = lightenColor(rgb[RGB_GREEN], lightenRatio);
        rgb[RGB_BLUE] = lightenColor(rgb[RGB_BLUE], lightenRatio);
    }

    private static int lightenColor(int colorVal, double lightenRatio)
    {
        // Example: 200 with ratio 0.5 gives 300, capped to 255; 101 with 0.1 gives 111.1,
        // truncated to 111; a zero channel stays zero.
        return (int) Math.min((colorVal + colorVal * lightenRatio), 255.0);
    }
}
