package com.zalnoren.mbs.services.media;

/**
 * This interface represents a video device - screen/space - for a clip.
 * 
 */
public interface VideoDevice {
	/**
	 * Returns device capabilities. Can be combination of constants like
	 * {@link com.zalnoren.mbs.services.media.Constants#VIDEO_DEVICE_CAP_ALPHA
	 * VIDEO_DEVICE_CAP_ALPHA}
	 * 
	 * @return flags mask
	 */
	int getCapabilities();

	/**
	 * Initialize the device for a video stream.
	 * 
	 * @param info
	 *            {@link com.zalnoren.mbs.services.media.VideoInfo VideoInfo}
	 *            instance
	 */
	void init(VideoInfo info);

	/**
	 * Close device.
	 */
	void close();

	/**
	 * Provides a buffer to write into it the decoded data.
	 * 
	 * @return the video output buffer
	 */
	int[] getVideoBuffer();

	/**
	 * Draws video image. To be called after data is in the device video buffer.
	 */
	void draw();

	/**
	 * Tells if graphics is shown.
	 *
	 * @return <code>true</code> if visible
	 */
	boolean isShowing();

	/**
	 * Sets graphic visibility.
	 *
	 * @param show
	 *            <code>true</code> to be visible, <code>false</code> otherwise
	 */
	void setVisible(boolean show);
}
