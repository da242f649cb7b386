/*
 * Shows one of three stacked button panels (stopped, playing or paused) at the same origin and
 * turns their releases into MPlayer app calls, each run as a wait-dialog job. setState swaps which
 * panel is visible, and after any handled state exactly one panel is visible. A button press here
 * only starts a job and never changes state, so the owner must call setState as playback changes.
 * Each job's interrupt calls the app's interrupt.
 */
package com.zennotec.cp.impl.gui.mplayer2.ui;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButtonPanel;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.mplayer2.data.WebStream;
import com.zennotec.cp.impl.gui.mplayer2.Activator;

public class ControlsPanel extends KPanel implements KActionListener {
	/**
	 * All three panels sit at (0, 0) in the same space, so visibility alone decides which one the
	 * user sees.
	 */
	KPushButtonPanel stoppedControls;
	KPushButtonPanel playingControls;
	KPushButtonPanel pausedControls;
	
	// 1 = playing, 2 = stopped, 4 = paused
	private int state = 2;
	
	private MediaPlayerView mediaPlayerView;
	private KComponent filebrowser;
	
	/**
	 * The stopped panel starts visible and the others hidden, matching the initial state 2. The
	 * stopped panel's single button starts disabled, and setControlsEnabled in MediaPreviewPanel
	 * is what turns it on.
	 */
	public ControlsPanel(MediaPlayerView mediaPlayerView, KComponent filebrowser) {
		super("Media Player Controls Panel", false);
		this.mediaPlayerView = mediaPlayerView;
		this.filebrowser = filebrowser;
		
		setSize(GUIConstants.getApplicationButtonSize());
		
		stoppedControls = new KPushButtonPanel(1);
		stoppedControls.setLocation(0, 0);
		stoppedControls.setPushButtonIcon(0, KSkinManager.getImage("06", "107"));
		stoppedControls.setPushButtonEnabled(0, false);
		stoppedControls.addKActionListener(this);
		stoppedControls.setBackground(KSkinManager.getLinearGradient("Media", 
				"Controls Background", 0, 0, 0, (int)stoppedControls.getHeight()));
		add(stoppedControls);
		
		playingControls = new KPushButtonPanel(3);
		playingControls.setLocation(0, 0);
		playingControls.setPushButtonIcon(0, KSkinManager.getImage("06", "100"));
		// Playing and paused share the icons at indexes 0 and 2. Only the middle icon differs, and
		// paused reuses the stopped panel's icon there.
		playingControls.setPushButtonIcon(1, KSkinManager.getImage("06", "103"));
		playingControls.setPushButtonIcon(2, KSkinManager.getImage("06", "101"));
		playingControls.setPushButtonEnabled(0, true);
		playingControls.setPushButtonEnabled(1, true);
		playingControls.setPushButtonEnabled(2, true);
		playingControls.addKActionListener(this);
		playingControls.setVisible(false);
		playingControls.setBackground(KSkinManager.getLinearGradient("Media", 
				"Controls Background", 0, 0, 0, (int)playingControls.getHeight()));
		add(playingControls);
		
		pausedControls = new KPushButtonPanel(3);
		pausedControls.setLocation(0, 0);
		pausedControls.setPushButtonIcon(0, KSkinManager.getImage("06", "100"));
		pausedControls.setPushButtonIcon(1, KSkinManager.getImage("06", "107"));
		pausedControls.setPushButtonIcon(2, KSkinManager.getImage("06", "101"));
		pausedControls.setPushButtonEnabled(0, true);
		pausedControls.setPushButtonEnabled(1, true);
		pausedControls.setPushButtonEnabled(2, true);
		pausedControls.addKActionListener(this);
		pausedControls.setVisible(false);
		pausedControls.setBackground(KSkinManager.getLinearGradient("Media", 
				"Controls Background", 0, 0, 0, (int)pausedControls.getHeight()));
		add(pausedControls);
	}
	/**
	 * After release the panel references are null, so setState and button actions must not run
	 * afterwards.
	 */
	protected void release() {
		super.release();
		mediaPlayerView = null;
		filebrowser = null;
		stoppedControls = null;
		playingControls = null;
		pausedControls = null;
	}	
	/**
	 * A call with the current state returns at once, so a new showPrevNext value is applied only
	 * when the state changes. A value other than 1, 2 or 4 is still stored but hides and shows
	 * nothing. showPrevNext controls the outer buttons at indexes 0 and 2, and the stopped case
	 * ignores it. For example, setState(1, false) from stopped hides stopped and paused and shows
	 * playing with only its middle button.
	 */
	public synchronized void setState(int newState, boolean showPrevNext) {
		if(state == newState) {
			return;
		}
		state = newState;
		switch(state) {
		case 1:
			pausedControls.setVisible(false);			
			stoppedControls.setVisible(false);
			playingControls.setVisible(true);
			playingControls.setPushButtonVisible(0, showPrevNext);
			playingControls.setPushButtonVisible(2, showPrevNext);
			break;
		case 2:
			playingControls.setVisible(false);
			pausedControls.setVisible(false);
			stoppedControls.setVisible(true);			
			break;
		case 4:
			playingControls.setVisible(false);
			stoppedControls.setVisible(false);
			pausedControls.setVisible(true);
			pausedControls.setPushButtonVisible(0, showPrevNext);
			pausedControls.setPushButtonVisible(2, showPrevNext);
			break;			
		}
	}	

