package com.norrilin.acuantimagepreparation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.norrilin.acuantcommon.helper.CardDetectorHelper;

import kotlin.Pair;

/**
 * Stand-in for the native vision engine behind ImageProcessing (not served), in plain Java over the bitmap's pixels.
 * The document is the region that stands out from the colour around the frame's edge; its corners are that region's
 * extreme points and its type follows its shape (a passport page is the squarer, larger document). Scores run from
 * 0 to 1, higher is better.
 */
public class ZMiniCard {
    /** Document types by shape: ID-1 cards and ID-3 passport pages. */
    public enum CardType { none, id, passport }

    /** Long side of the reduced copy that document detection works on. */
    private static final int WORK_SIZE = 400;

    private Point[] region;
    private CardType cardType = CardType.none;
    private int targetWidth;
    private int targetHeight;

    /** Returns 1 when a four-cornered region stands out from the background; its type may still be none. */
    public int detectDocumentLight(Bitmap image) {
        region = null;
        cardType = CardType.none;
        float scale = (float) WORK_SIZE / Math.max(image.getWidth(), image.getHeight());
        int w = Math.max(1, Math.round(image.getWidth() * scale));
        int h = Math.max(1, Math.round(image.getHeight() * scale));
        int[] px = pixels(Bitmap.createScaledBitmap(image, w, h, true));
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < px.length; i++) {
            int x = i % w, y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                r += Color.red(px[i]);
                g += Color.green(px[i]);
                b += Color.blue(px[i]);
                n++;
            }
        }
        int background = Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
        Point tl = null, tr = null, br = null, bl = null;
        long area = 0;
        for (int y = 0; y < h; y++) {
            int first = -1, last = -1, count = 0;
            for (int x = 0; x < w; x++) {
                if (distance(px[y * w + x], background) > 60) {
                    if (first < 0) {
                        first = x;
                    }
                    last = x;
                    count++;
                }
            }
            if (count < Math.max(2, w / 50)) {
                continue;
            }
            area += last - first + 1;
            if (tl == null || first + y < tl.x + tl.y) tl = new Point(first, y);
            if (bl == null || first - y < bl.x - bl.y) bl = new Point(first, y);
            if (tr == null || last - y > tr.x - tr.y) tr = new Point(last, y);
            if (br == null || last + y > br.x + br.y) br = new Point(last, y);
        }
        if (tl == null) {
            return 0;
        }
        Point[] corners = {tl, tr, br, bl};
        double quad = 0;
        for (int i = 0; i < 4; i++) {
            Point p = corners[i], q = corners[(i + 1) % 4];
            quad += (double) p.x * q.y - (double) q.x * p.y;
        }
        quad = Math.abs(quad) / 2;
        // a solid four-cornered shape fills its corners' outline; specks and blobs don't
        if (area < 0.05 * w * h || area < 0.85 * quad || area > 1.15 * quad) {
            return 0;
        }
        region = new Point[4];
        for (int i = 0; i < 4; i++) {
            region[i] = new Point(Math.round(corners[i].x / scale), Math.round(corners[i].y / scale));
        }
        targetWidth = Math.round((length(region[0], region[1]) + length(region[3], region[2])) / 2);
        targetHeight = Math.round((length(region[0], region[3]) + length(region[1], region[2])) / 2);
        float aspectRatio = CardDetectorHelper.calculateAspectRatio(targetWidth, targetHeight);
        if (CardDetectorHelper.isLargeDocument(aspectRatio)) {
            cardType = CardType.passport;
        } else if (aspectRatio > 1.49f && aspectRatio < 1.75f) {
            cardType = CardType.id;
        }
        return 1;
    }

    /** Returns 1 when the bottom-most line of text runs across most of the image: its band is the region. */
    public int detectMrz(Bitmap image) {
        region = null;
        int w = image.getWidth(), h = image.getHeight();
        int[] lum = luminance(image);
        int top = -1, bottom = -1, left = w, right = 0;
        for (int y = h - 1; y >= 0; y--) {
            int edges = 0, first = -1, last = -1;
            for (int x = 1; x < w; x++) {
                if (Math.abs(lum[y * w + x] - lum[y * w + x - 1]) > 60) {
                    edges++;
                    if (first < 0) {
                        first = x;
                    }
                    last = x;
                }
            }
            if (edges >= 40 && last - first > w / 2) {
                if (bottom < 0) {
                    bottom = y;
                }
                top = y;
                left = Math.min(left, first);
                right = Math.max(right, last);
            } else if (bottom >= 0 && top - y > h / 40) {
                break;
            }
        }
        if (bottom < 0 || bottom - top < h / 100) {
            return 0;
        }
        region = new Point[] {new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
        return 1;
    }

    /** The corners (top left, top right, bottom right, bottom left) of the last detection. */
    public Point[] getDocumentRegion() {
        return region;
    }

    public CardType getCardType() {
        return cardType;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    /** The quadrilateral straightened into a rectangle targetWidth wide, its height in the region's proportion. */
    public Bitmap cropDocument(Bitmap image, Point[] corners, int targetWidth) {
        float width = (length(corners[0], corners[1]) + length(corners[3], corners[2])) / 2;
        float height = (length(corners[0], corners[3]) + length(corners[1], corners[2])) / 2;
        int outHeight = Math.max(1, Math.round(targetWidth * height / width));
        float[] from = new float[8];
        for (int i = 0; i < 4; i++) {
            from[2 * i] = corners[i].x;
            from[2 * i + 1] = corners[i].y;
        }
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(from, 0, new float[] {0, 0, targetWidth, 0, targetWidth, outHeight, 0, outHeight}, 0, 4);
        Bitmap out = Bitmap.createBitmap(targetWidth, outHeight, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Edge steepness: along the rows, how much of an edge's contrast (over 13 pixels) is crossed within two pixels,
     * at the steepest twentieth of the edges.
     */
    public float sharpness(Bitmap image) {
        int w = image.getWidth();
        int[] lum = luminance(image);
        int[] steepness = new int[101];
        for (int i = 6; i < lum.length - 6; i++) {
            int x = i % w;
            if (x < 6 || x > w - 7) {
                continue;
            }
            int min = 255, max = 0;
            for (int j = i - 6; j <= i + 6; j++) {
                min = Math.min(min, lum[j]);
                max = Math.max(max, lum[j]);
            }
            if (max - min >= 48) {
                steepness[100 * Math.abs(lum[i + 1] - lum[i - 1]) / (max - min)]++;
            }
        }
        return percentile(steepness, 0.95) / 100f;
    }

    /** 1 less ten times the share of near-white pixels (a reflection washes the document out). */
    public float glare(Bitmap image) {
        int[] px = pixels(image);
        int white = 0;
        for (int p : px) {
            if (Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p))) >= 245) {
                white++;
            }
        }
        return Math.max(0f, 1f - 10f * white / px.length);
    }

    /**
     * A fine pattern (a screen photographed) makes neighbouring pixels zig-zag: raw is their share per thousand,
     * normalized 100 less that (100: none).
     */
    public Pair<Integer, Integer> moire(Bitmap image) {
        int w = image.getWidth();
        int[] lum = luminance(image);
        int zigzag = 0;
        for (int i = 1; i < lum.length - 1; i++) {
            int before = lum[i] - lum[i - 1], after = lum[i + 1] - lum[i];
            if (i % w != 0 && (i + 1) % w != 0 && Math.abs(before) >= 8 && Math.abs(after) >= 8 && (before > 0) != (after > 0)) {
                zigzag++;
            }
        }
        int raw = (int) (1000L * zigzag / lum.length);
        return new Pair<>(Math.max(0, 100 - raw), raw);
    }

    /** Black where darker than the image's mean, white elsewhere. */
    public Bitmap threshold(Bitmap image) {
        int[] lum = luminance(image);
        long sum = 0;
        for (int l : lum) {
            sum += l;
        }
        int mean = (int) (sum / lum.length);
        int[] out = new int[lum.length];
        for (int i = 0; i < lum.length; i++) {
            out[i] = lum[i] < mean ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(out, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Scaled to targetWidth wide, in proportion. */
    public Bitmap resize(Bitmap image, int targetWidth) {
        int height = Math.max(1, Math.round((float) targetWidth * image.getHeight() / image.getWidth()));
        return Bitmap.createScaledBitmap(image, targetWidth, height, true);
    }

    public String getCvmlVersion() {
        return "stand-in 1.0";
    }

    public void release() {
        region = null;
    }

    private static int[] pixels(Bitmap image) {
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getPixels(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return px;
    }

    private static int[] luminance(Bitmap image) {
        int[] px = pixels(image);
        for (int i = 0; i < px.length; i++) {
            px[i] = (299 * Color.red(px[i]) + 587 * Color.green(px[i]) + 114 * Color.blue(px[i])) / 1000;
        }
        return px;
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    private static float length(Point a, Point b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** The level below which this share of the counted values lies (0 when none were counted). */
    private static int percentile(int[] histogram, double share) {
        long total = 0;
        for (int c : histogram) {
            total += c;
        }
        if (total == 0) {
            return 0;
        }
        long seen = 0;
        for (int level = 0; level < histogram.length; level++) {
            seen += histogram[level];
            if (seen > share * total) {
                return level;
            }
        }
        return histogram.length - 1;
    }
}
