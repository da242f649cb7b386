/*
 * Declares the control surface for one MPlayer instance. It covers a lifecycle tracked by the six
 * STATE_ integers, setup through init and then start, and optional stream identification. It also
 * covers brightness, contrast, gamma, hue, saturation and volume adjustments, property access,
 * position and length queries, and transport commands such as pause, seek and quit.
 */
package com.zalnoren.mbs.impl.services.media.players.mplayer;

import com.zalnoren.mbs.services.media.EventPlugin;

import java.io.IOException;
import java.util.Dictionary;

public interface MPlayer extends EventPlugin {
  /**
   * getState returns one of these values, and PlayerImpl.setSource compares it with STATE_RUNNING
   * and STATE_PAUSED to decide whether a new file can be loaded into the live process.
   */
  public static final int STATE_INITIAL     = 0;
  public static final int STATE_INITIALIZED = 1;
  public static final int STATE_IDENTIFIED  = 2;
  public static final int STATE_RUNNING     = 3;
  public static final int STATE_PAUSED      = 4;
  public static final int STATE_CLOSED      = 5;

  public int getState();
  public void init(String fileLocator) throws IOException;
  /**
   * PlayerImpl passes wid as a window handle formatted with Long.toString, "0" when no video
   * control exists, and passes paused as the negation of the autostart setting.
   */
  public void start(String wid, boolean paused) throws IOException;

  public MPlayerIdentification getIdentification();
  public boolean getIdentifyEnabled();

  public void setBrightness(int value, boolean relative);
  public void setContrast(int value, boolean relative);
  public void setGamma(int value, boolean relative);
  public void setHue(int value, boolean relative);
  public void setSaturation(int value, boolean relative);
  public Dictionary getMetaInfo();
  public int getPercentPos();
  public String getProperty(String name);
  public void setProperty(String name, String value);
  public double getTimePos();
  public double getTimeLength();

  public boolean isFullscreen();

  public void keyDownEvent(String controlName);
  public void mute(int mode);

  public void pause();
  public boolean isPaused();
  public void quit();
  public void seek(int value, int mode);

  public void useMaster();

  public void setBorder(boolean value);
  public void setFulscreen(boolean value);
  public void setVolume(int value, boolean mute);

  public boolean isRunning();
}
