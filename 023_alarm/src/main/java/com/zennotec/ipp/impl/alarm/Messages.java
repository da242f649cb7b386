/*
 * Loads the plugin's localized texts once, when the class initializes, from
 * AlarmPlugin_<language>.properties, with the language taken from the system property
 * IPP.language, default "en". getString looks keys up and format fills MessageFormat placeholders.
 */
package com.zennotec.ipp.impl.alarm;

import com.zennotec.ipp.core.UTF8Properties;
import com.zennotec.ipp.core.objects.Status;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;

public class Messages {

	private static Locale locale;
	private static UTF8Properties localizationMap = null;

	static {
		locale = new Locale(System.getProperty("IPP.language", "en"));
		localizationMap = new UTF8Properties();

		try {
			// A missing file for the language, or an exception while loading it, falls back to the
			// English file.
			InputStream stream = Messages.class.getResourceAsStream("AlarmPlugin_" + locale.getLanguage() + ".properties");
			if (stream == null) {
				stream = Messages.class.getResourceAsStream("AlarmPlugin_en.properties");
			}
			load(stream);
		} catch (Exception e) {
			load(Messages.class.getResourceAsStream("AlarmPlugin_en.properties"));
		}
	}

	/**
	 * A null stream is skipped, the stream is always closed, and load errors are only logged, so
	 * lookups then miss.
	 */
	public static void load(InputStream localizationTable) {
		try {
			if (localizationTable != null) {
				localizationMap.load(localizationTable);
			}
		} catch (Exception e) {
			com.zennotec.ipp.impl.objects.Activator.getDefault().getLog()
					.log(new Status(4, "com.zennotec.ipp.objects", "Cannot load properties for Alram Control Unit", null, e));
		} finally {
			try {
				if (localizationTable != null) {
					localizationTable.close();
				}
			} catch (Exception e) {
				com.zennotec.ipp.impl.objects.Activator.getDefault().getLog()
						.log(new Status(4, "com.zennotec.ipp.objects", "Cannot load close the stream", null, e));
			}
		}
	}

	public static String getString(String key) {
		String result = localizationMap.getProperty(key);
		if (result == null) {
			// A missing key comes back marked, e.g. "title" gives "!title!", instead of null.
			result = '!' + key + '!';
		}
		return result;
	}

	public static String format(String key, Object[] arguments) {
		return MessageFormat.format(getString(key), arguments);
	}
}
