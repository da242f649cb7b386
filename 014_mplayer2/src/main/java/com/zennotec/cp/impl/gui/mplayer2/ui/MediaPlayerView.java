/*
 * Builds the media player page: a title, an embedded file browser taken from the application GUI
 * registry, a preview panel, and full-screen video controls with a close button. Browser callbacks
 * (selection, directory entered, listing started or failed) drive the player returned by
 * Activator.getMPlayerApp() and refresh the preview panel. Player callbacks (play times, control
 * state, song title) and sound channel changes flow back into the panel and the video control.
 * Most widget updates are handed to the Qt thread with QCoreApplication.invokeAndWait or
 * invokeLater. Two single-shot timers share view state: idleTimer steers the browser back to the
 * playing folder, and controlsTimer fades idle video controls out through a property animation.
 */
package com.zennotec.cp.impl.gui.mplayer2.ui;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.filebrowser2.data.VirtualAllFolder;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.VideoPanel;
import com.zennotec.cp.app.gui.additional.browser.BrowserColumnProvider;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KMouseEvent;
import com.zennotec.cp.app.gui.basic.KMouseListener;
import com.zennotec.cp.app.gui.basic.KMouseMotionListener;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPropertyAnimation;
import com.zennotec.cp.app.gui.basic.KScene;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.bubbles.KMediaPlayerControl;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.mplayer2.MetaInfoGUI;
import com.zennotec.cp.app.mplayer2.data.ImageObserver;
import com.zennotec.cp.app.mplayer2.data.WebStream;
import com.zennotec.cp.gui.filebrowser2.FileBrowserWidget;
import com.zennotec.cp.gui.filebrowser2.plugin.FileBrowserSelectionListenerExt;
import com.zennotec.cp.impl.gui.mplayer2.Activator;
import com.zennotec.cp.impl.gui.mplayer2.Logger;
import com.zennotec.cp.impl.gui.mplayer2.MPlayerGUIImpl;
import com.zennotec.cp.impl.gui.mplayer2.MediaUtils;
import com.zennotec.cp.impl.gui.mplayer2.SoundManager;
import com.zennotec.cp.impl.gui.mplayer2.browser.plugin.MPlayerColumnProvider;
import com.zennotec.cp.impl.gui.mplayer2.browser.plugin.ui.MetaInfoManager;
import com.zennotec.cp.sys.sound.SoundChannel;
import com.zennotec.cp.sys.utils.TreeNode;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEasingCurve;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QPixmap;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * Acts as the browser selection listener, which initFileBrowser passes in. It is also the player's
 * meta GUI and a sound channel listener, which the constructor registers with SoundManager and
 * release removes.
 */
