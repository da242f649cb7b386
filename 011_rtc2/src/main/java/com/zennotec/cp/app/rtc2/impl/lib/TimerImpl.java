package com.zennotec.cp.app.rtc2.impl.lib;

/**
 * The library's own timer, for when no Timer service is tracked.
 */
public class TimerImpl extends com.zalnoren.util.timer.TimerImpl {
}
