package com.zalnoren.mbs.impl.services.media.players.mplayer;

import com.zalnoren.mbs.services.media.EventSender;
import com.zalnoren.mbs.services.media.util.Util;
import com.zalnoren.util.process.TerminalMonitoredProcess;
import com.zalnoren.util.ref.Log;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.microedition.media.MediaException;

/**
 * This is an implementation of the MPlayer backend, which uses "-slave" commands for controlling MPlayer.
 */
public class MPlayerSlaveImpl implements MPlayer {
    /**
     * System property listing the protocols (separated by ',' or ';') whose URIs should be identified.
     */
    public static final String MPLAYER_IDENTIFY_URLS = "media.mplayer.identify.urls";

    
    /**
     * System property specifying where the alternative (audio-only) MPlayer binary is located.
     */
    public static final String MPLAYER_ALT_PATH = "media.mplayer.alt.path";

    /**
     * If an URI starts with "noid://", then identification of that URI will be skipped.
     */
    public static final String MPLAYER_NOIDENTIFY_MODIFIER = "noid://";
    /**
     * If an URI starts with "ao://", then alternative path for audio-only player will be used.
     */
    public static final String MPLAYER_AUDIO_ONLY_MODIFIER = "ao://";

    /**
     * Turns measuring of time taken for operations on/off.
     */
    public static final boolean MEASURE = Boolean.getBoolean("media.mplayer.measure");

    /**
     * Chooses cmd_prefix() for every query routed through cmd(String, String). cmd_prefix() waits
     * for a line carrying the expected answer prefix, while plain cmd() takes the first line
     * received.
     */
    public boolean USE_SAFE_CMD = Boolean.getBoolean("media.mplayer.safeCmd");
    /**
     * When set, start() waits with the process's skipLines() instead of waiting for handleIO() to
     * see 'Starting playback...', and handleIO() stops looking for that line.
     */
    public boolean USE_SKIPLINES = Boolean.getBoolean("media.mplayer.skipLines");

    /**
     * Debug output of prefixed commands.
     */
    boolean DEBUG_CMD = Boolean.getBoolean("media.mplayer.debugCmd");
    /**
     * Debug output of skipped response lines.
     */
    boolean DEBUG_CMD_SKIP = Boolean.getBoolean("media.mplayer.debugCmdSkip");

    /**
     * The time to be waited for MPlayer to destroy process.
     */
    private final int WAIT_TIME_DESTROY = Integer.getInteger("media.mplayer.destroyTimeout", 1000);

    /**
     * Added to commands sent while paused when keepPausing is requested, so MPlayer's slave mode
     * runs them without resuming playback; the trailing space separates it from the command.
     */
    private static final String PAUSING_KEEP = "pausing_keep ";
    /**
     * The time to be waited for stating the MPlayer.
     */
    private final int WAIT_TIME_INIT = Integer.getInteger("media.mplayer.initTimeout", 1000);
    /**
     * The time to be waited for MPlayer response.
     */
    private final int WAIT_TIME = Integer.getInteger("media.mplayer.cmdTimeout", 3000);

    /**
     * The time to be waited after a command, when no response is expected.
     */
    private final int CMD_DELAY = Integer.getInteger("media.mplayer.cmdDelay", 250);

    /**
     * Passed to every TerminalMonitoredProcess this class creates, both the playing process and
     * the identification process.
     */
    final int READ_DELAY = Integer.getInteger("media.mplayer.readDelay", 10);

    /**
     * The number of miliseconds to wait for identifiction to be performed.
     */
    private final int IDENTIFY_LIFETIME = Integer.getInteger("media.mplayer.identify.lifeTime", 10000);

    /**
     * Number of unanswered queries in a row after which cmd(String, String) destroys the process;
     * the default -1, or any value of zero or less, disables this.
     */
    final int MAX_ERROR_COUNT = Integer.getInteger("media.mplayer.maxErrors", -1);
    /**
     * Counts queries in a row that got no answer; any answered query resets it, including one
     * whose prefix then turns out wrong.
     */
    private int errorCount;
    /**
     * Path to the mplayer binary.
     */
    private final String mplayerPath;
    /**
     * Alternative path to the mplayer binary
     */
    private final String mplayerAltPath;
    /**
     * Path to the configuration file.
     */
    private final String mplayerConf;
    /**
     * Any additional arguments supplied with the URI on player creation.
     */
    private String uriArgument;
    /**
     * Media location handed to MPlayer: the file path from Util.getFilePath when it gives one,
     * otherwise the URI without modifiers and arguments. loadFile() replaces it.
     */
    private String uriPath;
    /**
     * The slave process; null until start() and again after cleanup(). Every cmd variant throws
     * 'No Player' while it is null.
     */
    private TerminalMonitoredProcess mProcess;
    /**
     * Environment lines from media.mplayer.env, or null when that property is unset; shared by the
     * identification process and the playing process.
     */
    private String[] envp;
    /**
     * Holds one of the STATE_ constants; getIdentification() and getMetaInfo() compare it
     * numerically, so they depend on the order of those constants.
     */
    private int state;
    /**
     * Filled lazily by getMetaInfo() and cleared by cleanup().
     */
    private Hashtable metaInfo;
    /**
     * Stays null when identification is skipped, and getIdentification() then returns null.
     */
    private MPlayerIdentification identification;
    final Log log;
    /**
     * Position caches that getTimePos() and getPercentPos() return while paused.
     */
    private double lastTimePos = 0;
    private int lastPercentPos = 0;
    /**
     * Track length from get_time_length, with -1 meaning unknown. It is fetched only in start()
     * when identification was skipped, and in loadFile().
     */
    private double lastTimeLength = -1;

