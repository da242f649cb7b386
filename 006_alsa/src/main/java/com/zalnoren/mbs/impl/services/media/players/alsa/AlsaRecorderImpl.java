/*
 * Records audio from an ALSA capture device through a native library, with the target uri passed
 * to the native side and the blocking capture loop run on its own thread. record() opens a native
 * handle, copies the capture format into fields and starts run(), then polls until run() marks the
 * recorder as running. run() blocks in nRecord until capture ends and then closes the handle.
 * stop() and quit() both end the session, and stopCalled tells run() whether to report endOfMedia.
 * Native calls that use a handle are made under the GlobalLock shared with the player, except the
 * blocking nRecord.
 */
package com.zalnoren.mbs.impl.services.media.players.alsa;

import com.zalnoren.mbs.services.media.EventPlugin;
import com.zalnoren.mbs.services.media.EventSender;
import com.zalnoren.util.ref.Log;
import com.zalnoren.util.threadpool.ThreadPoolManager;

/**
 * Implementation for ALSA Recorder
 */
public class AlsaRecorderImpl implements AlsaRecorder, EventPlugin, Runnable {
    /**
     * Timeout in mseconds to wait ALSA recorder to stop/quit. Default is 5s.
     */
    private static final int TIMEOUT = Integer.parseInt(System.getProperty(
            "media.alsarecorder.stop.timeout", "5000"));

    /**
     * log
     */
    private final Log log;

    /**
     * event sender
     */
    private EventSender eventSender;

    //ALSA recorder parameters
    private int rate;
    private int bits;
    private int channels;
    private boolean endian;
    private boolean signed;
    private int level;
    /**
     * Default just below Integer.MAX_VALUE. nRecord receives the value held when run() starts, so
     * a limit set through setSizeLimit() while idle applies to the next recording.
     */
    private volatile int sizeLimit = Integer.MAX_VALUE - 1;
    private String uri;

    /**
     * ALSA recorder (stream) handle
     */
    private volatile int handle = 0;

    // used to make the difference between stop()/quit() and recording finish
    volatile boolean stopCalled;
    // true when recorder is actually recording
    volatile boolean isRunning;

    //initialize and load native library
    static{
        // Loads the capture library once at class load; if it cannot be found,
        // UnsatisfiedLinkError is thrown and no native method is usable.
        System.loadLibrary("arecord");
    }

    /**
     * Constructor for AlsaRecorderImpl
     * @param log Log to use
     */
    public AlsaRecorderImpl(Log log) {
        if(log==null) throw new NullPointerException("Log is null");
        this.log = log;
    }

    public boolean record(String pcm_dev, int rate, int bits, int channels, boolean endian,
                          boolean signed, int level, String uri, ThreadPoolManager tp) {
        log.info("[AlsaRecorderImpl] record() / dev="+pcm_dev
                 +", rate="+rate+", bits="+bits+", channels="+channels
                 +", endian="+endian+", signed="+signed+", level="+level
                 +", uri="+uri);

        // The whole start sequence, including the wait, holds the lock shared with the player;
        // run() sets isRunning before it takes the lock, so the wait can finish.
        synchronized (GlobalLock.global_lock) {
            stopCalled = false;
            //initialize ALSA recorder
            handle = nInit(pcm_dev);
            // The parameters are stored only after nInit succeeds, because run() reads them from
            // these fields when it calls nRecord.
            if(handle != 0) {
                // set capture parameters
                this.rate     = rate;
                this.bits     = bits;
                this.channels = channels;
                this.endian   = endian;
                this.signed   = signed;
                this.level    = level;
                this.uri      = uri;

                // initialize and run recording thread
                String threadName = "ALSA-Recorder-"+handle;
                if(tp != null) tp.execute(this, threadName);
                else {
                    Thread thread = new Thread(this, threadName);
                    thread.setDaemon(true);
                    thread.start();
                }
                // With the default TIMEOUT of 5000 this polls up to 50 times at 100 ms; an
                // interrupt ends the wait early.
                try {
                    // waits for the recording thread to start
                    for(int i=0; !isRunning && (i < TIMEOUT/100); i++)
                        Thread.sleep(100);
                } catch(InterruptedException ie) {}
                return isRunning;
            }
        }
        log.error("[AlsaRecorderImpl] Init failed", null);
        return false;
    }

