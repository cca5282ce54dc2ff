package com.tordaria.ingosdk.android.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular-expression helpers.
 */
public final class RegexUtil
{
	/**
	 * Not instantiated.
	 */
	private RegexUtil()
	{
	}

	/**
	 * @param input the text to search
	 * @param regex the pattern
	 * @param group the group to return
	 * @return the group of the first match, or null when nothing matches
	 */
	public static String findValue(String input, String regex, int group)
	{
		if (input == null)
		{
			return null;
		}
		// Compiled on every call. Group 0 is the whole match, and findValue("id=42", "id=(\\d+)",
		// 1) gives "42". A group past the pattern's count throws IndexOutOfBoundsException.
		Matcher matcher = Pattern.compile(regex).matcher(input);
		return matcher.find() ? matcher.group(group) : null;
	}
}
