package com.zennotec.cp.gui.settings;

import com.zennotec.cp.app.gui.basic.KComponent;

/**
 * A page of the settings screen, registered as a service under this interface's name. Its node
 * sits at the end of its tree path; the nodes before it are shared with the entries naming them.
 */
public interface SingleEntry {

	/**
	 * The ids of the nodes from the root down to this entry's node.
	 */
	String[] getTreePath();

	/**
	 * The names shown for the nodes of the tree path, one per id.
	 */
	String[] getNodesDisplayNames();

	/**
	 * The panel shown while the entry's node is selected; a SaveButtonPressHandler panel is saved
	 * by the screen's save button.
	 */
	KComponent createPanel();

	/**
	 * The row showing the entry's node in the tree.
	 */
	void setTreeRow(TreeRow treeRow);

	/**
	 * Frees a panel made by createPanel when its node is left or the screen closes.
	 */
	void destroyPanel(KComponent panel);
}
