/*
 * Drives the SDK's deposit flow through SdkUser, which taps views by their id names, against an
 * IngoServer started on SdkUser.PORT before each test and stopped after it. The test then reads
 * back what that server recorded for the default customer. Each test begins at the landing screen.
 * It runs amount entry, the funds timing choice, approval review and its dialogs, or one of the
 * ways the flow stops early: an amount out of range, a cancel, a decline, or a customer turned
 * away before any deposit opens. transaction() takes the server's first transaction to be the one
 * the test made.
 */
package com.tordaria.ingosdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;

import com.teltevan.biz.android.Host;
import com.tordaria.ingosdk.android.ui.activity.ApprovalReviewActivity;
import com.tordaria.ingosdk.android.ui.activity.FundsTimingActivity;
import com.tordaria.ingosdk.android.ui.activity.SdkLandingActivity;
import com.tordaria.ingosdk.server.IngoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/** Depositing a check from the landing screen's deposit button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Lens.class)
public class DepositTest {
    /**
     * A fresh server for each test, so transactions, rewards and customer fields set in one test
     * never reach the next.
     */
    private IngoServer server;
    private SdkUser user;

    @Before
    public void startServer() throws Exception {
        // Runs before each test body, so the server is listening on SdkUser.PORT before any test
        // creates its SdkUser.
        server = new IngoServer(SdkUser.PORT);
        server.start();
    }

    @After
    public void stop() {
        // Frees SdkUser.PORT so the next test can start its own server there.
        server.stop();
    }

    /**
     * Reads index 0 of the default customer's transactions and throws if there are none, so
     * callers use it only once the flow has created one.
     */
    private IngoServer.Transaction transaction() {
        return server.getTransactions(IngoServer.DEFAULT_CUSTOMER_ID).get(0);
    }

    @Test
    public void depositInMinutesWithARewardIsReviewedToTheSuccessDialog() throws Exception {
        // A reward of 300 cents for the default customer; choosing it below adds $3.00 to what is
        // loaded.
        IngoServer.Reward reward = server.addReward(IngoServer.DEFAULT_CUSTOMER_ID, "Welcome", 300);
        user = new SdkUser();
        user.openDeposit();
        // The reward row opens the rewards dialog, whose first list child is the one reward added
        // above; performClick on it selects that reward.
        user.host.click("activity_deposit_funds_reward_layout");
        ((ViewGroup) user.host.find("dialog_rewards_list")).getChildAt(0).performClick();
        // The amount 12345 is read as cents, so the check is $123.45, the 12345 asserted on the
        // server below.
        user.photographAndEnter("12345");
        user.await(FundsTimingActivity.class);
        user.host.click("activity_funds_timing_in_minutes_container");
        // The in-minutes fee is 370 cents and the reward adds 300, so the load is 12345 - 370 +
        // 300 = 12275, shown as $122.75.
        assertEquals("- $3.70", user.text("activity_funds_timing_check_fee_other"));
        assertEquals("+ $3.00", user.text("activity_funds_timing_other_promo"));
        user.choose("in_minutes");
        user.await(ApprovalReviewActivity.class);
        // The success dialog shows only after review has heard back from the server, so the test
        // waits for it instead of asserting at once.
        user.awaitLater(() -> user.shows("dialog_success_thumbs_up"));
        assertEquals("Your check for $122.75 was loaded to your card.", user.text("dialog_success_your_check_approved"));
        user.host.click("dialog_success_thumbs_up");
        user.await(SdkLandingActivity.class);

        // Once the success dialog is closed, the server's record must hold everything the flow
        // sent.
        IngoServer.Transaction tx = transaction();
        assertEquals(12345, tx.amount);
        // The deposit goes to the customer's first card.
        assertEquals(server.getCards(IngoServer.DEFAULT_CUSTOMER_ID).get(0).cardId, tx.cardId);
        // Each stored image is decoded to prove it is a readable picture; image 0 comes back 1200
        // pixels wide and image 1 comes back 1100, so the two sides were stored apart at their own
        // sizes.
        assertEquals(1200, BitmapFactory.decodeByteArray(server.getImage(tx.transactionId, 0), 0, server.getImage(tx.transactionId, 0).length).getWidth());
        assertEquals(1100, BitmapFactory.decodeByteArray(server.getImage(tx.transactionId, 1), 0, server.getImage(tx.transactionId, 1).length).getWidth());
        // Type 100 is the type the history detail shows as Funds in minutes.
        assertEquals(100, tx.mobileTransactionTypeId);
        assertEquals(370, tx.fee);
        assertEquals(12275, tx.loadAmount);
        // Only the chosen reward's id is recorded, and choosing it also marks it viewed.
        assertEquals(List.of(reward.campaignRewardId), tx.rewardIds);
        assertTrue(reward.viewed);
        assertEquals(1101, tx.processingStatus);
        assertEquals(1011, tx.loadStatus);
        assertEquals(4, tx.state);
        // The experience record may reach the server later than the rest, so the test waits for
        // one before reading entry 0.
        user.await(() -> !tx.experiences.isEmpty());
        assertTrue(tx.experiences.get(0).contains("\"score\":1"));
    }

    @Test
    public void theApprovalAndSuccessDialogsOutliveTheirScreenBeingRecreated() throws Exception {
        user = new SdkUser();
        // No reward is chosen here, so the load is 12345 - 370 = 11975, shown as $119.75.
        user.deposit("12345");
        user.await(FundsTimingActivity.class);
        user.host.click("activity_funds_timing_in_minutes_container");
        // Confirming opens the approval dialog; its header is kept to compare after the screen is
        // rebuilt.
        user.host.click("activity_funds_timing_confirm");
        String header = user.text("dialog_upon_check_approval_header");
        // recreateTop rebuilds the top activity as a configuration change would; the dialog has to
        // be shown again with the same text, or the lookup below fails.
        user.host.recreateTop();
        assertEquals(header, user.text("dialog_upon_check_approval_header"));
        user.host.click("dialog_check_approval_yes");
        user.await(ApprovalReviewActivity.class);
        user.awaitLater(() -> user.shows("dialog_success_thumbs_up"));
        // The same check for the success dialog: after recreation it still carries the loaded
        // amount.
        user.host.recreateTop();
        assertEquals("Your check for $119.75 was loaded to your card.", user.text("dialog_success_your_check_approved"));
        user.host.click("dialog_success_thumbs_up");
        user.await(SdkLandingActivity.class);
        // The load status matches the first test's, so a success dialog rebuilt with its screen
        // still completes the load.
        assertEquals(1011, transaction().loadStatus);
    }

    @Test
    public void aReviewStoppedAndStartedAgainKeepsOnePollEveryEightSeconds() throws Exception {
        user = new SdkUser();
        // Choosing in_days leads straight to approval review, the screen that polls the server.
        user.deposit("12345", "in_days");
        user.await(ApprovalReviewActivity.class);
        IngoServer.Transaction tx = transaction();
        // The first poll is counted as soon as review starts.
        user.await(() -> tx.polls == 1);
        // Four seconds into the eight-second wait, the screen goes through pause, stop, restart
        // and resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The last entry of host.stack is the review screen, and its controller drives the
        // lifecycle without leaving it.
        user.host.stack.get(user.host.stack.size() - 1).controller.pause().stop().restart().resume();
        // Resuming polls at once, which gives the second poll.
        user.await(() -> tx.polls == 2);
        // Four plus five is nine seconds since the first poll, past the eight at which a timer
        // left over from before the stop would fire, yet short of eight after the second poll; a
        // count still at 2 shows that only one timer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        user.host.settle();
        assertEquals(2, tx.polls);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCheckCameraStillDrawsItsPictureWhenUseIsTapped() throws Exception {
        user = new SdkUser();
        user.openDeposit();
        // The test asserts nothing itself, so it passes as long as photographCheck completes for a
        // 1200 by 550 picture in one colour; NATIVE graphics mode makes Robolectric draw real
        // pixels.
        user.photographCheck("front", SdkUser.picture(1200, 550, 0xFF2E7D32));
    }

    @Test
    public void depositOverWhatTheReviewTakesIsDeclined() throws Exception {
        user = new SdkUser();
        // 150000 cents is $1,500.00, over the $1,000.00 the review takes, as the message below
        // states.
        user.deposit("150000");
        user.await(FundsTimingActivity.class);
        user.choose("in_days");
        user.await(ApprovalReviewActivity.class);
        // The decline comes out of review, so the test waits for the declined dialog.
        user.awaitLater(() -> user.shows("dialog_declined_no"));
        assertEquals("The check is over the amount we can review ($1,000.00).", user.text("dialog_declined_reason"));
        user.host.click("dialog_declined_no");
        user.await(SdkLandingActivity.class);
        assertEquals(1009, transaction().processingStatus);
        // Nothing is loaded on a decline.
        assertEquals(0, transaction().loadAmount);
    }

    @Test
    public void amountsUnderTheMinimumOrOverTheCardLimitStopAtTheirMessage() throws Exception {
        user = new SdkUser();
        // 99 cents is under the $1.00 minimum, and the attention dialog holds the flow until it is
        // dismissed.
        user.deposit("99");
        assertEquals("The smallest check you can deposit is $1.00.", user.text("dialog_attention_message_textview"));
        user.host.click("dialog_attention_dismiss_action_textview");
        // 300000 cents is $3,000.00, which the card limit refuses.
        user.host.type("activity_deposit_funds_amount_edit_text", "300000");
        user.host.click("activity_deposit_funds_next");
        assertEquals("The amount is over the limit of your card.", user.text("dialog_attention_message_textview"));
        user.host.click("dialog_attention_dismiss_action_textview");
        // Neither refused amount reached the transaction the deposit screen opened, so its amount
        // stays 0.
        assertEquals(0, transaction().amount);

        // 300 cents, or $3.00, passes the $1.00 minimum and the card limit, but money in minutes
        // needs $5.00 or more.
        user.host.type("activity_deposit_funds_amount_edit_text", "300");
        user.host.click("activity_deposit_funds_next");
        user.await(FundsTimingActivity.class);
        user.host.click("activity_funds_timing_in_minutes_container");
        user.host.click("activity_funds_timing_confirm");
        assertEquals("A check for money in minutes must be at least $5.00.", user.text("dialog_attention_message_textview"));
        // The in-minutes refusal leaves the transaction at state 2.
        assertEquals(2, transaction().state);
    }

    @Test
    public void cancellingTheDepositCancelsTheTransactionOnTheServer() throws Exception {
        user = new SdkUser();
        // Tapping deposit on landing creates the server transaction before any amount is entered;
        // the wait makes sure it exists before the cancel.
        user.host.click("activity_sdk_landing_deposit_funds");
        user.await(() -> server.getTransactions(IngoServer.DEFAULT_CUSTOMER_ID).size() == 1);
        user.host.click("activity_deposit_funds_cancel");
        user.host.click("dialog_cancel_transaction_yes");
        user.await(SdkLandingActivity.class);
        // State 5, processing status 1012 and this location name record a cancel made before any
        // check was given.
        assertEquals(5, transaction().state);
        assertEquals(1012, transaction().processingStatus);
        assertEquals("CANCEL_BEFORE_CHECK", transaction().cancelLocation);
    }

    @Test
    public void theCaptureExperienceTakesThePicturesWhenTheServerTurnsItOn() throws Exception {
        // Set before the SdkUser starts, so the SDK sees the property from its first screen.
        server.setApplicationProperty("IS_MITEK_ENABLED", "true");
        user = new SdkUser();
        user.deposit("12345");
        user.await(FundsTimingActivity.class);
        // With that capture path on, the back picture still reaches the server at 1100 pixels
        // wide.
        assertEquals(1100, BitmapFactory.decodeByteArray(server.getImage(transaction().transactionId, 1), 0, server.getImage(transaction().transactionId, 1).length).getWidth());
    }

    @Test
    public void theDepositButtonOpensNoDepositForACustomerInVerificationOrWithACheckToVoid() throws Exception {
        user = new SdkUser();
        IngoServer.Customer customer = server.getCustomer(IngoServer.DEFAULT_CUSTOMER_ID);
        // Each kycStatus set here is read when deposit is next tapped: 500 brings the
        // documents-in-review dialog, 300 the cannot-verify message, and 400 the manual
        // verification offer.
        customer.kycStatus = 500;
        user.host.click("activity_sdk_landing_deposit_funds");
        user.await(() -> user.shows("dialog_kyc_documents_in_review_dismiss"));
        user.host.click("dialog_kyc_documents_in_review_dismiss");
        customer.kycStatus = 300;
        user.host.click("activity_sdk_landing_deposit_funds");
        user.await(() -> user.shows("dialog_attention_message_textview"));
        assertEquals("We could not verify your identity, so you cannot deposit checks at this time.", user.text("dialog_attention_message_textview"));
        user.host.click("dialog_attention_dismiss_action_textview");
        customer.kycStatus = 400;
        user.host.click("activity_sdk_landing_deposit_funds");
        user.await(() -> user.shows("dialog_manual_verification_no"));
        user.host.click("dialog_manual_verification_no");
        // Status 200 lets the customer pass, but a server-added transaction marked for franking
        // brings the franking dialog instead of a deposit.
        customer.kycStatus = 200;
        server.requireFranking(server.addTransaction(IngoServer.DEFAULT_CUSTOMER_ID,
                server.getCards(IngoServer.DEFAULT_CUSTOMER_ID).get(0).cardId, 5000, 100, new Date()).transactionId);
        user.host.click("activity_sdk_landing_deposit_funds");
        user.await(() -> user.shows("dialog_franking_no"));
        user.host.click("dialog_franking_no");
        // Only the transaction added above exists, so none of the four taps opened a deposit.
        assertEquals(1, server.getTransactions(IngoServer.DEFAULT_CUSTOMER_ID).size());
    }
}
