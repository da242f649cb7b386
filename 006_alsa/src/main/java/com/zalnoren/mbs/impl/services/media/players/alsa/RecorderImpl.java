/*
 * Records audio through an AlsaRecorderImpl helper as a javax.microedition.media player, with
 * capture settings taken from query parameters of the player's locator. Realize and prefetch
 * create the helper and register this player as its event sender. Deallocate and close tear it
 * down again. Starting the player only checks the locator; capture begins in startRecord, which
 * acts only while the player is STARTED and passes the parsed format to the helper. Controls are
 * matched by class name and created lazily per player, while the control classes are resolved once
 * and shared statically.
 */
package com.zalnoren.mbs.impl.services.media.players.alsa;

import com.zalnoren.mbs.services.media.MonolithicPlayer;
import com.zalnoren.mbs.services.media.util.AbstractPlayer;
import com.zalnoren.mbs.services.media.util.Util;

import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.DataSource;

public class RecorderImpl extends AbstractPlayer implements MonolithicPlayer {

  private static final String S_RATE = "rate";
  private static final String S_BITS = "bits";
  private static final String S_CHANNELS = "channels";
  private static final String S_ENDIAN = "endian";
  private static final String S_ENDIAN_LITTLE = "little";
  private static final String S_SIGN = "signed";
  private static final String S_SIGN_SIGNED = "signed";
  private static final String S_LEVEL = "level";
  private static final String S_LEVEL_OFF = "off";
  private static final String S_LEVEL_MAX_PEAK = "max_peak";

  private static final String S_PCM_DEV = "pcm_dev";

  /**
   * Read once when the class loads; a property value that is not a decimal integer makes class
   * initialization fail.
   */
  private static final int DEFAULT_RATE=Integer.parseInt(System.getProperty("media.alsarecorder.default.rate", "8000")), DEFAULT_BITS=Integer.parseInt(System.getProperty("media.alsarecorder.default.bits", "8"));
  public static final String MIXER_CHANNEL = System.getProperty("media.alsarecorder.volume.channel", "Mic");

  private AlsaRecorderImpl player;

  private AlsaRecordControl recordControl;
  private VolumeControl volumeControl;
  private AlsaSoundPressureControl meterControl;

  /**
   * recording is set after the helper accepts a record request and cleared by stopRecord; meter is
   * set only when recording with a level mode other than off, and it gates getLevel.
   */
  private boolean recording, meter;

  protected void doRealize() throws MediaException {
    // The debug and console flags are applied before the helper is built, so the helper receives
    // an already configured log.
    log().setDebug(Boolean.getBoolean("media.alsarecorder.debug"));
    log().setPrintOnConsole(Boolean.getBoolean("media.alsarecorder.console"));
    player = new AlsaRecorderImpl(log());
  }

  protected boolean doPrefetch() throws MediaException {
    // The helper is null again after a deallocate, so a later prefetch has to rebuild it.
    if (player == null) {
      player = new AlsaRecorderImpl(log());
    }
    player.setEventSender(this);
    // True only when the media.alsarecorder.autostart property equals "true", ignoring case.
    return Boolean.getBoolean("media.alsarecorder.autostart");
  }

  protected void doDeallocate() {
    if (player != null) {
      // The event sender is cleared before the helper quits; the helper is then dropped so a later
      // prefetch builds a fresh one.
      player.setEventSender(null);
      player.quit();
      player = null;
    }
    // Forces the next volume lookup to fetch its control from MixerFactory again.
    volumeControl = null;
  }

  protected void doClose() {
    doDeallocate();
  }

  protected void doStart() throws MediaException {
    // Only a scheme separator is required here; the format parameters are read later by
    // startRecord.
    int proto_ind = super.locator.indexOf("://");
    if (proto_ind == -1) {
      throw new MediaException("Missing player protocol! - " + super.locator);
    }
  }

  protected void doPostStart() {
    if (recordControl != null) {
      recordControl.playerStarted();
    }
  }

  protected void doStop() throws MediaException {
    if (recordControl != null) {
      recordControl.playerStopped();
    }
  }

  protected synchronized Control doGetControl(String type) {
    // Each branch resolves its class on first use and compares its name with the requested type; a
    // SourceControl request is answered by the player itself.
    if ((null == sourceControlClass ? sourceControlClass = classForName("com.zalnoren.mbs.services.media.control.SourceControl") : sourceControlClass).getName().equals(type)) {
      return this;
    } else if ((null == recordControlClass ? recordControlClass = classForName("javax.microedition.media.control.RecordControl") : recordControlClass).getName().equals(type)) {
      if (recordControl == null) {
        recordControl = new AlsaRecordControl(this);
      }
      return recordControl;
    } else if ((null == soundPressureControlClass ? soundPressureControlClass = classForName("com.zalnoren.mbs.services.media.control.SoundPressureControl") : soundPressureControlClass).getName().equals(type)) {
      if (meterControl == null) {
        meterControl = new AlsaSoundPressureControl(this);
      }
      return meterControl;
    } else if (null != MIXER_CHANNEL) {
      if ((null == volumeControlClass ? volumeControlClass = classForName("javax.microedition.media.control.VolumeControl") : volumeControlClass).getName().equals(type)) {
        if (volumeControl == null) {
          volumeControl = com.zalnoren.mbs.services.media.util.mixer.MixerFactory.getVolumeControl(MIXER_CHANNEL);
        }
        return volumeControl;
      } else if ((null == advancedMixerControlClass ? advancedMixerControlClass = classForName("com.zalnoren.mbs.services.media.control.AdvancedMixerControl") : advancedMixerControlClass).getName().equals(type)) {
        return com.zalnoren.mbs.services.media.util.mixer.MixerFactory.getMixerControl();
      }
    }
    return null;
  }

