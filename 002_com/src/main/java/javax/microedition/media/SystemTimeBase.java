package javax.microedition.media;

/**
 * The system time base: wall clock time in microseconds.
 */
class SystemTimeBase implements TimeBase {

    public long getTime() {
        return System.currentTimeMillis() * 1000;
    }
}
