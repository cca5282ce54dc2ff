/*
 * Runs deposits for a customer whose verification the server decides, through SdkUser against an
 * IngoServer on SdkUser.PORT that gets two KYC questions and is started before each test. answer()
 * carries a deposit to the question screen and picks answers by position. Each test then follows
 * where its outcome leads: approval review, manual verification with three ID pictures, a session
 * ended for want of questions, or the hard-fail screen. The customer object is the server's own,
 * so tests set its fields to steer the SDK and read them to see what the SDK sent.
 */
package com.tordaria.ingosdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.teltevan.biz.android.Host;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.ApprovalReviewActivity;
import com.tordaria.ingosdk.android.ui.activity.AutomaticCameraActivity;
import com.tordaria.ingosdk.android.ui.activity.CameraActivity;
import com.tordaria.ingosdk.android.ui.activity.FundsTimingActivity;
import com.tordaria.ingosdk.android.ui.activity.KycHardFailActivity;
import com.tordaria.ingosdk.android.ui.activity.KycQuestionActivity;
import com.tordaria.ingosdk.android.ui.activity.SdkLandingActivity;
import com.tordaria.ingosdk.android.util.FilesUtil;
import com.tordaria.ingosdk.server.IngoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A deposit that needs the customer verified: KYC questions, manual verification with ID pictures, hard fail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Lens.class)
public class KycTest {
    private IngoServer server;
    private IngoServer.Customer customer;
    private SdkUser user;
    /**
     * The last ID camera screen that was photographed, kept so photograph() can wait for a newer
     * one.
     */
    private Activity camera;

