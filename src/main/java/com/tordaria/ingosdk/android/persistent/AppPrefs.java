/*
 * Wraps one private SharedPreferences file behind a process-wide singleton and adds typed helpers
 * for capture and display settings. setInstance must run first, because getInstance and every
 * static helper read the single static instance. The SharedPreferences methods pass straight
 * through to the wrapped file, while each set overload writes one key and commits it
 * synchronously. Several string settings fall back to string resources when their key is absent,
 * and numeric thresholds are stored as strings and parsed on read.
 */
package com.tordaria.ingosdk.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordaria.ingosdk.android.R;

import java.util.Map;
import java.util.Set;

public class AppPrefs implements SharedPreferences
{

	// region Constants
	private static final String SHARED_PREFERENCES_BASE_NAME = "Chexar_InGo_Preferences";

	/**
	 * Key names for values this class reads and writes itself; changing a string leaves any value
	 * already saved under the old key unreachable.
	 */
	private static final String HAS_BEEN_SHOWN_TIPS         = "has_been_shown_tips";
	private static final String FLASH_SETTING               = "flash_setting";
	private static final String AUTO_CAPTURE_SETTING        = "auto_capture";
	private static final String NUM_A2IA_FAIL_OVERS         = "num_a2ia_fail_overs";
	private static final String HAS_SHOWN_ABOUT             = "HAS_SHOWN_ABOUT";
	private static final String IS_MITEK_ENABLED            = "IS_MITEK_ENABLED";
	private static final String DELAY_TIME_IN_DAYS            = "DELAY_TIME_IN_DAYS";

	/**
	 * Public keys let other code store values, for instance through set, and some of them are read
	 * back by the getters below.
	 */
	public static final String CLAIM_ALL_REWARDS_ENABLED            = "CLAIM_ALL_REWARDS_ENABLED";
	public static final String IS_A2IA_AUTO_CAPTURE_ENABLED            = "IS_A2IA_AUTO_CAPTURE_ENABLED";
	public static final String CANCEL_ON_KYC       = "CANCEL_ON_KYC";
	public static final String CANCEL_ON_FEES       = "CANCEL_ON_FEES";
	public static final String CANCEL_BEFORE_CHECK       = "CANCEL_BEFORE_CHECK";
	public static final String CANCEL_ON_FRANKING       = "CANCEL_ON_FRANKING";
	public static final String A2IA_LICENSE       = "A2IA_LICENSE";
	public static final String SCREEN_TITLE = "SCREEN_TITLE";
	public static final String MIN_CHECK_AMOUNT_MESSAGE = "MIN_CHECK_AMOUNT_MESSAGE";
	public static final String MIN_CHECK_AMOUNT_IN_MINUTES_VALUE = "MIN_CHECK_AMOUNT_IN_MINUTES_VALUE";
	public static final String MIN_CHECK_AMOUNT_IN_MINUTES_MESSAGE = "MIN_CHECK_AMOUNT_IN_MINUTES_MESSAGE";
	public static final String MIN_CHECK_AMOUNT_IN_DAYS_VALUE = "MIN_CHECK_AMOUNT_IN_DAYS_VALUE";
	public static final String MIN_CHECK_AMOUNT_IN_DAYS_MESSAGE = "MIN_CHECK_AMOUNT_IN_DAYS_MESSAGE";

	private static final String SHOW_RATE_APP = "RATE_APP";
	// endregion


	// region Members
	private final SharedPreferences sharedPreferences;
	// endregion


	// region Static Members
	private static AppPrefs instance;
	// endregion


	// region Initialization
	public static void setInstance(Context context)
	{
		// Each call builds a new wrapper and replaces the previous one, and the static helpers use
		// whichever instance was set last.
		instance = new AppPrefs(context);
	}

	/**
	 * Returns null until setInstance has run, and in that case the static setters and getters
	 * below throw NullPointerException.
	 */
	public static AppPrefs getInstance()
	{
		return instance;
	}

