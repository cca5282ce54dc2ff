// Stand-in for the A2iA check-recognition engine (not served): it reads no amounts or MICR lines; it checks what it can
// from the images it is given (the parameters folder exists, each side decodes, its size and aspect ratio fit a check,
// the back is not the same picture as the front) and says what it found.
package com.a2ia.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckRecognitionEngine {
    /** Narrowest image taken as a check: about 130 dpi across a 6-inch personal check. */
    static final int MIN_WIDTH = 800;
    /** Width to height of a check: personal 6 x 2.75 in (2.2), business 8.5 x 3.5 in (2.4), with room for framing. */
    static final double MIN_ASPECT = 1.8, MAX_ASPECT = 2.8;
    /** Luminance difference (0-255) within which two pixels are taken as one, as two encodings of a picture leave them. */
    static final int SAME_PIXEL_TOLERANCE = 24;
    /** Pixels in a thousand that may differ by more than that in two encodings of one picture. */
    static final int SAME_IMAGE_DIFFERING_PER_MILLE = 1;

    /** Where the engine's parameter files would be. */
    private final String paramsFolder;

    /** An engine that would load its parameters from the given folder. */
    public CheckRecognitionEngine(String paramsFolder) {
        this.paramsFolder = paramsFolder;
    }

    /** What a recognition found: whether the images pass, and a message naming each finding. */
    public static final class Result {
        public final boolean valid;
        public final String message;

        Result(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }
    }

    /** Checks the front and back JPEG (or PNG) bytes of one check. */
    public Result recognize(byte[] front, byte[] back) {
        List<String> problems = new ArrayList<>();
        if (paramsFolder == null || !new File(paramsFolder).isDirectory()) {
            problems.add("parameters folder not found: " + paramsFolder);
        }
        Bitmap frontImage = read("front", front, problems);
        Bitmap backImage = read("back", back, problems);
        if (frontImage != null && backImage != null && samePicture(frontImage, backImage)) {
            problems.add("the back image is the front image");
        }
        if (!problems.isEmpty()) {
            return new Result(false, "Check images rejected: " + String.join("; ", problems));
        }
        return new Result(true, String.format(Locale.US, "Check images accepted: front %dx%d, back %dx%d",
                frontImage.getWidth(), frontImage.getHeight(), backImage.getWidth(), backImage.getHeight()));
    }

    /** Decodes one side and adds what keeps it from being a check; null if it does not decode. */
    private static Bitmap read(String side, byte[] bytes, List<String> problems) {
        if (bytes == null || bytes.length == 0) {
            problems.add("no " + side + " image");
            return null;
        }
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (image == null) {
            problems.add("the " + side + " image does not decode");
            return null;
        }
        int w = image.getWidth(), h = image.getHeight();
        double aspect = (double) w / h;
        if (w < MIN_WIDTH) {
            problems.add(String.format(Locale.US, "the %s image is %dx%d, narrower than %d px", side, w, h, MIN_WIDTH));
        }
        if (aspect < MIN_ASPECT || aspect > MAX_ASPECT) {
            problems.add(String.format(Locale.US, "the %s image is %dx%d, aspect ratio %.2f is not a check's (%.1f to %.1f)",
                    side, w, h, aspect, MIN_ASPECT, MAX_ASPECT));
        }
        return image;
    }

    /** Whether two images are one picture: the same size, and (nearly) every pixel the same. */
    private static boolean samePicture(Bitmap a, Bitmap b) {
        int w = a.getWidth(), h = a.getHeight();
        if (w != b.getWidth() || h != b.getHeight()) {
            return false;
        }
        int[] x = new int[w * h], y = new int[w * h];
        a.getPixels(x, 0, w, 0, 0, w, h);
        b.getPixels(y, 0, w, 0, 0, w, h);
        long differing = 0;
        for (int i = 0; i < x.length; i++) {
            if (Math.abs(luminance(x[i]) - luminance(y[i])) > SAME_PIXEL_TOLERANCE) {
                differing++;
            }
        }
        return differing * 1000 <= (long) x.length * SAME_IMAGE_DIFFERING_PER_MILLE;
    }

    /** Luminance (0-255) of a colour. */
    private static int luminance(int color) {
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    }
}
