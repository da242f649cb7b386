/*
 * Lets the player application bring its GUI forward: each request prepares a switch to the
 * "CP-MEDIA" GUI through the stored context and launches it at once.
 */
package com.zennotec.cp.impl.gui.mplayer2;

import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationSwitchingOperation;
import com.zennotec.cp.app.mplayer2.MPlayerGUIHandler;

import java.util.Hashtable;

/**
 * This class handles the GUI events from the player application
 * code.
 */
public class GUIHandler implements MPlayerGUIHandler {

    private ApplicationContext appCtx;

    public GUIHandler(ApplicationContext appCtx) {
	this.appCtx = appCtx;
    }

    public boolean showApplication(Hashtable props) {
	if (Logger.isDebugOn()) {
	    Logger.debug("show mplayer gui, call from service");
	}
	ApplicationSwitchingOperation switchingOperation =
	    appCtx.prepareApplicationGUISwitching("CP-MEDIA", -1, props);
	switchingOperation.launch();
	return true;
    }
}