    /**
     * EventSender used to send events.
     */
    EventSender eventSender;

    /**
     * Monitor shared by command threads and handleIO(); it guards cmdOn, lastLine, expectedPrefix
     * and waitResponse and carries the notifications between them.
     */
    private final Object ioSync = new Object();

    /**
     * Latest output line captured for a pending command; cleared before each command, so null
     * means no answer arrived.
     */
    private String lastLine;

    /**
     * Milliseconds a command still waits for an answer. handleIO() reuses it as its own wait after
     * handing over a line. It is -1 until the first command.
     */
    private long waitResponse = -1;

    /**
     * True while a command wants output; handleIO() ignores lines while it is false.
     */
    private boolean cmdOn;
    private boolean identifyEnabled = true;

    private boolean useAltPath = false;
    /**
     * Records that initArgs() actually put the alternative binary first.
     */
    private boolean altPlayerUsed = false;

    /**
     * Synch object for waiting until MPlayer starts playback.
     */
    private Object skipLinesSynch = new Object();
    /**
     * Did notifyInit succeed?
     */
    private boolean notifySuccess;
    /**
     * Answer prefix that cmd_prefix() is waiting for. Plain cmd() sets it to null, which makes
     * handleIO() take a single line and stop capturing.
     */
    private String expectedPrefix;

    /**
     * Validates the arguments and reads the alternative binary path. The configuration file must
     * exist if one is given, while the binary paths are not checked; no process is started here.
     */
    public MPlayerSlaveImpl(final String mplayerPath, final String mplayerConf, final Log log) {
        if (log == null) {
            throw new NullPointerException("Log is null");
        }

        this.state = STATE_INITIAL;

        if (mplayerPath == null) {
            throw new NullPointerException("Path to mplayer executable file is null");
        }

        if ((mplayerConf != null) && !new File(mplayerConf).exists()) {
            throw new IllegalArgumentException("The specified configuration file doesn't exist");
        }

        this.log = log;
        this.mplayerPath = mplayerPath;

        mplayerAltPath = System.getProperty(MPLAYER_ALT_PATH);
        this.mplayerConf = mplayerConf;
        USE_SAFE_CMD = Boolean.getBoolean("media.mplayer.safeCmd");
        USE_SKIPLINES = Boolean.getBoolean("media.mplayer.skipLines");

        if (log.getDebug()) {
            log.debug("[MPlayer] USE_SAFE_CMD=" + USE_SAFE_CMD + ", USE_SKIPLINES=" + USE_SKIPLINES
                    + ((mplayerAltPath != null) ? ", mplayerAltPath=" + mplayerAltPath : ""), null);
        }
    }

    public int getState() {
        return state;
    }

    public synchronized void init(String uri) throws IOException {
        if (state != STATE_INITIAL) {
            throw new IllegalStateException("The player is not in STATE_INITIAL");
        }

        final int pos = uri.indexOf(' ');

        if (pos != -1) {
            uriArgument = uri.substring(pos + 1);
            uri = uri.substring(0, pos);
        }

        for (int i = 0; i < 2; ++i) {
            if (uri.startsWith(MPLAYER_NOIDENTIFY_MODIFIER)) {
                identifyEnabled = false;

                if (log.getDebug()) {
                    log.debug("[MPlayer] No-identify modifier for URI: " + uri, null);
                }

                uri = uri.substring(MPLAYER_NOIDENTIFY_MODIFIER.length());
            } else if (uri.startsWith(MPLAYER_AUDIO_ONLY_MODIFIER)) {
                if (log.getDebug()) {
                    log.debug("[MPlayer] AudioOnly modifier for URI: " + uri, null);
                }

                useAltPath = true;
                uri = uri.substring(MPLAYER_AUDIO_ONLY_MODIFIER.length());
            } else {
                break;
            }
        }

        if (identifyEnabled) {
            identifyEnabled = shouldIdentify(uri);
        }

        final String filePath = Util.getFilePath(uri);

        uriPath = (filePath != null) ? filePath : uri;

        // Read here so the identification process and the later playing process use the same
        // environment.
        envp = getCustomEnvironment();

        // Set before identify(), so if identify() throws, the player stays initialized but not
        // identified, and both init() and start() then reject it.
        state = STATE_INITIALIZED;

        /** processing of standard MPlayer.identify function */
        if (getIdentifyEnabled()) {
            final long t0 = MEASURE ? System.currentTimeMillis() : 0;

            if (log.getDebug()) {
                log.debug("[MPlayer] Identifying URI: " + uriPath, null);
            }

            identify();

            log.info("[MPlayer] " + identification);

            if (MEASURE) {
                measure("[MPlayer] identify()", t0);
            }
        } else if (log.getDebug()) {
            log.debug("[MPlayer] Identification skipped for URI: " + uriPath, null);
        }

        state = STATE_IDENTIFIED;
    }

