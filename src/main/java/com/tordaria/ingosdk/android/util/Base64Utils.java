package com.tordaria.ingosdk.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Base64 image helpers.
 */
public final class Base64Utils
{
	/**
	 * Not instantiated.
	 */
	private Base64Utils()
	{
	}

	/**
	 * @param base64 an encoded image
	 * @return the decoded picture, or null when the text is no image
	 */
	public static Bitmap stringToImage(String base64)
	{
		if (StringUtils.isStringEmpty(base64))
		{
			return null;
		}
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		// decodeByteArray returns null when the decoded bytes are not an image format Android can
		// read.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
