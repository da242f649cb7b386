package com.zennotec.cp.app.mplayer2;

/**
 * What the player shows of the played medium.
 */
public interface MetaInfoGUI {

	void setCurrentPlaytime(long time);

	void setTotalPlaytime(long time);

	void setSongTitle(String title);

	void setIcyGenre(String genre);

	void setIcyName(String name);

	void setStreamURL(String url);

	/**
	 * @return the window that shows the video
	 */
	Long getNativeVideoComponentId();
}