    public synchronized void start(final String windowId, final boolean autoPause) throws IOException {
        if (state != STATE_IDENTIFIED) {
            throw new IllegalStateException("The player is not in STATE_IDENTIFIED");
        }

        final long t0 = MEASURE ? System.currentTimeMillis() : 0;

        // User arguments from the URI are included here; -wid and the media path are appended
        // after -slave, so the path is the last argument.
        Vector _args = initArgs(true);

        _args.addElement("-wid");
        _args.addElement(windowId);
        _args.addElement(uriPath);

        final String[] args = new String[_args.size()];

        _args.copyInto(args);

        log.info("[MPlayer] Starting playback with arguments: " + _args);

        // Reset before the process exists. A 'Starting playback...' line that arrives before the
        // wait below sets it to true, so the wait is skipped rather than missed.
        notifySuccess = false;

        // The callback gets this instance and no identification object, which sets it up for the
        // playing process.
        mProcess = new TerminalMonitoredProcess(args, envp, null, READ_DELAY, Boolean
                .getBoolean("media.process.runGC"), new MPlayerProcessCallback(this, true, null, log));

        // Set before pausing, because pause() only accepts the running or paused state.
        state = STATE_RUNNING;

        // pause() flips the state to paused and sends 'pause'; the length query is then written
        // directly, prefixed with 'pausing', without waiting for its answer.
        if (autoPause) {
            pause();
            mProcess.write("pausing get_time_length\n" + "\n" + "\n");
        }

        final long t1 = MEASURE ? System.currentTimeMillis() : 0;

        if (USE_SKIPLINES) {
            mProcess.skipLines(WAIT_TIME_INIT);
        } else {
            synchronized (skipLinesSynch) {
                try {
                    if (!notifySuccess) {
                        final long t2 = log.getDebug() ? System.currentTimeMillis() : 0;

                        if (log.getDebug()) {
                            log.debug("[MPlayer] Waiting (" + WAIT_TIME_INIT + ") for 'Starting playback...'", null);
                        }

                        // Times out silently after WAIT_TIME_INIT. A timeout or notifyInit(false)
                        // only raises an error when the process is gone; otherwise start() carries
                        // on.
                        skipLinesSynch.wait(WAIT_TIME_INIT);

                        if (log.getDebug()) {
                            log.debug("[MPlayer] Notified with notifySuccess=" + notifySuccess + " after " + (System.currentTimeMillis() - t2) + " ms.", null);
                        }

                        if ((mProcess == null) || !mProcess.isRunning()) {
                            throw new IOException("mplayer not started!");
                        }
                    }

                }
                catch (final InterruptedException e) {
                    // An interruption is logged, and start() continues as if playback had started.
                    log.error("skipLines interrupted!", e);
                }
            }

            if (MEASURE) {
                measure("[MPlayer] ## start() / skipLines", t1);
            }
        }

        if (log.getDebug()) {
            log.debug("[MPlayer] MPlayer started!", null);
        }

        // Without identification there is no other source for the length. A missing answer or a
        // non-numeric one (NumberFormatException is an IllegalArgumentException) leaves it at -1.
        if (!getIdentifyEnabled()) {
            try {
                lastTimeLength = cmdNum("get_time_length", "ANS_LENGTH=").doubleValue();
            }
            catch (final IllegalArgumentException ex) {
                log.error("failed to get_time_length for : " + uriPath, ex);
                lastTimeLength = -1;
            }
        }

        if (MEASURE) {
            measure("[MPlayer] start()", t0);
        }
    }

    public MPlayerIdentification getIdentification() {
        // Throws IllegalArgumentException, not IllegalStateException, before identification and
        // after closing. In between it returns null when identification was skipped.
        if ((state < STATE_IDENTIFIED) || (state == STATE_CLOSED)) {
            throw new IllegalArgumentException("The player is either not identified or already closed");
        }

        return identification;
    }

    public synchronized Dictionary getMetaInfo() {
        // Built once while running or paused, then reused until cleanup(); in other states the
        // method returns whatever is cached, possibly null.
        if ((metaInfo == null) && ((state >= STATE_RUNNING) && (state <= STATE_PAUSED))) {
            metaInfo = new Hashtable(10);

            try {
                // Seven queries in a row, each waiting up to WAIT_TIME. Empty answers add no key,
                // so the table holds only the tags the media has.
                getProp("get_meta_artist", "ANS_META_ARTIST=", "author");
                getProp("get_meta_title", "ANS_META_TITLE=", "title");
                getProp("get_meta_year", "ANS_META_YEAR=", "date");
                getProp("get_meta_album", "ANS_META_ALBUM=", "album");
                getProp("get_meta_comment", "ANS_META_COMMENT=", "comment");
                getProp("get_meta_genre", "ANS_META_GENRE=", "genre");
                getProp("get_meta_track", "ANS_META_TRACK=", "track");
            } catch (final RuntimeException e) {
                // Dropped on failure, so the next call asks again instead of returning a partial
                // table.
                metaInfo = null;
                throw e;
            }
        }

        return metaInfo;
    }

