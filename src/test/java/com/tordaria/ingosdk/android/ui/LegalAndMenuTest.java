/*
 * Walks the SDK's legal screens and landing menu through the Sdk rule's host, which taps views by
 * id name and lists the activity stack by class name, against the rule's IngoServer. Server data
 * is set before sdk.launch(). The tests then read titles, the HTML given to web views, and what
 * the server recorded as accepted or called. Several tests press back once after launch because
 * the first landing opens About by itself. Failures come from stopping the server in the middle of
 * a test and starting it again.
 */
package com.tordaria.ingosdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.teltevan.biz.android.Host;

import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.activity.LegalDocumentsActivity;
import com.tordaria.ingosdk.android.ui.activity.PrivacyPolicyActivity;
import com.tordaria.ingosdk.android.ui.activity.TermsAndConditionsActivity;
import com.tordaria.ingosdk.server.IngoServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** Legal documents, terms and the landing menu (about, customer service, legal info, sign out), reached as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LegalAndMenuTest {
    @Rule
    public final Sdk sdk = new Sdk();
    private final IngoServer server = sdk.server;

    /**
     * Looked up from the server on each call.
     */
    private IngoServer.Customer customer() {
        return server.getCustomer(IngoServer.DEFAULT_CUSTOMER_ID);
    }

    @Test
    public void pendingDocumentsAreShownAndAcceptedInTurnThenLandingOnce() throws Exception {
        // Two pending documents, ids 3 and 4, make launch show LegalDocumentsActivity over
        // MainActivity before landing.
        server.addLegalDocument("3", "Deposit Agreement", "<p>Deposit only your own checks.</p>");
        server.addLegalDocument("4", "Fee Schedule", "<p>Fees are shown before you confirm.</p>");
        sdk.launch();
        assertEquals(Arrays.asList("MainActivity", "LegalDocumentsActivity"), sdk.stack());
        assertEquals("Deposit Agreement", sdk.title());
        // html reads the markup handed to the web view, so it must match the server's text
        // exactly.
        assertEquals("<p>Deposit only your own checks.</p>", sdk.html("activity_terms_and_conditions_web"));

        // Each accept records its document on the server and moves on to the next one.
        sdk.host.click("activity_terms_and_conditions_accept");
        assertTrue(customer().acceptedLegalDocuments.contains("3"));
        assertEquals("Fee Schedule", sdk.title());

        sdk.host.click("activity_terms_and_conditions_accept");
        // After the last accept, ids 1 and 2 are among the accepted as well as the two added here.
        assertTrue(customer().acceptedLegalDocuments.containsAll(Arrays.asList("1", "2", "3", "4")));
        // Landing appears once and the documents screen is gone, so finishing the documents does
        // not stack a second landing.
        assertEquals(1, Collections.frequency(sdk.stack(), "SdkLandingActivity"));
        assertFalse(sdk.stack().contains("LegalDocumentsActivity"));
    }

    @Test
    public void legalInfoOpensADocumentAndRetriesAFailedFetch() throws Exception {
        sdk.launch();
        sdk.back();
        sdk.host.click("activity_sdk_landing_view_legal_info");
        ListView list = (ListView) sdk.host.find("activity_legal_info_list_entries_listview");
        // Two entries; the one at position 1 is opened below.
        assertEquals(2, list.getAdapter().getCount());

        // With the server stopped, opening the entry fails and the list stays on top with a Retry
        // action.
        server.stop();
        list.performItemClick(null, 1, 0);
        sdk.host.settle();
        assertEquals("LegalInfoListActivity", sdk.top().getClass().getSimpleName());
        assertEquals("Retry", sdk.text("dialog_attention_positive_action_textview"));

        // After the restart, Retry fetches again and opens the document.
        server.start();
        sdk.host.click("dialog_attention_positive_action_textview");
        assertEquals("LegalInfoActivity", sdk.top().getClass().getSimpleName());
        assertEquals("E-Sign Consent", sdk.title());
        assertEquals("<h3>E-Sign Consent</h3><p>You agree to get notices electronically.</p>", sdk.html("activity_web_view_content"));
    }

    @Test
    public void termsAreDeclinedOrAcceptedAfterTheConfirmDialog() throws Exception {
        // The third argument, 3, is the version that acceptedTermsVersion gets below.
        server.setPolicy(server.terms, "7", "3", "<p>Terms, third version.</p>");
        sdk.launch();
        sdk.back();
        // showTerms is called directly, and settle lets the terms screen start.
        IngoSdkManager.getInstance().showTerms(sdk.top());
        sdk.host.settle();
        assertEquals("<p>Terms, third version.</p>", sdk.html("activity_terms_and_conditions_web"));
        // Decline returns to landing without recording a version.
        sdk.host.click("activity_terms_and_conditions_decline");
        assertEquals("SdkLandingActivity", sdk.top().getClass().getSimpleName());
        assertNull(customer().acceptedTermsVersion);

        IngoSdkManager.getInstance().showTerms(sdk.top());
        sdk.host.settle();
        sdk.host.click("activity_terms_and_conditions_accept");
        // button2 is the confirm dialog's negative button, so the confirm is refused and nothing
        // is recorded.
        sdk.host.click("android:button2");
        assertNull(customer().acceptedTermsVersion);
        sdk.host.click("activity_terms_and_conditions_accept");
        // button1, the positive button, records version 3, closes the terms screen and clears the
        // session's showTermsAndConditions flag.
        sdk.host.click("android:button1");
        assertEquals("3", customer().acceptedTermsVersion);
        assertFalse(sdk.stack().contains("TermsAndConditionsActivity"));
        assertFalse(InstanceManager.getUserSession().getMobileAuthResponse().showTermsAndConditions);
    }

    @Test
    public void aDocumentThatFailedToLoadIsNotAccepted() throws Exception {
        // One pending document makes launch open the documents screen; the server is then stopped,
        // so every load below fails.
        server.addLegalDocument("3", "Deposit Agreement", "<p>Deposit only your own checks.</p>");
        sdk.launch();
        server.stop();
        // Each screen is started on top, fails to load, and must ignore the accept: the top stays
        // that same screen class.
        for (Class<? extends Activity> screen : Arrays.asList(LegalDocumentsActivity.class, TermsAndConditionsActivity.class, PrivacyPolicyActivity.class)) {
            sdk.top().startActivityForResult(new Intent(sdk.top(), screen), 1);
            sdk.host.settle();
            // the user closes the failure message with the back key and taps Accept (and confirms)
            Host.dialogs().get(Host.dialogs().size() - 1).onBackPressed();
            // The privacy policy has its own accept id, and the other two share the terms accept
            // id.
            sdk.host.click(screen == PrivacyPolicyActivity.class ? "activity_privacy_policy_accept" : "activity_terms_and_conditions_accept");
            // Terms and privacy confirm an accept with a dialog, so button1 confirms it; the
            // documents screen has no such dialog.
            if (screen != LegalDocumentsActivity.class) {
                sdk.host.click("android:button1");
            }
            assertEquals(screen, sdk.top().getClass());
        }
    }

    @Test
    public void privacyPolicyOpensFromTheCameraPermissionDialog() throws Exception {
        // Privacy policy version 2, whose markup must reach the privacy screen opened from the
        // dialog.
        server.setPolicy(server.privacyPolicy, "5", "2", "<p>Privacy, second version.</p>");
        sdk.launch();
        sdk.back();
        sdk.host.click("activity_sdk_landing_deposit_funds");
        // Camera permission is denied before the front check preview asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        sdk.host.click("activity_deposit_funds_check_preview_front");
        // the user denies the camera when the system asks
        Activity asking = sdk.top();
        // Robolectric records the request but does not answer it, so the test delivers a denied
        // result itself.
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        sdk.host.settle();
        // The dialog with the privacy link is found among all open dialogs by the text of its
        // neutral button.
        for (Dialog d : Host.dialogs()) {
            Button neutral = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL) : null;
            if (neutral != null && "View privacy policy".contentEquals(neutral.getText())) {
                neutral.performClick();
            }
        }
        sdk.host.settle();
        assertEquals("PrivacyPolicyActivity", sdk.top().getClass().getSimpleName());
        assertEquals("<p>Privacy, second version.</p>", sdk.html("activity_privacy_policy_web"));
        // Opened this way, the privacy screen hides its buttons layout.
        assertEquals(View.GONE, sdk.host.find("activity_privacy_policy_buttons_layout").getVisibility());
    }

    @Test
    public void aboutShowsTheServersAboutInfo() throws Exception {
        server.aboutInfo = "<p>About this deposit service.</p>";
        sdk.launch();
        // the first landing opens About by itself
        assertEquals("AboutActivity", sdk.top().getClass().getSimpleName());
        // The About page shows the server's markup as set above.
        assertEquals("<p>About this deposit service.</p>", sdk.html("activity_about_web"));
        sdk.back();
        sdk.host.click("activity_sdk_landing_about");
        assertEquals("AboutActivity", sdk.top().getClass().getSimpleName());
        // Two GetAboutInfo calls, one for each opening, so About fetches every time it opens.
        assertEquals(2, Collections.frequency(server.getCalls(), "POST /SpykeMobileService2.svc/json/GetAboutInfo"));
    }

    @Test
    public void customerServiceRowsOpenThePhoneAndMail() throws Exception {
        sdk.launch();
        sdk.back();
        sdk.host.click("activity_sdk_landing_customer_service");
        assertEquals("Call us", sdk.text("activity_customer_service_row_one_header"));
        assertEquals("Write to us", sdk.text("activity_customer_service_row_two_header"));

        sdk.host.click("activity_customer_service_row_one_link");
        sdk.host.click("activity_customer_service_row_two_link");
        // host.outside holds intents sent out of the app; the last two are the dial and the mail,
        // in the order of the taps.
        Intent dial = sdk.host.outside.get(sdk.host.outside.size() - 2);
        Intent mail = sdk.host.outside.get(sdk.host.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Each link carries its own tel: or mailto: data.
        assertEquals("tel:1-800-555-0100", dial.getDataString());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
    }

    @Test
    public void backOnLandingSignsOut() throws Exception {
        sdk.launch();
        sdk.back();
        // The first back only closed About, so the customer is still signed in.
        assertTrue(server.isSignedIn(IngoServer.DEFAULT_CUSTOMER_ID));
        sdk.back();
        // Back on landing signs out on the server, leaves only MainActivity and clears the session
        // id.
        assertFalse(server.isSignedIn(IngoServer.DEFAULT_CUSTOMER_ID));
        assertEquals(Arrays.asList("MainActivity"), sdk.stack());
        assertNull(InstanceManager.getUserSession().getSessionID());
    }
}
