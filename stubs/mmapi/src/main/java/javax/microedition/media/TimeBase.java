// Stand-in for the JSR-135 API (MMAPI): only the members the media bundles call.
package javax.microedition.media;

public interface TimeBase {

	/** @return the current time in microseconds */
	long getTime();
}
