/*
 * Root GUI object for the media player: it owns a MediaPlayerView and forwards player events to
 * it, such as state, playtimes, title and showing or hiding the video.
 * Activator.createApplicationGUI builds it, calls init to create the view and hands it to the
 * player application as its GUI handler. The window callbacks set up the file browser on open and
 * hide the video panel on close. deactivate disposes the meta info manager, detaches the handler
 * and destroys the view. Video visibility is mirrored into the context's activity state, and long
 * jobs are wrapped so the wait dialog can interrupt the player.
 */
package com.zennotec.cp.impl.gui.mplayer2;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationWindowListener;
import com.zennotec.cp.app.mplayer2.MPlayerGUI;
import com.zennotec.cp.app.mplayer2.MetaInfoGUI;
import com.zennotec.cp.impl.gui.mplayer2.browser.plugin.ui.MetaInfoManager;
import com.zennotec.cp.impl.gui.mplayer2.ui.MediaPlayerView;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;

import java.util.Dictionary;

/**
 * GUI root object for the MPlayer GUI.
 * It creates the media player view and controls the video panel.
 */
public class MPlayerGUIImpl implements ApplicationGUI, MPlayerGUI,
	MetaInfoGUI, ApplicationWindowListener {

    public void init() {
	// Must run before any method that uses mplayerView; Activator.createApplicationGUI calls it
	// straight after construction.
	mplayerView = new MediaPlayerView(this);
    }
    
    /**
     * Null before init and after deactivate.
     */
    MediaPlayerView mplayerView;

    /* (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#deactivate()
     */
    public void deactivate() {
	// Runs on every call, while the view teardown below happens only once because the field is
	// nulled.
	MetaInfoManager.getInstance().dispose();
	
	if (mplayerView != null) {
	    // The GUI handler is detached before the view is destroyed, so the application stops
	    // sending events to this GUI before its view is gone.
	    Activator.getMPlayerApp().setGUIHandler(null);
	    mplayerView.destroy();
	    mplayerView = null;
	}
    }

    public void accessLevelChanged(int newLevel) {
    }

    /* (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getChildren()
     */
    public ApplicationGUI[] getChildren() {
	// Returns null rather than an empty array, both when there is no view and when the view has no
	// file browser GUI.
	if (mplayerView == null)
	    return null;

	ApplicationGUI fileBrowserGUI = mplayerView.getFileBrowserGUI();
	if (fileBrowserGUI != null) {
	    return new ApplicationGUI[] {
		fileBrowserGUI
	    };
	} else {
	    return null;
	}
    }

    /* (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getInstanceId()
     */
    public int getInstanceId() {
	// Fixed id -1, the same id that GUIHandler uses when it switches to this GUI.
	return -1;
    }

    /* (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getState()
     */
    public StateNode getState() {
	return null;
    }

    /* (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getType()
     */
    public String getType() {
	return "CP-MEDIA";
    }

    /* (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getUI()
     */
    public KComponent getUI() {
	return mplayerView;
    }

    /* (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#showApplicationGUI(java.util.Dictionary)
     */
    public void showApplicationGUI(Dictionary props) {
    }
    
    public void windowOpened() {
	// The file browser is set up when the window opens, not in init.
	mplayerView.initFileBrowser();
    }

    public void windowActivated() {
    }

    public void windowClosing() {
	mplayerView.hideVideoPanel();
    }

    public void windowDeactivated() {
    }

    public void stateChanged(int state) {
	mplayerView.setControlsState(state);
    }

    public void setCurrentPlaytime(long time) {
	mplayerView.setCurrentPlaytime(time);
    }

    public void setTotalPlaytime(long time) {
	mplayerView.setTotalPlaytime(time);
    }

    public void setSongTitle(String songTitle) {
	mplayerView.setSongTitle(songTitle);
    }

    public void showVideo() {
	// Shows the panel before marking the GUI active; hideVideo clears the active state first and
	// then hides the panel.
	mplayerView.showVideoPanel();
	Activator.setActivityState(true, this);
    }
    
    public void hideVideo() {
	Activator.setActivityState(false, this);
	mplayerView.hideVideoPanel();
    }

    public Long getNativeVideoComponentId() {
	return mplayerView.getNativeVideoComponentId();
    }
    
    public void fileBrowserConfigChanged() {
	// Posts the file browser rebuild to the Qt event loop instead of running it on the calling
	// thread.
	QCoreApplication.invokeLater(new QTRunnable() {
	    public void safeRun() {
		mplayerView.initFileBrowser();
	    }
	});
    }
    
    public void jobWaitDialog(final Runnable job, String jobName, String text) {
	// Wraps the plain Runnable so the wait dialog can cancel it: interrupt forwards to the player
	// application, and the 3000 default timeout applies with no source component.
	Activator.jobWaitDialog(new InterruptableJob() {
	    public void run() {
		job.run();
	    }
	    public void interrupt() {
		Activator.getMPlayerApp().interrupt();
	    }
	}, jobName, text, null);
    }

    public void setIcyGenre(String icyGenre) {
    }

    public void setIcyName(String icyName) {
    }

    public void setStreamURL(String streamUrl) {
    }
}
