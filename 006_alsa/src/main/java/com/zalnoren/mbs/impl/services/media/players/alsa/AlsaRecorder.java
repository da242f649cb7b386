/*
 * Declares a native ALSA capture session: start recording in a given format, stop it, limit its
 * size, and read its input level and elapsed time.
 */
package com.zalnoren.mbs.impl.services.media.players.alsa;

import com.zalnoren.util.threadpool.ThreadPoolManager;

/**
 * ALSA Recorder interface
 */
public interface AlsaRecorder {
    public boolean record(String pcmDev, int rate, int bits, int channels,
                          boolean endian, boolean signed, int level, String uri, ThreadPoolManager tp);
    public boolean stop();
    public boolean quit();
    public int setSizeLimit(int size);
    public int getLevel();
    public long getMediaTime();
}
