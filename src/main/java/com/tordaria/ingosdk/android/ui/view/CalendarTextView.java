package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A small calendar page: the month over the day of a date, e.g. the day a transaction's funds are
 * expected.
 */
public class CalendarTextView extends IngoTextView {

	/**
	 * Creates the view from code.
	 *
	 * @param context the context the view runs in
	 */
	public CalendarTextView(Context context) {
		super(context);
	}

	/**
	 * Creates the view from a layout.
	 *
	 * @param context the context the view runs in
	 * @param attrs the layout's attributes
	 */
	public CalendarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates the view from a layout with a default style.
	 *
	 * @param context the context the view runs in
	 * @param attrs the layout's attributes
	 * @param defStyle the default style attribute
	 */
	public CalendarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows a date as its month's short name over its day, e.g. "JAN" over "5"; null shows nothing.
	 *
	 * @param date the date, or null
	 */
	public void setDate(Date date) {
		// Locale.US keeps the month in English whatever the device language: "Jan" is upper-cased
		// to "JAN". "d" gives the day without a leading zero ("5", not "05"), and the newline puts
		// it under the month.
		setText(date == null ? "" : new SimpleDateFormat("MMM", Locale.US).format(date).toUpperCase(Locale.US) + "\n" + new SimpleDateFormat("d", Locale.US).format(date));
	}
}
