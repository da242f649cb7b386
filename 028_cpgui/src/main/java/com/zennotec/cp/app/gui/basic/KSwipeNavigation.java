package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;

/**
 * A dot per page of a swipe panel, the current page's dot marked.
 */
public class KSwipeNavigation extends KComponent {

	private static final QColor DOT = new QColor(255, 255, 255, 90);
	private static final QColor DOT_SELECTED = new QColor(255, 255, 255);

	private KSwipePanel swipePanel;
	private QPixmap icon;
	private QPixmap iconSelected;
	private int dotSpace = KUtils.is9Inch() ? 6 : 8;

	public KSwipeNavigation(KSwipePanel swipePanel) {
		super("swipe navigation");
		this.swipePanel = swipePanel;
	}

	public void setIcon(QPixmap icon) {
		this.icon = icon;
		repaint();
	}

	public void setIconSelected(QPixmap icon) {
		iconSelected = icon;
		repaint();
	}

	public void setDotSpace(int space) {
		dotSpace = space;
		repaint();
	}

	private int getDotSize() {
		if (icon != null) {
			return icon.width();
		}
		return (int) (getHeight() > 0 ? getHeight() : KUtils.is9Inch() ? 6 : 8);
	}

	/**
	 * Sizes the navigation to the page count, the dot size and the space.
	 */
	public void updateSize() {
		int pages = swipePanel == null ? 0 : swipePanel.getChildrenCount();
		int dot = getDotSize();
		int height = icon != null ? icon.height() : dot;
		setSize(Math.max(0, pages * dot + (pages - 1) * dotSpace), height);
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		if (swipePanel == null) {
			return;
		}
		int pages = swipePanel.getChildrenCount();
		int current = swipePanel.getCurrentPage();
		int dot = getDotSize();
		painter.save();
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(Qt.PenStyle.NoPen);
		for (int i = 0; i < pages; i++) {
			int index = isRTL() ? pages - 1 - i : i;
			int x = i * (dot + dotSpace);
			QPixmap pixmap = index == current && iconSelected != null ? iconSelected : icon;
			if (pixmap != null) {
				painter.drawPixmap(x, (int) (getHeight() - pixmap.height()) / 2, pixmap);
			} else {
				painter.setBrush(new QBrush(index == current ? DOT_SELECTED : DOT));
				painter.drawEllipse(x, (int) (getHeight() - dot) / 2, dot, dot);
			}
		}
		painter.restore();
	}

	protected void release() {
		swipePanel = null;
		icon = null;
		iconSelected = null;
		super.release();
	}
}
