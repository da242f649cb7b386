package com.zennotec.cp.gui.filebrowser2.plugin;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;

/**
 * A selection listener that also hears of the listings and of the widget's initialization.
 */
public interface FileBrowserSelectionListenerExt extends FileBrowserSelectionListener {

	void directoryListingStarted(CustomFile directory);

	void directoryListingFailed(CustomFile directory);

	void fileBrowserInitializing();
}
