package com.zalnoren.mbs.services.media;

/**
 * This interface represents a decoder for an video stream (
 * {@link com.zalnoren.mbs.services.media.StreamParser#getVideoInfo
 * StreamParser.getVideoInfo} ). If a decoder is needed for a clip, the minimal
 * contract is to have this interface implemented by a shared - for the whole
 * clip - decoder instance, that is at valid state as long as its signature
 * matches the parser running for the same clip.
 * 
 */
public interface VideoDecoder {
	/**
	 * Initializes the decoder for a video stream.
	 * 
	 * @param info
	 *            {@link com.zalnoren.mbs.services.media.VideoInfo VideoInfo}
	 *            instance
	 */
	void init(VideoInfo info);

	/**
	 * Decodes video frame.
	 *
	 * @param inBytes
	 *            encoded
	 *            picture
	 * @param off
	 *            start offset of the encoded data
	 * @param lenth
	 *            length of the encoded data
	 * @param out
	 *            buffer
	 * @param width
	 *            picture width
	 * @param height
	 *            picture height
	 * @param nFrame
	 *            current frame number
	 * @return decode status
	 */
	int decode(byte[] inBytes, int off, int lenth, int[] out, int width, int height, int nFrame);

	/**
	 * Closes the decoder.
	 */
	void close();

}