    @Before
    public void launch() throws Exception {
        server = new IngoServer(SdkUser.PORT);
        // Both questions belong to the default customer; the right-answer test passes with the
        // second street answer and the first car answer.
        server.addKycQuestion(IngoServer.DEFAULT_CUSTOMER_ID, "street", "Which street have you lived on?", "Elm Street", "Oak Avenue", "Elm Street");
        server.addKycQuestion(IngoServer.DEFAULT_CUSTOMER_ID, "car", "Which car have you owned?", "Civic", "Civic", "Focus");
        customer = server.getCustomer(IngoServer.DEFAULT_CUSTOMER_ID);
        server.start();
        // The SdkUser is created last, once the server is listening.
        user = new SdkUser();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Deposits a check in minutes and answers the two questions with the answers in these places. */
    private void answer(String first, String second) {
        user.deposit("12345");
        user.await(FundsTimingActivity.class);
        user.choose("in_minutes");
        user.await(KycQuestionActivity.class);
        assertEquals("Which street have you lived on?", user.text("activity_kyc_question_question"));
        // Answer views are found by ids built from the position word, such as
        // activity_kyc_question_answer_two_layout.
        user.host.click("activity_kyc_question_answer_" + first + "_layout");
        user.host.click("activity_kyc_question_next");
        assertEquals("Which car have you owned?", user.text("activity_kyc_question_question"));
        user.host.click("activity_kyc_question_answer_" + second + "_layout");
        user.host.click("activity_kyc_question_next");
    }

    @Test
    public void rightAnswersGoOnToApprovalReview() {
        // The second street answer and the first car answer pass, so the status becomes 200 and
        // the deposit goes on to review.
        answer("two", "one");
        user.await(ApprovalReviewActivity.class);
        assertEquals(200, customer.kycStatus);
        assertEquals(1003, server.getTransactions(IngoServer.DEFAULT_CUSTOMER_ID).get(0).processingStatus);
    }

    /** Photographs a document with the next ID camera screen and uses the picture. */
    private void photograph(byte[] picture) {
        Activity previous = camera;
        // Waits for a camera screen other than the last one used, so each call works on the next
        // ID picture and never retakes the previous one.
        user.await(() -> user.host.top() instanceof CameraActivity && user.host.top() != previous);
        camera = user.host.top();
        // Sets the picture the shadowed camera captures next; the root tap takes it and useAndDraw
        // accepts it.
        Host.Lens.scene = picture;
        user.host.click("activity_camera_root");
        user.useAndDraw();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wrongAnswersLeadToManualVerificationWithTheIdUploaded() {
        // The first street answer is wrong, so the status becomes 400 and the manual verification
        // offer appears.
        answer("one", "one");
        user.await(() -> user.shows("dialog_manual_verification_yes"));
        assertEquals(400, customer.kycStatus);
        user.host.click("dialog_manual_verification_yes");
        // Three pictures of different sizes and colours, so each stored document is a distinct
        // image.
        photograph(SdkUser.picture(1000, 630, 0xFF90A4AE));
        photograph(SdkUser.picture(1000, 631, 0xFF78909C));
        photograph(SdkUser.picture(480, 640, 0xFFFFCC80));
        // After the three uploads the status becomes 500, which the landing meets with the
        // documents-in-review dialog.
        user.await(() -> customer.kycStatus == 500);
        user.await(() -> user.shows("dialog_kyc_documents_in_review_dismiss"));
        user.host.click("dialog_kyc_documents_in_review_dismiss");
        user.await(SdkLandingActivity.class);
        // Documents are stored in the order taken, the first under the file name shown, with
        // document types 2, 3 and 1 in turn.
        assertEquals(3, customer.kycDocuments.size());
        assertEquals("1001_id_front", customer.kycDocuments.get(0).fileName);
        assertEquals(2, customer.kycDocuments.get(0).documentType);
        assertEquals(3, customer.kycDocuments.get(1).documentType);
        assertEquals(1, customer.kycDocuments.get(2).documentType);
    }

    @Test
    public void noQuestionsToAnswerEndTheSessionWithItsMessage() {
        // With no questions on the server, the question screen shows the session-ended message.
        customer.kycQuestions = null;
        user.deposit("12345", "in_minutes");
        user.await(KycQuestionActivity.class);
        assertEquals("Your session has ended. Please sign in again.", user.text("dialog_attention_message_textview"));
        // Back is pressed on the screen while the message is up; the dismiss tap that follows is
        // what the test counts on to leave.
        user.host.top().onBackPressed();
        user.host.click("dialog_attention_dismiss_action_textview");
        user.await(() -> !(user.host.top() instanceof KycQuestionActivity));
        // Leaving ends the session, so its id is null.
        assertNull(InstanceManager.getUserSession().getSessionID());
    }

    @Test
    public void theCheckCameraSavesTheSelfieItTakes() {
        Host.Lens.scene = SdkUser.picture(480, 640, 0xFFFFCC80);
        // Starts the automatic camera by hand from the top screen with the self picture type, as a
        // request for a result with code 1.
        user.host.top().startActivityForResult(new Intent(user.host.top(), AutomaticCameraActivity.class)
                .putExtra("com.tordaria.ingosdk.android.extraactivity_camera_picture_type", AutomaticCameraActivity.PICTURE_SELF), 1);
        user.await(AutomaticCameraActivity.class);
        // The shutter takes the scene, and use accepts it and returns to landing.
        user.host.click("activity_camera_shutter");
        user.host.click("activity_camera_use");
        user.await(SdkLandingActivity.class);
        // The selfie is read back from the file named selfie; its width of 480 matches the scene
        // set above.
        byte[] selfie = FilesUtil.readBytes("selfie", user.host.top());
        assertEquals(480, BitmapFactory.decodeByteArray(selfie, 0, selfie.length).getWidth());
    }

    @Test
    public void hardFailShowsItsTextAndItsBackEndsTheSession() {
        // The two spaces after the first sentence come out as a blank line, as the assert below
        // shows.
        customer.hardFailText = "We could not verify who you are.  Please call us.";
        user.deposit("12345");
        user.await(FundsTimingActivity.class);
        user.choose("in_days");
        user.await(KycHardFailActivity.class);
        assertEquals("We could not verify who you are.\n\nPlease call us.", user.text("activity_kyc_hard_fail_text"));
        // Back from hard fail returns to the timing screen and ends the session.
        user.host.top().onBackPressed();
        user.await(FundsTimingActivity.class);
        assertNull(InstanceManager.getUserSession().getSessionID());
    }
}
