package com.zalnoren.mbs.services.media.util.mixer;

import com.zalnoren.mbs.services.media.control.AdvancedMixerControl;

import javax.microedition.media.control.VolumeControl;

/**
 * ALSA mixer control
 */
class AlsaMixerControl implements AdvancedMixerControl, VolumeControl {
	static {
		// Runs when the class is initialised; if the library is missing, the error is thrown from
		// Class.forName in MixerFactory, which catches it and returns null.
		System.loadLibrary("amixer"); 
	}
	
	/**
	 * The default channel. "Master" by default.
	 * The default channel is used to getLevel/setLevel/isMuted/setMute
	 */
	public static final String MIXER_CHANNEL = System.getProperty("media.mixer.default.channel", "Master");

	/**
	 * Global lock object
	 */
	private static final Object global_lock = new Object();
	
	
	/**
	 * @return an array of the list of the names of the channels that are supported by the Mixer Control.
	 */
	public String[] getChannels() {
		// One static lock serializes every native call across all instances, and the
		// default-channel methods also take it because they go through these methods.
		synchronized(global_lock) {
			return nGetChannels();
		}
	}
	
	/**
	 * Gets the channel's volume level.
	 * The volume is expressed in percents.
	 *
	 * @param channel the channel name
	 * @return Channel's volume level
	 */
	public int getVolume(String channel) {
		synchronized(global_lock) {
			return nGetVolume(channel);
		}
	}
	
	/**
	 * Sets the channel's volume level.
	 * If the level set is greater than 100 percent,
	 * then 100 percent is set.
	 *
	 * @param channel the channel name
	 * @param vol the volume level to set (value 0..100)
	 * @return the new channel volume
	 */
	public int setVolume(String channel, int vol) {
		synchronized(global_lock) {
			// Only the upper bound is capped, so 150 becomes 100, while negative values reach the
			// native call unchanged.
			return nSetVolume(channel, Math.min(vol, 100));
		}
	}
	
	/**
	 * Gets the channel status (muted or not).
	 *
	 * @param channel the channel name
	 * @return true if the channel is muted
	 */
	public boolean isMuted(String channel) {
		synchronized(global_lock) {
			// The native result has inverted sense: 0 means the channel is muted, and any other
			// value means it is not.
			int ret = nIsMuted(channel);
			return ret == 0;
		}
	}
	
	/**
	 * Sets the channel's mute state.
	 *
	 * @param channel the channel name
	 * @param state the channel's mute state
	 */
	public void setMute(String channel, boolean state) {
		synchronized(global_lock) {
			// The native flag receives the opposite of state, which matches the inverted sense
			// read back in isMuted.
			nSetMute(channel, !state);
		}
	}
	
	
	/**
	 * @return the list of the names of the capture channels
	 */
	public String[] getCaptureChannels() {
		synchronized(global_lock) {
			return nGetCaptureChannels();
		}
	}
	
	/**
	 * @param channel - the name of the capture channel
	 * @return an array of available capture's sources of given channel
	 */
	public String[] getCaptureSources(String channel) {
		synchronized(global_lock) {
			return nGetCaptureSources(channel);
		}
	}
	
	/**
	 * @param channel - capture's channel, for which the source will be returned
	 * @return the index of the currently selected source of the given capture 
	 * channel. If there is no capture channel or no sources negative value is returned.
	 */
	public int getCaptureSource(String channel) {
		synchronized(global_lock) {
			return nGetCaptureSource(channel);
		}
	}

	/**
	 * Sets the capture's source of the given channel to the specified.
	 *
	 * @param channel - a name of the capture channel, for which a source will be set
	 * @param source - the index of the requested source. If negative value of the 
	 * available sources array's length is specified, no updates will be applied to 
	 * the internal mixer
	 * @return the index of the new capture source amongst all available.
	 * If there is no capture channel or no sources negative value is returned.
	 */
	public int setCaptureSource(String channel, int source) {
		synchronized(global_lock) {
			return nSetCaptureSource(channel, source);
		}
	}
    
	
	/**
	 * @see javax.microedition.media.control.VolumeControl#getLevel()
	 */
	public int getLevel() {
		// MIXER_CHANNEL is read once when the class loads, so changing the property afterwards has
		// no effect.
		return getVolume(MIXER_CHANNEL);
	}
	
	/**
	 * @see javax.microedition.media.control.VolumeControl#setLevel(int)
	 */
	public int setLevel(int level) {
		return setVolume(MIXER_CHANNEL, level);
	}
	
	/**
	 * @see javax.microedition.media.control.VolumeControl#isMuted()
	 */
	public boolean isMuted() {
		return isMuted(MIXER_CHANNEL);
	}
	
	/**
	 * @see javax.microedition.media.control.VolumeControl#setMute(boolean)
	 */
	public void setMute(boolean state) {
		setMute(MIXER_CHANNEL, state);
	}
	
	
	////////////////////////////////////////////////////////////////
    //                     NATIVES                                //
	////////////////////////////////////////////////////////////////
    
	private static native String[] nGetChannels();
	private static native int nGetVolume(String channel);
	private static native int nSetVolume(String channel, int percentage);
	private static native int nIsMuted(String channel);
	private static native int nSetMute(String channel, boolean muted);
    
    private static native String[] nGetCaptureChannels();
    private static native String[] nGetCaptureSources(String capture_channel);
    private static native int nGetCaptureSource(String capture_channel);
    private static native int nSetCaptureSource(String capture_channel, int index);
}