  public final Control[] getControls() {
    // With a mixer present the array holds the record, advanced mixer and volume controls in that
    // order; otherwise it holds only the record control.
    boolean addVol = null != MIXER_CHANNEL && null != com.zalnoren.mbs.services.media.util.mixer.MixerFactory.getMixerControl();
    Control[] ret = new Control[addVol ? 3 : 1];
    ret[0] = doGetControl((null == recordControlClass ? recordControlClass = classForName("javax.microedition.media.control.RecordControl") : recordControlClass).getName());
    if (addVol) {
      ret[1] = doGetControl((null == advancedMixerControlClass ? advancedMixerControlClass = classForName("com.zalnoren.mbs.services.media.control.AdvancedMixerControl") : advancedMixerControlClass).getName());
      ret[2] = doGetControl((null == volumeControlClass ? volumeControlClass = classForName("javax.microedition.media.control.VolumeControl") : volumeControlClass).getName());
    }
    return ret;
  }

  protected long doGetDuration() {
    // -1 matches the MMAPI convention for an unknown time, since a live capture has no fixed
    // length.
    return -1;
  }

  protected long doGetMediaTime() {
    if (player == null) {
      // No helper exists before realize or after deallocate, so the media time is reported as
      // unknown.
      return -1L;
    }
    return player.getMediaTime();
  }

  protected long doSetMediaTime(long now) throws MediaException {
    throw new MediaException("This method is not supported by the player");
  }

  public void setSource(DataSource source) throws MediaException {
    throw new MediaException("This method is not supported by the player");
  }

  public void setSource(InputStream stream, String type) throws MediaException {
    throw new MediaException("This method is not supported by the player");
  }

  public void sendEvent(String evt, Object data) {
    // A "closed" event moves the player to CLOSED and frees the helper; the state check keeps a
    // repeated event from doing this twice. The event is forwarded in every case.
    if (super.state != CLOSED && "closed".equals(evt)) {
      super.state = CLOSED;
      doDeallocate();
      doClose();
    }
    super.sendEvent(evt, data);
  }

  /**
   * The argument is the destination handed to the helper, while the format comes from the player's
   * own locator. Outside STARTED the call does nothing.
   */
  void startRecord(String locator) throws IllegalStateException {
    log().debug("[RecorderImpl] startRecord() / locator=" + super.locator + ", state=" + getState(), null);
    if (getState() == STARTED) {
      int rate = getIntArg(super.locator, S_RATE, DEFAULT_RATE);
      int bits = getIntArg(super.locator, S_BITS, DEFAULT_BITS);
      int channels = getIntArg(super.locator, S_CHANNELS, 1);
      // Endian is little when the parameter is absent or equals "little"; any other value gives
      // false. Signed is true only for "signed" and is false when the parameter is absent.
      boolean endian = getBooleanArg(super.locator, S_ENDIAN, S_ENDIAN_LITTLE, true);
      boolean signed = getBooleanArg(super.locator, S_SIGN, S_SIGN_SIGNED, false);
      // Gives the index into {off, max_peak}, so "level=MAX_PEAK" gives 1 and turns the meter on;
      // an unknown value gives 0.
      int level = getStringArg(super.locator, S_LEVEL, new String[] {S_LEVEL_OFF, S_LEVEL_MAX_PEAK}, 0);

      // May be null when the locator has no pcm_dev parameter; it is passed on unchanged.
      String pcm_dev = Util.getUriParameter(S_PCM_DEV, super.locator);

      if (player.record(pcm_dev, rate, bits, channels, endian, signed, level, locator, getThreadPoolManager())) {
        recording = true;
        if (level > 0) {
          meter = true;
        }
        sendEvent("recordStarted", new Long(-1L));
      } else {
        sendEvent("recordError", new String("Can't start recording"));
      }
    }
  }

  /**
   * Returns the index of the first reference that matches the value, ignoring case, or def when
   * the parameter is missing or matches nothing.
   */
  private static final int getStringArg(String uri, String key, String[] ref, int def) {
    String value = Util.getUriParameter(key, uri);
    if (value == null) {
      return def;
    }
    for (int i = 0; i < ref.length; i++) {
      if (value.equalsIgnoreCase(ref[i])) {
        return i;
      }
    }
    return def;
  }

  private static final int getIntArg(String uri, String key, int def) {
    int ret = def;
    String value = Util.getUriParameter(key, uri);
    if (value != null) {
      try {
        // A malformed number keeps the default, so "rate=abc" yields DEFAULT_RATE.
        ret = Integer.parseInt(value);
      } catch (NumberFormatException ex) { }
    }
    return ret;
  }

  private static final boolean getBooleanArg(String uri, String key, String ref, boolean def) {
    String value = Util.getUriParameter(key, uri);
    if (value == null) {
      return def;
    }
    return value.equalsIgnoreCase(ref);
  }

  void stopRecord() {
    // Does nothing unless a recording is active; otherwise it stops the helper, reports
    // recordStopped with -1, and clears both flags.
    if (recording) {
      player.stop();
      sendEvent("recordStopped", new Long(-1L));
      recording = false; meter = false;
    }
  }

  int setRecordSizeLimit(int size) {
    // Delegates to the helper, which exists only between prefetch and deallocate.
    return player.setSizeLimit(size);
  }

  int getLevel() {
    // -1 signals that no level is measured, because the meter is on only while recording with a
    // non-off level mode.
    if (!meter) { return -1; }
    return player.getLevel();
  }

  // lazily resolved control classes, used for matching control type names
  static Class sourceControlClass, recordControlClass, soundPressureControlClass, volumeControlClass, advancedMixerControlClass;
  /**
   * A missing class becomes a NoClassDefFoundError, an unchecked Error, so the inline lookups need
   * no try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
