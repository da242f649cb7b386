package com.zennotec.cp.app.gui.additional.browser;

import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.sys.utils.TreeNode;

/**
 * The columns of a browser's list and the cells of its entries, supplied by an application.
 */
public interface BrowserColumnProvider {

	/**
	 * The columns for listing the children of the parent.
	 */
	KListColumn[] getListColumns(TreeNode parent, TreeNode[] children);

	KScrollableComponent getListCellComponent(TreeNode item, int column);
}
