/*
 * Runs the audio half of a CompositePlayer on its own MediaRun thread. render reads compressed
 * audio from the shared parser into a growable input buffer, decodes it and writes each decoded
 * chunk to the audio device. It stops when the player leaves STARTED, the stream ends, the stop
 * time passes or decoding fails. When a video thread exists, audio waits until it is at most 10000
 * timestamp units ahead of video. The player resets status to 0 on start and seek.
 */
package com.zalnoren.mbs.impl.services.media;

import com.zalnoren.mbs.services.media.AudioDecoder;
import com.zalnoren.mbs.services.media.AudioDevice;
import com.zalnoren.mbs.services.media.StreamParser;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** Audio Renderer Thread */
public class AudioRun extends MediaRun {
	private byte[] ibuf = null; // input buffer
	private int ibufsize = 0; // input buffer usable size

	/**
	 * Positive means decoded bytes to write and 0 is logged as a decode error. A negative value is
	 * the negated count of undecoded bytes left at the end of ibuf. Integer.MIN_VALUE ends
	 * rendering with an ERROR event.
	 */
	int status = 0; // used by decoder

	public AudioRun(CompositePlayer player) {
		super(player, "audio");
		// Falls back to 2048 bytes when the stream suggests no positive size.
		ibuf = new byte[(player.ainfo.suggestedBufSize > 0) ? player.ainfo.suggestedBufSize : 2048];
		ibufsize = ibuf.length;
	}

	// render - overridden method
	protected final void render() {
		StreamParser parser = player.parser;
		AudioDecoder decoder = player.adecoder;
		AudioDevice device = player.adevice;

		// Each write passes only the decoded byte count into this device-owned buffer.
		byte[] obuf = device.getAudioBuffer(); // output buffer
		int caps = device.getCapabilities();
		device.start();
		try {
			// doStopTimeControl is true only for the main thread past the stop time, and it also
			// stops the player.
			while (player.getState() == Player.STARTED && status != Integer.MIN_VALUE && !doStopTimeControl()) {
				if (player.vthread != null) {
					// wait while audio is too far ahead of video
					long diff = parser.getAudioTimestamp(0) - parser.getVideoTimestamp(0);
					while (player.getState() == Player.STARTED && diff > 10000) {
						try {
							Thread.sleep(10);
						} catch (Exception ignore) {
						}
						diff = parser.getAudioTimestamp(0) - parser.getVideoTimestamp(0);
					}
				}

				// Example: ibufsize 2048 and status -300 moves the last 300 bytes to the front. A
				// buffer that holds one whole incomplete frame grows by 1024 bytes instead.
				if (status < 0) { // had uncomplete compressed frame in input buffer
					status = -status;
					if (ibufsize > status) {
						if (log.getDebug()) log.debug("AudioRun.render(): copying " + status, null);
						System.arraycopy(ibuf, ibufsize - status, ibuf, 0, status);
					} else if (ibufsize == status) {
						if (log.getDebug()) log.debug("AudioRun.render(): reallocating", null);
						byte[] tmp = ibuf;
						ibuf = new byte[ibuf.length + 1024];
						System.arraycopy(tmp, 0, ibuf, 0, tmp.length);
					} else {
						// weird error
						status = 0;
					}
				}

				// Reads after the carried-over bytes; any negative result other than -1 skips
				// decoding this pass.
				ibufsize = parser.readAudio(0, ibuf, status, ibuf.length - status, 0);
				if (ibufsize == -1) break; // EOF
				if (ibufsize >= 0) { // Audio data is ready
					ibufsize += status;
					status = decoder.decode(ibuf, 0, ibufsize, obuf, 0, obuf.length, caps);
					while (status >= 0) {
						if (status > 0) {
							device.write(status);
						} else {
							if (log.getDebug()) log.debug("AudioRun.render(): decode error = " + status, null);
						}
						// Null input makes the decoder continue from data it already holds, until
						// a negative status.
						status = decoder.decode(null, 0, ibuf.length, obuf, 0, obuf.length, caps);
					}

				}
			}
		} catch (Throwable ioe) {
			log.warning("AudioRun.render(): severe error", ioe);
		}
		// flush audio data
		if (player.getState() == Player.STARTED) {
			// After a stop, including at stop time, the state is no longer STARTED, so the device
			// is stopped without draining.
			device.drain();
		}
		device.stop();
		parser = null;
		decoder = null;
		device = null;
		// Send error messages
		if (status == Integer.MIN_VALUE) {
			player.sendEvent(PlayerListener.ERROR, "Severe error decompressing audio data");
		}
	}

}
