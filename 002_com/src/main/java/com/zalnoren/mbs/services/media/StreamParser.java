package com.zalnoren.mbs.services.media;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.media.MediaException;
import javax.microedition.media.protocol.SourceStream;

/**
 * This interface represents a media parser that provides data for a clip. It
 * has no methods that start decoding, only reads the clip raw data.
 * 
 * <p>
 * NOTE: in media API it is possible to have multiple audio/video streams. When
 * streams other than index 0 are used, check possible ordering issues -
 * multiple video streams in particular.
 * </p>
 * 
 * <p>
 * NOTE: here "sample" means "single decodable/playable unit" - in audio sense
 * it's an "emitter" thing (giving sound from a speaker), while in video - a
 * frame.
 * </p>
 * 
 * 
 */
public interface StreamParser {
	/**
	 * Opens input data ready for parsing It can be called multiple times -
	 * after reset() or close(). In the first case the same signature is
	 * expected. Data begin is expected to be block-aligned.
	 * 
	 * @param source
	 *            source data source
	 * @exception MediaException
	 *                on "discouraged operation" or data IO exception
	 * @see SourceStream
	 * @see #close
	 */
	void open(SourceStream source) throws MediaException, IOException;

	/**
	 * Closes input - the opposite of open.
	 */
	void close();

	/**
	 * Resets the input stream so that it is parsed again from the start. Used
	 * where no "seek" is supported (for ex. with sources that are streams).
	 */
	void reset() throws IOException;

	/** Can the parser seek or not. */
	boolean canSeek();

	/**
	 * Positions the input - or internal time base
	 * 
	 * @param type
	 *            seek granularity type: 0 for sample /frame/ -based, 1 for
	 *            block-based, 2 for time-based
	 * @param whichStream
	 *            stream type
	 * @param numSample
	 *            where to position
	 */
	void seek(int type, int whichStream, long numSample);

	/**
	 * Re-position audio buffer into a different frame while seeking.
	 * 
	 * @param whichStream
	 *            stream
	 * @param numFrame
	 *            where to position
	 */
	void reseekAudio(int whichStream, int numFrame);

	/**
	 * Returns media global files/feed info
	 * 
	 * @return clip info map name - string -> object value
	 */
	Hashtable getClipInfo();

	/**
	 * Returns count of available audio streams.
	 * 
	 * @return total count of audio streams
	 */
	int getAudioStreamsCount();

	/**
	 * Gets audio stream info
	 * 
	 * @param whichStream
	 *            stream
	 * @return AudioInfo instance, or null for no audio stream
	 */
	AudioInfo getAudioInfo(int whichStream);

	/**
	 * Reads audio data of one frame to provided buffer with specified direction.
	 * The count of read data is returned. 
	 * @param whichStream
	 *            audio stream index we want to access
	 * @param buf
	 *            buffer to be used for reading
	 * @param off
	 *            offset in the buffer to start signal to be placed
	 * @param len
	 *            length of the buffer
	 * @param dir
	 *            read direction
	 * @return len of valid data placed in the buffer
	 */
	int readAudio(int whichStream, byte[] buf, int off, int len, int dir) throws IOException;

	/**
	 * Gets audio timestamp — i.e. elapsed time of playback - of the current
	 * frame.
	 * 
	 * @param whichStream
	 *            stream
	 * @return sample position in microseconds
	 */
	long getAudioTimestamp(int whichStream);

	/**
	 * Returns count of available video streams.
	 * 
	 * @return total count of video streams
	 */
	int getVideoStreamsCount();

	/**
	 * Gets video stream info
	 * 
	 * @param whichStream
	 *            stream
	 * @return VideoInfo instance, or null for no video stream
	 */
	VideoInfo getVideoInfo(int whichStream);

	/**
	 * Reads video data of one frame to provided buffer with specified skip
	 * steps. The count of read data is returned.
	 * 
	 * @param whichStream
	 *            stream
	 * @param buf
	 *            buffer to be used for reading
	 * @param off
	 *            offset in the buffer to start signal to be placed
	 * @param len
	 *            buffer size
	 * @param skip
	 *            skip step
	 * 
	 * @return size of valid data placed in the buffer
	 */
	int readVideo(int whichStream, byte[] buf, int off, int len, int skip) throws IOException;

	/**
	 * Gets video timestamp — i.e. elapsed time of playback - of the current
	 * frame.
	 * 
	 * @param whichStream
	 *            stream
	 * @return video frame position in microseconds
	 */
	long getVideoTimestamp(int whichStream);

}
