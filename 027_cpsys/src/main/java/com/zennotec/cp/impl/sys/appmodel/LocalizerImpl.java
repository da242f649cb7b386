package com.zennotec.cp.impl.sys.appmodel;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.impl.sys.config.ConfigManagerImpl;
import com.zennotec.cp.impl.sys.settings.SystemSettingsImpl;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * The texts of an application instance from the project, in the system language.
 */
public class LocalizerImpl implements ApplicationLocalizer {

	private final String type;
	private final int id;

	public LocalizerImpl(String type, int id) {
		this.type = type;
		this.id = id;
	}

	private static String text(String type, String key) {
		Properties texts = ConfigManagerImpl.getTexts(type, SystemSettingsImpl.getLanguage());
		return texts != null ? texts.getProperty(key) : null;
	}

	public String getTitle() {
		return getLocalizedConfigProperty(id == -1 ? "TITLE" : id + ".TITLE", "<Title>");
	}

	public String getLocalizedProperty(String key) {
		return getLocalizedProperty(key, "<Text>");
	}

	public String getLocalizedProperty(String key, String def) {
		String text = text(type, key);
		return text != null ? text : def;
	}

	public String getLocalizedProperty(String key, Object[] params) {
		return MessageFormat.format(getLocalizedProperty(key), params);
	}

	public String getLocalizedConfigProperty(String key, String def) {
		return getLocalizedProperty(key, def);
	}

	public String getLocalizedConfigProperty(String key, String key2, String def) {
		return getLocalizedProperty(key, getLocalizedProperty(key2, def));
	}

	public String getExternalLocalizedProperty(String key, String[] applicationTypes) {
		for (int i = 0; applicationTypes != null && i < applicationTypes.length; i++) {
			String text = text(applicationTypes[i], key);
			if (text != null) {
				return text;
			}
		}
		return "<Text>";
	}

	public String getLocalizedSystemMessage(String key, Object[] params) {
		String text = text("CP-SHELL", key);
		return MessageFormat.format(text != null ? text : "<Text>", params);
	}
}
