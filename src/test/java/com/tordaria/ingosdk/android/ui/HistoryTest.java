/*
 * Fills the IngoServer owned by the Sdk rule with transactions of chosen amounts, types and times.
 * It then opens the history screen from landing and reads what the list and the detail screens
 * show. Rows are read through the list's adapter rather than from the screen, so every row counts,
 * not only the ones that fit. Each test sets its data before openHistory, which launches the SDK.
 */
package com.tordaria.ingosdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.server.IngoServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** Transaction history from the landing screen: the list under date headers, a transaction's detail, its check images. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * As a JUnit rule, Sdk wraps each test; the server and the host used here both come from it.
     */
    @Rule
    public final Sdk sdk = new Sdk();
    private final IngoServer server = sdk.server;
    private final String customer = IngoServer.DEFAULT_CUSTOMER_ID;

    /**
     * Adds a transaction on the customer's first card at the given hour, with minute and second
     * set to zero; month is a zero-based Calendar constant. The returned object is the server's
     * own record, so setting its state changes what the history shows.
     */
    private IngoServer.Transaction deposit(long amount, int type, int month, int day, int hour) {
        Calendar when = Calendar.getInstance();
        when.set(2026, month, day, hour, 0, 0);
        return server.addTransaction(customer, server.getCards(customer).get(0).cardId, amount, type, when.getTime());
    }

    /**
     * Writes a blank RGB image of the given size as a JPEG with the JVM's ImageIO; only its width
     * is checked later, to tell front from back.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * The first landing opens About by itself, so back closes it before the history entry on
     * landing is tapped.
     */
    private ListView openHistory() throws Exception {
        sdk.launch();
        sdk.back();
        sdk.host.click("activity_sdk_landing_view_history_container");
        return (ListView) sdk.host.find("activity_history_list");
    }

    /** Each row as the list shows it: a header's text, or a transaction's status, card and amount. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build each row afresh, so rows past the visible
            // area are read too.
            View row = adapter.getView(i, null, list);
            // Header rows are the ones holding the header text view; any other row is read as a
            // transaction and its three texts are joined with spaces.
            TextView header = row.findViewById(R.id.view_history_list_header);
            rows.add(header != null ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.view_history_list_transaction_header)).getText() + " "
                    + ((TextView) row.findViewById(R.id.view_history_list_transaction_sub_header)).getText() + " "
                    + ((TextView) row.findViewById(R.id.view_history_list_transaction_amount)).getText());
        }
        return rows;
    }

    /**
     * Expects the image view to hold a BitmapDrawable, whose bitmap carries the width set by
     * jpeg().
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void historyListsProcessedDepositsNewestFirstUnderDateHeaders() throws Exception {
        // The $1,500.00 deposit is reviewed and declined, being over the review limit.
        IngoServer.Transaction declined = deposit(150000, 100, Calendar.MARCH, 3, 14);
        server.completeReview(declined.transactionId);
        // State 5 is what a cancelled deposit gets; such a deposit is left out, so its day has no
        // header.
        deposit(4000, 100, Calendar.MARCH, 4, 12).state = 5;
        // Type 200 at 9:00 with no review shows as Pending.
        deposit(25000, 200, Calendar.MARCH, 5, 9);
        // Reviewed and at 10:00 on the same day, this one shows as Funded and sorts above the 9:00
        // deposit, newest first.
        server.completeReview(deposit(12345, 100, Calendar.MARCH, 5, 10).transactionId);

        ListView list = openHistory();
        // Five rows: two day headers, each above its own deposits; amounts are cents shown as
        // dollars, so 12345 is $123.45.
        assertEquals(Arrays.asList("March 5", "Funded Everyday Visa $123.45", "Pending Everyday Visa $250.00",
                "March 3", "Declined Everyday Visa $1,500.00"), rows(list));
        // The empty message is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, sdk.host.find("activity_history_no_transactions").getVisibility());
    }

    @Test
    public void detailShowsTheDepositAndItsCheckImagesFullScreen() throws Exception {
        IngoServer.Transaction tx = deposit(12345, 100, Calendar.MARCH, 5, 10);
        server.completeReview(tx.transactionId);
        // The front is 60 wide and the back is 40, so each preview's width shows which image it
        // holds.
        server.putImage(tx.transactionId, 0, jpeg(60, 30));
        server.putImage(tx.transactionId, 1, jpeg(40, 30));

        ListView list = openHistory();
        // Position 1 is the transaction; position 0 is its day header.
        list.performItemClick(null, 1, 1);
        // settle lets the detail activity start before it is read.
        sdk.host.settle();
        assertEquals("HistoryTransactionDetailActivity", sdk.top().getClass().getSimpleName());
        String d = "activity_history_transaction_detail_";
        assertEquals("Funded", sdk.text(d + "header"));
        assertEquals("100000000001", sdk.text(d + "transaction_id"));
        assertEquals("$123.45", sdk.text(d + "check_amount"));
        // The fee is 370 cents, and the deposit is 12345 - 370 = 11975, shown as $119.75.
        assertEquals("$3.70", sdk.text(d + "fee"));
        assertEquals("$119.75", sdk.text(d + "deposit_amount"));
        assertEquals("03/05/2026", sdk.text(d + "submit_date"));
        assertEquals("03/05/2026", sdk.text(d + "funded_date"));
        assertEquals("Everyday Visa (1111)", sdk.text(d + "card_nickname_value"));
        // Type 100 is shown as Funds in minutes.
        assertEquals("Funds in minutes", sdk.text(d + "transaction_type"));
        ImageView front = sdk.host.find(d + "front_preview").findViewById(R.id.check_preview_image_view);
        ImageView back = sdk.host.find(d + "back_preview").findViewById(R.id.check_preview_image_view);
        assertEquals(60, bitmap(front).getWidth());
        assertEquals(40, bitmap(back).getWidth());

        // Tapping the back preview opens the full-screen viewer with the same 40-wide image.
        sdk.host.click(d + "back_preview");
        assertEquals("ViewImageActivity", sdk.top().getClass().getSimpleName());
        assertEquals(40, bitmap((ImageView) sdk.host.find("activity_view_image")).getWidth());
    }

    @Test
    public void historyListsDepositsPastTheFirstPage() throws Exception {
        // Twenty-five deposits, one on each of days 1 to 25, each worth 100 cents times its day.
        for (int day = 1; day <= 25; day++) {
            deposit(100 * day, 100, Calendar.MARCH, day, 10);
        }
        List<String> rows = rows(openHistory());
        // Every day has its own header, so 25 headers plus 25 deposits make 50 rows, more than one
        // page of history.
        assertEquals(50, rows.size());
        // Newest first puts day 1 last: its header at index 48 and its 100-cent deposit, $1.00, at
        // index 49.
        assertEquals(Arrays.asList("March 1", "Pending Everyday Visa $1.00"), rows.subList(48, 50));
    }

    @Test
    public void emptyHistoryShowsNoTransactions() throws Exception {
        // The only deposit is in state 5, which the list leaves out.
        deposit(4000, 100, Calendar.MARCH, 4, 12).state = 5;
        ListView list = openHistory();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, sdk.host.find("activity_history_no_transactions").getVisibility());
        // History was still requested from the server, so the list is empty after a real fetch.
        assertTrue(server.getCalls().contains("POST /SpykeMobileService2.svc/json/GetTransactionHistory"));
    }
}