    public String getProperty(final String property) {

        // Uses plain cmd(), so the answer is whatever line arrives first and is not checked
        // against a prefix.
        final String result = cmd("get_property " + property, true, true);

        if (result == null) {
            throw new IllegalArgumentException("Cannot get response for property '" + property + "' for reasonable time");
        }

        // Keeps the text after the first '=': 'ANS_volume=50.0' gives '50.0'. A line without '='
        // is returned whole, since indexOf gives -1 and the substring starts at 0.
        return result.substring(result.indexOf("=") + 1);
    }

    /**
     * A failed query throws IllegalArgumentException from cmd(String, String) and leaves the cache
     * as it was.
     */
    public int getPercentPos() {
        // use cached value of percent pos while paused
        return (state == STATE_PAUSED) ? lastPercentPos : (lastPercentPos = cmdNum("get_percent_pos", "ANS_PERCENT_POSITION=").intValue());
    }

    public double getTimePos() {
        // use cached value of time pos while paused
        return (state == STATE_PAUSED) ? lastTimePos : (lastTimePos = cmdNum("get_time_pos", "ANS_TIME_POSITION=").doubleValue());
    }

    public double getTimeLength() {
        return lastTimeLength;
    }

    public boolean isFullscreen() {
        // MPlayer answers with a number; '1' parses to 1.0, whose intValue 1 means fullscreen.
        return cmdNum("get_vo_fullscreen", "ANS_VO_FULLSCREEN=").intValue() == 1;
    }

    public void keyDownEvent(final String value) {
        cmd("key_down_event " + value, false, true);
    }

    public void mute(final int value) {
        cmd("mute " + value, false, true);
    }

    public synchronized void pause() {
        switch (state) {
            case STATE_RUNNING:
                state = STATE_PAUSED;
                break;
            case STATE_PAUSED:
                state = STATE_RUNNING;
                break;
            default:
                throw new IllegalStateException("The player is not started or already closed");
        }

        // Sent without pausing_keep and with only the short CMD_DELAY wait. The state has already
        // been toggled, so it changes even if sending fails.
        cmd("pause", false, false);
    }

    public synchronized boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public void quit() {
        final long t0 = MEASURE ? System.currentTimeMillis() : 0;

        try {
            // Any failure, including 'No Player', is swallowed so the process is still destroyed
            // below.
            cmd("quit", false, false);
        }
        catch (final Throwable t) {
        }
        finally {
            final long t1 = MEASURE ? System.currentTimeMillis() : 0;

            if (mProcess != null) {
                // destroy() returning Integer.MIN_VALUE is reported as a RuntimeException. quit()
                // changes neither the state nor mProcess; cleanup() does that.
                if (Integer.MIN_VALUE == mProcess.destroy(WAIT_TIME_DESTROY)) {
                    throw new RuntimeException("Process destroy failed!");
                }
            }

            if (MEASURE) {
                measure("[MPlayer] ## mProcess.destroy()", t1);
            }

            if (MEASURE) {
                measure("[MPlayer] quit()", t0);
            }
        }
    }

    public void seek(final int value, final int type) {
        cmd("seek " + value + " " + type, false, true);
    }

    public void setBorder(final boolean value) {
        cmd(value ? "vo_border 1" : "vo_border 0", false, true);
    }

    public void setBrightness(final int value, final boolean abs) {
        cmd("brightness " + value + (abs ? " 1" : " 0"), false, true);
    }

    public void setContrast(final int value, final boolean abs) {
        cmd("contrast " + value + (abs ? " 1" : " 0"), false, true);
    }

    public void setFulscreen(final boolean value) {
        cmd("vo_fullscreen " + (value ? " 1" : " 0"), false, true);
    }

    public void setGamma(final int value, final boolean abs) {
        cmd("gamma " + value + (abs ? " 1" : " 0"), false, true);
    }

    public void setHue(final int value, final boolean abs) {
        cmd("hue " + value + (abs ? " 1" : " 0"), false, true);
    }

    public void setProperty(final String property, final String value) {
        cmd("set_property " + property + " " + value, false, true);
    }

    public void setSaturation(final int value, final boolean abs) {
        cmd("saturation " + value + (abs ? " 1" : " 0"), false, true);
    }

    public void setVolume(final int value, final boolean abs) {
        cmd("volume " + value + (abs ? " 1" : " 0"), false, true);
    }

    public void useMaster() {
        cmd("use_master", false, true);
    }

