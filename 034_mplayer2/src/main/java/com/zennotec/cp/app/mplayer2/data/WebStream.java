package com.zennotec.cp.app.mplayer2.data;

/**
 * A web radio or TV station of the configuration: its name is the station's, its absolute path
 * the URL.
 */
public interface WebStream {

	boolean isVideo();

	/**
	 * @return the name of the station's node in the configuration
	 */
	String getConfigName();
}
