package com.zennotec.cp.sys.sound;

/**
 * The panel's sound channels, registered as a service: master, media, ringtone, communication and
 * system.
 */
public interface SoundChannelFactory {

	/** @return the channel of the id, or null */
	SoundChannel getChannelInstance(String id);

	/** @return the channel in use, or null */
	SoundChannel getActive();
}
