package com.zennotec.cp.gui.settings;

/**
 * A settings panel that saves its values when the screen's save button is pressed.
 */
public interface SaveButtonPressHandler {

	/**
	 * @throws SaveError when the values cannot be saved; the screen shows its message and keeps
	 * the panel
	 */
	void onSaveButtonPressed() throws SaveError;
}
