package com.zennotec.cp.app.filebrowser2.data;

/**
 * Work on the files of a browser, stopped when the browser leaves them.
 */
public interface FSOperation {

	/**
	 * Stops the operation and returns when it has ended.
	 */
	void interruptAndWaitForFinish();
}
