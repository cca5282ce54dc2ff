/*
 * Wraps ZMiniCard for document image work: locating a document's corners, cropping it, estimating
 * its DPI and aspect ratio, scoring sharpness, glare and moire, thresholding and resizing. Each
 * method that uses ZMiniCard builds its own instance and releases it in a finally block, so no
 * detector state is shared between calls. Image-returning methods report failure through the error
 * field: -7 when no document is found or processing throws, -8 on OutOfMemoryError, and -21 when
 * the computed DPI is under the floor. MRZ handling takes two calls in order: detectMrz fills the
 * corner points, then cropMrz crops from them.
 */
package com.norrilin.acuantimagepreparation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;

import com.norrilin.acuantcommon.helper.CardDetectorHelper;
import com.norrilin.acuantcommon.model.Image;
import com.norrilin.acuantcommon.type.ProcessingMode;
import com.norrilin.acuantimagepreparation.model.CroppingData;
import com.norrilin.acuantimagepreparation.model.DetectData;

import kotlin.Pair;

class ImageProcessing {

    /**
     * Paired with the long-side targets below: 2024 / 3.37 truncates to 600 and 2952 / 4.92 is
     * exactly 600, so a bitmap whose long side equals its target just reaches this floor.
     */
    private static final int minimumDPI = 600;
    private static final int SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH = 2024;
    private static final int LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH = 2952;

    /**
     * Euclidean distance truncated toward zero, e.g. (0,0) to (3,4) gives 5, and (0,0) to (1,1)
     * gives 1 rather than 1.41.
     */
    private static int getDistance(Point p1, Point p2) {
        return (int) Math.sqrt(Math.pow((double) p1.x - p2.x, 2) + Math.pow((double) p1.y - p2.y, 2));
    }

    /**
     * Treats the four points as consecutive corners and averages each pair of opposite sides,
     * always returning the longer average first. Sides 600, 1000, 600, 1000 give Size(1000, 600).
     */
    private static Size getSize(Point[] points) {
        // A (0,0) size leads to a DPI of 0 in calculateDPI, which is below any floor.
        if (points == null || points.length != 4) return new Size(0,0);

        int dLeft = getDistance(points[0], points[1]);
        int dTop = getDistance(points[1], points[2]);
        int dRight = getDistance(points[2], points[3]);
        int dBottom = getDistance(points[3], points[0]);

        int height = (dLeft + dRight) / 2;
        int width = (dTop + dBottom) / 2;
        if (height > width) {
            return new Size(height, width);
        } else {
            return new Size(width, height);
        }
    }
    /**
     * Returns null on any Exception or OutOfMemoryError; unlike resize, the input bitmap is left
     * untouched on failure.
     */
    static Bitmap threshold(Bitmap image) {

        ZMiniCard detector = null;

        Bitmap thresholded = null;
        try {
            detector = new ZMiniCard();
            thresholded = detector.threshold(image);

        } catch (OutOfMemoryError | Exception ex) {
            ex.printStackTrace();
            thresholded = null;
        } finally {
            if (detector != null) {
                detector.release();
                detector = null;
            }
        }
        return thresholded;
    }

