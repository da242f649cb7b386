// Stand-in for the JSR-135 API (MMAPI): only the members the media bundles call.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {

	String[] getKeys();

	String getKeyValue(String key);
}
