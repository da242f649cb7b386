package com.zennotec.cp.impl.sys.sound;

import com.zalnoren.mbs.services.media.control.AdvancedMixerControl;
import com.zalnoren.mbs.services.media.util.mixer.MixerFactory;
import com.zennotec.cp.sys.sound.SoundChannel;

import java.util.Vector;

/**
 * A sound channel on an element of the mixer; volume and mute are read from and written to the
 * mixer on every call.
 */
class SoundChannelImpl implements SoundChannel {

	private final String id;
	private final String element;
	private final SoundChannelFactoryImpl factory;
	private final Vector listeners = new Vector();

	SoundChannelImpl(String id, String element, SoundChannelFactoryImpl factory) {
		this.id = id;
		this.element = element;
		this.factory = factory;
	}

	public String getID() {
		return id;
	}

	public int getVolume() {
		AdvancedMixerControl mixer = MixerFactory.getMixerControl();
		return mixer != null ? mixer.getVolume(element) : 0;
	}

	public void setVolume(int volume) {
		AdvancedMixerControl mixer = MixerFactory.getMixerControl();
		if (mixer != null) {
			mixer.setVolume(element, Math.max(volume, 0));
		}
	}

	public boolean isMuted() {
		return isMuted(element);
	}

	public void setMuted(boolean muted) {
		setMuted(element, muted);
	}

	static boolean isMuted(String element) {
		AdvancedMixerControl mixer = MixerFactory.getMixerControl();
		return mixer != null && mixer.isMuted(element);
	}

	static void setMuted(String element, boolean muted) {
		AdvancedMixerControl mixer = MixerFactory.getMixerControl();
		if (mixer != null) {
			mixer.setMute(element, muted);
		}
	}

	public boolean isActive() {
		return factory.getActive() == this;
	}

	public void setActive(boolean active) {
		synchronized (factory) {
			if (active || isActive()) {
				factory.setActive(active ? this : null);
			}
		}
	}

	public void addSoundChannelListener(SoundChannelListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeSoundChannelListener(SoundChannelListener listener) {
		listeners.removeElement(listener);
	}

	public void notifyListeners(SoundChannelListener skip) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			if (all[i] != skip) {
				((SoundChannelListener) all[i]).channelPropertiesChanged(this);
			}
		}
	}
}