    public void setEventSender(final EventSender eventSender) {
        this.eventSender = eventSender;
    }

    public synchronized boolean isRunning() {
        switch (state) {
            case STATE_RUNNING:
            case STATE_PAUSED:
                return true;

            default:
                return false;
        }
    }

    /**
     * Cleans up and closes the player.
     */
    void cleanup() {
        final long t0 = MEASURE ? System.currentTimeMillis() : 0;

        // Marked closed first, so isRunning() and getIdentification() reflect the close while the
        // process is torn down.
        state = STATE_CLOSED;

        // Destroyed only if still running, then dropped so later commands fail with 'No Player'.
        if (mProcess != null) {
            if (mProcess.isRunning()) {
                mProcess.destroy(WAIT_TIME_DESTROY);
            }
            mProcess = null;
        }

        metaInfo = null;

        if (eventSender != null) {
            // Listeners get 'closed' after the process and metadata are gone.
            eventSender.sendEvent("closed", null);
        }

        if (MEASURE) {
            measure("[MPlayer] cleanup() ", t0);
        }
    }

    /**
     * Measures and prints time taken from a previous measure point
     */
    static final void measure(final String msg, final long ts) {
        final long t = System.currentTimeMillis() - ts;

        // Printed to standard output rather than the log; callers invoke it only when MEASURE is
        // on.
        System.out.println("[measure] " + msg + " : " + t + " ms");
    }

    /**
     * Sends the supplied command to the MPlayer in other process.
     * 
     * @param cmd The command to be send.
     * @param wait Set this to false, if you need faster response (commands executed after 'quit' are ignored).
     * @param keepPausing Use this to force pausing while executing the command.
     * @throws a RuntimeException if there is not instanciated player
     */
    private final String cmd(String cmd, final boolean wait, final boolean keepPausing) {
        if (mProcess == null) {
            throw new RuntimeException("No Player");
        }

        final long t0 = MEASURE ? System.currentTimeMillis() : 0;
        String ret = null;
        // Only while paused; in any other state the command is sent unchanged.
        if (keepPausing && (state == STATE_PAUSED)) {
            cmd = PAUSING_KEEP + cmd;
        }

        if (log.getDebug()) {
            log.debug("[MPlayer] TX: " + cmd, null);
        }

        try {

            // Holding ioSync while writing means handleIO() cannot record a reply until swait()
            // below releases the monitor.
            synchronized (ioSync) {
                // With cmdOn set, lastLine cleared and no expected prefix, handleIO() hands over
                // the next line it sees and then stops capturing.
                cmdOn = true;
                lastLine = null;
                expectedPrefix = null;
                // Each command is followed by an empty line as well as its own line end.
                mProcess.write(cmd + "\n\n", -1);
                // A query waits up to WAIT_TIME (3000 ms by default) and any other command waits
                // CMD_DELAY (250 ms). The positive check matters because Object.wait(0) would wait
                // without a limit.
                waitResponse = wait ? WAIT_TIME : CMD_DELAY;
                if (waitResponse > 0) {
                    // Returns when handleIO() notifies or the time runs out. Either way lastLine
                    // is read, so after a timeout the result is null, and with wait false it may
                    // be an unrelated line.
                    swait(ioSync, waitResponse);
                    ret = lastLine;
                    // Wakes handleIO(), which waits on ioSync after handing over a line so that it
                    // reads no further before the line is taken.
                    ioSync.notifyAll();
                }
            }

        } catch (final Throwable t) {
            // Any failure while writing or waiting destroys the process, and the method returns
            // null.
            if (mProcess != null) {
                mProcess.destroy(WAIT_TIME_DESTROY);
            }
        } finally {
            if (MEASURE) {
                measure("[MPlayer] #cmd(" + cmd + ") ", t0);
            }
        }

        return ret;
    }

    /**
     * Serializes cmd_prefix() calls so only one prefix wait is open at a time; plain cmd() does
     * not take this lock.
     */
    private final Object cmdSynch = new Object();

