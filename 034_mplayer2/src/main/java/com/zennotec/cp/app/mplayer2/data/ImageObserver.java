package com.zennotec.cp.app.mplayer2.data;

/**
 * Told when an image file asked for is ready.
 */
public interface ImageObserver {

	void imageCreated(String filepath);
}
