/*
 * Adapts an MPlayer slave process to the MMAPI Player lifecycle provided by AbstractPlayer.
 * Realize builds an MPlayerSlaveImpl from the configured binary and optional config file, runs
 * init on the locator, and rejects media that identification finds to have neither audio nor
 * video. Prefetch starts the process, paused unless media.mplayer.autostart is set and bound to
 * the video control's window handle when one exists. Start and stop both map onto the slave's
 * pause call, and deallocate or a "closed" event from the slave tears down the process and the
 * video control.
 */
package com.zalnoren.mbs.impl.services.media.players.mplayer;

import com.zalnoren.mbs.impl.services.media.players.mplayer.control.MPAdvancedImageTonalityControl;
import com.zalnoren.mbs.impl.services.media.players.mplayer.control.MPMetaDataControl;
import com.zalnoren.mbs.impl.services.media.players.mplayer.control.MPVolumeControl;
import com.zalnoren.mbs.impl.services.media.players.mplayer.control.MPlayerWidVideoControl;
import com.zalnoren.mbs.services.media.MonolithicPlayer;
import com.zalnoren.mbs.services.media.control.SourceControl;
import com.zalnoren.mbs.services.media.util.AbstractPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.protocol.DataSource;

public class PlayerImpl extends AbstractPlayer implements MonolithicPlayer {
  public static final String MPLAYER_PATH      = "media.mplayer.path";          //$NON-NLS-1$
  public static final String MPLAYER_CFG       = "media.mplayer.config";        //$NON-NLS-1$
  /**
   * Read once at class load; when true, each lifecycle method prints its elapsed time through
   * measure.
   */
  private static final boolean MEASURE_SUMMARY = Boolean.getBoolean("media." + "mplayer" + ".measure.summary"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

  /**
   * Created in doRealize and nulled by doDeallocate; doGetControl, doGetDuration and
   * doSetMediaTime dereference it directly, so they need a realized player.
   */
  private MPlayerSlaveImpl player;
  /**
   * Created lazily by doGetControl and reused; startProcess passes its window handle to the slave.
   */
  private MPlayerWidVideoControl videoControl;

  private final  String mplayerPath;
  private final  String mplayerConf;

  public PlayerImpl() {
    String x = System.getProperty(MPLAYER_CFG);
    // A config path is kept only if the file exists at construction time; otherwise null goes to
    // the slave.
    this.mplayerConf = x == null || !new File(x).exists() ? null : x;
    this.mplayerPath = System.getProperty(MPLAYER_PATH, "mplayer"); //$NON-NLS-1$
  }

  protected void doRealize() throws MediaException {
    // t0 is sampled only when summary measuring is on; otherwise it stays 0 and is never read.
    long t0 = MEASURE_SUMMARY ? System.currentTimeMillis() : 0;

	//log configuration
	log().setDebug(Boolean.getBoolean("media.mplayer.debug")); //$NON-NLS-1$
	log().setPrintOnConsole(Boolean.getBoolean("media.mplayer.console")); //$NON-NLS-1$

    // Each realize builds a fresh slave, and init runs on the locator stored earlier by setSource.
    player = new MPlayerSlaveImpl(mplayerPath, mplayerConf, log());
    try {
      player.init(super.locator);
    } catch (Exception e) {
      log().error("[MPlayer] Error during init", e); //$NON-NLS-1$
      // Any init failure, checked or runtime, is logged and rethrown as a MediaException that
      // carries only its toString text.
      throw new MediaException(e.toString());
    }

    // The stream check runs only with identification enabled; otherwise unsupported media is not
    // caught here.
    if (player.getIdentifyEnabled()) {
      MPlayerIdentification id = player.getIdentification();
      if (!id.hasAudio() && !id.hasVideo()) {
        throw new MediaException(
          "Media stream (" + super.locator + //$NON-NLS-1$
          ") is not supported by MPlayer" + //$NON-NLS-1$
          ", Identification: " + id); //$NON-NLS-1$
      }
    }

    if (MEASURE_SUMMARY) measure("*** doRealize()", t0); //$NON-NLS-1$
  }

  protected boolean doPrefetch() throws MediaException {
    long t0 = MEASURE_SUMMARY ? System.currentTimeMillis() : 0;

    // Read on each prefetch: it decides whether the process starts paused, and it is also the
    // value returned.
    boolean autostart = Boolean.getBoolean("media.mplayer.autostart"); //$NON-NLS-1$
    startProcess(autostart);

    if (MEASURE_SUMMARY) measure("*** doPrefetch(" + super.locator + ")" + "   total", t0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    return autostart;
  }

  protected void doDeallocate() {
    long t0 = MEASURE_SUMMARY ? System.currentTimeMillis() : 0;
    try {
      if (player  != null) {
        // The event sender is cleared before quit so the slave no longer has this player to report
        // to while it shuts down.
        player.eventSender = null;
        player.quit();
        player = null;
      }
    } finally {
      // Running in finally, the video control is hidden and disposed even when quit throws.
      if (videoControl != null) {
        videoControl.setVisible(false);
        videoControl.dispose();
        videoControl = null;
      }

      if (MEASURE_SUMMARY) measure("*** doDeallocate(" + super.locator + ") total", t0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
  }

  protected void doClose() {
    // Deallocates only while a slave exists, so closing after deallocate, or a second time, does
    // nothing.
    if (player != null) {
      doDeallocate();
    }
  }

  protected void doStart() throws MediaException {
    if (player == null) {
      throw new MediaException("No Player!"); //$NON-NLS-1$
    }
    // pause is used as a toggle: start calls it only when paused and stop only when running, so
    // repeated calls leave the state as it is.
    if (player.isPaused()) {
      player.pause();
    }
  }

  protected void doStop() throws MediaException {
    if (player == null) {
      throw new MediaException("No Player!"); //$NON-NLS-1$
    }
    if (!player.isPaused()) {
      player.pause();
    }
  }

  protected synchronized Control doGetControl(String type) {
    // Without identification both stream kinds are assumed present, so video, tonality and volume
    // controls are all offered.
    boolean hasVideo = player.getIdentifyEnabled() ? player.getIdentification().hasVideo() : true;
    boolean hasAudio = player.getIdentifyEnabled() ? player.getIdentification().hasAudio() : true;

    // Class names are resolved on first use into the shared static fields and compared with the
    // requested type by name; GUIControl and VideoControl requests return the same cached video
    // control.
    if (hasVideo && ((guiControlClass == null ? guiControlClass=classForName("javax.microedition.media.control.GUIControl") : guiControlClass).getName().equals(type) ||
        (videoControlClass==null ? videoControlClass = classForName("javax.microedition.media.control.VideoControl") : videoControlClass).getName().equals(type)))
    {
      if(videoControl == null) {
        videoControl = new MPlayerWidVideoControl(player);
      }
      return videoControl;
    } else if (hasVideo && ((advancedImageTonalityControlClass==null ? advancedImageTonalityControlClass = classForName("com.zalnoren.mbs.services.media.control.AdvancedImageTonalityControl") : advancedImageTonalityControlClass)).getName().equals(type)) {
      // Tonality, metadata and volume controls are new objects on every request, unlike the video
      // control.
      return new MPAdvancedImageTonalityControl(player);
    } else if(player.getIdentifyEnabled() && (metaDataControlClass== null?metaDataControlClass=classForName("javax.microedition.media.control.MetaDataControl"):metaDataControlClass).getName().equals(type)) {
      return new MPMetaDataControl(player);
    } else if(hasAudio && (volumeControlClass==null?volumeControlClass=classForName("javax.microedition.media.control.VolumeControl"):volumeControlClass).getName().equals(type)) {
      return new MPVolumeControl(player);
    } else if ((sourceControlClass == null ? sourceControlClass = classForName("com.zalnoren.mbs.services.media.control.SourceControl") : sourceControlClass).getName().equals(type)) {
      // The player itself serves as SourceControl through its setSource overloads.
      return this;
    }
    
    return null;
  }

  protected long doGetDuration() {
    double len = -1;
    // Without identification the running process is queried directly, and any failure counts as
    // unknown length.
    if (!player.getIdentifyEnabled()) {
      try {
        len = player.getTimeLength();
      } catch (Throwable t) {
        if (log().getDebug()) log().debug("[MPlayer] Error getting time length", t); //$NON-NLS-1$
        len = -1;
      }
    } else {
      len = player.getIdentification().getTimeLength();
    }

    // Length is scaled by 100 and truncated, so 12.5 gives 1250; zero or negative lengths become
    // -1.
    return (long) (len > 0 ? len * 100 : -1);
  }

  protected long doGetMediaTime() {
    double pos;
    try {
      // With identification off, a length of -1 means the process has not reported one yet, so no
      // position is given.
      if (!player.getIdentifyEnabled() && player.getTimeLength() == -1) {
        //no length info is available yet
        return -1;
      }

      pos = player != null ? player.getTimePos() : -1;
    } catch (Throwable t) {
      if (log().getDebug()) log().debug("[MPlayer] Error getting media time", t); //$NON-NLS-1$
      pos = -1;
    }
    // Positions of 0 or below map to -1, so the very start reads as unknown; 3.5 gives 350.
    return pos > 0 ? (long) (pos*100) : -1;
  }

  protected long doSetMediaTime(long now) throws MediaException
  {
    // Dividing by 100 undoes the scaling of doGetMediaTime and the int cast truncates: 1250
    // becomes 12.5, then 12; mode 2 is passed through unchanged.
    player.seek((int) (now / 100f), 2);
    // The returned time is re-read from the process after the seek, not taken from the argument.
    return doGetMediaTime();
  }

  public void setSource(DataSource source) throws MediaException {
	throw new MediaException("This method is not supported by the player"); //$NON-NLS-1$
  }

  public void setSource(InputStream stream, String contentType) throws MediaException {
	throw new MediaException("This method is not supported by the player"); //$NON-NLS-1$
  }

  /**
   * When the process is running or paused, the new locator is loaded into it in place and the
   * stored locator updated; in any other state, or before realize, AbstractPlayer's setSource
   * handles it.
   */
  public void setSource(String locator) throws IOException, MediaException {
    if (player != null) {
      if (player.getState() == MPlayer.STATE_RUNNING || player.getState() == MPlayer.STATE_PAUSED) {
        player.loadFile(locator);
        super.locator = locator;
        return;
      }
    }

    super.setSource(locator);
  }

  private final void startProcess(boolean autostart) throws MediaException {
	long handle = 0;
	// The handle is read only when a video control was requested before prefetch, and with
	// identification enabled a zero handle is rejected.
	if (videoControl != null) {
      //refresh videocontrol bounds, then check if firsttime initialized
      handle = videoControl.getHandle();
      if (player.getIdentifyEnabled() && handle == 0) {
         throw new MediaException("Please SHOW the video control, before realize"); //$NON-NLS-1$
	  }
    }

    try {
      // Events from the slave are routed through this class's sendEvent.
      player.setEventSender(this);
      player.start(Long.toString(handle), !autostart);
    } catch (Throwable e) {
      // On failure a video control is disposed and dropped so a later getControl builds a fresh
      // one; any Throwable is rethrown as a MediaException with its message.
      if (videoControl != null) {
        log().error("[MPlayer] Error during start" + ", disposing VideoControl", e); //$NON-NLS-1$ //$NON-NLS-2$
        try {
          if (videoControl != null) {
            videoControl.dispose();
          }
        } catch (Throwable t) {
          log().warning("[MPlayer] Failed to dispose video control", t); //$NON-NLS-1$
        }
        videoControl = null;
      } else {
        log().error("[MPlayer] Error during start", e); //$NON-NLS-1$
      }
      throw new MediaException(e.getMessage());
    }
  }

  public void sendEvent(String eventType, Object eventData) {
    // The first "closed" event moves the player to CLOSED and releases the process and video
    // control before listeners hear it; later ones skip teardown but are still forwarded.
    if (super.state != CLOSED && "closed".equals(eventType)) //$NON-NLS-1$
    {
      super.state = CLOSED;
      doDeallocate();
      // doDeallocate has already nulled the slave, so this doClose call finds nothing left to
      // release.
      doClose();
    }
    super.sendEvent(eventType, eventData);
  }

  /**
   * Prints the milliseconds elapsed since ts to standard output rather than to the log.
   */
  static final void measure(String msg, long ts) {
    long t = System.currentTimeMillis() - ts;
    System.out.println("[MEASURE] " + msg + " : " + t + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Manual test run: sets system properties for binary paths, kill commands and debug flags, then
   * realizes, reads metadata, prefetches, polls the media time, switches source in place and
   * closes.
   */
  public static void main(String[] args) throws Exception {
    System.getProperties().put("media.mplayer.path", "D:\\develop\\clientprojects2\\bje3\\external\\cp\\win\\bin\\mplayer\\win32\\mplayer.exe"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.alt.path", "D:\\develop\\clientprojects2\\bje3\\external\\cp\\win\\bin\\mplayer\\win32\\mplayer-ao.exe");  //$NON-NLS-1$ //$NON-NLS-2$

    //KILL
    System.getProperties().put("media.mplayer.killcmd", "cmd /c tskill mplayer.exe"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.alt.killcmd", "cmd /c tskill mplayer-ao.exe"); //$NON-NLS-1$ //$NON-NLS-2$

    //DEFAULTS
    System.getProperties().put("media.mplayer.autostart", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$

    System.getProperties().put("media.mplayer.console", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.absp.console", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.absp.debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.core.console", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.core.debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.measure", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.measure.summary", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.identify.urls", ",file,http,rtsp"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.skipLines", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.safeCmd", "true"); //$NON-NLS-1$ //$NON-NLS-2$
    System.getProperties().put("media.mplayer.skipLines", "false"); //$NON-NLS-1$ //$NON-NLS-2$

    System.getProperties().put("media.mplayer.initTimeout", "25000"); //$NON-NLS-1$ //$NON-NLS-2$

    PlayerImpl player = new PlayerImpl();
    PlayerListener pl = new PlayerListener() {
      public void playerUpdate(Player pl, String event, Object eventData) {
        System.out.println("%%% [PL] event: '" + event + "' player:" + pl + "', " + eventData); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      }
    };
    player.addPlayerListener(pl);

    player.setSource("ao://file://d:/develop/embeddedsoft/mmedia-bje/mp3/1.mp3 -v -ao null -cache 12800"); //$NON-NLS-1$
    player.realize();

    VideoControl video = (VideoControl)player.getControl((videoControlClass == null ? videoControlClass = classForName("javax.microedition.media.control.VideoControl") : videoControlClass).getName()); //$NON-NLS-1$
    if (video != null) {
      video.initDisplayMode(1, new Long(1382432));
    }

    SourceControl sc = (SourceControl)player.getControl((sourceControlClass == null ? sourceControlClass = classForName("com.zalnoren.mbs.services.media.control.SourceControl") : sourceControlClass).getName()); //$NON-NLS-1$
    MetaDataControl mp = (MetaDataControl)player.getControl((metaDataControlClass == null ? metaDataControlClass = classForName("javax.microedition.media.control.MetaDataControl") : metaDataControlClass).getName()); //$NON-NLS-1$
    System.out.println("### MP:" + mp); //$NON-NLS-1$
    if (mp != null) {
      String[] keys = mp.getKeys();
      System.out.println("### MP keys :" + keys + " : " + (keys != null ? keys.length : 0)); //$NON-NLS-1$ //$NON-NLS-2$
      for (int i=0; keys != null && i < keys.length; i++) {
        System.out.println("    - " + keys[i] + " = " + mp.getKeyValue(keys[i])); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    player.prefetch();
    System.out.println("### pre-start Duration : " + player.getDuration()); //$NON-NLS-1$
    System.out.println("### post-start Duration : " + player.getDuration()); //$NON-NLS-1$

    // The scaled duration is far above the loop caps, so the loops usually run 10 and then 30
    // polls, one second apart.
    int dur = (int) player.getDuration();

    for (int i=0; i < dur && i < 10; i++) {
      System.out.println("[] pos:" + player.getMediaTime()); //$NON-NLS-1$
      Thread.sleep(1000);
    }

    // The process is still running here, so the new file is loaded into it rather than
    // re-realizing the player.
    sc.setSource("file://d://develop/embeddedsoft/mmedia-bje/mp3/x3.mp3"); //$NON-NLS-1$
    if (player.getState() != 0) {
      dur = (int) player.getDuration();
      for (int i=0; i < dur && i < 30; i++) {
        System.out.println("[2] pos:" + player.getMediaTime()); //$NON-NLS-1$
        Thread.sleep(1000);
      }
    }

    player.stop();
    player.close();
  }

  /**
   * Class objects resolved on first use by doGetControl and main, shared by all instances.
   */
  static Class guiControlClass, videoControlClass, advancedImageTonalityControlClass, metaDataControlClass, volumeControlClass, sourceControlClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class becomes NoClassDefFoundError, an unchecked Error, so callers need no try
      // block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
