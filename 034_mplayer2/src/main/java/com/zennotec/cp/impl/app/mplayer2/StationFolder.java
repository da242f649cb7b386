package com.zennotec.cp.impl.app.mplayer2;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.filebrowser2.data.FilesHolder;
import com.zennotec.cp.app.filebrowser2.data.IconDescriptor;
import com.zennotec.cp.sys.utils.TreeNode;

/**
 * The folder of the web radio or of the web TV stations in the player's browser, at the top of
 * the media folder's content; it lists the stations of the configuration as they are now.
 */
class StationFolder implements FilesHolder {

	private final MediaPlayerApplication app;
	private final boolean video;

	StationFolder(MediaPlayerApplication app, boolean video) {
		this.app = app;
		this.video = video;
	}

	public String getName() {
		return app.getLocalizer().getLocalizedProperty(video ? "Label.WebTVs" : "Label.WebRadios");
	}

	public String getAbsolutePath() {
		return video ? MediaPlayerApplication.TVS : MediaPlayerApplication.RADIOS;
	}

	public boolean isDirectory() {
		return true;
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
		return getSubItems().length > 0;
	}

	public TreeNode[] getSubItems() {
		return video ? app.getWebTVs() : app.getWebRadios();
	}
}
