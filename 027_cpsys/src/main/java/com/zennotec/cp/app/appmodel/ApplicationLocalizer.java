package com.zennotec.cp.app.appmodel;

/**
 * The texts of an application instance in the current language, from the project.
 */
public interface ApplicationLocalizer {

	/** @return the instance's title */
	String getTitle();

	/** @return the text, or "&lt;Text&gt;" where the project has none */
	String getLocalizedProperty(String key);

	/** @return the text, or the default where the project has none */
	String getLocalizedProperty(String key, String def);

	/** @return the text with {0}.. replaced by the parameters */
	String getLocalizedProperty(String key, Object[] params);

	/** @return the text of a configured item, or the default */
	String getLocalizedConfigProperty(String key, String def);

	/** @return the text of the first key the project has, or the default */
	String getLocalizedConfigProperty(String key, String key2, String def);

	/** @return the text from the first of the application types that has it */
	String getExternalLocalizedProperty(String key, String[] applicationTypes);

	/** @return a system text (the CP-SHELL texts) with {0}.. replaced by the parameters */
	String getLocalizedSystemMessage(String key, Object[] params);
}
