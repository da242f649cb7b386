// Stand-in for the IPP designer's texts of package com.zennotec.ipp.editors.core.
package com.zennotec.ipp.editors.core;

import com.zennotec.ipp.core.UTF8Properties;

import java.io.InputStream;

public class Messages {
	private static final UTF8Properties texts = new UTF8Properties();

	static {
		try (InputStream in = Messages.class.getResourceAsStream("messages.properties")) {
			texts.load(in);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A missing key comes back between '!' marks. */
	public static String getString(String key) {
		String text = texts.getProperty(key);
		return text == null ? '!' + key + '!' : text;
	}
}
