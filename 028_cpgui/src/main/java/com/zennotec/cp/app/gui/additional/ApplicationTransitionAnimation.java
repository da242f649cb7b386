package com.zennotec.cp.app.gui.additional;

import com.trolltech.qt.core.QEasingCurve;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QTimeLine;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPanel;

/**
 * Replaces the page shown in a panel, its child 2, by another component: the new page slides in
 * from the right (from the left for right to left) while the old one slides out, or with fade set
 * the two cross-fade. At the end the old page is removed from the panel, not destroyed, the new
 * one is child 2 at its own location, and the lock is notified. destroy() before the end
 * completes the change at once.
 */
public class ApplicationTransitionAnimation {

	public static final int PAGE_INDEX = 2;

	private static final int DURATION = 400;
	private static final int FRAMES = 1000;

	private KPanel main;
	private KComponent oldPanel;
	private KComponent newPanel;
	private Object lock;
	private boolean fade;
	private QTimeLine timeLine;
	private QPointF oldPos;
	private QPointF newPos;
	private double oldZ;
	private double newZ;
	private double distance;
	private boolean started;
	private boolean finished;

	public ApplicationTransitionAnimation(KPanel main, KComponent oldPanel, KComponent newPanel, Object lock, boolean fade) {
		this.main = main;
		this.oldPanel = oldPanel;
		this.newPanel = newPanel;
		this.lock = lock;
		this.fade = fade;
	}

	/**
	 * Starts the animation; to be called on the Qt thread.
	 */
	public void start() {
		if (started || finished) {
			return;
		}
		started = true;
		if (main == null || main.isDisposed() || newPanel == null || newPanel.isDisposed() || oldPanel == null
				|| oldPanel == newPanel || oldPanel.isDisposed() || oldPanel.getParent() != main) {
			finish();
			return;
		}
		oldPos = oldPanel.getLocation();
		oldZ = oldPanel.zValue();
		newZ = newPanel.zValue();
		main.add(newPanel, oldPanel.getChildIndex());
		newPos = newPanel.getLocation();
		distance = Math.max(oldPanel.getWidth(), newPanel.getWidth());
		if (distance <= 0) {
			distance = main.getWidth();
		}
		if (main.isRTL()) {
			distance = -distance;
		}
		if (!fade) {
			// below the siblings (title, swap control) they slide past
			oldPanel.setZValue(-1);
			newPanel.setZValue(-1);
		}
		animate(0);
		timeLine = new QTimeLine(DURATION);
		timeLine.setEasingCurve(new QEasingCurve(QEasingCurve.Type.OutCubic));
		timeLine.setFrameRange(0, FRAMES);
		timeLine.frameChanged.connect(this, "animate(int)");
		timeLine.finished.connect(this, "finish()");
		timeLine.start();
	}

	void animate(int frame) {
		if (finished) {
			return;
		}
		double progress = frame / (double) FRAMES;
		if (fade) {
			oldPanel.setOpacity(1 - progress);
			newPanel.setOpacity(progress);
		} else {
			oldPanel.setPosition(oldPos.x() - distance * progress, oldPos.y());
			newPanel.setPosition(newPos.x() + distance * (1 - progress), newPos.y());
		}
	}

	void finish() {
		if (finished) {
			return;
		}
		finished = true;
		if (timeLine != null) {
			timeLine.stop();
		}
		if (oldPanel != null && !oldPanel.isDisposed() && oldPos != null) {
			oldPanel.setPosition(oldPos);
			oldPanel.setOpacity(1);
			oldPanel.setZValue(oldZ);
		}
		if (newPanel != null && newPanel != oldPanel && !newPanel.isDisposed() && main != null && !main.isDisposed()) {
			if (oldPanel != null && !oldPanel.isDisposed() && oldPanel.getParent() == main) {
				main.remove(oldPanel);
			}
			if (newPanel.getParent() != main) {
				main.add(newPanel, PAGE_INDEX);
			}
			if (newPos != null) {
				newPanel.setPosition(newPos);
				newPanel.setOpacity(1);
				newPanel.setZValue(newZ);
			}
		}
		if (lock != null) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Ends the animation, completing the change if it still runs, and frees it.
	 */
	public void destroy() {
		finish();
		if (timeLine != null) {
			timeLine.dispose();
			timeLine = null;
		}
		main = null;
		oldPanel = null;
		newPanel = null;
	}
}
