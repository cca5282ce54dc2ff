package com.tordaria.ingosdk.android.util;

import android.graphics.Color;

/**
 * Colour helpers for the branding values.
 */
public final class ColorUtils
{
	/**
	 * Not instantiated.
	 */
	private ColorUtils()
	{
	}

	/**
	 * @param color a colour such as "#1a2b3c" or "#801a2b3c", or null
	 * @return the colour; transparent when it is missing or not a colour
	 */
	public static int convertStringColorToInt(String color)
	{
		if (StringUtils.isStringEmpty(color))
		{
			return Color.TRANSPARENT;
		}
		try
		{
			// Trimmed so surrounding spaces do not fail the parse. "#801a2b3c" carries alpha 0x80
			// in front of the colour.
			return Color.parseColor(color.trim());
		}
		catch (IllegalArgumentException e)
		{
			return Color.TRANSPARENT;
		}
	}
}
