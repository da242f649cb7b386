package com.zalnoren.mbs.impl.services.media.players.mplayer.control;

import com.zalnoren.mbs.impl.services.media.players.mplayer.MPlayer;

import javax.microedition.media.control.VolumeControl;

/**
 * Implementation of {@link VolumeControl} for MPlayer's own volume.
 */
public class MPVolumeControl implements VolumeControl {

  private final MPlayer mplayer;
  private boolean muted;

  public MPVolumeControl(MPlayer mPlayer) {
    mplayer = mPlayer;
  }

  public void setMute(boolean mute) {
    mplayer.mute(mute ? 1 : 0);
    muted = mute;
  }

  public boolean isMuted() {
    return muted;
  }

  public int setLevel(int level) {
    mplayer.setVolume(Math.max(0, Math.min(100, level)), true);
    return getLevel();
  }

  /** @return the volume 0-100, -1 if MPlayer does not tell it */
  public int getLevel() {
    return MPAdvancedImageTonalityControl.intProperty(mplayer, "volume"); //$NON-NLS-1$
  }
}
