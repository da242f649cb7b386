package com.zalnoren.mbs.services.media;

/**
 * This interface represents a decoder for an audio stream (
 * {@link com.zalnoren.mbs.services.media.StreamParser#getAudioInfo
 * StreamParser.getAudioInfo} ). If a decoder is needed for a clip, the minimal
 * contract is to have this interface implemented by a shared - for the whole
 * clip - decoder instance, that is at valid state as long as its signature
 * matches the parser running for the same clip.
 * 
 */
public interface AudioDecoder {
	/**
	 * Decodes the supplied data.
	 * 
	 * @param in
	 *            input data
	 * @param offset
	 *            start offset of the input data to decode
	 * @param len
	 *            length of the input data to decode
	 * @param out
	 *            output buffer for decoded data
	 * @return length of the decoded data
	 */
	int decode(byte in[], int offset, int len, byte out[], int flush, int newStream, int nFrames);

	/**
	 * Closes the decoder
	 */
	void close();
}