	private AppPrefs(Context context)
	{
		// The file name is the base name followed by the app's package name, so each host app gets
		// its own file, and MODE_PRIVATE keeps it to that app.
		sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_BASE_NAME + context.getPackageName(), Context.MODE_PRIVATE);
	}
	// endregion


	// region Unsupported Methods
	@Override
	public Set<String> getStringSet(final String key, final Set<String> defValues)
	{
		return null;
	}
	// endregion


	// region Methods
	@Override
	public String getString(final String key, final String defValue)
	{
		// Passes through unchanged, so a key stored with another type throws ClassCastException
		// instead of returning the default.
		return this.sharedPreferences.getString(key, defValue);
	}

	@Override
	public float getFloat(final String key, final float defValue)
	{
		return this.sharedPreferences.getFloat(key, defValue);
	}

	@Override
	public long getLong(final String key, final long defValue)
	{
		return this.sharedPreferences.getLong(key, defValue);
	}

	@Override
	public int getInt(final String key, final int defValue)
	{
		return this.sharedPreferences.getInt(key, defValue);
	}

	@Override
	public boolean getBoolean(final String key, final boolean defValue)
	{
		return this.sharedPreferences.getBoolean(key, defValue);
	}

	@Override
	public boolean contains(final String key)
	{
		return this.sharedPreferences.contains(key);
	}

	@Override
	public Map<String, ?> getAll()
	{
		return this.sharedPreferences.getAll();
	}

	@Override
	public Editor edit()
	{
		return this.sharedPreferences.edit();
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener)
	{
		this.sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener)
	{
		this.sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
	// endregion


	// region Default Settings Methods
	public static void setFlashSetting(int flashSetting)
	{
		getInstance().set(FLASH_SETTING, flashSetting);
	}

	public static int getFlashSetting()
	{
		return getInstance().getInt(FLASH_SETTING, 0);
	}

	public static void setAutoCaptureSetting(int autoCapture)
	{
		getInstance().set(AUTO_CAPTURE_SETTING, autoCapture);
	}

	public static int getAutoCaptureSetting()
	{
		return getInstance().getInt(AUTO_CAPTURE_SETTING, 0);
	}

	public void setHasShownAbout(final boolean hasShownAbout)
	{
		set(HAS_SHOWN_ABOUT, hasShownAbout);
	}

	public boolean hasShownAbout()
	{
		return getBoolean(HAS_SHOWN_ABOUT, false);
	}

	public void setHasRatedApp(final boolean hasRatedApp)
	{
		set(SHOW_RATE_APP, hasRatedApp);
	}

	public boolean hasRatedApp()
	{
		return getBoolean(SHOW_RATE_APP, false);
	}

	public String getDelayTimeInDays(Context context)
	{
		// A missing key falls back to the string resource of the same name, so a stored value
		// overrides the packaged default without clearing it.
		return getString(DELAY_TIME_IN_DAYS, context.getString(R.string.DELAY_TIME_IN_DAYS));
	}

	public String getClaimAllRewardsEnabled(Context context)
	{
		// The stored or default text is lower-cased and its double quotes are removed, so a value
		// saved as "TRUE" wrapped in quotes comes back as true.
		return getString(CLAIM_ALL_REWARDS_ENABLED, context.getString(R.string.CLAIM_ALL_REWARDS_ENABLED)).toLowerCase().replace("\"", "");
	}

	public String getIsMitekEnabled(Context context)
	{
		return getString(IS_MITEK_ENABLED, context.getString(R.string.IS_MITEK_ENABLED)).toLowerCase().replace("\"", "");
	}

	public String getScreenTitle(Context context)
	{
		return getString(SCREEN_TITLE, null);
	}

	public String getMinCheckAmountInDaysMessage(Context context)
	{
		return getString(MIN_CHECK_AMOUNT_IN_DAYS_MESSAGE, context.getString(R.string.MIN_CHECK_AMOUNT_IN_DAYS_MESSAGE));
	}

	public String getMinCheckAmountInMinutesMessage(Context context)
	{
		return getString(MIN_CHECK_AMOUNT_IN_MINUTES_MESSAGE, context.getString(R.string.MIN_CHECK_AMOUNT_IN_MINUTES_MESSAGE));
	}

	public String getMinCheckAmountMessage(Context context)
	{
		return getString(MIN_CHECK_AMOUNT_MESSAGE, context.getString(R.string.MIN_CHECK_AMOUNT_MESSAGE));
	}

	public long getMinCheckAmountInDays()
	{
		// Values are kept as strings. A missing key parses "0" to 0, a stored "3" gives 3, and
		// non-numeric text throws NumberFormatException. A value written with the long overload
		// makes getString throw ClassCastException.
		return Long.valueOf(getString(MIN_CHECK_AMOUNT_IN_DAYS_VALUE, "0"));
	}

	public long getMinCheckAmountInMinutes()
	{
		return Long.valueOf(getString(MIN_CHECK_AMOUNT_IN_MINUTES_VALUE, "0"));
	}
	// endregion


	// region Utility Methods
	public boolean clearAll()
	{
		// Removes every key in the file, including ones other code wrote through edit, and reports
		// whether the commit succeeded.
		return edit().clear().commit();
	}

	public boolean set(final String key, final String value)
	{
		// A null string removes the key instead of storing it, so later getString calls return
		// their default.
		if (value == null)
		{
			return edit().remove(key).commit();
		}
		// commit writes synchronously and returns false if the write fails. Each overload opens
		// and commits its own Editor, so setting several keys costs one write each.
		return edit().putString(key, value).commit();
	}

	public boolean set(final String key, final float value)
	{
		return edit().putFloat(key, value).commit();
	}

	public boolean set(final String key, final long value)
	{
		return edit().putLong(key, value).commit();
	}

	public boolean set(final String key, final int value)
	{
		return edit().putInt(key, value).commit();
	}

	public boolean set(final String key, final boolean value)
	{
		return edit().putBoolean(key, value).commit();
	}
	// endregion
}
