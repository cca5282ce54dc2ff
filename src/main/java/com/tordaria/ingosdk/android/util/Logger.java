package com.tordaria.ingosdk.android.util;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log: one per class, writing to the Android log at or above the level set from the
 * config's logging_level (debug, info, warn or error; error when unset).
 */
public final class Logger
{
	/**
	 * The lowest android.util.Log priority that is written.
	 */
	private static int level = Log.ERROR;

	/**
	 * The tag of this logger's lines: its class's simple name.
	 */
	private final String tag;

	/**
	 * @param type the class that logs
	 */
	public Logger(Class<?> type)
	{
		this.tag = type.getSimpleName();
	}

	/**
	 * Sets the level of every logger.
	 *
	 * @param loggingLevel debug, info, warn or error, in any case; anything else means error
	 */
	public static void initializeLoggingLevel(String loggingLevel)
	{
		// Locale.US keeps the lowercasing independent of the device, so "INFO" still matches under
		// a Turkish locale. Null and blank fall to the default.
		String name = loggingLevel == null ? "" : loggingLevel.trim().toLowerCase(Locale.US);
		// level is static, so this changes every logger at once.
		switch (name)
		{
			case "debug":
				level = Log.DEBUG;
				break;
			case "info":
				level = Log.INFO;
				break;
			case "warn":
				level = Log.WARN;
				break;
			default:
				level = Log.ERROR;
				break;
		}
	}

	/**
	 * @return true when debug lines are written
	 */
	public static boolean isDebugEnabled()
	{
		// Lets callers skip building costly debug text; it uses the same test as debug().
		return level <= Log.DEBUG;
	}

	/**
	 * @param message the line to write at debug level
	 */
	public void debug(String message)
	{
		if (level <= Log.DEBUG)
		{
			// String.valueOf writes a null message as "null".
			Log.d(tag, String.valueOf(message));
		}
	}

	/**
	 * @param message the line to write at info level
	 */
	public void info(String message)
	{
		if (level <= Log.INFO)
		{
			Log.i(tag, String.valueOf(message));
		}
	}

	/**
	 * @param message the line to write at warn level
	 */
	public void warn(String message)
	{
		if (level <= Log.WARN)
		{
			Log.w(tag, String.valueOf(message));
		}
	}

	/**
	 * @param message the line to write at error level
	 */
	public void error(String message)
	{
		// Error lines are written at every level, since no level here is higher than ERROR.
		Log.e(tag, String.valueOf(message));
	}

	/**
	 * @param message the line to write at error level
	 * @param throwable the cause, written with its stack trace
	 */
	public void error(String message, Throwable throwable)
	{
		Log.e(tag, String.valueOf(message), throwable);
	}
}
