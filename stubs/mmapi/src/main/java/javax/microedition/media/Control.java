// Stand-in for the JSR-135 API (MMAPI): only the members the media bundles call.
package javax.microedition.media;

public interface Control {
}
