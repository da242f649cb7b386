package com.zennotec.cp.app.appmodel;

/**
 * An application whose scenes and sequences the scenes application lists.
 */
public interface ScenesAndSequencesProvider {

	/**
	 * @return the group names, the index being the group number; null for none
	 */
	String[] getGroups();

	String getApplicationType();
}
