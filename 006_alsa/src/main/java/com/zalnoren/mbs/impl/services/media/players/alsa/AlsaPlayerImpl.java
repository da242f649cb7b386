/*
 * Plays one audio file through a native ALSA library on its own thread, and offers pause, resume,
 * stop, position and duration around that thread. play() opens a native handle, starts run() on a
 * pool thread or a daemon thread, and polls until run() sets isRunning. run() blocks in nPlay
 * until playback ends, then frees the handle and reports the outcome through the event sender.
 * stop() only pauses and leaves the handle open, so a later play() resumes instead of reopening.
 * quit() sets stopCalled before asking the native side to stop, which is how run() tells an
 * explicit stop from a natural end.
 */
package com.zalnoren.mbs.impl.services.media.players.alsa;

import com.zalnoren.mbs.services.media.EventPlugin;
import com.zalnoren.mbs.services.media.EventSender;
import com.zalnoren.util.ref.Log;
import com.zalnoren.util.threadpool.ThreadPoolManager;

/**
 * Implementation for ALSA audio stream player.
 */
public class AlsaPlayerImpl implements AlsaPlayer, EventPlugin, Runnable {
    /**
     * Timeout in mseconds to wait ALSA player to stop/quit. Default is 5s.
     */
    private static final int TIMEOUT = Integer.parseInt(System.getProperty(
            "media.alsaplayer.stop.timeout", "5000"));

    /**
     * log
     */
    private final Log log;

    /**
     * event sender
     */
    private EventSender eventSender;

    /**
     * Current path to file, used for context
     */
    private String uri;

    /**
     * ALSA player handle
     */
    private volatile int handle = 0;

    // used to make the difference between stop()/quit() and playback finish
    volatile boolean stopCalled;
    // true when player is actually playing
    volatile boolean isRunning;

    //initialize and load native library
    static {
        // Runs once when the class is loaded; if the native library cannot be found, loading fails
        // with UnsatisfiedLinkError and no native method can be called.
        System.loadLibrary("aplay");
    }

    /**
     * Constructor for AlsaPlayerImpl
     * 
     * @param log Log to use
     */
    public AlsaPlayerImpl(Log log) {
        if(log==null) throw new NullPointerException("Log is null");
        this.log = log;
    }

    public boolean play(String uri, String pcm_dev, ThreadPoolManager tp) {
        synchronized ( GlobalLock.global_lock ) {
            // A non-zero handle means an earlier play() opened the player and the playback thread
            // has not yet closed it, for example after stop() paused it. In that case the paused
            // stream is resumed and no second thread is started.
            if(handle != 0) {
                // we have a valid handle when pause() was called and player was not closed/quit()
                if(log.getDebug())
                    log.debug("[AlsaPlayerImpl] Play resumed from pause", null);
                int ret = nContinue(handle);
                if(ret != 0) {
                    log.error("[AlsaPlayerImpl] Continue failed with error: " +ret, null);
                    return false;
                }
                return true;
            }

            // Cleared before the new thread starts, so run() for this session reacts only to a
            // stop requested from here on.
            stopCalled = false;
            // intialize ALSA player
            handle = nInit(pcm_dev);
            // nInit returns 0 on failure; that case leaves the lock and falls through to the error
            // log and false.
            if(handle != 0) {
                this.uri = uri;
                String threadName = "ALSA-Player-" +handle;
                if(log.getDebug())
                    log.debug("[AlsaPlayerImpl] Init done, starting playback thread "+threadName
                              +" for uri "+uri+" dev:"+pcm_dev, null);
                // finally run the playback thread
                if(tp != null) tp.execute(this, threadName);
                else {
                    Thread thread = new Thread(this, threadName);
                    thread.setDaemon(true);
                    thread.start();
                }
                // The poll runs while holding GlobalLock; run() sets isRunning before it needs the
                // lock, so the wait can end. With the default TIMEOUT of 5000 it checks up to 50
                // times at 100 ms, and an interrupt ends the wait early with the current isRunning
                // returned.
                try {
                    // waits for the playback thread to start
                    for(int i=0; !isRunning && (i < TIMEOUT/100); i++)
                        Thread.sleep(100);
                } catch(InterruptedException ie) {}
                return isRunning;
            }
        }
        log.error("[AlsaPlayerImpl] Init failed", null);
        return false;
    }

