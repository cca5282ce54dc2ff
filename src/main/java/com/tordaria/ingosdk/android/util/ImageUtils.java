package com.tordaria.ingosdk.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers.
 */
public final class ImageUtils
{
	/**
	 * The longest side, in pixels, of a scaled picture.
	 */
	private static final int MAX_SIDE = 1600;

	/**
	 * Not instantiated.
	 */
	private ImageUtils()
	{
	}

	/**
	 * Decodes a picture file no larger than the upload size.
	 *
	 * @param path the picture file
	 * @return the picture with its longest side at most 1600 pixels, or null when the file is no picture
	 */
	public static Bitmap getScaledBitmapFromFile(String path)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This reads only the size. For a file that is no picture, outWidth and outHeight stay -1,
		// the loop below does not run and the decode returns null.
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Halves until the longest side is at most 3200, which keeps it at 1600 or more. A 4000 x
		// 3000 photo decodes at sample 2 as 2000 x 1500, then scales by 0.8 to 1600 x 1200.
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE * 2)
		{
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
		{
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= MAX_SIDE)
		{
			return bitmap;
		}
		float scale = (float) MAX_SIDE / longest;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}
}
