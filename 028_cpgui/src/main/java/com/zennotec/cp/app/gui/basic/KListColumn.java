package com.zennotec.cp.app.gui.basic;

import java.util.Comparator;

import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The header button of a KList column. A release on a column with a sorter sorts the list by it,
 * ascending first and then the other way at each release; the sorted column shows the activated
 * brush and an arrow. Without a list it serves as a header bar of its own.
 */
public class KListColumn extends KPushButton {

	public static final int HEIGHT = KUtils.is9Inch() ? 34 : 45;

	private int defaultWidth;
	private int minWidth;
	private boolean resizable;
	private boolean visibleSeparator = true;
	private Comparator sorter;
	private int sortDirection;
	private boolean sorted;
	KList list;

	public KListColumn(String text) {
		this(text, null, 0, false);
	}

	public KListColumn(String text, int width) {
		this(text, null, width, false);
	}

	public KListColumn(String text, QPixmap icon, int width, boolean resizable) {
		super(text, icon, false);
		defaultWidth = width;
		this.resizable = resizable;
		setHorizontalAlignment(ALIGNMENT_LEFT);
		setFont(KSkinManager.getFont("SelectionList", "Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		int inset = KUtils.is9Inch() ? 12 : 15;
		setInsets(new KInsets(0, inset, 0, inset));
		setSize(width, HEIGHT);
		updateBrushes();
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}

	public void setMinWidth(int width) {
		minWidth = width;
		relayoutList();
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
		relayoutList();
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setSorter(Comparator sorter) {
		this.sorter = sorter;
	}

	public Comparator getSorter() {
		return sorter;
	}

	/**
	 * Greater than 0 while sorted ascending, less than 0 descending, 0 before any sort.
	 */
	public int getSortDirection() {
		return sortDirection;
	}

	void setSorted(boolean sorted, int direction) {
		this.sorted = sorted;
		if (sorted) {
			sortDirection = direction;
		}
		repaint();
	}

	public boolean isSorted() {
		return sorted;
	}

	public void setVisibleSeparator(boolean visible) {
		visibleSeparator = visible;
		repaint();
	}

	/**
	 * The width of a button in a header.
	 */
	public int getHeaderButtonWidth() {
		return (int) (GUIConstants.getApplicationButtonSize().width() / 2);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		relayoutList();
	}

	private void relayoutList() {
		if (list != null) {
			list.layoutList();
		}
	}

	public QBrush getCurrentBackgroundBrush() {
		if (sorted && !isTransparent()) {
			return getPressedBackgroundBrush();
		}
		return super.getCurrentBackgroundBrush();
	}

	protected void sizeChanged() {
		super.sizeChanged();
		updateBrushes();
	}

	private void updateBrushes() {
		int h = Math.max(1, (int) getHeight());
		QBrush brush = new QBrush(KSkinManager.getLinearGradient("SelectionList", "Headline Background", 0, 0, 0, h));
		setBackgroundBrush(brush);
		setDisabledBackgroundBrush(brush);
		setPressedBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("SelectionList", "Headline Activated", 0, 0, 0, h)));
	}

	protected void performRelease(int kType) {
		super.performRelease(kType);
		if (list != null && sorter != null && !isDisposed()) {
			list.setSortedColumn(list.getColumnIndex(this), sorted ? -sortDirection : 1);
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		int w = (int) getWidth();
		int h = (int) getHeight();
		painter.save();
		if (visibleSeparator) {
			painter.setPen(new QPen(KSkinManager.getColor("ControlFrame", "Separator 1")));
			painter.drawLine(w - 2, 0, w - 2, h);
			painter.setPen(new QPen(KSkinManager.getColor("ControlFrame", "Separator 2")));
			painter.drawLine(w - 1, 0, w - 1, h);
		}
		if (sorted) {
			int size = h / 5;
			int x = isRTL() ? size + 6 : w - size - 8;
			int y = h / 2;
			int dy = sortDirection > 0 ? -size / 2 : size / 2;
			painter.setPen(KCheckBox.pen(getForeground(), 2));
			painter.drawLine(x - size, y - dy, x, y + dy);
			painter.drawLine(x, y + dy, x + size, y - dy);
		}
		painter.restore();
	}

	protected void release() {
		sorter = null;
		list = null;
		super.release();
	}
}
