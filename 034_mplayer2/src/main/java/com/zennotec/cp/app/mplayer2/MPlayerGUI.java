package com.zennotec.cp.app.mplayer2;

/**
 * The GUI of the media player, told of the player's changes from any thread.
 */
public interface MPlayerGUI extends MetaInfoGUI {

	void stateChanged(int state);

	void showVideo();

	void hideVideo();

	void fileBrowserConfigChanged();

	/**
	 * Runs the job under a wait dialog; its Cancel interrupts the player.
	 */
	void jobWaitDialog(Runnable job, String jobName, String text);
}
