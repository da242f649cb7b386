package com.zalnoren.mbs.impl.services.media.players.alsa;

import com.zalnoren.util.threadpool.ThreadPoolManager;

/**
 * ALSA player media interface 
 */
public interface AlsaPlayer {
    
    /**
     * Play from file
     * 
     * @param uri Path to file
     * @param pcm_dev ALSA pcm device (e.g. hw:0,0)
     * @param tp Thread pool to run this task in
     * @return True on success, false otherwise
     */
    public boolean play(String uri, String pcm_dev, ThreadPoolManager tp);
    
    /**
     * Stop (pause) playback
     * 
     * @return True on success, false otherwise
     */
    public boolean stop();
    
    /**
     * Quit player
     * 
     * @return True on success, false otherwise
     */
    public boolean quit();
    
    /**
     * Get duration of media (in msec)
     * 
     * @param uri Path to file
     * @return Duration of media.
     */
    public long getDuration(String uri);

    /**
     * Get current media time (in msec)
     * 
     * @return Current media time.
     */
    public long getMediaTime();
}
