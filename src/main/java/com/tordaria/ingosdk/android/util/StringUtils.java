package com.tordaria.ingosdk.android.util;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * String helpers.
 */
public final class StringUtils
{
	/**
	 * Not instantiated.
	 */
	private StringUtils()
	{
	}

	/**
	 * @param string the text
	 * @return true for null, empty or blank text
	 */
	public static boolean isStringEmpty(String string)
	{
		// trim strips every char up to a space, so tabs and newlines alone count as empty.
		return string == null || string.trim().length() == 0;
	}

	/**
	 * @param string the text
	 * @return true when the text is one or more digits only
	 */
	public static boolean isNumber(String string)
	{
		// ASCII digits only, across the whole string: "-1", "1.5" and "" are false. A long run may
		// still overflow any number type.
		return string != null && string.matches("[0-9]+");
	}

	/**
	 * @param pennies an amount in cents
	 * @return the amount in dollars for display, e.g. 12345 gives "$123.45"
	 */
	public static String getDollarAmountStringFromPennyAmount(long pennies)
	{
		// Always US format, whatever the device locale, so 5 gives "$0.05". Beyond 2^53 cents the
		// double no longer holds exact cents.
		return NumberFormat.getCurrencyInstance(Locale.US).format(pennies / 100.0);
	}

	/**
	 * @param context the context of the screen that shows it
	 * @param pennies an amount in cents
	 * @return the amount in dollars for display, e.g. 12345 gives "$123.45"
	 */
	public static String getDollarAmountDisplayStringFromPennyAmount(Context context, long pennies)
	{
		return getDollarAmountStringFromPennyAmount(pennies);
	}
}
