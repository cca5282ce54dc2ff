package com.tordaria.ingosdk.android.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers.
 */
public final class IOUtils
{
	/**
	 * Not instantiated.
	 */
	private IOUtils()
	{
	}

	/**
	 * Reads a stream to its end as UTF-8 text.
	 *
	 * @param inputStream the stream, or null
	 * @return the text; "" for a null stream
	 * @throws IOException when reading fails
	 */
	public static String extractStringFromInputStream(InputStream inputStream) throws IOException
	{
		// The stream is left open; closing it is the caller's job.
		if (inputStream == null)
		{
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// With a non-empty buffer, read returns -1 only at the end and otherwise blocks for at
		// least one byte, so the loop never spins on zero.
		while ((read = inputStream.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
		// Decoding once, after all bytes, keeps a multi-byte character that straddles two reads
		// intact; malformed bytes become U+FFFD.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Closes quietly.
	 *
	 * @param closeable the stream to close, or null
	 */
	public static void safeClose(Closeable closeable)
	{
		if (closeable != null)
		{
			// Only IOException is swallowed; a runtime exception from close still propagates.
			try
			{
				closeable.close();
			}
			catch (IOException ignored)
			{
				// nothing more can be done with a stream that does not close
			}
		}
	}
}
