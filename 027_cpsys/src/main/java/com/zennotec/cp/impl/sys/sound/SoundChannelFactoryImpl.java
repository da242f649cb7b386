package com.zennotec.cp.impl.sys.sound;

import com.zennotec.cp.sys.sound.SoundChannel;
import com.zennotec.cp.sys.sound.SoundChannelFactory;

import java.util.Hashtable;

/**
 * The sound channels over the mixer elements Master, PCM (media), Ringtone, Communication and
 * System.
 */
public class SoundChannelFactoryImpl implements SoundChannelFactory {

	private final Hashtable channels = new Hashtable();
	private SoundChannel active;

	public SoundChannelFactoryImpl() {
		channels.put("master", new MasterChannel(this));
		channels.put("media", new SoundChannelImpl("media", "PCM", this));
		channels.put("ringtone", new SoundChannelImpl("ringtone", "Ringtone", this));
		channels.put("communication", new SoundChannelImpl("communication", "Communication", this));
		channels.put("system", new SoundChannelImpl("system", "System", this));
	}

	public SoundChannel getChannelInstance(String id) {
		return id != null ? (SoundChannel) channels.get(id) : null;
	}

	public SoundChannel getActive() {
		return active;
	}

	/**
	 * @param channel the channel in use, or null for none
	 */
	void setActive(SoundChannel channel) {
		active = channel;
	}
}
