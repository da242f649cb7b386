/*
 * Callback that MetaInfoManager invokes with a file's metadata map once it is loaded.
 */
package com.zennotec.cp.impl.gui.mplayer2.browser.plugin.ui;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;

import java.util.Map;

public interface MetaInfoReceivedCallback {
	public abstract void metaInfoReceived(CustomFile file, Map meta);
}
