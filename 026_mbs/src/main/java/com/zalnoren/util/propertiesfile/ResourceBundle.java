package com.zalnoren.util.propertiesfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.osgi.framework.Bundle;

/**
 * Localized texts from a bundle's <code>&lt;base&gt;_&lt;locale&gt;.properties</code> files,
 * falling back from the full locale to its language and then to the base file.
 */
public class ResourceBundle {

	private final Properties texts = new Properties();
	private final ResourceBundle parent;

	private ResourceBundle(ResourceBundle parent) {
		this.parent = parent;
	}

	/**
	 * @param locale e.g. <code>de_DE</code>; <code>""</code> for the base file
	 * @return null when none of the files exists
	 */
	public static ResourceBundle getBundle(String baseName, String locale, Bundle bundle) {
		ResourceBundle rb = null;
		String name = baseName;
		String[] parts = locale.length() > 0 ? locale.split("_") : new String[0];
		for (int i = -1; i < parts.length; i++) {
			name = i < 0 ? baseName : name + "_" + parts[i];
			URL url = bundle.getResource(name + ".properties");
			if (url != null) {
				ResourceBundle next = new ResourceBundle(rb);
				try {
					InputStream in = url.openStream();
					next.texts.load(in);
					in.close();
					rb = next;
				} catch (IOException e) {
				}
			}
		}
		return rb;
	}

	/**
	 * @return the text, or null when no file of the chain holds the key
	 */
	public String getString(String key) {
		String text = texts.getProperty(key);
		return text != null || parent == null ? text : parent.getString(key);
	}
}
