package com.tordaria.ingosdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.teltevan.biz.android.Host;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.ui.activity.CardsActivity;
import com.tordaria.ingosdk.server.IngoServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** Manage cards: from the landing screen's card button, add, edit and delete a card, each checked at the server. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private static final String CUSTOMER = IngoServer.DEFAULT_CUSTOMER_ID;
    /** A year of valid expiry dates, and its last two digits. */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 3;
    private static final String YY = String.valueOf(YEAR % 100);
    /** The server stand-in, the app and the SDK launched through the plugin. */
    @Rule
    public final Sdk sdk = new Sdk();
    private final IngoServer server = sdk.server;
    private final Host host = sdk.host;

    /** Launches the SDK through the plugin, leaves the About screen it opens first and taps the card button. */
    @Before
    public void openCards() throws Exception {
        sdk.launch();
        sdk.back();
        host.click("activity_sdk_landing_view_card_info");
        assertTrue(host.top() instanceof CardsActivity);
        assertEquals(1, pages());
    }

    @Test
    public void addEditAndDeleteACard() throws Exception {
        // the first card's art was fetched and cached
        IngoServer.Card visa = server.getCards(CUSTOMER).get(0);
        // The card art is cached as files/card_art/<hashId> and must not be empty.
        assertTrue(new File(host.top().getFilesDir(), "card_art/" + visa.hashId).length() > 0);

        host.click("action_add_card");
        fillAddCard("Travel", "5555555555554444", "Ann Lee", "73301");
        // Month 4 is 0-based, which is May, so the card stores "05" followed by YY.
        pickExpiry("dialog_add_card_expiration", YEAR, 4);
        host.click("dialog_add_card_submit");
        List<IngoServer.Card> cards = server.getCards(CUSTOMER);
        assertEquals(2, cards.size());
        // The new card is appended after the existing one.
        IngoServer.Card added = cards.get(1);
        assertEquals("Travel", added.cardNickname);
        assertEquals("4444", added.lastFourDigits);
        assertEquals("05" + YY, added.expirationMonthYear);
        IngoServer.Customer customer = server.getCustomer(CUSTOMER);
        // The form asks for no address, so the card takes the customer's address.
        assertEquals(customer.addressLine1, added.addressLine1);
        assertEquals(customer.city, added.city);
        assertEquals(customer.state, added.state);
        assertEquals("Card added", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pages());

        // The pager still shows the first card, so this edits the original card rather than the
        // new one.
        onShownPage(R.id.fragment_card_edit).performClick();
        host.settle();
        host.type("dialog_edit_card_nickname", "Bills");
        // Month 0 is stored as "01".
        pickExpiry("dialog_edit_card_expiration", YEAR + 1, 0);
        host.click("dialog_edit_card_submit");
        IngoServer.Card edited = server.getCard(visa.cardId);
        assertEquals("Bills", edited.cardNickname);
        assertEquals("01" + (YEAR + 1) % 100, edited.expirationMonthYear);
        assertEquals("Card updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Bills", ((TextView) onShownPage(R.id.fragment_card_nickname)).getText().toString());

        onShownPage(R.id.fragment_card_edit).performClick();
        host.settle();
        host.click("dialog_edit_card_delete");
        // Deleting the edited card leaves only the added one.
        confirm("Delete the card \"Bills\"?");
        assertEquals(1, server.getCards(CUSTOMER).size());
        assertEquals(added.cardId, server.getCards(CUSTOMER).get(0).cardId);
        assertEquals("Card removed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pages());

        // the last card gone, the screen says there are none
        onShownPage(R.id.fragment_card_edit).performClick();
        host.settle();
        host.click("dialog_edit_card_delete");
        confirm("Delete the card \"Travel\"?");
        assertTrue(server.getCards(CUSTOMER).isEmpty());
        assertEquals(0, pages());
        assertEquals(View.VISIBLE, host.find("view_card_picker_no_cards_text").getVisibility());
    }

    @Test
    public void refusedBinAndIncompleteFormRegisterNothing() throws Exception {
        // The server refuses the 4000 BIN; the refusal appears once the number is typed, before
        // anything is submitted.
        server.blockBin("4000");
        host.click("action_add_card");
        fillAddCard("Gift", "4000056655665556", "Ann Lee", "73301");
        assertEquals("Cards from this bank can't be added.", attentionMessage());
        host.click("dialog_attention_dismiss_action_textview");
        pickExpiry("dialog_add_card_expiration", YEAR, 4);
        host.click("dialog_add_card_submit");
        // Submitting with the refused number adds nothing; the attention message is shown if the
        // assertion fails.
        assertEquals(attentionMessage(), 1, server.getCards(CUSTOMER).size());
        host.click("dialog_attention_dismiss_action_textview");

        host.type("dialog_add_card_number", "5555555555554444");
        // A cleared name fails form validation, and the card count stays at one.
        host.type("dialog_add_card_full_name", "");
        host.click("dialog_add_card_submit");
        assertEquals(host.top().getString(R.string.form_validation_name_on_card_missing), attentionMessage());
        assertEquals(1, server.getCards(CUSTOMER).size());
    }

    @Test
    public void theExpiryPickerStillFillsTheFieldWhenTheScreenIsRecreated() {
        host.click("action_add_card");
        host.click("dialog_add_card_expiration");
        // The screen is recreated while the picker is open, and the picker must still fill the
        // field on the new screen.
        host.recreateTop();
        setPicker(YEAR, 4);
        assertEquals("05/" + YY, ((TextView) host.find("dialog_add_card_expiration")).getText().toString());
    }

    private void fillAddCard(String nickname, String number, String name, String zip) {
        host.type("dialog_add_card_nickname", nickname);
        host.type("dialog_add_card_number", number);
        host.type("dialog_add_card_full_name", name);
        host.type("dialog_add_card_zip", zip);
    }

    /** Opens the month picker of a field, picks a month (0-based) and year and confirms. */
    private void pickExpiry(String field, int year, int month) {
        host.click(field);
        setPicker(year, month);
    }

    /** Picks a month (0-based) and year in the month picker showing and confirms. */
    private void setPicker(int year, int month) {
        DatePickerDialog picker = null;
        // The last DatePickerDialog in the list, the newest, is the one confirmed.
        for (Dialog d : Host.dialogs()) {
            picker = d instanceof DatePickerDialog ? (DatePickerDialog) d : picker;
        }
        // The day is set to 1 because the field shows only month and year.
        picker.updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /** Answers yes in the alert dialog that shows this message. */
    private void confirm(String message) {
        for (Dialog d : Host.dialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            // Only the dialog whose message matches exactly is answered.
            if (text != null && text.getText().toString().equals(message)) {
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        host.settle();
    }

    private String attentionMessage() {
        return ((TextView) host.find("dialog_attention_message_textview")).getText().toString();
    }

    /** The view of this id on the card page the pager shows. */
    private View onShownPage(int id) {
        ViewPager pager = (ViewPager) host.find("view_card_picker_pager");
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children, and the shown page is the one whose
            // left edge equals the scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no page shown");
    }

    private int pages() {
        // The adapter's count is the number of card pages.
        return ((ViewPager) host.find("view_card_picker_pager")).getAdapter().getCount();
    }
}
