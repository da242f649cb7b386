package com.zennotec.cp.gui.settings;

/**
 * The values of a settings panel could not be saved; the message is shown to the user.
 */
public class SaveError extends Exception {

	public SaveError(String message) {
		super(message);
	}
}