    /**
     * Sends a command and waits for an output line that starts with cmd_prefix, skipping other
     * lines, within a single WAIT_TIME or CMD_DELAY budget. Returns that line, or null.
     */
    private final String cmd_prefix(String cmd, final boolean wait, final boolean keepPausing, final String cmd_prefix) {
        synchronized (cmdSynch) {
            if (mProcess == null) {
                throw new RuntimeException("No Player");
            }

            final long t0 = MEASURE ? System.currentTimeMillis() : 0;
            String ret = null;
            if (keepPausing && (state == STATE_PAUSED)) {
                cmd = PAUSING_KEEP + cmd;
            }

            if (DEBUG_CMD) {
                if (log.getDebug()) {
                    log.debug("[cmd_prefix] cmd:'" + cmd + "', waiting for prefix:'" + cmd_prefix + "'", null);
                }
            }

            if (log.getDebug()) {
                log.debug("[MPlayer] TX: " + cmd, null);
            }

            try {
                synchronized (ioSync) {
                    cmdOn = true;
                    lastLine = null;
                    // A non-null prefix makes handleIO() store every line and notify, instead of
                    // taking one line and stopping.
                    expectedPrefix = cmd_prefix;
                    mProcess.write(cmd + "\n\n", -1);

                    waitResponse = wait ? WAIT_TIME : CMD_DELAY;

                    while (waitResponse > 0) {
                        final long ts = System.currentTimeMillis();

                        swait(ioSync, waitResponse);

                        final long delta = System.currentTimeMillis() - ts;

                        if (DEBUG_CMD) {
                            if (log.getDebug()) {
                                log.debug("[cmd_prefix] swait(" + waitResponse + ") for cmd:'" + cmd + "', took " + delta + " ms.", null);
                            }
                        }

                        // At this point the prefix can only have been cleared by another thread,
                        // such as a plain cmd() call made during the wait; that ends the wait with
                        // null.
                        if (expectedPrefix == null) {
                            if (log.getDebug()) {
                                log.debug("[cmd_prefix] cmd(" + cmd + ") exp.prefix is null!", null);
                            }

                            break;
                        }

                        final String tmp = lastLine;

                        if ((tmp != null) && tmp.startsWith(expectedPrefix)) {
                            if (DEBUG_CMD) {
                                if (log.getDebug()) {
                                    log.debug("[cmd_prefix] cmd(" + cmd + ") matched /w prefix: '" + tmp + "'", null);
                                }
                            }

                            ret = tmp;
                            expectedPrefix = null;
                            // Wakes any thread waiting on ioSync, as plain cmd() does after taking
                            // its line.
                            ioSync.notifyAll();

                            break;
                        }

                        if (DEBUG_CMD_SKIP) {
                            if (lastLine != null) {
                                System.out.println("RX[skip]: " + lastLine);
                            }
                        }

                        // Only the time actually spent is charged, so the total wait stays close
                        // to the original budget.
                        waitResponse -= delta;

                        // Re-armed for the next line only while time remains; otherwise the loop
                        // ends with ret still null.
                        if (waitResponse > 0) {
                            cmdOn = true;
                            lastLine = null;
                        }
                    }

                    // Disarms capture so that lines arriving after the answer are ignored.
                    expectedPrefix = null;
                    cmdOn = false;
                }
            } catch (final Throwable t) {
                if (log.getDebug()) {
                    log.debug("[cmd_prefix] cmd(" + cmd + ") caused an exception!", t);
                }
                // As in cmd(), a failure destroys the process and the result is null.
                if (mProcess != null) {
                    mProcess.destroy(WAIT_TIME_DESTROY);
                }
            } finally {
                cmdOn = false;
                expectedPrefix = null;

                if (MEASURE) {
                    measure("[MPlayer] #cmd(" + cmd + ") ", t0);
                }
            }

            if (DEBUG_CMD) {
                if (log.getDebug()) {
                    log.debug("[cmd_prefix] cmd(" + cmd + ") -> " + ret, null);
                }
            }

            return ret;
        }

    }

    /**
     * Runs a query and returns its value without the prefix and surrounding single quotes. Throws
     * IllegalArgumentException when no answer arrives or the prefix differs.
     */
    private final String cmd(final String cmd, final String expectedPrefix) {
        // Both paths wait up to WAIT_TIME and keep pausing. In plain mode the returned line may
        // belong to another message, which the prefix check below then rejects.
        String result = USE_SAFE_CMD ? cmd_prefix(cmd, true, true, expectedPrefix) : cmd(cmd, true, true);

        if (result == null) {
            // Only a missing answer counts here. The process is destroyed once MAX_ERROR_COUNT
            // such misses occur in a row, but the exception is thrown every time.
            errorCount++;

            if ((MAX_ERROR_COUNT > 0) && (errorCount >= MAX_ERROR_COUNT)) {
                log.warning("[MPlayer] Process hanged. Trying to kill the process", null);

                if (mProcess != null) {
                    mProcess.destroy(WAIT_TIME_DESTROY);
                }
            }
            throw new IllegalArgumentException("Cannot get response (" + expectedPrefix + ") for reasonable time, error #" + errorCount);
        }

        // Reset before the prefix check, so an answer with the wrong prefix also clears the count.
        errorCount = 0;

        // For the prefix ANS_META_TITLE= and the line ANS_META_TITLE='My Song', the prefix is cut
        // off and the quote loops strip one quote at each end, giving My Song.
        if (result.startsWith(expectedPrefix)) {
            result = result.substring(expectedPrefix.length());

            // An empty answer, or just two quotes, gives the empty string; getProp() skips it and
            // cmdNum() fails to parse it.
            if ((result.length() == 0) || result.equals("''")) {
                return "";
            }

            int ch = result.charAt(0);

            while (ch == '\'') {
                result = result.substring(1);

                if (result.length() > 0) {
                    ch = result.charAt(0);
                }
            }

            ch = result.charAt(result.length() - 1);

            // Trailing quotes are stripped one at a time; a bare number such as 123.5 passes both
            // loops unchanged.
            while (ch == '\'') {
                result = result.substring(0, result.length() - 1);
                ch = result.charAt(result.length() - 1);
            }
        } else {
            throw new IllegalArgumentException("Error, expecting prefix '" + expectedPrefix + "' got '" + result + "'");
        }

        return result;
    }

