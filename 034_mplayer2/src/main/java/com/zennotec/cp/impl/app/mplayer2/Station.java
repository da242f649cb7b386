package com.zennotec.cp.impl.app.mplayer2;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.filebrowser2.data.IconDescriptor;
import com.zennotec.cp.app.mplayer2.data.WebStream;
import com.zennotec.cp.sys.utils.TreeNode;

/**
 * A web radio or TV station of the configuration: a node with NAME and URL.
 */
class Station implements CustomFile, WebStream {

	private final String configName;
	private final String name;
	private final String url;
	private final boolean video;

	Station(String configName, String name, String url, boolean video) {
		this.configName = configName;
		this.name = name;
		this.url = url;
		this.video = video;
	}

	public String getName() {
		return name;
	}

	public String getAbsolutePath() {
		return url;
	}

	public boolean isVideo() {
		return video;
	}

	public String getConfigName() {
		return configName;
	}

	public boolean isDirectory() {
		return false;
	}

	public boolean exists() {
		return true;
	}

	public CustomFile getParentFile() {
		return null;
	}

	public IconDescriptor getIconDescriptor() {
		return null;
	}

	public TreeNode getParent() {
		return null;
	}

	public boolean hasSubItems() {
		return false;
	}

	public TreeNode[] getSubItems() {
		return new CustomFile[0];
	}

	public boolean equals(Object o) {
		return o instanceof Station && ((Station) o).configName.equals(configName) && ((Station) o).url.equals(url);
	}

	public int hashCode() {
		return configName.hashCode();
	}
}
