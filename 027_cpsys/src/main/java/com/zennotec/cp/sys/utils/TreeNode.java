package com.zennotec.cp.sys.utils;

/**
 * An item of a tree the GUIs walk, e.g. in a bread crumb.
 */
public interface TreeNode {

	String getName();

	TreeNode getParent();

	boolean hasSubItems();

	TreeNode[] getSubItems();
}