    private final Number cmdNum(final String cmd, final String expectedPrefix) {
        // Double.valueOf throws NumberFormatException, a subclass of IllegalArgumentException, so
        // callers catching IllegalArgumentException also cover unparseable answers; '12.0' gives
        // 12.0.
        return Double.valueOf(cmd(cmd, expectedPrefix));
    }

    private void getProp(final String value, final String expected, final String asKey) {
        // metaInfo must already exist, which getMetaInfo() ensures. Only non-blank values are
        // stored, under the given key.
        final String prop = cmd(value, expected).trim();

        if (prop.length() != 0) {
            metaInfo.put(asKey, prop);
        }
    }

    /**
     * Gets the environment of this process from custom System property.
     * 
     * @return the environment of the process, may return null if no custom environment is set
     */
    private String[] getCustomEnvironment() {
        final String env = System.getProperty("media.mplayer.env");

        if (env == null) {
            return null;
        }

        if (log.getDebug()) {
            log.debug("[MPlayer] Using custom env[]\n" + env, null);
        }

        // Each CR- or LF-separated line becomes one entry; empty lines vanish because
        // StringTokenizer merges adjacent delimiters, so 'A=1\r\nB=2' gives two entries.
        final StringTokenizer st = new StringTokenizer(env, "\r\n");
        final String[] ret = new String[st.countTokens()];
        int i = 0;

        while (st.hasMoreTokens()) {
            ret[i++] = st.nextToken();
        }

        return ret;
    }

    /**
     * Identifies the media at the current URI.
     * 
     * @throws IllegalStateException if identification is disabled for this player.
     */
    private void identify() throws IOException {
        // User arguments from the URI are included only when media.mplayer.identify.args is true.
        Vector _args = initArgs(Boolean.getBoolean("media.mplayer.identify.args"));

        // These flags make MPlayer print identification data with no video or audio output and
        // stop after zero frames, so the process ends by itself.
        _args.addElement("-really-quiet");
        _args.addElement("-identify");
        _args.addElement("-msglevel");
        _args.addElement("identify=4");
        _args.addElement("-vo");
        _args.addElement("null");
        _args.addElement("-ao");
        _args.addElement("null");
        _args.addElement("-frames");
        _args.addElement("0");
        _args.addElement(uriPath);
        final String[] args = new String[_args.size()];
        _args.copyInto(args);

        if (log.getDebug()) {
            log.debug("[MPlayer] Starting identification with arguments: " + _args, null);
        }

        // Checked after the arguments are built but before any process starts; init() calls this
        // only when identification is enabled.
        if (!getIdentifyEnabled()) {
            throw new IllegalStateException("Trying to call identify(), when identify was disabled!");
        }

        // A fresh object handed to this process's callback; init() logs it afterwards.
        identification = new MPlayerIdentification();

        // identificaton of standard MPlayer.identify functionality runs here
        final TerminalMonitoredProcess process = new TerminalMonitoredProcess(args, envp, null, READ_DELAY, Boolean
                .getBoolean("media.process.runGC"), new MPlayerProcessCallback(this, false, identification, log));

        try {
            // Waits at most IDENTIFY_LIFETIME (10000 ms by default). The process is destroyed
            // afterwards whether it finished, timed out or the wait was interrupted.
            process.waitFor(IDENTIFY_LIFETIME);
        } catch (final InterruptedException e) {
            log.warning("[MPlayer] Process interrupted during identify", e);
        }

        process.destroy(100);
    }

    /**
     * Return true if the alternative (audio-only) mplayer binary was selected
     */
    protected boolean getAltPlayerUsed() {
        return altPlayerUsed;
    }
    
    /**
     * Initializes arguments.
     * 
     * @param userParameters Set this to "true", if the supplied "free" parameters should be included in arguments.
     */
    private final Vector initArgs(final boolean userParameters) {
        Vector _args = new Vector(5);
        if (useAltPath && mplayerAltPath!=null) { 
            _args.addElement(mplayerAltPath);
            altPlayerUsed = true;
        } else {
            _args.addElement(mplayerPath);
        } 

        // -include loads the configuration file whose existence the constructor checked.
        if (mplayerConf != null) {
            _args.addElement("-include");
            _args.addElement(mplayerConf);
        }

        if (userParameters && (uriArgument != null)) {
            // Splits on spaces and commas: '-ss 10,-nosound' becomes -ss, 10 and -nosound, so a
            // value that itself contains a comma is split as well.
            final StringTokenizer tok = new StringTokenizer(uriArgument, " ,");

            while (tok.hasMoreElements()) {
                final String arg = tok.nextToken().trim();

                _args.addElement(arg);
            }
        }

        // -quiet is added unless media.mplayer.loud is true.
        if (!Boolean.getBoolean("media.mplayer.loud")) {
            _args.addElement("-quiet");
        }

        // -slave is always added last here; callers append their own options and the media path
        // after it.
        _args.addElement("-slave");
        return _args;
    }

