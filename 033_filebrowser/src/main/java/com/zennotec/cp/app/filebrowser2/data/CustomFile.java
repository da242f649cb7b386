package com.zennotec.cp.app.filebrowser2.data;

import com.zennotec.cp.sys.utils.TreeNode;

/**
 * A file or folder a file browser lists; two are equal when their absolute paths are.
 */
public interface CustomFile extends TreeNode {

	String getAbsolutePath();

	boolean isDirectory();

	boolean exists();

	/**
	 * @return the folder the file is listed in, or null for the root
	 */
	CustomFile getParentFile();

	IconDescriptor getIconDescriptor();
}
