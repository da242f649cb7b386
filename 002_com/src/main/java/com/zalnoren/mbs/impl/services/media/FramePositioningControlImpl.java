/*
 * Converts between frame numbers and media time using vinfo.framerate as time per frame. It seeks
 * by setting the player's media time.
 */
package com.zalnoren.mbs.impl.services.media;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.FramePositioningControl;

/** FramePositioningControl implementation */
public class FramePositioningControlImpl implements FramePositioningControl {
	// Data fields
	private CompositePlayer player;

	public FramePositioningControlImpl(CompositePlayer player) {
		this.player = player;
	}

	public int seek(int frameNumber) {
		try {
			// Example: framerate 40000 and frame 25 give time 1000000. The frame is recomputed
			// from the time actually reached.
			return mapTimeToFrame(player.setMediaTime(frameNumber * player.vinfo.framerate));
		} catch (MediaException ex) {
			return mapTimeToFrame(player.getMediaTime());
		}
	}

	public int skip(int framesToSkip) {
		int curr = player.vinfo.done;
		// Returns the frames actually moved from vinfo.done.
		return seek(curr + framesToSkip) - curr;
	}

	public long mapFrameToTime(int frameNumber) {
		return frameNumber * player.vinfo.framerate;
	}

	public int mapTimeToFrame(long mediaTime) {
		return (int) (mediaTime / player.vinfo.framerate);
	}
}