    /**
     * Object.wait releases the monitor completely even when the caller holds it more than once,
     * which lets handleIO() and the command thread take turns. True means not interrupted, not
     * that a notification arrived; an interrupt returns false with its flag cleared.
     */
    private static final boolean swait(final Object sync, final long time) {
        synchronized (sync) {
            try {
                sync.wait(time);
                return true;
            } catch (final InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Receives one line of MPlayer output, wakes start() on the playback marker and hands the line
     * to a waiting command.
     */
    void handleIO(final String line) {
        if (!USE_SKIPLINES && "Starting playback...".equals(line)) {
            if (log.getDebug()) {
                log.debug("[MPlayer] RX:(" + line + ") -> notifyInit(true)", null);
            }
            notifyInit(true);
        }

        // Lines of one character or less, and lines starting with ESC (27), never reach commands;
        // the length test also keeps charAt(0) away from empty lines.
        if (line.length() > 1 && line.charAt(0) != 27) {
            if (cmdOn) {
                synchronized (ioSync) {
                    lastLine = line;
                    ioSync.notifyAll();

                    // In plain mode the first line ends capture, and this thread then waits up to
                    // waitResponse so it reads no further until cmd() has taken the line and
                    // notified. With a prefix set, capture stays on and each line replaces the
                    // previous one.
                    if (expectedPrefix == null) {
                        cmdOn = false;
                        if (waitResponse > 0) {
                            swait(ioSync, waitResponse);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks whether the protocol of the URI is listed in the MPLAYER_IDENTIFY_URLS property; all URIs are identified
     * if the property is not set.
     */
    private boolean shouldIdentify(final String uri) {
        final String identifyURIs = System.getProperty(MPLAYER_IDENTIFY_URLS);

        // With the property unset, every URI is identified.
        if (identifyURIs == null) {
            return true;
        }

        if (log.getDebug()) {
            log.debug("[MPlayer] shouldIdentify(" + uri + "), MPLAYER_IDENTIFY_URLS:" + identifyURIs, null);
        }

        final String proto = Util.getProtocolType(uri);
        // Only the list is lower-cased, and tokens are not trimmed: 'HTTP;RTSP' yields http and
        // rtsp, while 'http, rtsp' yields ' rtsp' with a leading space. The protocol from
        // Util.getProtocolType must match a token exactly.
        final StringTokenizer st = new StringTokenizer(identifyURIs.toLowerCase(), ",;");

        while (st.hasMoreTokens()) {
            final String token = st.nextToken();

            if (proto.equals(token)) {
                if (log.getDebug()) {
                    log.debug("[MPlayer] shouldIdentify() -> true", null);
                }

                return true;
            }
        }

        if (log.getDebug()) {
            log.debug("[MPlayer] shouldIdentify() -> false", null);
        }

        return false;
    }

    public boolean getIdentifyEnabled() {
        return identifyEnabled;
    }

    protected synchronized void loadFile(String uri) throws MediaException {
        final long t0 = MEASURE ? System.currentTimeMillis() : 0;

        if (log.getDebug()) {
            log.debug("[MPlayer] load(" + uri + ") -> false", null);
        }

        try {
            // Loads new media into the running process. The first reply line is awaited but
            // ignored, and no pausing_keep is added.
            cmd("loadfile " + uri, true, false);

            // The URI is stored as given, without the modifier and argument handling that init()
            // does.
            uriPath = uri;

            final long t1 = MEASURE ? System.currentTimeMillis() : 0;

            // Here skipLines() is used regardless of USE_SKIPLINES.
            mProcess.skipLines(WAIT_TIME_INIT);
            if (MEASURE) {
                measure("[MPlayer] ## loadFile() / skipLines", t1);
            }

            try {
                // A failed length query is logged and leaves -1 without failing the load.
                lastTimeLength = cmdNum("get_time_length", "ANS_LENGTH=").doubleValue();
            }
            catch (final IllegalArgumentException ex) {
                log.error("failed to get_time_length for : " + uri, ex);
                lastTimeLength = -1;
            }

        } catch (Exception ex) {
            log.error("Failed to load URI: " + uri, ex);
            throw new MediaException("Failed to load URI: " + uri);
        }

        if (MEASURE) {
            measure("[MPlayer] loadFile()", t0);
        }
    }

    /**
     * Notifies that mplayer has started playback.
     * 
     * @param successful Is it successful or not.
     */
    public void notifyInit(final boolean successful) {
        if (log.getDebug()) {
            log.debug("[MPlayer] notifyInit(" + successful + ")", null);
        }

        synchronized (skipLinesSynch) {
            // Stored under skipLinesSynch, so start() sees it whether this runs before or during
            // its wait.
            notifySuccess = successful;
            skipLinesSynch.notifyAll();
        }
    }

}
