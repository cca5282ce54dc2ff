/*
 * Tests how BaseApiCallAsyncTaskCallback routes a response by errorCode, by calling onComplete
 * directly on anonymous subclasses that record what reaches onSuccess and onFailure. setUp builds
 * a bare Activity and stores a UserSession with a session id in InstanceManager, which the
 * invalid-session path clears. Dialogs are read through Host.dialogs(), newest last. The codes
 * covered are 0 (success), 11201 (a plain failure showing its message), 11103 (invalid session),
 * 11108 (KYC hard fail) and -1337 (location error).
 */
package com.tordaria.ingosdk.android.http.asynctask.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.teltevan.biz.android.Host;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.manager.UserSession;
import com.tordaria.ingosdk.android.ui.activity.KycHardFailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** How every server answer is routed by its errorCode. */
@RunWith(RobolectricTestRunner.class)
public class BaseApiCallAsyncTaskCallbackTest {
    private Activity activity;
    private UserSession session;
    /**
     * Each field holds the last response passed to its hook; null means that hook was never
     * called.
     */
    private MobileStatusResponse succeeded;
    private MobileStatusResponse failed;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        session = new UserSession("blackbox");
        session.setSessionID("session-1");
        InstanceManager.getInstance().storeInstance(UserSession.class, session);
    }

    /**
     * Builds a response with the given code and message and completes it at once, on the calling
     * thread.
     */
    private void complete(int errorCode, String message) {
        MobileStatusResponse response = new MobileStatusResponse();
        response.errorCode = errorCode;
        response.errorMessage = message;
        new BaseApiCallAsyncTaskCallback(activity) {
            @Override
            protected void onSuccess(MobileStatusResponse r) {
                succeeded = r;
            }

            @Override
            protected void onFailure(MobileStatusResponse r) {
                failed = r;
                // super is called so that the base class's own handling of the failure still runs;
                // shownMessage then reads the dialog it leaves.
                super.onFailure(r);
            }
        }.onComplete(response);
    }

    private static String shownMessage() {
        // The newest dialog is the last one in the list.
        Dialog dialog = Host.dialogs().get(Host.dialogs().size() - 1);
        return ((TextView) dialog.findViewById(R.id.dialog_attention_message_textview)).getText().toString();
    }

    @Test
    public void successAndOtherCodes() {
        complete(0, null);
        // Code 0 reaches onSuccess only, and no dialog is shown.
        assertTrue(succeeded != null && failed == null && Host.dialogs().isEmpty());
        complete(11201, "Card declined");
        assertEquals(11201, failed.errorCode);
        assertEquals("Card declined", shownMessage());
    }

    @Test
    public void invalidSessionEndsItAndLeavesWith1337() {
        // 11103 bypasses onFailure, since failed stays null. It clears the session id, and
        // dismissing its dialog finishes the activity with result code 1337.
        complete(11103, "expired");
        assertNull(session.getSessionID());
        assertNull(failed);
        assertEquals(activity.getString(R.string.dialog_session_invalid_message), shownMessage());
        Host.dialogs().get(0).findViewById(R.id.dialog_attention_dismiss_action_textview).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1337, shadowOf(activity).getResultCode());
    }

    @Test
    public void invalidSessionWithNoSessionStillShowsItsDialog() {
        // With no session stored, the invalid-session path still has to show its dialog.
        InstanceManager.getInstance().storeInstance(UserSession.class, null);
        complete(11103, "expired");
        assertEquals(activity.getString(R.string.dialog_session_invalid_message), shownMessage());
    }

    /** A location error that comes back once the activity is released (its reference reads null) is dropped. */
    @Test
    public void locationErrorWithNoActivityIsDropped() {
        MobileStatusResponse response = new MobileStatusResponse();
        response.errorCode = -1337;
        // A null activity; -1337 is the location error, and the empty retry hook shows that
        // nothing is retried.
        new LocationRequiredApiCallAsyncTaskCallback(null) {
            @Override
            protected void onSuccess(MobileStatusResponse r) {
                succeeded = r;
            }

            @Override
            protected void onLocationErrorRetry() {
            }
        }.onComplete(response);
        assertTrue(succeeded == null && Host.dialogs().isEmpty());
    }

    @Test
    public void kycHardFailOpensItsScreen() {
        complete(11108, "We could not verify you.");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KycHardFailActivity.class.getName(), started.intent.getComponent().getClassName());
        // The hard-fail screen is started for result with request code 32, and the server's
        // message is carried in the hard_Fail_text extra.
        assertEquals(32, started.requestCode);
        assertEquals("We could not verify you.", started.intent.getStringExtra("com.tordaria.ingosdk.android.extra.hard_Fail_text"));
    }
}
