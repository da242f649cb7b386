package com.zennotec.cp.app.guimodel;

import com.zennotec.cp.app.gui.basic.KComponent;

/**
 * Service that puts a component into the status bar.
 */
public interface KStatusBarPlugin {

	public int getStatusbarPosition();

	/**
	 * Called on the Qt thread; a new call replaces the component of the previous one.
	 */
	public KComponent createStatusComponent();

	public void onLanguageChanged();
}
