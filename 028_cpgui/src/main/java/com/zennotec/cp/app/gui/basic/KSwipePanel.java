package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

import com.trolltech.qt.core.QEasingCurve;
import com.trolltech.qt.core.QTimeLine;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;

/**
 * Shows one of its children (pages) at a time; a horizontal swipe moves to the next or previous
 * page. Page changes, by swiping or by setCurrentPage, are reported to the change listeners (type 1,
 * value = page).
 */
public class KSwipePanel extends KPanel {

	public static final int PAGE_CHANGED = 1;

	private static final int DRAG_THRESHOLD = KUtils.is9Inch() ? 10 : 15;
	private static final int DURATION = 300;

	private boolean animated;
	private int currentPage;
	private double dragOffset;
	private boolean scrolling;
	private double pressX;
	private KSwipeNavigation navigation;
	private Vector<KChangeListener> changeListeners = new Vector<KChangeListener>();
	private QTimeLine timeLine;
	private double animationStart;
	private boolean notify;

	public KSwipePanel() {
		this(true);
	}

	/**
	 * @param animated whether page changes slide
	 */
	public KSwipePanel(boolean animated) {
		super(null, true);
		this.animated = animated;
		timeLine = new QTimeLine(DURATION);
		timeLine.setEasingCurve(new QEasingCurve(QEasingCurve.Type.OutCubic));
		timeLine.setFrameRange(0, 1000);
		timeLine.frameChanged.connect(this, "animate(int)");
		timeLine.finished.connect(this, "animationFinished()");
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
	}

	public void addKChangeListener(KChangeListener listener) {
		if (!changeListeners.contains(listener)) {
			changeListeners.addElement(listener);
		}
	}

	public void removeKChangeListener(KChangeListener listener) {
		changeListeners.removeElement(listener);
	}

	private void fireStateChanged() {
		KChangeEvent event = new KChangeEvent(this, PAGE_CHANGED, currentPage);
		Object[] all = changeListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((KChangeListener) all[i]).stateChanged(event);
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		setCurrentPage(page, animated);
	}

	public void setCurrentPage(int page, boolean animate) {
		showPage(page, animate);
	}

	private void showPage(int page, boolean animate) {
		if (page < 0 || page >= getChildrenCount()) {
			return;
		}
		timeLine.stop();
		double start = dragOffset + (page - currentPage) * getWidth() * direction();
		boolean changed = page != currentPage;
		currentPage = page;
		if (navigation != null) {
			navigation.repaint();
		}
		notify = notify || changed;
		if (animate && start != 0 && isVisible()) {
			animationStart = start;
			dragOffset = start;
			layoutPages();
			timeLine.start();
		} else {
			dragOffset = 0;
			layoutPages();
			animationFinished();
		}
	}

	protected void animate(int frame) {
		dragOffset = animationStart * (1000 - frame) / 1000.0;
		layoutPages();
	}

	protected void animationFinished() {
		dragOffset = 0;
		layoutPages();
		if (notify) {
			notify = false;
			fireStateChanged();
		}
	}

	private int direction() {
		return isRTL() ? -1 : 1;
	}

	/**
	 * Places page i at (i - current) page widths, moved by the drag; only pages in view are shown.
	 */
	private void layoutPages() {
		double width = getWidth();
		for (int i = 0; i < getChildrenCount(); i++) {
			KComponent page = getChild(i);
			double x = (i - currentPage) * width * direction() + dragOffset;
			page.setPosition(x, page.y());
			boolean inView = x < width && x + page.getWidth() > 0;
			if (page.isVisibleInParent() != inView) {
				page.setVisible(inView);
			}
		}
		repaint();
	}

	protected void childrenChanged() {
		if (currentPage >= getChildrenCount()) {
			currentPage = Math.max(0, getChildrenCount() - 1);
		}
		layoutPages();
		if (navigation != null) {
			navigation.updateSize();
		}
	}

	protected void sizeChanged() {
		layoutPages();
	}

	/**
	 * The page dots of this panel, placed in the given parent.
	 */
	public KSwipeNavigation getSwipeNavigation(KPanel parent) {
		if (navigation == null) {
			navigation = new KSwipeNavigation(this);
		}
		if (navigation.parentItem() != parent) {
			navigation.setParentItem(parent);
			navigation.setZValue(100);
		}
		return navigation;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		super.mousePressEvent(event);
		timeLine.stop();
		scrolling = false;
		pressX = event.scenePos().x() - dragOffset;
	}

	public void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		super.mouseMoveEvent(event);
		double delta = event.scenePos().x() - pressX;
		if (!scrolling && Math.abs(delta) >= DRAG_THRESHOLD && getChildrenCount() > 1) {
			scrolling = true;
			cancelPresses(this);
		}
		if (scrolling) {
			int next = currentPage - (int) Math.signum(delta) * direction();
			if (next < 0 || next >= getChildrenCount()) {
				delta /= 3;
			}
			dragOffset = delta;
			layoutPages();
		}
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		super.mouseReleaseEvent(event);
		if (!scrolling) {
			if (dragOffset != 0 || notify) {
				showPage(currentPage, true);
			}
			return;
		}
		scrolling = false;
		int page = currentPage;
		if (Math.abs(dragOffset) > getWidth() / 4) {
			page = currentPage - (int) Math.signum(dragOffset) * direction();
		}
		if (page < 0 || page >= getChildrenCount()) {
			page = currentPage;
		}
		showPage(page, true);
	}

	protected void release() {
		if (timeLine != null) {
			timeLine.stop();
			timeLine.dispose();
			timeLine = null;
		}
		if (navigation != null) {
			navigation.destroy();
			navigation = null;
		}
		changeListeners.removeAllElements();
		super.release();
	}
}
