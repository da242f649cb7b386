package com.zennotec.cp.app.gui.control;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The control frame of a sequence: a start/pause button and a stop button in the function area,
 * and the time text in the header. The listeners get ACTION_ON (2) for start, ACTION_PUSH (5)
 * for pause and ACTION_OFF (3) for stop, as actions of the frame.
 */
public class KPushButton4 extends KControlFrame {

	private KPushButton runButton;
	private KPushButton stopButton;
	private int runAction = KAction.ACTION_ON;

	public KPushButton4(int rows, boolean control) {
		super(rows, control);
		stateDisplay.setFont(getFont());
		stateDisplay.setForeground(getForeground());
		runButton = new KPushButton((String) null, false) {
			protected int getActionType() {
				return runAction;
			}
		};
		stopButton = new KPushButton((String) null, false) {
			protected int getActionType() {
				return KAction.ACTION_OFF;
			}
		};
		runButton.setRounded(4);
		stopButton.setRounded(4);
		add(runButton);
		add(stopButton);
		layoutButtons();
		setInactiveState();
	}

	/**
	 * Not running: start only.
	 */
	public void setInactiveState() {
		setButtons(KAction.ACTION_ON, true, false);
	}

	/**
	 * Running: pause (when it may pause) and stop.
	 */
	public void setRunningState(boolean pausable) {
		setButtons(KAction.ACTION_PUSH, pausable, true);
	}

	/**
	 * Paused: start (resume) and stop.
	 */
	public void setPausedState() {
		setButtons(KAction.ACTION_ON, true, true);
	}

	/**
	 * Being saved: nothing to press.
	 */
	public void setSavingInactiveState() {
		setButtons(KAction.ACTION_ON, false, false);
	}

	/**
	 * The time shown at the right end of the header.
	 */
	public void setState(String timeText) {
		stateDisplay.setText(timeText);
	}

	private void setButtons(int runAction, boolean runEnabled, boolean stopEnabled) {
		this.runAction = runAction;
		runButton.setEnabled(runEnabled);
		stopButton.setEnabled(stopEnabled);
		updateIcons();
	}

	private void updateIcons() {
		if (runButton == null) {
			return;
		}
		int size = Math.max(8, (int) runButton.getHeight() - 8);
		QColor color = KSkinManager.getColor("SelectionList", "Foreground");
		runButton.setIcon(createSymbol(runAction == KAction.ACTION_PUSH ? SYMBOL_PAUSE : SYMBOL_PLAY, size, color));
		stopButton.setIcon(createSymbol(SYMBOL_STOP, size, color));
		QPixmap dim = createSymbol(SYMBOL_STOP, size, new QColor(color.red(), color.green(), color.blue(), 80));
		stopButton.setDisabledIcon(dim);
		runButton.setDisabledIcon(createSymbol(runAction == KAction.ACTION_PUSH ? SYMBOL_PAUSE : SYMBOL_PLAY, size,
				new QColor(color.red(), color.green(), color.blue(), 80)));
	}

	private void layoutButtons() {
		if (stopButton == null) {
			return;
		}
		QRect run = functionArea(this, isRTL() ? 1 : 0, 2);
		QRect stop = functionArea(this, isRTL() ? 0 : 1, 2);
		runButton.setBounds(run.x(), run.y(), run.width(), run.height());
		stopButton.setBounds(stop.x(), stop.y(), stop.width(), stop.height());
		updateIcons();
	}

	protected void sizeChanged() {
		super.sizeChanged();
		layoutButtons();
	}

	protected void release() {
		runButton = null;
		stopButton = null;
		super.release();
	}
}
