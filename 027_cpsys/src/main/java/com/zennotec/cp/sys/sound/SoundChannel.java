package com.zennotec.cp.sys.sound;

/**
 * A sound channel: volume in percent and mute. Who changes it tells the other listeners with
 * notifyListeners.
 */
public interface SoundChannel {

	/**
	 * Told of a changed channel, on any thread.
	 */
	public interface SoundChannelListener {
		void channelPropertiesChanged(SoundChannel source);
	}

	String getID();

	int getVolume();

	void setVolume(int volume);

	boolean isMuted();

	void setMuted(boolean muted);

	/** @return whether the channel is in use */
	boolean isActive();

	/**
	 * Makes the channel the one in use, or none when it is and active is false; called by who
	 * plays on it.
	 */
	void setActive(boolean active);

	void addSoundChannelListener(SoundChannelListener listener);

	void removeSoundChannelListener(SoundChannelListener listener);

	/**
	 * Tells every listener but skip that the channel changed.
	 */
	void notifyListeners(SoundChannelListener skip);
}