    public boolean stop() {
        // Capture has no pause, so stopping ends the session exactly as quit() does.
        return quit();
    }

    public boolean quit() {
        if(isRunning) {
            synchronized (GlobalLock.global_lock) {
                if(handle != 0) {
                    // Set before nStop so that run() does not send endOfMedia for a requested
                    // stop.
                    stopCalled = true;
                    nStop(handle);
                }
            }
            try {
                // waits for the stop call to record(...)
                for(int i=0; isRunning && (i < TIMEOUT/100); i++)
                    Thread.sleep(100);
            } catch(InterruptedException ie) {}
        }
        // run() resets stopCalled when it finishes, so true means nothing was running or the
        // thread ended within the wait, and false means it was still running.
        return !stopCalled;
    }

    public long getMediaTime() {
        if(isRunning) {
            synchronized (GlobalLock.global_lock) {
                if(handle==0) return -1L;
                long ret = nGetMediaTime(handle);
                // Negative native results are logged and mapped to -1, which also stands for not
                // recording.
                if(ret < 0) {
                    log.error("[AlsaRecorderImpl] Get media time failed with error: " +ret, null);
                    ret = -1;
                }
                return ret;
            }
        }
        return -1L;
    }

    public int setSizeLimit(int size) {
        // While recording with an open handle, the native side applies the limit and returns the
        // value in effect; a result of 0 or less is returned without being stored. Otherwise, or
        // when idle, the value is kept, e.g. setSizeLimit(4096) while idle stores and returns
        // 4096.
        if(isRunning) {
            synchronized (GlobalLock.global_lock) {
                if(handle != 0) {
                    size = nSetSizeLimit(handle, size);
                    if(size <= 0) return size;
                }
            }
        }
        sizeLimit = size;
        return sizeLimit;
    }

    public int getLevel() {
        if(isRunning) {
            synchronized (GlobalLock.global_lock) {
                // -1 means not recording or the handle is already closed; otherwise the native
                // level is passed through unchanged.
                if(handle == 0) return -1;
                return nGetLevel(handle);
            }
        }
        return -1;
    }

    public void setEventSender(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * Recording thread
     */
    public final void run() {
        // Starts at -1 so that an exception from nRecord is never taken as a clean finish.
        int ret = -1;
        try {
            isRunning = true;
            //start recording loop
            ret = nRecord(handle, rate, bits, channels, endian, signed, level, sizeLimit, uri);
            // The error event is sent from inside the try, so it goes out while the handle is
            // still open and isRunning is still true.
            if(ret != 0) {
                String msg = "[AlsaRecorderImpl] Recording failed with error: " +ret;
                log.error(msg, null);
                if(eventSender != null)
                    eventSender.sendEvent("error", msg);
            }
        } finally {
            // endOfMedia is sent only for a clean finish that quit() did not request, and before
            // the handle is closed. An exception from nRecord sends no event and propagates after
            // cleanup.
            if(eventSender != null && !stopCalled && (ret == 0)) {
               eventSender.sendEvent("endOfMedia", null);
               Thread.yield();
            }
            // Closing and zeroing under the lock keeps other methods from using the freed handle;
            // isRunning is cleared afterwards, which is what ends quit()'s wait.
            synchronized (GlobalLock.global_lock) {
                nDeinit(handle);
                handle = 0;
                stopCalled = false;
            }
            isRunning = false;
        }
    }

    //native methods
    private native int  nInit(String pcmDev);
    private native int  nDeinit(int handle);
    private native int  nRecord(int handle, int rate, int bits, int channels, boolean endian,
                                boolean signed, int level, int sizeLimit, String uri);
    private native int  nStop(int handle);
    private native int  nGetMediaTime(int handle);
    private native int  nSetSizeLimit(int handle, int size);
    private native int  nGetLevel(int handle);
}