	@Override
	public void risingEdge(KAction action) {}

	@Override
	public void longPress(KAction action) {}

	/**
	 * A long release is handled exactly like a short one, while rising edge and long press are
	 * ignored.
	 */
	@Override
	public void releasedLong(KAction action) {
		releasedShort(action);		
	}
	@Override
	public void releasedShort(KAction action) {
		KComponent source = action.getSource();
		// Any action from the stopped panel starts playback. On the other panels, ACTION_PUSH is
		// pause or resume, ACTION_LEFT is rewind and ACTION_RIGHT is ffd; other types are ignored.
		if(source == stoppedControls) {
			play();
		} else if(source == playingControls) {
			if(action.getActionType() == KAction.ACTION_PUSH) {
				pause();
			} else if(action.getActionType() == KAction.ACTION_LEFT) {
				rewind();
			} else if(action.getActionType() == KAction.ACTION_RIGHT) {
				ffd();
			}
		} else if(source == pausedControls) {
			if(action.getActionType() == KAction.ACTION_PUSH) {
				resume();
			} else if(action.getActionType() == KAction.ACTION_LEFT) {
				rewind();
			} else if(action.getActionType() == KAction.ACTION_RIGHT) {
				ffd();
			}
		}
	}
	/**
	 * Reads the selection before the job starts, so the job plays what was selected at press time.
	 * A null selection gives a job that does nothing.
	 */
	private void play() {
		final CustomFile selectedFile = Activator.getSelectedFile();
		// The second argument is 0 for a WebStream selection and 5000 otherwise. The last argument
		// is null when the view reports a selected video, and the file browser otherwise.
		Activator.jobWaitDialog(new InterruptableJob() {
			@Override
			public void run() {
				if(selectedFile != null) {
					Activator.getMPlayerApp().play(selectedFile);
				}
			}
			@Override
			public void interrupt() {
				Activator.getMPlayerApp().interrupt();
			}
		}, selectedFile instanceof WebStream ? 0 : 5000, 
		"start playing", "start playing", 
		mediaPlayerView.isSelectedVideo() ? null : filebrowser);
	}
	/**
	 * Resume, pause, rewind and ffd each wrap one app call in a job. Unlike play, they pass no
	 * numeric argument and always pass the file browser last.
	 */
	private void resume() {
		Activator.jobWaitDialog(new InterruptableJob() {
			@Override
			public void run() {
				Activator.getMPlayerApp().resume();				
			}
			@Override
			public void interrupt() {
				Activator.getMPlayerApp().interrupt();
			}
		}, "resume playing", "resume playing", 
		filebrowser);
	}	
	private void pause() {
		Activator.jobWaitDialog(new InterruptableJob() {
			@Override
			public void run() {
				Activator.getMPlayerApp().pause();
			}
			@Override
			public void interrupt() {
				Activator.getMPlayerApp().interrupt();
			}
		}, "pause", "pause", 
		filebrowser);
	}
	private void rewind() {
		Activator.jobWaitDialog(new InterruptableJob() {
			@Override
			public void run() {
				Activator.getMPlayerApp().rewind();
			}
			@Override
			public void interrupt() {
				Activator.getMPlayerApp().interrupt();
			}
		}, "rewind", "rewind", 
		filebrowser);
	}
	private void ffd() {
		Activator.jobWaitDialog(new InterruptableJob() {
			@Override
			public void run() {
				Activator.getMPlayerApp().ffd();
			}
			@Override
			public void interrupt() {
				Activator.getMPlayerApp().interrupt();
			}
		}, "ffd", "ffd", 
		filebrowser);
	}
}
