package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A row of a KList: the cell components of one element, child i in logical column i, each placed
 * in its column less the inset between columns. A highlighted row has the highlight background.
 */
public class KListRow extends KCellPanel {

	private KList list;
	private Object element;

	KListRow(KList list, Object element) {
		super(HORIZONTAL, true);
		this.list = list;
		this.element = element;
		setPropagateMouseEvents(true);
	}

	public Object getRowElement() {
		return element;
	}

	void setRowElement(Object element) {
		this.element = element;
	}

	public KList getList() {
		return list;
	}

	protected void layoutCells() {
		if (list == null) {
			return;
		}
		int inset = list.getRenderer().getInsetBetweenColumns();
		for (int i = 0; i < getChildrenCount(); i++) {
			KComponent cell = getChild(i);
			KListColumn column = list.getColumn(i);
			if (column == null) {
				continue;
			}
			boolean visible = column.isVisibleInParent();
			if (cell.isVisibleInParent() != visible) {
				cell.setVisible(visible);
			}
			if (visible) {
				cell.setBounds(column.x() + inset, 0, Math.max(0, column.getWidth() - 2 * inset), getHeight());
			}
		}
	}

	protected void sizeChanged() {
		super.sizeChanged();
		layoutCells();
	}

	public void setHighlighted(boolean highlighted) {
		super.setHighlighted(highlighted);
		for (int i = 0; i < getChildrenCount(); i++) {
			getChild(i).setHighlighted(highlighted);
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		int w = (int) getWidth();
		int h = (int) getHeight();
		if (isHighlighted()) {
			painter.fillRect(0, 0, w, h, KSkinManager.getColor("SelectionList", "Highlight Background"));
		}
		super.paint(painter, option, widget);
		painter.save();
		painter.setPen(new QPen(KSkinManager.getColor("ControlFrame", "Separator 1")));
		painter.drawLine(0, h - 2, w, h - 2);
		painter.setPen(new QPen(KSkinManager.getColor("ControlFrame", "Separator 2")));
		painter.drawLine(0, h - 1, w, h - 1);
		painter.restore();
	}

	protected void release() {
		list = null;
		element = null;
		super.release();
	}
}
