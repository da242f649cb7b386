package com.zalnoren.mbs.services.media.control;

import javax.microedition.media.Control;

/**
 * This control allows getting current sound pressure level of the player
 * without actually knowing the sound properties of the outcoming stream
 */
public interface SoundPressureControl extends Control
{
    /**
     * Switches the reporting described below on or off. getLevel reads the level directly.
     */
    void setReportingEnabled(boolean enabled);
    boolean isReportingEnabled();
    
    /**
     * Sets minimum and maximum sound pressure level to be reported.
     * 
     * @param minLevel new minimum level to be reported
     * @param maxLevel new maximum level to be reported
     */
    void setReportingMinLevel(int minLevel);
    /**
     * The javadoc above covers both bounds, which are set by separate calls.
     */
    void setReportingMaxLevel(int maxLevel);
    
    /**
     * Returns the update period of pressure reporting in milliseconds.
     * 
     * @return update period in milliseconds
     * 
     * @see #setUpdatePeriod(long)
     */
    long getUpdatePeriod();
    
    /**
     * Sets the update period in milliseconds by which the sound pressure
     * events should be reported.
     * 
     * @param newUpdatePeriod new update period in milliseconds
     * 
     * @see #getUpdatePeriod()
     */
    void setUpdatePeriod(long newUpdatePeriod);
    
    /**
     * Returns current sound pressure level.
     *
     * @return level
     */
    public int getLevel();
    
    /**
     * String constant used for sound pressure events.
     */
	public final static String SOUND_PRESSURE_EVENT = "SOUND_PRESSURE_EVENT";
}
