package com.zalnoren.mbs.impl.services.media.players.mplayer.control;

import com.zalnoren.mbs.impl.services.media.players.mplayer.MPlayer;
import com.zalnoren.mbs.services.media.control.AdvancedImageTonalityControl;

/**
 * Implementation of {@link AdvancedImageTonalityControl} over MPlayer's video equalizer.
 */
public class MPAdvancedImageTonalityControl implements AdvancedImageTonalityControl {

  private final MPlayer mplayer;

  public MPAdvancedImageTonalityControl(MPlayer mPlayer) {
    mplayer = mPlayer;
  }

  /** @return the property as a whole number, -1 if MPlayer does not tell it */
  static int intProperty(MPlayer mplayer, String name) {
    try {
      return (int) Math.round(Double.parseDouble(mplayer.getProperty(name)));
    } catch (RuntimeException e) {
      return -1;
    }
  }

  public int setHue(int hue) {
    mplayer.setHue(hue, true);
    return getHue();
  }

  public int getHue() {
    return intProperty(mplayer, "hue"); //$NON-NLS-1$
  }

  public int setSaturation(int saturation) {
    mplayer.setSaturation(saturation, true);
    return getSaturation();
  }

  public int getSaturation() {
    return intProperty(mplayer, "saturation"); //$NON-NLS-1$
  }

  public int setBrightness(int brightness) {
    mplayer.setBrightness(brightness, true);
    return getBrightness();
  }

  public int getBrightness() {
    return intProperty(mplayer, "brightness"); //$NON-NLS-1$
  }

  public int setContrast(int contrast) {
    mplayer.setContrast(contrast, true);
    return getContrast();
  }

  public int getContrast() {
    return intProperty(mplayer, "contrast"); //$NON-NLS-1$
  }

  public int setGamma(int gamma) {
    mplayer.setGamma(gamma, true);
    return getGamma();
  }

  public int getGamma() {
    return intProperty(mplayer, "gamma"); //$NON-NLS-1$
  }
}