public class MediaPlayerView extends KPanel implements
        FileBrowserSelectionListenerExt, MetaInfoGUI, SoundChannel.SoundChannelListener {

    /**
     * Minimum time required to wait between two handled mouse events.
     */
    private static final int MIN_TIME_BETWEEN_MOUSE_EVENTS = 1000;

    /**
     * Delay in milliseconds before idleTimeout jumps back to the playing folder. It is read from a
     * system property and defaults to 10000.
     */
    private static final int IDLE_TIMEOUT = Integer.getInteger(
            "mplayer.idlereturn.timeout", 10000);
    /**
     * Delay in milliseconds after the last interaction before the video controls fade out. It is
     * read from a system property and defaults to 3000.
     */
    private static final int CONTROLS_IDLE_TIMEOUT = Integer.getInteger(
            "mplayer.controls.idle.timeout", 3000);
    /**
     * Length of the fade animation in milliseconds, read from a system property with a default of
     * 1000.
     */
    private static final int TOTAL_ANIMATION_TIME = Integer.getInteger(
            "mplayer.controls.idle.animation", 1000);
    /**
     * Frame count handed to the fade animation; with the default duration that is one frame every
     * 10 ms.
     */
    private static final int FRAMES_COUNT = 100;

    /**
     * Gap kept between the bottom of the video control and the bottom of the scene, used when
     * initVideoControl positions the control.
     */
    private final int VIDEO_CONTROL_BOTTOM_INSET = KUtils.is9Inch() ? 30 : 30;

    /**
     * Key looked up through Activator.getLocalizedString for the page title.
     */
    private static final String TITLE = "TITLE";

    /* ui elements */
    private KPageTitle pageTitle;
    /**
     * UI of the file browser application GUI; the same object is kept, cast, in fileBrowserWidget.
     */
    private KComponent fileBrowserComponent;
    MediaPreviewPanel mediaPreviewPanel;
    VideoPanel videoPanel;
    /**
     * Created on the first showVideoPanel call and reused, so hideVideoPanel can remove the same
     * instance from the transparent pane.
     */
    KMouseListener videoPanelMouseListener;
    KMediaPlayerControl videoControl;
    CloseButton closeButton;

    /* file browser */
    private BrowserColumnProvider browserColumnProvider;
    private ApplicationGUI fileBrowserGUI;
    private FileBrowserWidget fileBrowserWidget;

    /* idle timer */
    QTimer idleTimer;
    /**
     * Time of the last mouse event that was handled; -1 means none has been handled yet.
     */
    private long lastMouseEventTime = -1L;

    /**
     * Drives the controlsOpacity property from 0.0 to 1.0; running it forward shows the controls
     * and running it backward hides them.
     */
    KPropertyAnimation animation;
    QTimer controlsTimer;
    /**
     * Whether the video controls count as visible. showVideoPanel, stopControlsTimer and taps on
     * the video set it true; controlsTimeout and hideVideoPanel set it false.
     */
    boolean areControlsShown;

    /**
     * Last value passed to setControlsState; the play job reads it to decide between resume and
     * play.
     */
    int state;

    /**
     * Order matters: initVideoControl must run before any player callback uses videoControl,
     * closeButton, animation or controlsTimer, and the browser must be added before the preview
     * panel, which is given the browser component.
     */
    public MediaPlayerView(final MPlayerGUIImpl impl) {
        super("Media Player View", true);

        setSize(GUIConstants.getApplicationPageSize());

        videoPanel = VideoPanel.getInstance();
        initVideoControl();

        pageTitle = new KPageTitle(Activator.getLocalizedString(TITLE));
        add(pageTitle);

        browserColumnProvider = new MPlayerColumnProvider();

        if (fileBrowserComponent != null) {

            remove(fileBrowserComponent);
        }

        if (fileBrowserGUI != null) {

            fileBrowserGUI.deactivate();
            fileBrowserGUI = null;
        }

        // The returned GUI's UI is cast to FileBrowserWidget below, so the "CP-FILE" GUI has to
        // supply that widget type.
        fileBrowserGUI = Activator.getApplicationGUI("CP-FILE", -1);
        fileBrowserComponent = fileBrowserGUI.getUI();
        
        if (Logger.isDebugOn()) {
            
            Logger.debug("init media player view");
        }
        
        fileBrowserWidget = (FileBrowserWidget) fileBrowserComponent;
        // Places the browser one unit below the page title.
        fileBrowserComponent.setLocation(0.0, GUIConstants.getPageTitleSize().height() + 1);
        add(fileBrowserComponent);

        // Presses, releases and drags inside the browser all go through mouseEvent, which
        // throttles them and then re-evaluates the idle timer.
        fileBrowserWidget.setMouseListener(new KMouseListener() {

            public void mouseReleased(KMouseEvent mouseEvent) {

                mouseEvent();
            }

            public void mousePressed(KMouseEvent mouseEvent) {

                mouseEvent();
            }
        });

        fileBrowserWidget.setMouseMotionListener(new KMouseMotionListener() {

            public void mouseDragged(KMouseEvent mouseEvent) {

                mouseEvent();
            }
        });


        // The preview panel sits at the x of the last control frame column, at the same y as the
        // browser.
        mediaPreviewPanel = new MediaPreviewPanel(this,
                fileBrowserComponent);
        mediaPreviewPanel.setLocation(GUIConstants
                .getControlFrameLocation(
                        0,
                        GUIConstants.getLastControlFrameColumn()).x(),
                GUIConstants.getPageTitleSize().height() + 1);
        // Starts with the app's current play mode; later changes arrive through setPlayMode.
        mediaPreviewPanel.setRepeatMode(Activator.getMPlayerApp().getPlayMode());
        add(mediaPreviewPanel);

        SoundManager.addSoundChannelListener(this);
        
        // The single-shot timer calls idleTimeout by slot name. updateIdleTimer, startIdleTimer
        // and stopIdleTimer arm and disarm it.
        this.idleTimer = new QTimer();
        this.idleTimer.timeout.connect(this, "idleTimeout()");
        this.idleTimer.setInterval(IDLE_TIMEOUT);
        this.idleTimer.setSingleShot(true);
    }

    /**
     * Runs when idleTimer fires. If something is playing and a playing path is known, it points
     * the browser back at that path and reselects the selected file. Throwables are logged and
     * swallowed, so nothing escapes the timer slot.
     */
    @SuppressWarnings("unused")
    void idleTimeout() {

        try {

            this.idleTimer.stop();
            
            CustomFile[] playingPath = Activator.getPlayingPath();

            if (Activator.getMPlayerApp().isPlaying() && playingPath != null) {

                if (Logger.isDebugOn()) {

                    Logger.debug("idle timeout while browsing, return to: " + Arrays.asList(playingPath));
                }

                Activator.getFileBrowser().setPath(playingPath);
                Activator.getFileBrowser().setSelected(Activator.getSelectedFile());
            }

        } catch (Throwable th) {

            Logger.error("Exception in idle timeout!", th);

            if (KUtils.isDebugOn()) {

                th.printStackTrace();
            }
        }
    }

    /**
     * Runs when controlsTimer fires. If the controls are shown it starts the fade-out and clears
     * the flag at once, while the animation is still running. Throwables are logged and swallowed.
     */
    @SuppressWarnings("unused")
    void controlsTimeout() {

        try {

            controlsTimer.stop();
            if (areControlsShown) {

                hideControls();
                areControlsShown = false;
            }

        } catch (Throwable th) {

            Logger.error("Exception in timeline finished!", th);

            if (KUtils.isDebugOn()) {

                th.printStackTrace();
            }
        }

    }

    /**
     * Creates the close button, the video control and their listeners, then the fade animation and
     * the controls timer. Both widgets get Z value 16 so they stack above lower items once
     * showVideoPanel adds them to the scene.
     */
    private void initVideoControl() {

        closeButton = new CloseButton();
        closeButton.setZValue(16.0);
        // A long release is treated like a short one, so either closes the video.
        closeButton.addKActionListener(new KActionAdapter() {

            public void releasedLong(KAction action) {

                releasedShort(action);
            }

            public void releasedShort(KAction action) {

                closeVideo();
            }
        });

        videoControl = new KMediaPlayerControl();
        videoControl.setZValue(16.0);
        QRectF boundsOfScene = GUIConstants.getSceneBounds();
        // Centers the control horizontally and lifts it by the inset from the bottom. For example,
        // a scene of 800x480 and a control of 600x80 with inset 30 give x = 100 and y = 480 - 110
        // = 370.
        videoControl.setLocation((boundsOfScene.width() - videoControl.getWidth()) / 2.0,
                boundsOfScene.height() -
                (VIDEO_CONTROL_BOTTOM_INSET + videoControl.getHeight()));
        videoControl.setVolume(SoundManager.getVolume());
        videoControl.setMute(SoundManager.isMuted());

        videoControl.addKActionListener(new KActionAdapter() {

            // Any press restarts the fade timer. Action type 2 turns player time events off; the
            // change listener turns them back on after a seek with event type 2.
            public void risingEdge(KAction action) {

                startControlsTimer();

                if (action.getActionType() == 2) {

                    Activator.getMPlayerApp().enableTimeEvents(false);

                } else if (action.getActionType() == 1) {

                    SoundManager.setVolume(videoControl.getVolume());
                }
            }

            // Play, pause and stop run inside Activator.jobWaitDialog; interrupting the dialog
            // calls the player's interrupt.
            public void releasedShort(KAction action) {

                if (action.getActionType() == KAction.ACTION_PLAY) {
                    
                    if (Logger.isDebugOn()) {

                        Logger.debug("Player Started");
                    }

                    startControlsTimer();

                    Activator.jobWaitDialog(new InterruptableJob() {

                        @Override
                        public void run() {

                            // The state field chooses between resume (state 4) and playing the
                            // selected file from the start (state 2); any other state does
                            // nothing.
                            if (state == 4) {

                                Activator.getMPlayerApp().resume();
                                
                            } else if (state == 2) {

                                Activator.getMPlayerApp().play(Activator.getSelectedFile());
                            }
                        }

                        @Override
                        public void interrupt() {

                            Activator.getMPlayerApp().interrupt();
                        }
                    }, "play", "play", null);
                    
                } else if (action.getActionType() == KAction.ACTION_PAUSE) {
                    
                    if (Logger.isDebugOn()) {

                        Logger.debug("Player Paused");
                    }

                    // Stopping the controls timer also restores full opacity and marks the
                    // controls shown, so they stay visible after pause or stop.
                    stopControlsTimer();

                    Activator.jobWaitDialog(new InterruptableJob() {

                        @Override
                        public void run() {

                            Activator.getMPlayerApp().pause();
                        }

                        @Override
                        public void interrupt() {

                            Activator.getMPlayerApp().interrupt();
                        }
                    }, "pause", "pause", null);

                } else if (action.getActionType() == 2) {

                    if (Logger.isDebugOn()) {

                        Logger.debug("Player stopped");
                    }
                    
                    stopControlsTimer();

                    Activator.jobWaitDialog(new InterruptableJob() {

                        @Override
                        public void run() {

                            // stop(false) here, whereas closeVideo calls stop(true).
                            Activator.getMPlayerApp().stop(false);
                        }

                        @Override
                        public void interrupt() {

                            Activator.getMPlayerApp().interrupt();
                        }
                    }, "stop", "stop", null);

                } else if (action.getActionType() == KAction.ACTION_MUTE || 
                        action.getActionType() == KAction.ACTION_UNMUTE) {
                    
                    if (Logger.isDebugOn()) {

                        Logger.debug("player " +
                                (action.getActionType() == KAction.ACTION_MUTE ?
                                    "muted" : "unmuted"));
                    }

                    startControlsTimer();
                    // Passes this view as the origin of the mute change.
                    SoundManager.setMuted(
                            action.getActionType() == KAction.ACTION_MUTE,
                            MediaPlayerView.this);

                } else if (action.getActionType() == KAction.ACTION_BACKWARD ||
                        action.getActionType() == KAction.ACTION_FORWARD) {

                    startControlsTimer();
                }
            }
        });

        // Slider changes also restart the fade timer. Event type 1 is a volume change, which is
        // stored and broadcast with this view as source. Event type 2 is a seek.
        videoControl.addKChangeListener(new KChangeListener() {

            public void stateChanged(KChangeEvent event) {

                startControlsTimer();

                switch (event.getType()) {

                    case 1:

                        SoundManager.setVolume(event.getValue());
                        SoundManager.notifyVolumeListeners(MediaPlayerView.this);
                        break;

                    case 2:

                        // Turns the slider value into a fraction of the total time: value 150 with
                        // a total of 600 seeks to 0.25. Time events are re-enabled only after the
                        // new time is set.
                        double position = (double) event.getValue() / videoControl.getTotalTime();
                        Activator.getMPlayerApp().setMediaTime(position);
                        
                        Activator.getMPlayerApp().enableTimeEvents(true);
                        
                        break;
                }
            }
        });

        // Animates the property named controlsOpacity, which matches setControlsOpacity below, so
        // both widgets fade together.
        animation = new KPropertyAnimation(this, "controlsOpacity", QEasingCurve.Type.Linear);
        animation.setStartValue(new Double(0.0));
        animation.setEndValue(new Double(1.0));
        animation.setDuration(TOTAL_ANIMATION_TIME);
        animation.setFrames(FRAMES_COUNT);

        // Single-shot timer; startControlsTimer restarts it and controlsTimeout reacts when it
        // fires.
        controlsTimer = new QTimer();
        controlsTimer.timeout.connect(this, "controlsTimeout()");
        controlsTimer.setInterval(CONTROLS_IDLE_TIMEOUT);
        controlsTimer.setSingleShot(true);
    }

    /**
     * Null checks allow animation frames that arrive after release has cleared both widgets.
     */
    public void setControlsOpacity(final double opacity) {
        
        if (videoControl != null) {

            videoControl.setOpacity(opacity);
        }

        if (closeButton != null) {

            closeButton.setOpacity(opacity);
        }
    }

    /**
     * Stops playback with stop(true) inside a wait dialog that can be interrupted; both
     * close-button releases lead here.
     */
    final void closeVideo() {

        if (Logger.isDebugOn()) {

            Logger.debug("Player stopped");
        }

        Activator.jobWaitDialog(new InterruptableJob() {

            @Override
            public void run() {

                Activator.getMPlayerApp().stop(true);
            }

            @Override
            public void interrupt() {

                Activator.getMPlayerApp().interrupt();
            }
        }, "stop", "stop", null);
    }

    /**
     * Converts this view's state to the control's state: 1 to 4, 2 to 2, 4 to 8. Other values
     * leave the control unchanged.
     */
    final void setVideoControlState(int state) {
        
        switch (state) {
            
            case 1 :
                
                videoControl.setPlayerState(4);
                break;
                
            case 2 :
                
                videoControl.setPlayerState(2);
                break;
                
            case 4 :
                
                videoControl.setPlayerState(8);
                break;
        }
    }

    /**
     * Hands the browser its model, the player column provider and this view as selection listener;
     * the callbacks below start only after this call.
     */
    public void initFileBrowser() {

        fileBrowserWidget.init(Activator.getFileBrowser(),
                browserColumnProvider, this);
    }
    
    public FileBrowserWidget getFileBrowser() {
        
        return fileBrowserWidget;
    }

    /**
     * Removes the embedded browser component from this panel before the panel's own destroy.
     */
    public void destroy() {

        super.remove(fileBrowserComponent);
        
        super.destroy();
    }

    /**
     * Stops the idle timer, leaves SoundManager, deactivates the browser GUI and destroys the
     * controls. The shared VideoPanel instance is only hidden and dropped, not destroyed.
     */
    public void release() {

        super.release();
        
        SoundManager.removeSoundChannelListener(this);
        
        if (idleTimer != null) {

            idleTimer.stop();
            idleTimer = null;
        }

        if (fileBrowserGUI != null) {

            fileBrowserGUI.deactivate();
            fileBrowserGUI = null;
        }
        fileBrowserComponent = null;
        mediaPreviewPanel = null;
        pageTitle = null;

        if (videoControl != null) {

            videoControl.destroy();
            videoControl = null;
        }

        if (closeButton != null) {

            closeButton.destroy();
            closeButton = null;
        }

        if (videoPanel != null) {

            videoPanel.hide();
            videoPanel = null;
        }

        videoPanelMouseListener = null;
    }

    public ApplicationGUI getFileBrowserGUI() {

        return fileBrowserGUI;
    }

    /**
     * Handles at most one event per MIN_TIME_BETWEEN_MOUSE_EVENTS. With events at 0, 400 and 1200
     * ms, the first is handled, the second is dropped (400 < 1000) and the third is handled (1200
     * >= 1000). Dropped events don't move lastMouseEventTime.
     */
    private void mouseEvent() {

        long time = System.currentTimeMillis();

        if (lastMouseEventTime != -1 &&
                time - lastMouseEventTime < MIN_TIME_BETWEEN_MOUSE_EVENTS) {

            return;

        } else {

            lastMouseEventTime = time;
        }

        updateIdleTimer();
    }

    /* ********************************
     * File Browser Selection Listener
     * ********************************
     */

    public void fileSelected(
            final CustomFile selectedFile,
            final Object source) {

        // Any selection stops the idle timer first. A null selection clears the preview, resets
        // its controls to state 2 and disables them.
        stopIdleTimer();

        if (selectedFile == null) {

            QCoreApplication.invokeAndWait(new QTRunnable() {

                @Override
                public void safeRun() {
                
                    mediaPreviewPanel.setAlbumImage(null, false);
                    mediaPreviewPanel.showInfo(false, false, false);
                    mediaPreviewPanel.setControlsState(2, false);
                    mediaPreviewPanel.setControlsEnabled(false);
                }
            });

            return;
        }

        if (Logger.isDebugOn()) {

            Logger.debug("file selected: " + selectedFile.getAbsolutePath());
        }

        // For selections reported with the browser source: while playing, the new file plays at
        // once and its info is shown without its length. Otherwise playback stops and the info is
        // shown with its length. Other sources only resync the control state and show the info.
        if (source == "source/fb") {

            if (Activator.getMPlayerApp().isPlaying()) {

                showMediaInfo(selectedFile, false);
                Activator.getMPlayerApp().play(selectedFile);

            } else {

                Activator.getMPlayerApp().stop(true);
                showMediaInfo(selectedFile, true);
            }

        } else {

            setControlsState(Activator.getMPlayerApp().getPlayerState());
            showMediaInfo(selectedFile, true);
        }
    }

    /**
     * A player in state 4 is stopped before leaving the folder. The rest runs later on the Qt
     * thread. It arms the idle timer only while playing and with a non-null directory. It
     * reselects the playing file when the new path is the playing path, and clears the preview
     * when nothing plays.
     */
    public void directoryEntered(final CustomFile directory) {

        if (Logger.isDebugOn()) {

            Logger.debug("directorty entered: " + directory);
        }
        
        if (Activator.getMPlayerApp().getPlayerState() == 4) {

            Activator.getMPlayerApp().stop(true);
        }

        QCoreApplication.invokeLater(new QTRunnable() {

            @Override
            public void safeRun() {

                if (directory == null) {

                    stopIdleTimer();

                } else if (!Activator.getMPlayerApp().isPlaying()) {

                    stopIdleTimer();

                } else {

                    updateIdleTimer();
                }

                if (isCurrentPlayingPath(Activator.getCurrentPath())) {

                    Activator.getFileBrowser().setSelected(Activator.getSelectedFile());
                }

                if (!Activator.getMPlayerApp().isPlaying()) {

                    mediaPreviewPanel.setAlbumImage(null, false);
                    mediaPreviewPanel.showInfo(false, false, false);
                    mediaPreviewPanel.setControlsState(2, false);
                    mediaPreviewPanel.setControlsEnabled(false);
                }
            }
        });
    }

    /**
     * Disarms the idle timer while a listing loads and drops cached meta info from earlier
     * listings.
     */
    public void directoryListingStarted(final CustomFile directory) {

        stopIdleTimer();
        MetaInfoManager.getInstance().cleanOldMetaInfo();
    }

    /**
     * A failed listing re-evaluates the idle timer, as browsing activity would.
     */
    public void directoryListingFailed(CustomFile source) {

        updateIdleTimer();
    }

    /**
     * Tells the app its GUI is showing, then lets it start playback from the activation
     * properties.
     */
    public void fileBrowserInitializing() {

        Activator.getMPlayerApp().guiShowing();
        Activator.getMPlayerApp().initPlayerFromDPRequest(
                Activator.getActivationProperties());
    }

    /**
     * The idle timer runs only while something plays and the browser shows a path other than the
     * playing path; in every other case it is stopped.
     */
    final void updateIdleTimer() {

        if (Activator.getMPlayerApp().isPlaying() && !
            isCurrentPlayingPath(Activator.getCurrentPath())) {

            startIdleTimer();

        } else {

            stopIdleTimer();
        }
    }

    /**
     * The timer is started on the Qt thread, and the caller blocks until that has happened.
     */
    private void startIdleTimer() {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                idleTimer.start();
            }
        });
    }

    final void stopIdleTimer() {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                idleTimer.stop();
            }
        });
    }

    /**
     * Restarts the timer only if it is already running or something is playing. stopControlsTimer
     * runs first, so each restart cancels a fade in progress and begins with fully opaque
     * controls.
     */
    final void startControlsTimer() {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                if (controlsTimer.isActive() || Activator.getMPlayerApp().isPlaying()) {

                    stopControlsTimer();
                    controlsTimer.start();
                }
            }
        });
    }

    /**
     * Cancels any fade and the timer, forces both widgets to full opacity and marks the controls
     * shown.
     */
    final void stopControlsTimer() {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                animation.stop();
                controlsTimer.stop();
                videoControl.setOpacity(1.0);
                closeButton.setOpacity(1.0);
                areControlsShown = true;
            }
        });
    }

    /* *******************************
     * Util Methods
     * *******************************
     */
    
    final boolean isCurrentPlayingPath(CustomFile[] path) {
        
        if (Logger.isDebugOn()) {

            Logger.debug("check if is in current playing path");
        }

        CustomFile[] playingPath = Activator.getPlayingPath();

        if (playingPath == null) {
        
            if (Logger.isDebugOn()) {

                Logger.debug("no current playing, return false");
            }

            return false;
        }

        if (playingPath.length != path.length) {
        
            if (Logger.isDebugOn()) {

                Logger.debug("wrong lengths, return false");
            }

            return false;
        }

        for (int i = 0; i < path.length; i++) {

            if (playingPath[i].equals(path[i]) == false) {
          
                if (Logger.isDebugOn()) {

                    Logger.debug("wrong path part, return false");
                }

                return false;
            }
        }

        if (Logger.isDebugOn()) {

            Logger.debug("return true");
        }

        return true;
    }

    /**
     * Chooses among three displays. A WebStream gets no art or info and enabled controls. A file
     * with a supported meta extension gets title, artist, length and art. Any other file gets
     * folder art only.
     */
    private void showMediaInfo(final CustomFile selectedFile, final boolean updateTime) {

        final String absolutePath = selectedFile.getAbsolutePath();

        if (selectedFile instanceof WebStream) {

            QCoreApplication.invokeAndWait(new QTRunnable() {

                @Override
                public void safeRun() {

                    mediaPreviewPanel.setAlbumImage(null, false);
                    mediaPreviewPanel.showInfo(false, false, false);
                    mediaPreviewPanel.setControlsEnabled(true);
                }
            });

        } else if (MediaUtils.checkForExtension(absolutePath.toLowerCase(),
                Activator.getMPlayerApp().getSupportedMediaMetaExtensions())) {

            // Meta info is read synchronously on the calling thread, before switching to the Qt
            // thread.
            final Map mediaMeta = MetaInfoManager.getInstance().getMetaInfoSync(selectedFile);

            if (Logger.isDebugOn()) {

                Logger.debug("meta for " + absolutePath + ": " + mediaMeta);
            }

            QCoreApplication.invokeAndWait(new QTRunnable() {

                @Override
                public void safeRun() {

                    String title = (String) mediaMeta.get("title");
                    String artist = (String) mediaMeta.get("artist");
                    String lengthString = (String) mediaMeta.get("length");

                    byte[] graphic = MetaInfoManager.getInstance().getMetaImageSync(selectedFile);

                    // Embedded art is used if present. Otherwise folder art is requested, unless a
                    // folder image is already displayed, which is then kept.
                    if (graphic != null && graphic.length > 0) {

                        mediaPreviewPanel.setAlbumImage(
                                getPixmap(graphic), false);

                    } else if (!mediaPreviewPanel.isFolderImage()) {

                        mediaPreviewPanel.setAlbumImage(null, false);
                        getFolderAlbumArt(selectedFile);
                    }

                    long length = -1;
                    if (lengthString != null) {

                        length = Long.parseLong(lengthString);
                    }

                    // With updateTime false the time shown is 0. With updateTime true it is the
                    // parsed length, or -1 when the meta has none, and then showInfo's first flag
                    // turns false.
                    long timeToSet = updateTime ? length : 0;

                    mediaPreviewPanel.setInfo(title, artist, timeToSet);
                    mediaPreviewPanel.showInfo(timeToSet >= 0, true, true);
                    mediaPreviewPanel.setControlsEnabled(true);
                }
            });


        } else {

            QCoreApplication.invokeAndWait(new QTRunnable() {

                @Override
                public void safeRun() {

                    if (!mediaPreviewPanel.isFolderImage()) {

                        mediaPreviewPanel.setAlbumImage(null, false);
                        getFolderAlbumArt(selectedFile);
                    }
                    
                    mediaPreviewPanel.showInfo(false, true, false);
                    mediaPreviewPanel.setControlsEnabled(true);
                }
            });
        }
    }

    /**
     * Nothing is fetched for files under a VirtualAllFolder. Otherwise the app resizes the parent
     * folder's album image to the panel's album image size as a background task named "get album
     * image", and reports the created file through the observer.
     */
    final void getFolderAlbumArt(final CustomFile file) {

        if (file.getParentFile() instanceof VirtualAllFolder) {

            return;
        }

        Activator.execute(new Runnable() {

            @Override
            public void run() {

                Activator.getMPlayerApp().getResizedAlbumImagePath(
                        (CustomFile) ((TreeNode) file).getParent(),
                        mediaPreviewPanel.getAlbumImageSize().width(),
                        mediaPreviewPanel.getAlbumImageSize().height(),
                        new ImageObserver() {

                    @Override
                    public void imageCreated(final String filepath) {

                        try {

                            // The created image file is read into a pixmap off the Qt thread; only
                            // the setAlbumImage call is passed to the Qt thread.
                            InputStream in = new BufferedInputStream(new FileInputStream(
                                    filepath));
                            final QPixmap pixmap;
                            try {
                                pixmap = KUtils.createPixmapFromStream(in);
                            } finally {
                                // The stream is closed even if creating the pixmap throws.
                                in.close();
                            }

                            QCoreApplication.invokeAndWait(new QTRunnable() {

                                @Override
                                public void safeRun() {
                                
                                    // Passes true, whereas embedded art passes false; the
                                    // folder-image check in showMediaInfo relies on this
                                    // distinction.
                                    mediaPreviewPanel.setAlbumImage(pixmap, true);
                                }
                            });

                        } catch (Exception exc) {

                            // Read or decode failures are only logged, and the album image stays
                            // as it was.
                            Logger.error("", exc);
                        }
                    }
                });
            }
        },
        "get album image");
    }

    /**
     * The result of loadFromData is not checked, so data that can't be decoded gives an empty
     * pixmap.
     */
    static QPixmap getPixmap(final byte[] data) {

        final QPixmap result = new QPixmap();
        result.loadFromData(data);

        return result;
    }

    /* ********************************
     * Media Meta Listener
     * ********************************
     */

    public void setCurrentPlaytime(final long time) {
        
        if (time == -1) {
            return;
        }

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {


                if (MediaPlayerView.this.isDisposed()) {
                    
                    return;
                }

                int realTime = (int) (time / 100);
                mediaPreviewPanel.setCurrentTimePlaying(realTime);
                videoControl.setCurrentTime(realTime);
            }
        });
    }

    /**
     * Same -1 filter and division by 100 as setCurrentPlaytime, applied to the total length shown
     * in the panel and the control.
     */
    public void setTotalPlaytime(final long time) {

        if (time == -1) {
            return;
        }

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                if (MediaPlayerView.this.isDisposed()) {
                    return;
                }

                int realTime = (int) (time / 100);
                mediaPreviewPanel.setTotalPlaytime(realTime);
                videoControl.setTotalTime(realTime);
            }
        });
    }

    /**
     * Shows the video panel over the whole scene. It attaches the tap listener, disables the
     * timeline for web streams and moves the controls into the current scene at full opacity. The
     * fade timer starts at the end.
     */
    public void showVideoPanel() {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                if (MediaPlayerView.this.isDisposed()) {
                    
                    return;
                }

                videoPanel.setBounds(GUIConstants.getSceneBounds().toRect());
                videoPanel.show();

                if (videoPanelMouseListener == null) {

                    videoPanelMouseListener = new KMouseListener() {

                        // A tap while the controls are hidden starts the fade-in. Every tap
                        // restarts the fade timer.
                        public void mouseReleased(KMouseEvent event) {

                            if (!areControlsShown) {

                                areControlsShown = true;
                                showControls();
                            }

                            startControlsTimer();
                        }

                        public void mousePressed(KMouseEvent event) {}
                    };
                }

                videoPanel.getTransparentPane().addMouseListener(videoPanelMouseListener);

                videoControl.setEnabledTimeline(!
                        (Activator.getSelectedFile() instanceof WebStream));
                // The controls are removed from any scene they are still in before being added to
                // the current one, so a repeated show doesn't add them twice.
                KScene videoScene = (KScene) videoControl.scene();
                if (videoScene != null) {
                    
                    videoScene.removeItem(videoControl);
                }

                videoScene = (KScene) closeButton.scene();
                if (videoScene != null) {
                    
                    videoScene.removeItem(closeButton);
                }

                videoControl.setVolume(SoundManager.getVolume());
                videoControl.setOpacity(1.0);
                KUtils.getScene().addItem(videoControl);
                closeButton.setOpacity(1.0);
                KUtils.getScene().addItem(closeButton);

                KUtils.refQObject(videoControl);
                areControlsShown = true;
                controlsTimer.start();
            }
        });
    }

    /**
     * Reverses showVideoPanel: it stops the fade timer, detaches the tap listener, hides the panel
     * and removes both widgets from their scene.
     */
    public void hideVideoPanel() {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                if (MediaPlayerView.this.isDisposed()) {
                    return;
                }

                controlsTimer.stop();
                areControlsShown = false;

                if (videoPanelMouseListener != null) {

                    videoPanel.getTransparentPane().removeMouseListener(
                            videoPanelMouseListener);
                }

                videoPanel.hide();
                KScene scene = (KScene) videoControl.scene();
                if (scene != null) {

                    scene.removeItem(videoControl);
                }

                scene = (KScene) closeButton.scene();
                if (scene != null) {

                    scene.removeItem(closeButton);
                }

                KUtils.refQObject(videoControl);
            }
        });
    }

    /**
     * Fades the controls in from opacity 0.0 to 1.0 over TOTAL_ANIMATION_TIME.
     */
    final void showControls() {

        animation.startForward();
    }

    /**
     * Fades the controls out, running the animation from 1.0 back to 0.0.
     */
    private void hideControls() {

        animation.startBackward();
    }

    /**
     * The state is stored before the hop to the Qt thread, so a later play job reads it. State 1
     * re-evaluates the idle timer and, with video shown, restarts the fade timer. Any other state
     * stops the idle timer and keeps the controls visible. State 2 also resets the control time to
     * 0.
     */
    public void setControlsState(final int state) {

        this.state = state;
        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                if (MediaPlayerView.this.isDisposed()) {
                    return;
                }

                if (Logger.isDebugOn()) {

                    Logger.debug("set controls state: " + state);
                }

                if (state == 1) {

                    updateIdleTimer();
                    if (videoPanel.isShown()) {

                        startControlsTimer();
                    }

                } else {
                    
                    stopIdleTimer();
                    if (videoPanel.isShown()) {

                        stopControlsTimer();
                    }
                    
                    if (state == 2) {

                        videoControl.setCurrentTime(0);
                    }
                }

                // The second flag is false when the browser's selection is a WebStream.
                mediaPreviewPanel.setControlsState(state, !isSelectedWebStream());
                setVideoControlState(state);
            }
        });
    }

    final boolean isSelectedWebStream() {

        return Activator.getFileBrowser().getSelected() instanceof WebStream;
    }

    /**
     * A one-element array carries the value out of the Qt runnable. The result is null if the view
     * is disposed.
     */
    public Long getNativeVideoComponentId() {

        final Long[] result = new Long[1];

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                if (MediaPlayerView.this.isDisposed()) {
                    return;
                }

                result[0] = videoPanel.getDefaultNativeWindowId();
            }
        });

        return result[0];
    }

    /**
     * Repeat mode, volume and mute updates are each applied on the Qt thread before returning.
     */
    public void setPlayMode(final int mode) {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                mediaPreviewPanel.setRepeatMode(mode);
            }
        });
    }

    public void setVolume(final int volume) {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                videoControl.setVolume(volume);
            }
        });
    }

    public void setMute(final boolean muted) {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                videoControl.setMute(muted);
            }
        });
    }

    /**
     * Stream genre, name and URL updates are accepted and ignored.
     */
    public void setIcyGenre(String value) {}

    public void setIcyName(String value) {}

    public void setStreamURL(String value) {}

    /**
     * Shows the stream's current song title with -1 as its time, enabling only the last info flag.
     */
    public void setSongTitle(final String songTitle) {

        QCoreApplication.invokeAndWait(new QTRunnable() {

            @Override
            public void safeRun() {

                if (MediaPlayerView.this.isDisposed()) {
                    return;
                }

                mediaPreviewPanel.setInfo(songTitle, -1L);
                mediaPreviewPanel.showInfo(false, false, true);
            }
        });
    }

    /* *************************************
     * MPlayer Sound Listener
     * *************************************
     */

    @Override
    public void channelPropertiesChanged(final SoundChannel source) {

        // A change on the "media" channel updates both volume and mute in the control; a change on
        // "master" updates only mute, read from SoundManager.
        if (source.getID() == "media") { // adjust volume

            setVolume(source.getVolume());
            setMute(SoundManager.isMuted());

        } else if (source.getID() == "master") {

            setMute(SoundManager.isMuted());
        }
    }

    /**
     * A selected WebStream reports whether it is video. For any other file, the decision is made
     * from its name and the app's supported video extensions.
     */
    boolean isSelectedVideo() {

        CustomFile file = Activator.getSelectedFile();

        if (file instanceof WebStream) {

            return ((WebStream)file).isVideo();
        }

        return MediaUtils.checkForExtension(file.getName(),
                Activator.getMPlayerApp().getSupportedVideoFileExtensions());
    }
}
