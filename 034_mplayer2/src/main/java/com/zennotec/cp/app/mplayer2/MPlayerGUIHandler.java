package com.zennotec.cp.app.mplayer2;

import java.util.Hashtable;

/**
 * Shows the media player's GUI when the application asks for it.
 */
public interface MPlayerGUIHandler {

	boolean showApplication(Hashtable props);
}
