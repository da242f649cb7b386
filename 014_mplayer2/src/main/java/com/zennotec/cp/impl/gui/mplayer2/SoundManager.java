/*
 * Reads and changes mute state and volume through the media and master sound channels that
 * Activator gets from the tracked sound channel factory. All methods look the channels up again on
 * each call and skip any channel that is null. Volume calls touch only the media channel, while
 * mute checks and listener registration involve both.
 */
package com.zennotec.cp.impl.gui.mplayer2;

import com.zennotec.cp.sys.sound.SoundChannel;
import com.zennotec.cp.sys.sound.SoundChannel.SoundChannelListener;

public class SoundManager {

    public static boolean isMuted() {
	SoundChannel mediaChannel = Activator.getMediaSoundChannel();
	SoundChannel masterChannel = Activator.getMasterSoundChannel();

	// A missing channel counts as muted, so the result is false only when both channels exist and
	// neither is muted.
	boolean isMediaMuted = true;
	if (mediaChannel != null) {
	    isMediaMuted = mediaChannel.isMuted();
	}
	boolean isMasterMuted = true;
	if (masterChannel != null) {
	    isMasterMuted = masterChannel.isMuted();
	}

	return isMasterMuted || isMediaMuted;
    }

    public static void setMuted(boolean muted,
	    SoundChannelListener listener2Skip) {
	SoundChannel mediaChannel = Activator.getMediaSoundChannel();
	SoundChannel masterChannel = Activator.getMasterSoundChannel();

	// Muting changes only the media channel; unmuting also unmutes the master channel, since
	// isMuted reports muted while either one is. Each changed channel notifies its listeners,
	// passing listener2Skip.
	if (mediaChannel != null) {
	    mediaChannel.setMuted(muted);
	    mediaChannel.notifyListeners(listener2Skip);
	}
	if (!muted && masterChannel != null) {
	    masterChannel.setMuted(false);
	    masterChannel.notifyListeners(listener2Skip);
	}
    }

    public static int getVolume() {
	SoundChannel soundChannel = Activator.getMediaSoundChannel();
	if (soundChannel != null) {
	    return soundChannel.getVolume();
	}
	// -1 stands for no media channel available.
	return -1;
    }

    public static void setVolume(int volume) {
	SoundChannel soundChannel = Activator.getMediaSoundChannel();
	if (soundChannel != null) {
	    soundChannel.setVolume(volume);
	}
    }

    public static void notifyVolumeListeners(
	    SoundChannelListener listener2Skip) {
	SoundChannel soundChannel = Activator.getMediaSoundChannel();
	// Listeners are notified only while the media channel reports itself active.
	if (soundChannel != null && soundChannel.isActive()) {
	    soundChannel.notifyListeners(listener2Skip);
	}
    }

    /**
     * The listener is added to both channels so that changes on either reach it;
     * removeSoundChannelListener takes it off both.
     */
    public static void addSoundChannelListener(SoundChannelListener listener) {
	SoundChannel soundChannel = Activator.getMediaSoundChannel();
	if (soundChannel != null) {
	    soundChannel.addSoundChannelListener(listener);
	}
	soundChannel = Activator.getMasterSoundChannel();
	if (soundChannel != null) {
	    soundChannel.addSoundChannelListener(listener);
	}
    }

    public static void removeSoundChannelListener(SoundChannelListener listener) {
	SoundChannel soundChannel = Activator.getMediaSoundChannel();
	if (soundChannel != null) {
	    soundChannel.removeSoundChannelListener(listener);
	}
	soundChannel = Activator.getMasterSoundChannel();
	if (soundChannel != null) {
	    soundChannel.removeSoundChannelListener(listener);
	}
    }

}
