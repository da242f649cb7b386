package com.zalnoren.mbs.services.media.util.mixer;

import com.zalnoren.mbs.services.media.control.AdvancedMixerControl;

import javax.microedition.media.control.VolumeControl;

/**
 * This class is a helper factory class, which provides access to specific device's {@link AdvancedMixerControl}.
 * The AdvancedMixerControl implementation is provided by using the <i>media.mixer.class</i> system property.
 * It has to be set by the underlying device before looking for a suitable AdvancedMixerControl. 
 * If the system property is absent, {@link AlsaMixerControl} will be used by default.
 */
public class MixerFactory {
	
	/**
	 * Allocation/deallocation lock
	 */
	private static final Object lock = new Object();
	
	/**
	 * mixer control Instance
	 */
	private static AdvancedMixerControl instance;
	
	/**
	 * @return an instance of {@link AdvancedMixerControl} which implements the device specific volume/capture control
	 */
	public static final AdvancedMixerControl getMixerControl() {
		synchronized(lock) {
			if(instance == null) {
				try {
					// Creation is lazy and retried. If loading or instantiation fails, the error
					// is printed, instance stays null and the next call tries again.
					String clazz = System.getProperty("media.mixer.class");
					if(clazz == null) {
						clazz = "com.zalnoren.mbs.services.media.util.mixer.AlsaMixerControl";
					}
					
					// The named class needs a no-argument constructor that this package can reach.
					instance = (AdvancedMixerControl) Class.forName(clazz).newInstance();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		return instance;
	}
	
	/**
	 * @param channel the channel name
	 * @return a {@link VolumeControl} for the given channel or null if there is no such
	 */
	public static final VolumeControl getVolumeControl(String channel) {
		if(channel == null) throw new NullPointerException("Channel is null");
		AdvancedMixerControl mixer = getMixerControl();
		// A name qualifies if it is either a playback or a capture channel, and a null array from
		// the mixer counts as empty.
		if(mixer != null && (contains(mixer.getChannels(), channel) || contains(mixer.getCaptureChannels(), channel))) {
			return new AdvancedVolumeControl(channel);
		} 
		
		return null;
	}
	
	/**
	 * @param s an array of strings
	 * @param x the looked string
	 * @return true if (String[])s contains (String)x 
	 */
	private static final boolean contains(String[] s, String x) {
		for (int i = 0; s != null && i < s.length; i++) {
			if(s[i] != null && s[i].equals(x)) return true;
		}
		return false;
	} 
}