    public boolean stop() {
        // Only pauses, so the handle stays open for a later resume. Returns false when no playback
        // thread is running, when the handle is already closed, or when nPause reports a non-zero
        // error.
        if(isRunning) {
            synchronized ( GlobalLock.global_lock ) {
                if(handle==0) return false;
                int ret = nPause(handle);
                if(ret != 0) {
                    log.error("[AlsaPlayerImpl] Pause failed with error: " +ret, null);
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public boolean quit() {
        if(isRunning) {
            synchronized ( GlobalLock.global_lock ) {
                if(handle != 0) {
                    // Set under the lock before nStop, so run() does not report endOfMedia for
                    // this requested stop; the wait below runs outside the lock because run()
                    // needs the lock to close the handle.
                    stopCalled = true;
                    nStop(handle);
                }
            }
            try {
                // waits for the stop call to play(...)
                for(int i=0; isRunning && (i < TIMEOUT/100); i++)
                    Thread.sleep(100);
            } catch(InterruptedException ie) {}
        }
        // run() resets stopCalled to false when it finishes, so true means nothing was running or
        // the thread ended within the wait, and false means it was still running.
        return !stopCalled;
    }

    public long getMediaTime() {
        if(isRunning) {
            synchronized ( GlobalLock.global_lock ) {
                if(handle==0) return -1L;
                long ret = nGetMediaTime(handle);
                // Negative native results are logged and mapped to -1, the same value returned
                // when nothing is running, so callers see -1 for any unknown position.
                if(ret < 0) {
                    log.error("[AlsaPlayerImpl] Get media time failed with error: " +ret, null);
                    ret = -1;
                }
                return ret;
            }
        }
        return -1;
    }

    public long getDuration(String uri) {
        String fileName = uri;

        // strip query parameters from the uri
        int index = uri.indexOf('?');
        // Drops everything from the first '?', e.g. 'song.wav?pcm_dev=hw:0,0' becomes 'song.wav'.
        // This lets a locator that still carries the device option reach the native duration
        // lookup, which needs no handle and no lock.
        if(index != -1) {
              fileName = uri.substring(0, index);
              if(log.getDebug())
                  log.debug("[AlsaPlayerImpl] getDuration() Fixed uri path: " +fileName, null);
        }

        // get the duration in msec
        return nGetDuration(fileName);
    }

    public void setEventSender(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * Thread for player loop
     */
    public final void run() {
        // Starts at -1 so that an exception thrown by nPlay is never taken as a clean finish.
        int ret = -1;
        String event = null, message = null;
        try {
            // Set before nPlay blocks; play() polls this flag, and quit(), stop() and
            // getMediaTime() act only while it is true.
            isRunning = true;
            // start player loop
            ret = nPlay(handle, uri);
            if(ret != 0) {
                message = "[AlsaPlayerImpl] Playback failed with error: " +ret;
                event = "error";
                log.error(message, null);
            }
        } catch(Throwable t) {
            event = "error";
            message = t.toString();
        } finally {
            if(log.getDebug())
                log.debug("[AlsaPlayerImpl] Playback stopped, closing handle", null);
            // The handle is closed and zeroed under the lock so no other method passes a freed
            // handle to the native side. endOfMedia is chosen only when nPlay returned 0 and
            // quit() did not request the stop.
            synchronized ( GlobalLock.global_lock ) {
                nDeinit(handle);
                handle = 0;
                if(!stopCalled && ret == 0) {
                    event = "endOfMedia";
                }
                stopCalled = false;
            }
            // Cleared only after the handle is zeroed, which is what ends quit()'s wait. The event
            // is sent afterwards and outside the lock, so a listener may call back into this
            // player.
            isRunning = false;
            if(event != null  && eventSender != null) {
                eventSender.sendEvent(event, message);
                Thread.yield();
            }
        }
    }
    
    //native methods
    private native int nInit(String pcmDev);
    private native int nDeinit(int handle);
    private native int nPlay(int handle, String uri);
    private native int nContinue(int handle);
    private native int nPause(int handle);
    private native int nStop(int handle);
    private native int nGetMediaTime(int handle);
    private native int nGetDuration(String uri);
}
