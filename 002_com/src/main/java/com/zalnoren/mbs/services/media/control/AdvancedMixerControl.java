package com.zalnoren.mbs.services.media.control;

import javax.microedition.media.Control;

/**
 * A channel of the mixer is referred to by its name in getChannels method.
 *
 */
public interface AdvancedMixerControl extends Control {

    /**
     * Every String channel argument below is a name from this list, and the CHANNEL_ constants are
     * common names. A capture source takes two lookups: a channel from getCaptureChannels, then an
     * index into getCaptureSources for that same channel.
     */
    public String[] getChannels();

    public int getVolume(String channel);

	public int setVolume(String channel, int volume);

	public boolean isMuted(String channel);

	public void setMute(String channel, boolean mute);

	/**
	 * Channels that can be used as capture source. Result of this method should
	 * be used as argument to getCaptureSources()
	 *
	 * @return list of channels to obtain capture sources
	 */
	public String[] getCaptureChannels();

	/**
	 * Returns a list of source channels for a given capture channel.
	 *
	 * @param captureSourceChannel - name of the capture channel that can be obtained by method
	 * getCaptureChannels()
	 * @return a list of source channels for a given capture channel.
	 */
	public String[] getCaptureSources(String captureSourceChannel);

	/**
	 * Returns current capture source.
	 *
	 * @return to which
	 * item of the source list current capture is set to.
	 */
	public int getCaptureSource(String captureSourceChannel);

	/**
	 * Sets capture source by its index in
	 * getCaptureSources() for desired source.
	 *
	 * @param i index of the source
	 * to be set
	 */
	public int setCaptureSource(String captureSourceChannel, int i);

	/** Special channel called "Master Mono". */
    public static final String CHANNEL_MASTER_MONO = "Master Mono";

    /** Special channel called "Master". */
    public static final String CHANNEL_MASTER = "Master";

	/** PCM channel. */
    public static final String CHANNEL_PCM = "PCM";

	/** Line in channel. */
    public static final String CHANNEL_LINE = "Line";

	/** CD audio input channel. */
    public static final String CHANNEL_CD = "CD";

	/** Microphone input channel. */
    public static final String CHANNEL_MIC = "Mic";

	/** Auxiliary input channel. */
    public static final String CHANNEL_AUX = "Aux";

	/** Capture channel. */
    public static final String CHANNEL_CAPTURE = "Capture";
}
