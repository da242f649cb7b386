package com.zennotec.cp.app.gui.bubbles;

import java.util.Vector;

import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionPanel;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KSlider;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.control.KControlFrame;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The player controls shown over a full-screen video: play/pause, stop, the time line with
 * current and total time (in seconds), mute and volume (0 to 100). Actions go to the
 * KActionListeners as actions of the control: released play 4, pause 8, stop 2, mute 16,
 * unmute 32; risingEdge 2 while the time line is held and 1 while the volume changes. The
 * release of the volume sends a KChangeEvent of type 1 with the volume, that of the time line
 * one of type 2 with the position in total-time units. Presses on the bubble itself come as 5.
 */
public class KMediaPlayerControl extends KActionPanel {

	private static final int RISING_EDGE = 0;
	private static final int RELEASED_LONG = 2;
	private static final int RELEASED_SHORT = 3;

	private static final int STATE_PLAYING = 4;
	private static final int ACTION_STOP = 2;
	private static final int ACTION_TIMELINE = 2;
	private static final int ACTION_VOLUME = 1;
	private static final int CHANGE_VOLUME = 1;
	private static final int CHANGE_SEEK = 2;

	private static final int WIDTH = KUtils.is9Inch() ? 600 : 900;
	private static final int HEIGHT = KUtils.is9Inch() ? 60 : 84;

	private static final int SYMBOL_PLAY = KControlFrame.SYMBOL_PLAY;
	private static final int SYMBOL_PAUSE = KControlFrame.SYMBOL_PAUSE;
	private static final int SYMBOL_STOP = KControlFrame.SYMBOL_STOP;
	private static final int SYMBOL_SPEAKER = KControlFrame.SYMBOL_SPEAKER;
	private static final int SYMBOL_MUTED = KControlFrame.SYMBOL_MUTED;

	private KPushButton playButton;
	private KPushButton stopButton;
	private KPushButton muteButton;
	private KSlider timeline;
	private KSlider volume;
	private KLabel currentLabel;
	private KLabel totalLabel;
	private Vector changeListeners;
	private int playerState = 2;
	private boolean muted;
	private int totalTime;

	public KMediaPlayerControl() {
		super("KMediaPlayerControl", false);
		setFunctionLineHeight(0);
		setSize(WIDTH, HEIGHT);
		setBackground(KSkinManager.getLinearGradient("Media", "Controls Background", 0, 0, 0, HEIGHT));
		KControlPanelUI.setRoundedAndShadow(this);

		int pad = KUtils.is9Inch() ? 8 : 12;
		int button = HEIGHT - 2 * pad;
		int timeWidth = KUtils.is9Inch() ? 52 : 72;
		int volumeWidth = KUtils.is9Inch() ? 110 : 160;
		int x = pad;
		playButton = createButton(x, pad, button);
		x += button + pad / 2;
		stopButton = createButton(x, pad, button);
		stopButton.setIcon(createSymbol(SYMBOL_STOP, button));
		x += button + pad;
		currentLabel = createLabel(x, timeWidth);
		x += timeWidth;
		int timelineWidth = WIDTH - x - timeWidth - pad - button - volumeWidth - 2 * pad;
		timeline = new KSlider();
		timeline.setExtent(0);
		timeline.setBounds(x, pad, timelineWidth, button);
		add(timeline);
		x += timelineWidth;
		totalLabel = createLabel(x, timeWidth);
		x += timeWidth + pad;
		muteButton = createButton(x, pad, button);
		x += button + pad / 2;
		volume = new KSlider();
		volume.setExtent(1);
		volume.setBounds(x, pad, volumeWidth, button);
		add(volume);
		updateIcons();
		setTotalTime(0);
		setCurrentTime(0);
	}

	private KPushButton createButton(int x, int y, int size) {
		KPushButton button = new KPushButton((String) null, true);
		button.setBounds(x, y, size, size);
		add(button);
		return button;
	}

