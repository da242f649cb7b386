package com.zalnoren.mbs.impl.services.media.audio;

import com.zalnoren.mbs.services.media.AudioDecoder;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes MPEG audio frames to signed 16-bit little-endian PCM with JLayer.
 * <p>
 * The call contract is AudioRun's: decode(in, offset, len, out, outOffset, outLen, caps) with the
 * input, then decode(null, ...) to go on with the same input. A positive result is the count of
 * PCM bytes put in out from outOffset, 0 a frame that could not be decoded, and a negative one ends
 * the input: -n keeps the cut frame in the last n input bytes for the next call, and
 * {@link #NO_LEFTOVER}, being beyond any input, keeps nothing. Integer.MIN_VALUE is a severe error.
 */
public class MpegDecoder implements AudioDecoder {
	static final int NO_LEFTOVER = -Integer.MAX_VALUE;

	private final Feed feed = new Feed();
	private Bitstream bitstream;
	private Decoder decoder;
	private short[] pcm;
	private int pcmAt, pcmEnd, channels;

	public int decode(byte[] in, int offset, int len, byte[] out, int outOffset, int outLen, int caps) {
		try {
			if (in != null) {
				feed.buf = in;
				feed.pos = feed.limit = offset;
				feed.end = offset + len;
				pcmAt = pcmEnd = 0;
			}
			if (pcmAt == pcmEnd) {
				int left = feed.end - feed.pos;
				if (left < 4) {
					return left == 0 ? NO_LEFTOVER : -left;
				}
				int size = MpegParser.frameLength(MpegParser.header(feed.buf, feed.pos));
				if (size <= 0) {
					feed.pos = feed.end; // not a frame: drop the input
					return 0;
				}
				if (size > left) {
					return -left;
				}
				feed.limit = feed.pos + size;
				decodeFrame();
			}
			int n = Math.min(pcmEnd - pcmAt, outLen / 2);
			n -= n % channels; // whole sample frames only
			for (int i = 0; i < n; i++) {
				short s = pcm[pcmAt++];
				out[outOffset++] = (byte) s;
				out[outOffset++] = (byte) (s >> 8);
			}
			return n * 2;
		} catch (Exception e) {
			bitstream = null; // start again clean from the next frame
			pcmAt = pcmEnd = 0;
			feed.pos = feed.limit;
			return 0;
		} catch (Error e) {
			return Integer.MIN_VALUE;
		}
	}

	/** Hands the frame between feed.pos and feed.limit to JLayer. */
	private void decodeFrame() throws Exception {
		if (bitstream == null) {
			bitstream = new Bitstream(feed);
			decoder = new Decoder();
		}
		Header h = bitstream.readFrame();
		if (h == null) {
			throw new Exception("no frame");
		}
		SampleBuffer sb = (SampleBuffer) decoder.decodeFrame(h, bitstream);
		bitstream.closeFrame();
		pcm = sb.getBuffer();
		pcmAt = 0;
		pcmEnd = sb.getBufferLength();
		channels = sb.getChannelCount();
	}

	public void close() {
		bitstream = null;
		decoder = null;
		feed.buf = null;
	}

	/** The input bytes up to the current frame's end, seen by JLayer as a stream. */
	private static final class Feed extends InputStream {
		byte[] buf;
		int pos, limit, end;

		public int read() {
			return pos < limit ? buf[pos++] & 0xFF : -1;
		}

		public int read(byte[] b, int off, int len) {
			if (len == 0) {
				return 0;
			}
			int n = Math.min(len, limit - pos);
			if (n <= 0) {
				return -1;
			}
			System.arraycopy(buf, pos, b, off, n);
			pos += n;
			return n;
		}
	}
}