    /**
     * Only locates the MRZ document and sets isPassport; it crops nothing, so the returned Image
     * is meant to be passed on to cropMrz with the same DetectData.
     */
    static Image detectMrz(DetectData detectData){
        ZMiniCard detector = null;
        Image image = new Image();
        try {
            detector = new ZMiniCard();
            int result = detector.detectMrz(detectData.image);
            // Any detector result other than 1 counts as not found and yields error -7 with no
            // points.
            if (result == 1) {
                image.points = detector.getDocumentRegion();
                image.isPassport = true;
            } else {
                com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-7);
                error.errorDescription = "Could not crop image";
                image.error = error;
            }
        } catch (OutOfMemoryError ex) {
            if (image.image != null) {
                image.image.recycle();
            }
            com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-8);
            error.errorDescription = ex.getMessage();
            image.error = error;
        } catch (Exception ex) {
            if (image.image != null) {
                image.image.recycle();
            }
            com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-7);
            error.errorDescription = ex.getMessage();
            image.error = error;
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
        return image;
    }
    /**
     * Mutates and returns the Image it is given. When points are missing or not exactly four, the
     * Image comes back unchanged with no error added, so callers must check image.image
     * themselves.
     */
    static Image cropMrz(DetectData detectData, Image image) {
        ZMiniCard detector = null;
        try {
            detector = new ZMiniCard();
            if (image.points != null && image.points.length == 4) {
                // Fixed output width for MRZ crops, independent of the card-type targets used by
                // crop.
                int targetWidth = 1320;
                image.image = detector.cropDocument(detectData.image, image.points, targetWidth);
            }
        } catch (OutOfMemoryError ex) {
            // Recycles whatever bitmap the passed Image already holds, so the caller must not draw
            // from that bitmap after an error.
            if (image.image != null) {
                image.image.recycle();
            }
            com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-8);
            error.errorDescription = ex.getMessage();
            image.error = error;
        } catch (Exception ex) {
            if (image.image != null) {
                image.image.recycle();
            }
            com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-7);
            error.errorDescription = ex.getMessage();
            image.error = error;
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
        return image;
    }
    /**
     * Measures the document from its corner quad without cropping. Success needs both a detector
     * result of 1 and a card type other than none.
     */
    static Image detect(DetectData detectData) {

        ZMiniCard detector = null;
        Image image = new Image();
        try {
            ZMiniCard.CardType cardType = ZMiniCard.CardType.none;
            detector = new ZMiniCard();
            int result = detector.detectDocumentLight(detectData.image);
            boolean success = false;
            if (result == 1) {
                image.points = detector.getDocumentRegion();
                cardType = detector.getCardType();
                success = cardType != ZMiniCard.CardType.none;
            }
            if (!success) {
                image.error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            } else {
                // Size comes from the quad in source-image pixels, so DPI reflects the original
                // capture rather than any resized output.
                Size size = getSize(image.points);
                int dpi = calculateDPI(size.getWidth(), size.getHeight(), cardType);

                float aspectRatio = CardDetectorHelper.calculateAspectRatio(size.getWidth(), size.getHeight());
                image.dpi = dpi;
                image.aspectRatio = aspectRatio;
                image.isCorrectAspectRatio = isCorrectAspectRatio(aspectRatio, cardType);
                image.isPassport = cardType == ZMiniCard.CardType.passport;

                // The measurements above stay filled in even when this error is set, so callers
                // get both the data and the reason it failed.
                if (dpi < minimumDPI) {
                    image.error = new com.norrilin.acuantcommon.model.Error(-21, "Low resolution image");
                }
            }
        } catch (OutOfMemoryError ex) {
            if (image.image != null) {
                image.image.recycle();
            }
            com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-8, "Ran out of memory");
            error.errorDescription = ex.getMessage();
            image.error = error;
        } catch (Exception ex) {
            if (image.image != null) {
                image.image.recycle();
            }
            com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            error.errorDescription = ex.getMessage();
            image.error = error;
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
        return image;
    }

    /**
     * Detects, crops to a card-type target width, then rates the cropped bitmap. Unlike detect, a
     * result of 1 is enough, even if the reported card type is none.
     */
    static Image crop(CroppingData data, ProcessingMode processingMode) {
        int minimumDPI = ImageProcessing.minimumDPI;
        if (processingMode == ProcessingMode.DataCapture){
            // For this crop alone: every other crop and detect keeps 600.
            minimumDPI = 300;
        }
        ZMiniCard detector = null;
        Image image = new Image();
        try {
            // Starts as id so the type stays defined before detection; it is overwritten once a
            // region is found.
            ZMiniCard.CardType cardType = ZMiniCard.CardType.id;
            detector = new ZMiniCard();
            int result = detector.detectDocumentLight(data.image);
            boolean success = false;
            if (result == 1) {
                image.points = detector.getDocumentRegion();
                cardType = detector.getCardType();
                success = true;
            }
            if (!success) {
                image.error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            } else {
                // The detector's own target dimensions decide only orientation and aspect here;
                // the long side comes from this class's constants.
                int targetWidth = getTargetWidth(cardType, detector.getTargetWidth(), detector.getTargetHeight());

                Bitmap bitmap = detector.cropDocument(data.image, image.points, targetWidth);
                if(cardType == ZMiniCard.CardType.passport){
                    image.isPassport = true;
                }
                // DPI follows the cropped bitmap and therefore the target width, e.g. an id crop
                // 2024 px wide gives 2024 / 3.37 = 600.
                int dpi = calculateDPI(bitmap.getWidth(), bitmap.getHeight(), cardType);

                image.dpi = dpi;
                image.image = bitmap;

                float aspectRatio = CardDetectorHelper.calculateAspectRatio(bitmap.getWidth(), bitmap.getHeight());
                image.aspectRatio = aspectRatio;
                image.isCorrectAspectRatio = isCorrectAspectRatio(aspectRatio, cardType);
                image.isPassport = cardType == ZMiniCard.CardType.passport;

                // In DataCapture mode a 1200 px long-side id crop gives 356 and passes, whereas
                // the same crop fails in other modes.
                if (dpi < minimumDPI) {
                    image.error = new com.norrilin.acuantcommon.model.Error(-21, "Low resolution image");
                }
            }
        } catch (OutOfMemoryError ex) {
            if (image.image != null) {
                image.image.recycle();
            }
            com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-8, "Ran out of memory");
            error.errorDescription = ex.getMessage();
            image.error = error;
        } catch (Exception ex) {
            if (image.image != null) {
                image.image.recycle();
            }
            com.norrilin.acuantcommon.model.Error error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            error.errorDescription = ex.getMessage();
            image.error = error;
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
        return image;
    }

    /**
     * Times the whole crop in wall-clock milliseconds, including detector setup and release.
     */
    static Pair<Image, Long> cropDetailed(CroppingData data, ProcessingMode processingMode) {
        long currentTime = System.currentTimeMillis();
        Image image = crop(data, processingMode);
        long elapsedTime = System.currentTimeMillis() - currentTime;

        return new Pair<>(image, elapsedTime);
    }

    // Small documents target a long side of 2024, larger ones 2952
    private static int getTargetWidth(ZMiniCard.CardType cardType, int targetWidth, int targetHeight) {
        // Only id uses the small target; passport, none and any other type use the large one.
        if (cardType == ZMiniCard.CardType.id) {
            if (targetWidth > targetHeight) {
                return SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH;
            } else {
                // For a portrait target, width is scaled by its aspect, e.g. 700 by 1000 gives 0.7
                // * 2024 = 1416.
                final float aspectRatio = (float) targetWidth / (float) targetHeight;
                return (int) (aspectRatio * SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH);
            }
        } else {
            if (targetWidth > targetHeight) {
                return LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH;
            } else {
                final float aspectRatio = (float) targetWidth / (float) targetHeight;
                return (int) (aspectRatio * LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH);
            }
        }
    }

    static Pair<Integer, Long> sharpnessScoreDetailed(Bitmap image) {
        long currentTime = System.currentTimeMillis();
        int sharpnessScore = sharpnessScore(image);
        long elapsedTime = System.currentTimeMillis() - currentTime;

        return new Pair<>(sharpnessScore, elapsedTime);
    }

    /**
     * Returns -1 for a null bitmap or an Exception; otherwise the detector's sharpness is scaled
     * by 100 and truncated.
     */
    static int sharpnessScore(Bitmap image) {
        if (image == null) {
            return -1;
        }
        int sharpnessScore = -1;
        ZMiniCard detector = null;
        try {
            detector = new ZMiniCard();
            float sharpness = detector.sharpness(image);
            // For example, 0.734 becomes 73.
            sharpnessScore = (int) (sharpness * 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
        return sharpnessScore;
    }

    static Pair<Integer, Long> glareScoreDetailed(Bitmap image) {
        long currentTime = System.currentTimeMillis();
        int glareScore = glareScore(image);
        long elapsedTime = System.currentTimeMillis() - currentTime;

        return new Pair<>(glareScore, elapsedTime);
    }

    static Pair<Pair<Integer, Integer>, Long> moireScoreDetailed(Bitmap image) {
        long currentTime = System.currentTimeMillis();
        Pair<Integer, Integer> moireScoreMG = moireScore(image);
        long elapsedTime = System.currentTimeMillis() - currentTime;

        return new Pair<>(moireScoreMG, elapsedTime);
    }

    /**
     * Passes the detector's pair through unchanged; (-1, -1) marks a null input or an Exception.
     */
    static Pair<Integer, Integer> moireScore(Bitmap image) {
        if (image == null) {
            return new Pair<>(-1, -1);
        }
        Pair<Integer, Integer> moireScoreMG = new Pair<>(-1, -1);
        ZMiniCard detector = null;
        try {
            detector = new ZMiniCard();
            moireScoreMG = detector.moire(image);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (detector != null) {
                detector.release();
            }
        }

        return moireScoreMG;
    }

    static int glareScore(Bitmap image) {
        if (image == null) {
            return -1;
        }
        int glareScore = -1;
        ZMiniCard detector = null;
        try {
            detector = new ZMiniCard();
            float glare = detector.glare(image);
            // Same scaling as sharpness: 0.128 becomes 12, and -1 means no score.
            glareScore = (int) (glare * 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
        return glareScore;
    }

    /**
     * On an Exception the input bitmap is recycled and null returned, so a caller must not touch
     * the original after a null result.
     */
    static Bitmap resize(Bitmap image, int targetSize) {
        ZMiniCard detector = null;
        try {
            detector = new ZMiniCard();
            return detector.resize(image, targetSize);
        } catch (Exception ex) {
            if (image != null) {
                image.recycle();
            }
            return null;
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
    }

    /**
     * Returns "-1" if building the detector or reading the version throws an Exception.
     */
    static String getCvmlVersion() {
        ZMiniCard detector = null;

        try {
            detector = new ZMiniCard();
            return detector.getCvmlVersion();
        } catch (Exception e) {
            return "-1";
        } finally {
            if (detector != null) {
                detector.release();
            }
        }
    }

    /**
     * Uses the long side only: passport divides by 4.92, every other type by 3.37. A passport crop
     * 2952 px long gives 600; an id 1500 px long gives 445.
     */
    private static int calculateDPI(int width, int height, ZMiniCard.CardType cardType) {
        double div = 3.37;
        if (cardType != ZMiniCard.CardType.id && cardType == ZMiniCard.CardType.passport) {
            div = 4.92;
        }
        int max = Math.max(width, height);
        return (int) ((double) max / div);
    }

    /**
     * Accepts ratios in the closed band 1.25 to 1.75 for every card type, e.g. 1.58 passes while
     * 1.80 fails.
     */
    private static boolean isCorrectAspectRatio(float aspectRatio, ZMiniCard.CardType cardType) {
        final float idAspectRatio = 1.5f;
        final float ratioTolerance = 0.25f;
        return Float.compare(aspectRatio, idAspectRatio - ratioTolerance) >= 0 && Float.compare(aspectRatio, idAspectRatio + ratioTolerance) <= 0;
    }
}
