package com.zennotec.cp.app.gui.control;

import java.util.Vector;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KComponent;

/**
 * A control (e.g. a bubble on a room picture) that expands into a larger component, one control
 * frame column wide. The frame does not show that component itself: its listeners (the page
 * holding the frame) place it in the column given by getExpandedControlFrameColumn when told
 * that the frame expanded, and take it away when told that it collapsed.
 */
public class ExpandableControlFrame extends KActionComponent {

	private Vector listeners;
	private boolean expanded;
	protected KComponent expandedComponent;

	public ExpandableControlFrame(String name) {
		super(name);
	}

	public void addExpandableControlFrameListener(ExpandableControlFrameListener listener) {
		if (listeners == null) {
			listeners = new Vector();
		}
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeExpandableControlFrameListener(ExpandableControlFrameListener listener) {
		if (listeners != null) {
			listeners.removeElement(listener);
		}
	}

	protected boolean isExpanded() {
		return expanded;
	}

	protected void expand() {
		if (expanded || isDisposed()) {
			return;
		}
		expanded = true;
		repaint();
		fireExpansion(true);
	}

	public void collapse() {
		if (!expanded) {
			return;
		}
		expanded = false;
		repaint();
		fireExpansion(false);
	}

	public KComponent getExpandedControlFrameComponent() {
		return expandedComponent;
	}

	/**
	 * The column on the other half of the screen than the frame: the last one for a frame on the
	 * left half, else the first.
	 */
	public int getExpandedControlFrameColumn() {
		double center = sceneBoundingRect().x() + getWidth() / 2;
		return center < GUIConstants.getSceneBounds().width() / 2 ? GUIConstants.getLastControlFrameColumn() : 0;
	}

	private void fireExpansion(boolean expanded) {
		if (listeners == null) {
			return;
		}
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			if (expanded) {
				((ExpandableControlFrameListener) all[i]).controlFrameExpanded(this);
			} else {
				((ExpandableControlFrameListener) all[i]).controlFrameCollapsed(this);
			}
		}
	}

	protected void release() {
		collapse();
		if (listeners != null) {
			listeners.removeAllElements();
		}
		if (expandedComponent != null) {
			expandedComponent.destroy();
			expandedComponent = null;
		}
		super.release();
	}
}
