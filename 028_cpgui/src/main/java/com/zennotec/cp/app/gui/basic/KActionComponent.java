package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.zennotec.cp.app.gui.AccessControl;
import com.zennotec.cp.app.gui.util.AccessControlRunnable;

/**
 * A component that turns mouse presses into KActions for its KActionListeners: risingEdge on the
 * press, longPress once the press is held for the long-press time, and on the release
 * releasedShort or, after a long press, releasedLong. A release outside the component fires
 * nothing. Without the access level the release first asks AccessControl.
 */
public class KActionComponent extends KScrollableComponent {

	public static final int LONG_PRESS_TIME = 1000;

	protected static final int RISING_EDGE = 0;
	protected static final int LONG_PRESS = 1;
	protected static final int RELEASED_LONG = 2;
	protected static final int RELEASED_SHORT = 3;

	protected Vector actionListeners;
	protected boolean pressed;
	protected boolean longPressed;
	private int longPressTime = LONG_PRESS_TIME;
	private QTimer longPressTimer;

	public KActionComponent() {
		super();
	}

	public KActionComponent(String name) {
		super(name);
	}

	public void addKActionListener(KActionListener listener) {
		if (actionListeners == null) {
			actionListeners = new Vector();
		}
		if (listener != null && !actionListeners.contains(listener)) {
			actionListeners.addElement(listener);
		}
	}

	public void removeKActionListener(KActionListener listener) {
		if (actionListeners != null) {
			actionListeners.removeElement(listener);
		}
	}

	public void setLongPressTime(int msec) {
		longPressTime = msec;
	}

	public int getLongPressTime() {
		return longPressTime;
	}

	public boolean isPressed() {
		return pressed;
	}

	/**
	 * The action type this component sends.
	 */
	protected int getActionType() {
		return KAction.ACTION_PUSH;
	}

	/**
	 * The action for the event kind (RISING_EDGE, LONG_PRESS, RELEASED_LONG, RELEASED_SHORT);
	 * null sends nothing.
	 */
	protected KAction mapActionEvent(int kType, KAction action) {
		return action;
	}

	protected void fireKActionEvent(int kType) {
		fireKActionEvent(kType, new KAction(this, getActionType()));
	}

	protected void fireKActionEvent(int kType, KAction action) {
		action = mapActionEvent(kType, action);
		if (action == null || actionListeners == null || actionListeners.isEmpty()) {
			return;
		}
		dispatch(actionListeners, kType, action);
	}

	/**
	 * Tells each listener of the press stage kType.
	 */
	static void dispatch(Vector listeners, int kType, KAction action) {
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			KActionListener listener = (KActionListener) all[i];
			switch (kType) {
			case RISING_EDGE:
				listener.risingEdge(action);
				break;
			case LONG_PRESS:
				listener.longPress(action);
				break;
			case RELEASED_LONG:
				listener.releasedLong(action);
				break;
			default:
				listener.releasedShort(action);
			}
		}
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		if (!acceptsPress(event.pos())) {
			event.ignore();
			return;
		}
		super.mousePressEvent(event);
		if (!event.isAccepted()) {
			return;
		}
		pressed = true;
		longPressed = false;
		pressedChanged();
		startLongPressTimer();
		fireKActionEvent(RISING_EDGE);
	}

	public void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		super.mouseMoveEvent(event);
		if (pressed && !isInside(event.pos())) {
			cancelPress();
		}
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		super.mouseReleaseEvent(event);
		if (!pressed) {
			return;
		}
		stopLongPressTimer();
		pressed = false;
		pressedChanged();
		if (isDisposed() || !isInside(event.pos())) {
			return;
		}
		released(longPressed ? RELEASED_LONG : RELEASED_SHORT);
	}

	/**
	 * Whether the pointer, in item coordinates, is still on the component while pressed; leaving
	 * ends the press.
	 */
	protected boolean isInside(QPointF point) {
		return contains(point);
	}

	/**
	 * Whether a press at the point, in item coordinates, is taken.
	 */
	protected boolean acceptsPress(QPointF point) {
		return true;
	}

	/**
	 * Whether the user's current level reaches the access level of this component.
	 */
	public boolean hasAccessLevel() {
		return AccessControl.getCurrentLevel() >= getAccessLevel();
	}

	/**
	 * Handles a release inside the component; it takes effect once the access level is reached.
	 */
	protected void released(final int kType) {
		if (hasAccessLevel()) {
			performRelease(kType);
			return;
		}
		AccessControl.checkAccess(getAccessLevel(), new AccessControlRunnable() {
			public void safeRun() {
				if (!isDisposed()) {
					performRelease(kType);
				}
			}

			public void noAccess() {
			}
		});
	}

	/**
	 * What a release does: fires RELEASED_SHORT or RELEASED_LONG.
	 */
	protected void performRelease(int kType) {
		fireKActionEvent(kType);
	}

	/**
	 * Ends a press without a release action, e.g. when the pointer leaves or a list scrolls.
	 */
	public void cancelPress() {
		stopLongPressTimer();
		if (pressed) {
			pressed = false;
			pressedChanged();
		}
	}

	/**
	 * Called when the pressed state changes.
	 */
	protected void pressedChanged() {
		repaint();
	}

	private void startLongPressTimer() {
		if (longPressTime <= 0) {
			return;
		}
		if (longPressTimer == null) {
			longPressTimer = new QTimer();
			longPressTimer.setSingleShot(true);
			longPressTimer.timeout.connect(this, "longPressTimeout()");
		}
		longPressTimer.start(longPressTime);
	}

	private void stopLongPressTimer() {
		if (longPressTimer != null) {
			longPressTimer.stop();
		}
	}

	void longPressTimeout() {
		if (pressed && !isDisposed()) {
			longPressed = true;
			fireKActionEvent(LONG_PRESS);
		}
	}

	public void setEnabled(boolean enabled) {
		if (!enabled) {
			cancelPress();
		}
		super.setEnabled(enabled);
	}

	public void setVisible(boolean visible) {
		if (!visible) {
			cancelPress();
		}
		super.setVisible(visible);
	}

	protected void release() {
		if (longPressTimer != null) {
			longPressTimer.dispose();
			longPressTimer = null;
		}
		if (actionListeners != null) {
			actionListeners.removeAllElements();
		}
		super.release();
	}
}
