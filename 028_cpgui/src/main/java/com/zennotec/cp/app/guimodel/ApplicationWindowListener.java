package com.zennotec.cp.app.guimodel;

/**
 * Implemented by an application GUI that wants to know when its window opens, closes and
 * changes activation.
 */
public interface ApplicationWindowListener {

	public void windowOpened();

	/**
	 * Called before the GUI is deactivated.
	 */
	public void windowClosing();

	public void windowActivated();

	public void windowDeactivated();
}
