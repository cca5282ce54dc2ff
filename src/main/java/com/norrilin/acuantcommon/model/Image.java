package com.norrilin.acuantcommon.model;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * A detected or cropped document: its corners in the source image, the cropped bitmap, its resolution and shape,
 * or the error that stopped it.
 */
public class Image {
    public Point[] points;
    public Bitmap image;
    public int dpi;
    public float aspectRatio;
    public boolean isCorrectAspectRatio;
    public boolean isPassport;
    /**
     * NorrilinCameraActivity treats a null error as a found document.
     */
    public Error error;
}
