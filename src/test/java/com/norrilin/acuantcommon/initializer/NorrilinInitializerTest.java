package com.norrilin.acuantcommon.initializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.norrilin.acuantcommon.exception.NorrilinException;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantcommon.type.ProcessingMode;
import com.norrilin.acuantimagepreparation.NorrilinImagePreparation;
import com.norrilin.acuantimagepreparation.initializer.ImageProcessorInitializer;
import com.quaririx.cameralibrary.Const;
import com.quaririx.cameralibrary.HttpRequest;
import com.quaririx.cameralibrary.IdScanRun;
import com.quaririx.server.ScanServer;
import com.teltevan.biz.android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Initialization with a capture service token: ACAS grants what the token allows, and nothing otherwise. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NorrilinInitializerTest {
    private ScanServer server;
    private String token;

    @Before
    public void token() throws Exception {
        server = IdScanRun.serve();
        Const constants = Const.getInstance();
        constants.username = IdScanRun.TELLER;
        constants.password = IdScanRun.PASSWORD;
        token = new HttpRequest(RuntimeEnvironment.getApplication()).getTokenResponse().get("token");
    }

    @Test
    public void tokenAccepted() throws Exception {
        assertTrue(init("http://auth.vendor.example"));
        assertEquals(List.of("success"), initialize(token));
        assertTrue(Credential.get().auth.isLicenseKeyActivated);
        assertEquals(ProcessingMode.Authentication, Credential.get().auth.getProcessingMode());
        // With the licence active, threshold runs on a blank 40 x 30 bitmap without throwing,
        // while sharpness throws IllegalStateException in the refused tests.
        Bitmap page = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        NorrilinImagePreparation.INSTANCE.threshold(page);
    }

    @Test
    public void tokenRefused() throws Exception {
        assertTrue(init("http://auth.vendor.example"));
        assertEquals(List.of("401:ACAS authorization refused"), initialize("not-issued"));
        assertFalse(Credential.get().auth.isLicenseKeyActivated);
        assertThrows(IllegalStateException.class, () -> NorrilinImagePreparation.INSTANCE.sharpness(null));
        // An empty token makes initializeWithToken itself throw NorrilinException, so no outcome
        // is collected.
        assertThrows(NorrilinException.class, () -> initialize(""));
    }

    @Test
    public void endpointNotAllowed() throws Exception {
        assertFalse(init(server.url() + "/auth.elsewhere.example"));
        assertFalse(init(server.url() + "/auth.vendor.example"));
        assertFalse(init("http://myauth.vendor.example"));
        // With no endpoint accepted, even the issued token fails, with code -1 rather than the 401
        // given for a refused token.
        assertEquals(List.of("-1:ACAS authorization refused"), initialize(token));
        assertThrows(IllegalStateException.class, () -> NorrilinImagePreparation.INSTANCE.sharpness(null));
    }

    /**
     * Only the endpoint varies; every other argument of Credential.init is empty or null.
     */
    private static boolean init(String acasEndpoint) {
        return Credential.init("", "", null, null, null, null, null, acasEndpoint, null);
    }

    /** What the callback was told, once all is done: "success" or the first error's description. */
    private static List<String> initialize(String token) throws NorrilinException {
        List<String> outcomes = new ArrayList<>();
        NorrilinInitializer.initializeWithToken("", token, RuntimeEnvironment.getApplication(),
                List.of(new ImageProcessorInitializer()), new INorrilinPackageCallback() {
                    @Override
                    public void onInitializeSuccess() {
                        outcomes.add("success");
                    }

                    @Override
                    public void onInitializeFailed(List<? extends Error> errors) {
                        // Only the first error's description is kept, so the tests compare just
                        // the leading error.
                        outcomes.add(errors.get(0).errorDescription);
                    }
                });
        Host host = new Host();
        // await steps the host every 50 ms until a callback has added an outcome, giving up after
        // a minute, in which case the list comes back empty.
        IdScanRun.await(host, () -> !outcomes.isEmpty());
        host.settle();
        return outcomes;
    }
}
