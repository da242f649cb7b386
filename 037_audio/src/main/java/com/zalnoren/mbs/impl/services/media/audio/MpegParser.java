package com.zalnoren.mbs.impl.services.media.audio;

import com.zalnoren.mbs.services.media.AudioInfo;
import com.zalnoren.mbs.services.media.Constants;
import com.zalnoren.mbs.services.media.StreamParser;
import com.zalnoren.mbs.services.media.VideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.media.MediaException;
import javax.microedition.media.protocol.SourceStream;

/**
 * Parser for audio/mpeg (MPEG-1, 2 and 2.5, layers I to III). The stream is read whole on open and
 * its frames indexed, so the clip can be measured, reset and sought even when it comes from a
 * plain InputStream; a VBR info frame (Xing, Info, VBRI) and the ID3 tags are left out.
 */
public class MpegParser implements StreamParser {
	/** kbit/s by bitrate index: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I, layers II and III */
	private static final int[][] KBPS = {
			{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };
	private static final int[] RATES = { 44100, 48000, 32000 };
	/** the header bits that stay the same from frame to frame: sync, version, layer and rate */
	private static final int SAME = 0xFFFE0C00;

	private byte[] data;
	private int[] offset; // of each frame in data
	private int[] length; // of each frame
	private int count;
	private int samples; // per frame and channel
	private AudioInfo info;
	private int frame; // the frame being read
	private int done; // bytes of it already read

	public void open(SourceStream source) throws MediaException, IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = source.read(buf, 0, buf.length)) >= 0;) {
			all.write(buf, 0, n);
		}
		byte[] b = all.toByteArray();
		int i = 0;
		if (b.length >= 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') { // ID3v2, syncsafe size
			i = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F));
			if ((b[5] & 0x10) != 0) i += 10; // footer
		}
		int[] off = new int[b.length / 24 + 1], len = new int[off.length];
		int n = 0, first = 0, size = 0, max = 0;
		boolean vbr = false;
		for (; i + 4 <= b.length; i++) {
			int h = header(b, i), l = frameLength(h);
			if (l <= 0 || i + l > b.length || (n > 0 ? (h & SAME) != (first & SAME)
					: i + l + 4 <= b.length && (header(b, i + l) & SAME) != (h & SAME))) {
				continue; // no frame here, one of another stream, a cut one, or a false sync
			}
			if (n == 0) {
				first = h;
				if (isInfoFrame(b, i, h)) {
					i += l - 1;
					continue;
				}
			}
			vbr |= n > 0 && ((h ^ header(b, off[0])) & 0xF000) != 0;
			off[n] = i;
			len[n++] = l;
			size += l;
			max = Math.max(max, l);
			i += l - 1;
		}
		if (n == 0) {
			throw new MediaException("No MPEG audio frames");
		}
		int version = first >>> 19 & 3, layer = 4 - (first >>> 17 & 3);
		AudioInfo ai = new AudioInfo();
		ai.format = Constants.AUDIO_FMT_MPEG; // decoded to signed 16-bit little-endian
		ai.samprate = hz(first);
		ai.channels = (first >>> 6 & 3) == 3 ? 1 : 2;
		samples = layer == 1 ? 384 : layer == 3 && version != 3 ? 576 : 1152;
		ai.numSamples = n * samples;
		ai.size = size;
		// CompositePlayer gives the duration in microseconds as size*8000/bitrate, so the bitrate
		// is the average in kbit/s; negative when the frames' bitrates vary
		long us = ai.numSamples * 1000000L / ai.samprate;
		int kbps = (int) Math.max(1, (size * 8000L + us / 2) / us);
		ai.bitrate = vbr ? -kbps : kbps;
		ai.suggestedBufSize = max;
		synchronized (this) {
			data = b;
			offset = off;
			length = len;
			count = n;
			info = ai;
			frame = done = 0;
		}
	}

	public synchronized void close() {
		data = null;
		count = frame = done = 0;
	}

	public synchronized void reset() {
		frame = done = 0;
	}

	public boolean canSeek() {
		return true;
	}

	/**
	 * Type 1 seeks to a frame; otherwise the position is in microseconds, which is what
	 * CompositePlayer passes with type 0.
	 */
	public synchronized void seek(int type, int whichStream, long numSample) {
		if (info != null) {
			long f = type == 1 ? numSample : numSample * info.samprate / (samples * 1000000L);
			frame = (int) Math.max(0, Math.min(count, f));
			done = 0;
		}
	}

	public synchronized void reseekAudio(int whichStream, int numFrame) {
		frame = Math.max(0, Math.min(count, numFrame));
		done = 0;
	}

	public Hashtable getClipInfo() {
		return new Hashtable();
	}

	public int getAudioStreamsCount() {
		return 1;
	}

	public AudioInfo getAudioInfo(int whichStream) {
		return whichStream == 0 ? info : null;
	}

	/**
	 * Gives the frame, or as much of its rest as fits in len; -1 after the last frame.
	 */
	public synchronized int readAudio(int whichStream, byte[] buf, int off, int len, int dir) {
		if (frame >= count) {
			return -1;
		}
		int n = Math.min(len, length[frame] - done);
		System.arraycopy(data, offset[frame] + done, buf, off, n);
		done += n;
		if (done == length[frame]) {
			frame++;
			done = 0;
		}
		return n;
	}

	public synchronized long getAudioTimestamp(int whichStream) {
		return info == null ? 0 : (long) frame * samples * 1000000L / info.samprate;
	}

	public int getVideoStreamsCount() {
		return 0;
	}

	public VideoInfo getVideoInfo(int whichStream) {
		return null;
	}

	public int readVideo(int whichStream, byte[] buf, int off, int len, int skip) {
		return -1;
	}

	public long getVideoTimestamp(int whichStream) {
		return 0;
	}

	static int header(byte[] b, int i) {
		return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
	}

	/**
	 * @return the length in bytes of the frame with this header, or 0 if it is not a valid one
	 *         (free format included)
	 */
	static int frameLength(int h) {
		int version = h >>> 19 & 3, layer = 4 - (h >>> 17 & 3), bitrate = h >>> 12 & 15, rate = h >>> 10 & 3;
		if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer == 4 || bitrate == 0 || bitrate == 15 || rate == 3) {
			return 0;
		}
		int hz = hz(h);
		int bps = KBPS[version == 3 ? layer - 1 : layer == 1 ? 3 : 4][bitrate] * 1000;
		int pad = h >>> 9 & 1;
		if (layer == 1) {
			return (12 * bps / hz + pad) * 4;
		}
		return (layer == 3 && version != 3 ? 72 : 144) * bps / hz + pad;
	}

	private static int hz(int h) {
		int version = h >>> 19 & 3;
		return RATES[h >>> 10 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
	}

	/** A layer III frame that holds a Xing, Info or VBRI header instead of sound. */
	private static boolean isInfoFrame(byte[] b, int i, int h) {
		if ((h >>> 17 & 3) != 1) {
			return false;
		}
		boolean mono = (h >>> 6 & 3) == 3;
		int side = (h >>> 19 & 3) == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);
		int at = i + 4 + ((h & 0x10000) == 0 ? 2 : 0) + side;
		return tag(b, at, "Xing") || tag(b, at, "Info") || tag(b, i + 36, "VBRI");
	}

	private static boolean tag(byte[] b, int at, String t) {
		for (int k = 0; k < 4; k++) {
			if (at + k >= b.length || b[at + k] != t.charAt(k)) {
				return false;
			}
		}
		return true;
	}
}
