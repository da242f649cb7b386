package com.zennotec.cp.gui.filebrowser2.plugin;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;

/**
 * Told what the user picks in a file browser widget.
 */
public interface FileBrowserSelectionListener {

	/**
	 * @param selectedFile the file, or null when none is selected
	 * @param source "source/fb" when the user picked it in the widget
	 */
	void fileSelected(CustomFile selectedFile, Object source);

	void directoryEntered(CustomFile directory);
}
