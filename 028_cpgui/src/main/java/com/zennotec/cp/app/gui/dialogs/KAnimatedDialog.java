package com.zennotec.cp.app.gui.dialogs;

import com.trolltech.qt.core.QEasingCurve;
import com.trolltech.qt.core.QTimeLine;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A dialog showing the content, without buttons, that slides down from above the scene to its
 * position when opened and back up when closed; the close ends with hideDialog(). It is not modal.
 */
public class KAnimatedDialog extends KDialog {

	private static final int DURATION = 300;
	private static final int FRAMES = 100;

	private QTimeLine timeLine;
	private boolean closing;
	private double shownY;

	public KAnimatedDialog(String name, KComponent content) {
		super(name);
		if (content != null) {
			add(content);
		}
		timeLine = new QTimeLine(DURATION);
		timeLine.setFrameRange(0, FRAMES);
		timeLine.setEasingCurve(new QEasingCurve(QEasingCurve.Type.OutCubic));
		timeLine.frameChanged.connect(this, "frameChanged(int)");
		timeLine.finished.connect(this, "animationFinished()");
	}

	public void openAnimated() {
		if (isShown() && !closing) {
			return;
		}
		closing = false;
		timeLine.stop();
		showDialogSync(false);
		if (!isShown()) {
			return;
		}
		shownY = getDialogPosition().y();
		setPositionY(shownY - getHeight());
		timeLine.setDirection(QTimeLine.Direction.Forward);
		timeLine.start();
	}

	public void closeAnimated() {
		if (!isShown() || closing) {
			return;
		}
		closing = true;
		timeLine.stop();
		timeLine.setDirection(QTimeLine.Direction.Backward);
		timeLine.start();
	}

	void frameChanged(int frame) {
		if (isShown()) {
			setPositionY(shownY - getHeight() * (FRAMES - frame) / FRAMES);
		}
	}

	void animationFinished() {
		if (closing) {
			hideDialog();
		}
	}

	public void hideDialog() {
		closing = false;
		if (timeLine != null) {
			timeLine.stop();
		}
		super.hideDialog();
	}

	protected int getButtonsCount() {
		return 0;
	}

	protected String getButtonText(int buttonNumber) {
		return null;
	}

	protected KMultipartImage getButtonIcon(int buttonNumber) {
		return null;
	}

	protected void release() {
		if (timeLine != null) {
			timeLine.dispose();
			timeLine = null;
		}
		super.release();
	}
}
