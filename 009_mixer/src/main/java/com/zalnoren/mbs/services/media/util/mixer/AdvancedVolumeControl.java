/*
 * Adapts a single named mixer channel to VolumeControl by forwarding every call, with that channel
 * name, to the shared mixer control that MixerFactory returns.
 */
package com.zalnoren.mbs.services.media.util.mixer;

import javax.microedition.media.control.VolumeControl;

/**
 * Simple wrapper around com.zalnoren.mbs.services.media.control.AdvancedMixerControl
 */
class AdvancedVolumeControl implements VolumeControl {
	
	/**
	 * Passed unchanged to each mixer call; this class does not check that the channel exists.
	 */
	private final String channel;
	
	/**
	 * Package private constructor
	 *
	 * @param channel      the channel name
	 */
	AdvancedVolumeControl(String channel) {
		this.channel = channel;
	}
	
	/**
	 * @see javax.microedition.media.control.VolumeControl#getLevel()
	 */
	public int getLevel() {
		// The mixer is fetched from MixerFactory on each call instead of being stored in this
		// object.
		return MixerFactory.getMixerControl().getVolume(channel);
	}
	
	/**
	 * @see javax.microedition.media.control.VolumeControl#setLevel(int)
	 */
	public int setLevel(int vol) {
		return MixerFactory.getMixerControl().setVolume(channel, vol);
	}
	
	/**
	 * @see javax.microedition.media.control.VolumeControl#isMuted()
	 */
	public boolean isMuted() {
		return MixerFactory.getMixerControl().isMuted(channel);
	}
	
	/**
	 * @see javax.microedition.media.control.VolumeControl#setMute(boolean)
	 */
	public void setMute(boolean state) {
		MixerFactory.getMixerControl().setMute(channel, state);
	}
}
