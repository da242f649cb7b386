package com.zalnoren.mbs.impl.services.media.players.alsa;

import com.zalnoren.mbs.services.media.control.SoundPressureControl;

/**
 * A control to provide sound pressure information exposed by the sound data source.
 */
class AlsaSoundPressureControl implements SoundPressureControl {

    /**
     * player
     */
    private RecorderImpl player;

    /**
     * Only getLevel() works here. Every reporting method throws RuntimeException, so levels can
     * only be polled.
     */
    public AlsaSoundPressureControl(RecorderImpl player) 
    {
        this.player = player;
    }

    public boolean isReportingEnabled() {
        throw new RuntimeException("Not implemented");
    }

    public void setReportingEnabled(boolean enabled) {
        throw new RuntimeException("Not implemented");
    }

    /**
     * Gets the current sound pressure level.
     * @return the sound pressure level reported by the recorder.
     */
    public int getLevel() {
        // The value comes straight from the recorder, with no range check here.
        return player.getLevel();
    }

    public void setReportingMinLevel(int level) {
        throw new RuntimeException("Not implemented");
    }

    public void setReportingMaxLevel(int level) {
        throw new RuntimeException("Not implemented");
    }

    public long getUpdatePeriod() {
        throw new RuntimeException("Not implemented");
    }

    public void setUpdatePeriod(long millis) {
        throw new RuntimeException("Not implemented");
    }

}
