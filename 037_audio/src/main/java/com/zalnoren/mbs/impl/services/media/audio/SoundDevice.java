package com.zalnoren.mbs.impl.services.media.audio;

import com.zalnoren.mbs.services.media.AudioDevice;
import com.zalnoren.mbs.services.media.AudioInfo;
import com.zalnoren.mbs.services.media.Constants;

import javax.microedition.media.MediaException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays PCM through a javax.sound.sampled line. Without one (no sound card) the samples are
 * consumed at their real rate, so playback still takes its time.
 */
public class SoundDevice implements AudioDevice {
	private final byte[] buffer = new byte[4608]; // an MPEG-1 frame of 16-bit stereo
	private SourceDataLine line;
	private long byteRate;
	private long due; // System.nanoTime when the samples consumed without a line are over

	public void open(AudioInfo info) throws MediaException {
		int bits = info.format & Constants.AUDIO_MASK_SIZE;
		byteRate = (long) info.samprate * info.channels * ((bits + 7) / 8);
		if (byteRate <= 0) {
			throw new MediaException("Unsupported audio: " + info);
		}
		AudioFormat format = new AudioFormat(info.samprate, bits, info.channels,
				(info.format & Constants.AUDIO_MASK_SIGNED) != 0, (info.format & Constants.AUDIO_MASK_BE) != 0);
		close();
		try {
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
		} catch (Exception | LinkageError e) {
			line = null; // no line for it: consume at the real rate
		}
	}

	public int write(int len) {
		if (line != null) {
			return line.write(buffer, 0, len);
		}
		due += len * 1000000000L / byteRate;
		long wait = due - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return len;
	}

	public byte[] getAudioBuffer() {
		return buffer;
	}

	public void close() {
		if (line != null) {
			line.close();
			line = null;
		}
	}

	public void start() {
		if (line != null) {
			line.start();
		}
		due = System.nanoTime();
	}

	public void stop() {
		if (line != null) {
			line.stop();
		}
	}

	public void drain() {
		if (line != null) {
			line.drain();
		}
	}

	public void reset() {
		if (line != null) {
			line.flush();
		}
		due = System.nanoTime();
	}

	public int getCapabilities() {
		return 0;
	}
}
