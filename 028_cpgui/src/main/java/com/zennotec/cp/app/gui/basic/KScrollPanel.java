package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;

/**
 * Cell panel of fixed size whose cells are scrolled by dragging, with a scroll bar shown while
 * scrolling.
 */
public class KScrollPanel extends KCellPanel {

	private static final int DRAG_THRESHOLD = KUtils.is9Inch() ? 8 : 12;
	private static final int BAR_WIDTH = KUtils.is9Inch() ? 4 : 6;
	private static final int BAR_TIMEOUT = 1000;

	private double offset;
	private double contentLength;
	private boolean showScrollBar;
	private boolean scrolling;
	private double pressPos;
	private double pressOffset;
	private ScrollBar scrollBar;
	private QTimer barTimer;

	public KScrollPanel(int orientation, boolean clip) {
		this(orientation, clip, false);
	}

	public KScrollPanel(int orientation, boolean clip, boolean showScrollBar) {
		super(orientation, clip);
		this.showScrollBar = showScrollBar;
		scrollBar = new ScrollBar();
		scrollBar.setParentItem(this);
		scrollBar.setZValue(1000);
		scrollBar.hide();
		barTimer = new QTimer();
		barTimer.setSingleShot(true);
		barTimer.timeout.connect(this, "hideScrollBar()");
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
	}

	protected void layoutCells() {
		contentLength = placeCells(offset);
		if (clampOffset()) {
			placeCells(offset);
		}
		updateScrollBar();
	}

	protected void sizeChanged() {
		layoutCells();
	}

	private double getViewLength() {
		return orientation == HORIZONTAL ? getWidth() : getHeight();
	}

	private boolean clampOffset() {
		double max = Math.max(0, contentLength - getViewLength());
		double clamped = Math.max(0, Math.min(max, offset));
		boolean changed = clamped != offset;
		offset = clamped;
		return changed;
	}

	/**
	 * Lays the cells out again, after cells changed their size.
	 */
	public void resize() {
		layoutCells();
		repaint();
	}

	/**
	 * Scrolls so that the content point (x, y) is at the top left, as far as the content goes.
	 */
	public void scrollTo(double x, double y) {
		setOffset(orientation == HORIZONTAL ? x : y);
	}

	private void setOffset(double value) {
		offset = value;
		clampOffset();
		placeCells(offset);
		updateScrollBar();
		repaint();
	}

	/**
	 * Scrolls as little as needed to show the child with the given index.
	 */
	public void scrollToChild(int index) {
		KComponent child = getChild(index);
		if (child == null) {
			return;
		}
		double start = (orientation == HORIZONTAL ? child.x() : child.y()) + offset;
		double end = start + (orientation == HORIZONTAL ? child.getWidth() : child.getHeight());
		if (start < offset) {
			setOffset(start);
		} else if (end > offset + getViewLength()) {
			setOffset(end - getViewLength());
		}
	}

	/**
	 * Exchanges two cells.
	 */
	public void swapCells(int first, int second) {
		if (first == second || first < 0 || second < 0 || first >= children.size() || second >= children.size()) {
			return;
		}
		KComponent a = (KComponent) children.elementAt(first);
		children.setElementAt(children.elementAt(second), first);
		children.setElementAt(a, second);
		layoutCells();
		repaint();
	}

	public void setShowScrollBar(boolean show) {
		showScrollBar = show;
		if (!show) {
			hideScrollBar();
		}
	}

	/**
	 * Shows the scroll bar for a moment when the content is longer than the panel.
	 */
	public void showScrollBar() {
		if (!showScrollBar || isDisposed() || contentLength <= getViewLength()) {
			return;
		}
		updateScrollBar();
		scrollBar.show();
		barTimer.start(BAR_TIMEOUT);
	}

	protected void hideScrollBar() {
		if (scrollBar != null) {
			scrollBar.hide();
		}
	}

	private void updateScrollBar() {
		if (scrollBar == null) {
			return;
		}
		double view = getViewLength();
		if (contentLength <= view || view <= 0) {
			scrollBar.hide();
			return;
		}
		double length = Math.max(BAR_WIDTH * 2, view * view / contentLength);
		double pos = (view - length) * offset / (contentLength - view);
		if (orientation == HORIZONTAL) {
			scrollBar.setBounds(pos, getHeight() - BAR_WIDTH - 1, length, BAR_WIDTH);
		} else {
			scrollBar.setBounds(isRTL() ? 1 : getWidth() - BAR_WIDTH - 1, pos, BAR_WIDTH, length);
		}
	}

	/**
	 * True from a drag beyond the threshold until the release.
	 */
	public boolean isScrolling() {
		return scrolling;
	}

	private double along(QGraphicsSceneMouseEvent event) {
		QPointF pos = event.scenePos();
		return orientation == HORIZONTAL ? pos.x() : pos.y();
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		super.mousePressEvent(event);
		scrolling = false;
		pressPos = along(event);
		pressOffset = offset;
	}

	public void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		super.mouseMoveEvent(event);
		double delta = pressPos - along(event);
		if (!scrolling && Math.abs(delta) >= DRAG_THRESHOLD && contentLength > getViewLength()) {
			scrolling = true;
			cancelPresses(this);
			pressPos = along(event);
			delta = 0;
		}
		if (scrolling) {
			setOffset(pressOffset + delta);
			showScrollBar();
		}
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		super.mouseReleaseEvent(event);
		scrolling = false;
	}

	protected void release() {
		if (barTimer != null) {
			barTimer.stop();
			barTimer.dispose();
			barTimer = null;
		}
		if (scrollBar != null) {
			scrollBar.destroy();
			scrollBar = null;
		}
		super.release();
	}

	private static class ScrollBar extends KComponent {

		private static final QColor COLOR = new QColor(128, 128, 128, 160);

		public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
			QRectF r = boundingRect();
			painter.fillRect((int) r.x(), (int) r.y(), (int) r.width(), (int) r.height(), COLOR);
		}
	}
}
