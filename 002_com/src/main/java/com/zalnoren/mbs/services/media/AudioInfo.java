package com.zalnoren.mbs.services.media;

/**
 * This class represents general audio stream info as returned by the stream
 * parser for the audio stream. It should be sharable among decoder and audio
 * device to allow open/efficient use later. For a compressed audio format most
 * of the data below is provided by the parser plugin, not the parser itself -
 * i.e. not all formats are known to the parser, only the ones it currently
 * supports itself.
 * 
 */
public class AudioInfo {
	/**
	 * format code: this is a combination of codec, sample size, signedness and
	 * endianness - see the AUDIO_FMT_* constants in {@link Constants}
	 */
	public int format;

	/** sample rate [Hz] */
	public int samprate;

	/** number of channels [1 - mono, 2 - stereo, as you'd expect] */
	public int channels;

	/** alignment for example in block audios like GSM, zero for undefined */
	public int blockSize;

	/** bit rate [bits/sec], zero for unknown value */
	public int bitrate;

	/**
	 * size of additional data, may be zero e.g. for wav or raw formats. If
	 * codec-specific initialization data is needed by a decoder plugin, it can
	 * be copied here by the parser.
	 */
	public int extraSize;

	/**
	 * type of the codec-specific extra data
	 */
	public int extraType;
	/**
	 * Codec-specific initialization bytes copied by the parser; extraSize gives their count and
	 * extraType their kind, e.g. AUDIO_EXT_WAVE for RIFF data with the format chunk.
	 */
	public byte[] extraData;

	/**
	 * number of samples: per channel for compressed formats, full count for
	 * raws; -1 for undefined
	 */
	public int numSamples;

	/**
	 * size of the whole stream in bytes, if known, otherwise -1.
	 */
	public long size;

	/**
	 * the suggested device buffer size, zero if unknown
	 */
	public int suggestedBufSize;

	/**
	 * Meant for logging; extraSize and extraData are left out, so the byte array is never printed
	 * whatever its size.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("AudioInfo - ");
		str.append("format: ").append(format).append(", ");
		str.append("samprate: ").append(samprate).append(", ");
		str.append("channels: ").append(channels).append(", ");
		str.append("blockSize: ").append(blockSize).append(", ");
		str.append("bitrate: ").append(bitrate).append(", ");
		str.append("extraType: ").append(extraType).append(", ");
		str.append("numSamples: ").append(numSamples).append(", ");
		str.append("size: ").append(size).append(", ");
		str.append("suggestedBufSize: ").append(suggestedBufSize);

		return str.toString();

	}
}
