package com.zennotec.cp.gui.settings;

import com.zennotec.cp.app.gui.basic.KComponent;

/**
 * Pages of the settings screen under one node, registered as a service under this interface's
 * name: the children of the node at the root path, each with its own panel.
 */
public interface MultipleEntries {

	/**
	 * The ids of the nodes from the root down to the node holding the children.
	 */
	String[] getRootPath();

	String[] getRootDisplayNames();

	String[] getChildrenIDs();

	String[] getChildrenDisplayNames();

	/**
	 * Called when the entry's nodes have been put into the settings tree.
	 */
	void onTreeEnter();

	/**
	 * Called when the entry's nodes are taken out of the settings tree: the entry is unregistered
	 * or the screen closes.
	 */
	void onTreeExit();

	KComponent createPanel(String childId);

	void setTreeRow(String childId, TreeRow treeRow);

	void destroyPanel(String childId, KComponent panel);
}
