/*
 * Holds one node of a scenes breadcrumb tree: its name, parent link, child nodes, the provider of
 * scenes and sequences, and a group number. Callers set children, provider and group after
 * construction; release drops the object links.
 */
package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ScenesAndSequencesProvider;
import com.zennotec.cp.sys.utils.TreeNode;

/** Breadcrumb item supporting the scenes application
 */
public class ScenesBreadCrumbItem implements TreeNode {
	private String				name;
	private ScenesBreadCrumbItem	parent;
	private TreeNode[]			subItems;
	private ScenesAndSequencesProvider		provider;
	
	private int					group;		// group to associate with this item
	   
	/** Create a new bread crumb item given the name and a parent.
	 */
	public ScenesBreadCrumbItem(String name, ScenesBreadCrumbItem parent) {
		super();
		this.name = name;
		this.parent = parent;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TreeNode getParent() {
		return parent;
	}

	/**
	 * A null array and an empty array both count as having no sub-items.
	 */
	public boolean hasSubItems() {
		if (subItems != null && subItems.length != 0)
			return true;
		else
			return false;
	}

	public TreeNode[] getSubItems() {
		return subItems;
	}

	public void setSubItems(TreeNode[] subItems) {
		this.subItems = subItems;
	}

	public void setSceneProvider(ScenesAndSequencesProvider provider) {
		this.provider = provider;
	}

	public ScenesAndSequencesProvider getSceneProvider() {
		return provider;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;		
	}

	/**
	 * Nulls every object reference so the node no longer holds its neighbours or provider; group
	 * keeps its value.
	 */
	protected void release() {
		name = null;
		subItems = null;
		parent = null;
		provider = null;
	}
}