	private KLabel createLabel(int x, int width) {
		KLabel label = new KLabel();
		label.setFont(KSkinManager.getFont("Media", "Information Font"));
		label.setForeground(KSkinManager.getColor("Media", "Foreground"));
		label.setHorizontalAlignment(ALIGNMENT_HCENTER);
		label.setBounds(x, 0, width, HEIGHT);
		add(label);
		return label;
	}

	public void addKChangeListener(KChangeListener listener) {
		if (changeListeners == null) {
			changeListeners = new Vector();
		}
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.addElement(listener);
		}
	}

	public void setVolume(int value) {
		volume.setValue(value);
	}

	public int getVolume() {
		return (int) Math.round(volume.getValue());
	}

	public void setMute(boolean muted) {
		this.muted = muted;
		updateIcons();
	}

	/**
	 * @param state 4 playing, 8 paused, 2 stopped
	 */
	public void setPlayerState(int state) {
		playerState = state;
		updateIcons();
	}

	/**
	 * The time played, in seconds; the time line follows unless it is held.
	 */
	public void setCurrentTime(int time) {
		currentLabel.setText(formatTime(time));
		if (!timeline.isPressed()) {
			timeline.setValue(totalTime > 0 ? (int) Math.round(100.0 * Math.min(time, totalTime) / totalTime) : 0);
		}
	}

	public void setTotalTime(int time) {
		totalTime = Math.max(0, time);
		totalLabel.setText(formatTime(totalTime));
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setEnabledTimeline(boolean enabled) {
		timeline.setActivated(enabled);
	}

	protected KAction mapActionEvent(int kType, KAction action) {
		Object source = action.getSource();
		boolean released = kType == RELEASED_SHORT || kType == RELEASED_LONG;
		if (source == playButton) {
			return new KAction(this, playerState == STATE_PLAYING ? KAction.ACTION_PAUSE : KAction.ACTION_PLAY);
		}
		if (source == stopButton) {
			return new KAction(this, ACTION_STOP);
		}
		if (source == muteButton) {
			KAction mapped = new KAction(this, muted ? KAction.ACTION_UNMUTE : KAction.ACTION_MUTE);
			if (released) {
				setMute(!muted);
			}
			return mapped;
		}
		if (source == timeline) {
			if (released) {
				fireChange(CHANGE_SEEK, (int) Math.round(timeline.getValue() * totalTime / 100.0));
			}
			return kType == RISING_EDGE ? new KAction(this, ACTION_TIMELINE) : null;
		}
		if (source == volume) {
			if (released) {
				fireChange(CHANGE_VOLUME, getVolume());
			}
			return kType == RISING_EDGE ? new KAction(this, ACTION_VOLUME) : null;
		}
		return new KAction(this, KAction.ACTION_PUSH);
	}

	private void fireChange(int type, int value) {
		if (changeListeners == null) {
			return;
		}
		KChangeEvent event = new KChangeEvent(this, type, value);
		Object[] all = changeListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((KChangeListener) all[i]).stateChanged(event);
		}
	}

	private void updateIcons() {
		if (muteButton == null) {
			return;
		}
		int size = (int) playButton.getHeight();
		playButton.setIcon(createSymbol(playerState == STATE_PLAYING ? SYMBOL_PAUSE : SYMBOL_PLAY, size));
		muteButton.setIcon(createSymbol(muted ? SYMBOL_MUTED : SYMBOL_SPEAKER, size));
	}

	private static String formatTime(int seconds) {
		int minutes = seconds / 60;
		int rest = seconds % 60;
		return (minutes < 10 ? "0" : "") + minutes + ":" + (rest < 10 ? "0" : "") + rest;
	}

	private static QPixmap createSymbol(int symbol, int size) {
		return KControlFrame.createSymbol(symbol, size, KSkinManager.getColor("Media", "Foreground"));
	}

	protected void release() {
		if (changeListeners != null) {
			changeListeners.removeAllElements();
		}
		playButton = null;
		stopButton = null;
		muteButton = null;
		timeline = null;
		volume = null;
		currentLabel = null;
		totalLabel = null;
		super.release();
	}
}
