package com.zennotec.cp.app.guimodel;

import java.util.Dictionary;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.sys.config.StateNode;

/**
 * The GUI of one application service instance.
 */
public interface ApplicationGUI {

	public String getType();

	public int getInstanceId();

	public KComponent getUI();

	public ApplicationGUI[] getChildren();

	/**
	 * Called with the activation properties each time the GUI is shown.
	 */
	public void showApplicationGUI(Dictionary props);

	public void accessLevelChanged(int newLevel);

	/**
	 * The GUI is not used after this.
	 */
	public void deactivate();

	/**
	 * @return the GUI's state tree, for diagnostics
	 */
	public StateNode getState();
}
