package com.tordaria.ingosdk.android.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.model.TransactionData;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.ui.view.CalendarTextView;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fills the history list rows and the transaction detail from a transaction's statuses: a load or
 * processing status of 1011, 1101 or 1005 is funded, 1009, 1010 or 1007 declined, any other
 * pending. Transaction type 100 funds in minutes, 200 in days.
 */
public final class HistoryUtils
{
	/**
	 * Not instantiated.
	 */
	private HistoryUtils()
	{
	}

	/**
	 * @param calendar the day
	 * @return the list's header for that day, e.g. "March 5"
	 */
	public static String getDateHeaderString(Calendar calendar)
	{
		return new SimpleDateFormat("MMMM d", Locale.US).format(calendar.getTime());
	}

	/**
	 * Shows the transaction's status: funded, pending or declined.
	 *
	 * @param view the header
	 * @param data the transaction
	 */
	public static void setTransactionHeader(IngoTextView view, TransactionData data)
	{
		// Funded is checked before declined, so a transaction with one funded status and one
		// declined status counts as funded. The status image uses the same order.
		view.setText(isFunded(data.loadStatus, data.processingStatus) ? R.string.history_status_funded
				: isDeclined(data.loadStatus, data.processingStatus) ? R.string.history_status_declined : R.string.history_status_pending);
	}

	/**
	 * Shows the card the deposit went to: its nickname, else its last four digits.
	 *
	 * @param view the sub header
	 * @param data the transaction
	 */
	public static void setTransactionSubHeader(IngoTextView view, TransactionData data)
	{
		// An empty nickname falls back to the last four digits. When both are empty, the text is
		// cleared.
		if (!StringUtils.isStringEmpty(data.cardNickname))
		{
			view.setText(data.cardNickname);
		}
		else
		{
			view.setText(StringUtils.isStringEmpty(data.lastFourDigitsOfCard) ? "" : view.getContext().getString(R.string.history_card_ending, data.lastFourDigitsOfCard));
		}
	}

	/**
	 * @param view the amount
	 * @param data the transaction, whose check amount is shown in dollars
	 */
	public static void setTransactionAmount(IngoTextView view, TransactionData data)
	{
		// The amount is in pennies: 1050 is shown as ten dollars and fifty cents.
		view.setText(StringUtils.getDollarAmountDisplayStringFromPennyAmount(view.getContext(), data.amount));
	}

	/**
	 * Shows whether the funds come in minutes (type 100) or in days (type 200).
	 *
	 * @param view the type
	 * @param data the transaction
	 */
	public static void setTransactionType(IngoTextView view, TransactionData data)
	{
		if (data.mobileTransactionTypeId == 200)
		{
			view.setText(R.string.history_type_in_days);
		}
		else if (data.mobileTransactionTypeId == 100)
		{
			view.setText(R.string.history_type_in_minutes);
		}
		else
		{
			// Any other type id clears the text rather than leaving an earlier value in the view.
			view.setText("");
		}
	}

	/**
	 * @param view the date
	 * @param iso8601 a server date ("yyyy-MM-ddTHH:mm:ss"), shown as "MM/dd/yyyy"; nothing when missing
	 */
	public static void populateDateTextViewWithDateString(IngoTextView view, String iso8601)
	{
		// A missing string is not parsed. If it cannot be read as a date, nothing is shown either.
		Date date = iso8601 == null ? null : DateUtils.dateFromISO8601DateString(iso8601);
		view.setText(date == null ? "" : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date));
	}

	/**
	 * Shows one status sign: the success image when funded, the small failure image when declined,
	 * the expected date on the calendar when pending funds in days, else the pending image (the
	 * spinner when the branding has none).
	 *
	 * @param image the status image
	 * @param spinner the pending spinner
	 * @param calendar the expected date
	 * @param state the transaction's state
	 * @param processingStatus the processing status
	 * @param loadStatus the load status
	 * @param mobileTransactionTypeId 100 for funds in minutes, 200 in days
	 * @param expectedLoadDate when funds in days are expected, or null
	 */
	public static void setImageViewDrawableBasedOnStateAndStatus(ImageView image, ProgressBar spinner, CalendarTextView calendar,
			int state, int processingStatus, int loadStatus, int mobileTransactionTypeId, Date expectedLoadDate)
	{
		IngoBranding branding = IngoBranding.getInstance();
		String imageName = null;
		boolean pending = false;
		boolean showCalendar = false;
		// Order: funded, then declined, then pending.
		if (isFunded(loadStatus, processingStatus))
		{
			imageName = branding.getTransactionHistorySuccessImage();
		}
		else if (isDeclined(loadStatus, processingStatus))
		{
			imageName = branding.getFailureIndicatorImageSmall();
		}
		else if (mobileTransactionTypeId != 200 || expectedLoadDate == null)
		{
			imageName = branding.getTransactionHistoryPendingImage();
			// The spinner stands in only when the branding names no pending image.
			pending = StringUtils.isStringEmpty(imageName);
		}
		else
		{
			showCalendar = true;
		}
		// getIdentifier returns 0 for a name with no drawable. Resource 0 clears the image, and
		// the view is hidden.
		int imageId = StringUtils.isStringEmpty(imageName) ? 0
				: image.getResources().getIdentifier(imageName, "drawable", image.getContext().getPackageName());
		image.setImageResource(imageId);
		image.setVisibility(imageId != 0 ? View.VISIBLE : View.GONE);
		spinner.setVisibility(pending ? View.VISIBLE : View.GONE);
		// A hidden calendar is also cleared, so it never keeps an earlier date.
		calendar.setDate(showCalendar ? expectedLoadDate : null);
		calendar.setVisibility(showCalendar ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param loadStatus the load status
	 * @param processingStatus the processing status
	 * @return true when the funds were loaded
	 */
	private static boolean isFunded(int loadStatus, int processingStatus)
	{
		// Either status alone is enough.
		return loadStatus == 1011 || loadStatus == 1101 || loadStatus == 1005
				|| processingStatus == 1011 || processingStatus == 1101 || processingStatus == 1005;
	}

	/**
	 * @param loadStatus the load status
	 * @param processingStatus the processing status
	 * @return true when the transaction was declined or cancelled
	 */
	private static boolean isDeclined(int loadStatus, int processingStatus)
	{
		return loadStatus == 1009 || loadStatus == 1010 || loadStatus == 1007
				|| processingStatus == 1009 || processingStatus == 1010 || processingStatus == 1007;
	}
}
