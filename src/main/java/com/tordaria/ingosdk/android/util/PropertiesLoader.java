package com.tordaria.ingosdk.android.util;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Reads a raw resource in the XML form of java.util.Properties
 * (&lt;properties&gt;&lt;entry key="..."&gt;value&lt;/entry&gt;&lt;/properties&gt;).
 */
public final class PropertiesLoader
{
	/**
	 * The values read.
	 */
	private final Properties properties;

	/**
	 * @param properties the values read
	 */
	private PropertiesLoader(Properties properties)
	{
		this.properties = properties;
	}

	/**
	 * Loads a raw properties resource.
	 *
	 * @param context the context whose resources hold the file
	 * @param rawResId the raw resource id
	 * @return the loaded values
	 * @throws Resources.NotFoundException when there is no resource with that id (e.g. 0)
	 * @throws IllegalStateException when the file is not a properties XML file
	 */
	public static PropertiesLoader loadConfigurationProperties(Context context, int rawResId)
	{
		// openRawResource throws Resources.NotFoundException before the try, so in that case there
		// is no stream to close.
		InputStream in = context.getResources().openRawResource(rawResId);
		try
		{
			Properties properties = new Properties();
			// An XML parse error comes as InvalidPropertiesFormatException, which is an
			// IOException, and is rethrown unchecked below with the resource id.
			properties.loadFromXML(in);
			return new PropertiesLoader(properties);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Could not read the properties of raw resource " + rawResId, e);
		}
		finally
		{
			IOUtils.safeClose(in);
		}
	}

	/**
	 * @param key the key
	 * @return the value, or null when the key is absent
	 */
	public String readStringValue(String key)
	{
		return properties.getProperty(key);
	}

	/**
	 * @param key the key
	 * @return true when the value is "true" in any case; false otherwise and when absent
	 */
	public boolean readBooleanValue(String key)
	{
		String value = properties.getProperty(key);
		// parseBoolean accepts only "true", ignoring case; "yes", "1" and "on" all give false.
		return value != null && Boolean.parseBoolean(value.trim());
	}

	/**
	 * @param key the key
	 * @return the number, or 0 when the key is absent or empty
	 * @throws NumberFormatException when the value is not a number
	 */
	public double readDoubleValue(String key)
	{
		String value = properties.getProperty(key);
		// Blank values also give 0, as isStringEmpty trims; "1e3" parses as 1000 and "NaN" as NaN.
		return StringUtils.isStringEmpty(value) ? 0 : Double.parseDouble(value.trim());
	}

	/**
	 * @return every key
	 */
	public Enumeration<?> getPropertyNames()
	{
		// Keys come in no fixed order.
		return properties.propertyNames();
	}
}
