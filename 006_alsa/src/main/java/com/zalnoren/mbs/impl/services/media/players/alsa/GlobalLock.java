package com.zalnoren.mbs.impl.services.media.players.alsa;

/**
 * Global lock class for alsa library. It prevents concurrent access
 * to the ALSA library. 
 */
public class GlobalLock {
    /**
     * Global lock
     */
    static final Object global_lock = new Object();
}
