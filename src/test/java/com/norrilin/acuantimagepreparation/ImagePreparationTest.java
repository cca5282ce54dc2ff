/*
 * Tests crop, detect and evaluateImage on synthetic 1600 x 1200 JPEGs made by IdScanRun. A licence
 * crop comes out at the card's size at 600 dpi, a passport page at its own size, and a selfie is
 * refused. Detection in the raw photo reports the card's resolution in that photo. Evaluation
 * scores sharpness and glare and writes its measures into EXIF. Each test starts from a fresh
 * Credential.init and an image processor granted basic authorization.
 */
package com.norrilin.acuantimagepreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.norrilin.acuantcommon.initializer.SecureAuthorizations;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantcommon.model.Image;
import com.norrilin.acuantcommon.type.ProcessingMode;
import com.norrilin.acuantimagepreparation.background.EvaluateImageListener;
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer;
import com.norrilin.acuantimagepreparation.model.CroppingData;
import com.norrilin.acuantimagepreparation.model.DetectData;
import com.norrilin.acuantimagepreparation.model.NorrilinImage;
import com.quaririx.cameralibrary.IdScanRun;
import com.teltevan.biz.android.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The evaluation rules: crop size and resolution by document type, the document's own resolution, the scores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreparationTest {
    private static final NorrilinImagePreparation PREPARATION = NorrilinImagePreparation.INSTANCE;

    @Before
    public void grant() {
        Credential.init("", "", null, null, null, null, null, null, null);
        // Basic authorization is what evaluateImage needs: once it is revoked, evaluation throws
        // IllegalStateException, as the end of the evaluation test shows.
        new ImageProcessorInitializer().initialize(authorizations(true));
    }

    @Test
    public void cropsToTheDocumentsSize() throws Exception {
        Image licence = PREPARATION.crop(new CroppingData(IdScanRun.file("licence-front")));
        assertNull(licence.error);
        // 2024 px at 600 dpi is 3.37 inches, an ID1 card's width; 2024 / 1.586 gives the 1276 px
        // height, checked within 12 px.
        assertEquals(2024, licence.image.getWidth());
        assertEquals(1276, licence.image.getHeight(), 12);
        assertEquals(600, licence.dpi);
        assertTrue(licence.isCorrectAspectRatio);
        assertFalse(licence.isPassport);

        Image passport = PREPARATION.crop(new CroppingData(IdScanRun.file("passport")));
        assertNull(passport.error);
        // 2952 px at 600 dpi is 4.92 inches, the 125 mm width of a passport page.
        assertEquals(2952, passport.image.getWidth());
        assertEquals(600, passport.dpi);
        assertTrue(passport.isPassport);

        Image face = PREPARATION.crop(new CroppingData(IdScanRun.file("selfie")));
        // The selfie holds no document, so crop returns error code -7 in place of an image.
        assertEquals(-7, face.error.errorCode);
    }

    @Test
    public void detectionMeasuresTheDocumentInThePhoto() throws Exception {
        // a crop in DataCapture mode, which takes 300 dpi, leaves detection at 600
        Credential.get().auth.documentProcessingMode = ProcessingMode.DataCapture;
        assertNull(PREPARATION.crop(new CroppingData(IdScanRun.file("licence-front"))).error);
        // the card is 1160 px long in the photo: 344 dpi, below the 600 a document needs
        Image licence = PREPARATION.detect(new DetectData(BitmapFactory.decodeFile(IdScanRun.file("licence-front"))));
        // The card drawn 1160 px long over an ID1 card's 3.37 inches gives 1160 / 3.37, about 344
        // dpi; the delta of 6 allows for error in measuring the tilted card.
        assertEquals(-21, licence.error.errorCode);
        assertEquals(344, licence.dpi, 6);
        // One point for each corner of the detected card.
        assertEquals(4, licence.points.length);
        assertTrue(licence.isCorrectAspectRatio);
    }

    @Test
    public void evaluationScoresTheCropAndRecordsItInExif() throws Exception {
        NorrilinImage sharp = evaluate("licence-front");
        // The clean licence scores at least 50 on both measures, and the blurred and glare
        // variants each fall below 50 on their own measure, so 50 is the boundary these checks
        // use.
        assertTrue(sharp.getSharpness() >= 50 && sharp.getGlare() >= 50);
        // evaluateImage stores its measures as JSON in the EXIF image description under cvml; the
        // dpi, size class and normalized sharpness there must match the returned image.
        JSONObject cvml = new JSONObject(sharp.getExifInterface().getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)).getJSONObject("cvml");
        assertEquals(600, cvml.getJSONObject("cropping").getInt("dpi"));
        assertEquals("ID1", cvml.getJSONObject("cropping").getString("idsize"));
        assertEquals(sharp.getSharpness(), cvml.getJSONObject("sharpness").getInt("normalized"));
        assertTrue(evaluate("licence-front-blurred").getSharpness() < 50);
        assertTrue(evaluate("licence-front-glare").getGlare() < 50);

        // a crop that can't be written to the cache is an error, not an image without its file
        Context noCache = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getCacheDir() {
                // The "removed" folder is only named, never created, so writing the crop to this
                // cache fails.
                return new File(super.getCacheDir(), "removed");
            }
        };
        assertEquals(-7, ((Error) evaluate(noCache, "licence-front")).errorCode);

        // Revoking basic authorization makes evaluateImage throw rather than call the listener's
        // onError.
        new ImageProcessorInitializer().initialize(authorizations(false));
        assertThrows(IllegalStateException.class, () -> evaluate("licence-front"));
    }

    private static NorrilinImage evaluate(String picture) throws Exception {
        return (NorrilinImage) evaluate(RuntimeEnvironment.getApplication(), picture);
    }

    /** What the listener got: the NorrilinImage or the Error. */
    private static Object evaluate(Context context, String picture) throws Exception {
        // A one-element array lets the anonymous listener hand back its result; await polls it for
        // at most a minute, after which null is returned.
        Object[] result = new Object[1];
        PREPARATION.evaluateImage(context, new CroppingData(IdScanRun.file(picture)), new EvaluateImageListener() {
            @Override
            public void onSuccess(NorrilinImage image) {
                result[0] = image;
            }

            @Override
            public void onError(Error error) {
                result[0] = error;
            }
        });
        IdScanRun.await(new Host(), () -> result[0] != null);
        return result[0];
    }

    /**
     * basic is the only authorization set; false takes image preparation away from the processor.
     */
    private static SecureAuthorizations authorizations(boolean basic) {
        SecureAuthorizations authorizations = new SecureAuthorizations();
        authorizations.setBasicAuth(basic);
        return authorizations;
    }
}
