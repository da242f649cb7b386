package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.zennotec.cp.app.gui.GUIConstants;

/**
 * A control panel that acts as one component: the actions of the action components added to it,
 * and presses on the panel itself, go through mapActionEvent and are sent to the panel's
 * KActionListeners. kType is 0 for risingEdge, 1 for longPress, 2 for releasedLong and 3 for
 * releasedShort.
 */
public class KActionPanel extends KControlPanel {

	protected Vector actionListeners;
	protected boolean pressed;
	private boolean longPressed;
	private QTimer longPressTimer;
	private KActionListener childListener;
	private QBrush disabledBackgroundBrush;

	public KActionPanel(String name, boolean clip) {
		super(name, clip);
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

	/**
	 * The action the panel sends for an action of a child or of the panel; null sends nothing.
	 */
	protected KAction mapActionEvent(int kType, KAction action) {
		return new KAction(this, action.getActionType());
	}

	protected void fireKActionEvent(int kType, KAction action) {
		action = mapActionEvent(kType, action);
		if (action == null || actionListeners == null) {
			return;
		}
		KActionComponent.dispatch(actionListeners, kType, action);
	}

	private KActionListener getChildListener() {
		if (childListener == null) {
			childListener = new KActionListener() {
				public void risingEdge(KAction action) {
					fireKActionEvent(KActionComponent.RISING_EDGE, action);
				}

				public void longPress(KAction action) {
					fireKActionEvent(KActionComponent.LONG_PRESS, action);
				}

				public void releasedLong(KAction action) {
					fireKActionEvent(KActionComponent.RELEASED_LONG, action);
				}

				public void releasedShort(KAction action) {
					fireKActionEvent(KActionComponent.RELEASED_SHORT, action);
				}
			};
		}
		return childListener;
	}

	public void add(KComponent child, int index) {
		super.add(child, index);
		if (child instanceof KActionComponent) {
			((KActionComponent) child).addKActionListener(getChildListener());
		}
	}

	public void remove(KComponent child, boolean destroy) {
		if (child instanceof KActionComponent && childListener != null) {
			((KActionComponent) child).removeKActionListener(childListener);
		}
		super.remove(child, destroy);
	}

	/**
	 * The background while the panel is disabled.
	 */
	public void setDisabledBackgroundBrush(QBrush brush) {
		disabledBackgroundBrush = brush;
		repaint();
	}

	public QBrush getDisabledBackgroundBrush() {
		return disabledBackgroundBrush;
	}

	public QBrush getBackgroundBrush() {
		if (!isEnabled() && disabledBackgroundBrush != null) {
			return disabledBackgroundBrush;
		}
		return super.getBackgroundBrush();
	}

	public void setSizeInCells(int columns, int rows) {
		setSize(GUIConstants.getCellSize(rows, columns));
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		super.mousePressEvent(event);
		if (!event.isAccepted()) {
			return;
		}
		pressed = true;
		longPressed = false;
		if (longPressTimer == null) {
			longPressTimer = new QTimer();
			longPressTimer.setSingleShot(true);
			longPressTimer.timeout.connect(this, "longPressTimeout()");
		}
		longPressTimer.start(KActionComponent.LONG_PRESS_TIME);
		fireKActionEvent(KActionComponent.RISING_EDGE, new KAction(this, KAction.ACTION_PUSH));
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		super.mouseReleaseEvent(event);
		if (!pressed) {
			return;
		}
		pressed = false;
		longPressTimer.stop();
		if (!isDisposed() && contains(event.pos())) {
			fireKActionEvent(longPressed ? KActionComponent.RELEASED_LONG : KActionComponent.RELEASED_SHORT,
					new KAction(this, KAction.ACTION_PUSH));
		}
	}

	void longPressTimeout() {
		if (pressed && !isDisposed()) {
			longPressed = true;
			fireKActionEvent(KActionComponent.LONG_PRESS, new KAction(this, KAction.ACTION_PUSH));
		}
	}

	protected void release() {
		if (longPressTimer != null) {
			longPressTimer.dispose();
			longPressTimer = null;
		}
		if (actionListeners != null) {
			actionListeners.removeAllElements();
		}
		childListener = null;
		super.release();
	}
}
