package com.zalnoren.mbs.services.media;

import javax.microedition.media.MediaException;

/**
 * This interface represents an audio device - sound card/speaker - for a clip.
 * 
 */
public interface AudioDevice {
	/**
	 * Open device for the supplied audio stream info.
	 * 
	 * @param info
	 *            {@link com.zalnoren.mbs.services.media.AudioInfo AudioInfo}
	 *            instance
	 * @exception MediaException
	 *                on any error
	 */
	void open(AudioInfo info) throws MediaException;

	/**
	 * Writes data to device.
	 * 
	 * @param len
	 *            number of bytes valid in the buffer - as returned from
	 *            StreamParser.readAudio
	 * @return bytes written
	 */
	int write(int len);

	/**
	 * Returns audio buffer, it is used to write audio data into it.
	 * 
	 * @return the audio buffer
	 */
	byte[] getAudioBuffer();

	/**
	 * Waits for the last sample to be heard, then closes device. NOTE: to stop
	 * immediately use {@link #stop} instead.
	 */
	void close();

	/**
	 * Starts the device data processing.
	 */
	void start();

	/**
	 * Stops the device data processing.
	 */
	void stop();

	/**
	 * Drains device write queue.
	 */
	void drain();

	/**
	 * Drops pending samples from device read/write queue.
	 */
	void reset();

	/**
	 * Returns device capability flags. Currently defined flags are
	 * {@link com.zalnoren.mbs.services.media.Constants#AUDIO_DEVICE_CAP_DSOUND
	 * AUDIO_DEVICE_CAP_DSOUND}
	 * 
	 * @return bitmask with device capability flags.
	 */
	int getCapabilities();
}
