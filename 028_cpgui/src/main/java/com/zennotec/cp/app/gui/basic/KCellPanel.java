package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * Lays its visible children out one after the other, in a row (HORIZONTAL) or a column
 * (VERTICAL), and takes the length of the cells.
 */
public class KCellPanel extends KPanel {

	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;

	protected int orientation;
	protected KInsets cellInsets;
	protected boolean separatorsVisible;

	public KCellPanel(int orientation, boolean clip) {
		super(null, clip);
		this.orientation = orientation;
	}

	public void setCellInsets(KInsets insets) {
		cellInsets = insets;
		layoutCells();
	}

	public KInsets getCellInsets() {
		return cellInsets;
	}

	public void setSeparatorsVisible(boolean visible) {
		separatorsVisible = visible;
		repaint();
	}

	protected void childrenChanged() {
		layoutCells();
	}

	/**
	 * Places the children one after the other and returns where the last visible one ends.
	 */
	protected double placeCells(double offset) {
		int top = cellInsets == null ? 0 : cellInsets.top;
		int left = cellInsets == null ? 0 : cellInsets.left;
		int bottom = cellInsets == null ? 0 : cellInsets.bottom;
		int right = cellInsets == null ? 0 : cellInsets.right;
		double pos = 0;
		double end = 0;
		for (int i = 0; i < getChildrenCount(); i++) {
			KComponent cell = getChild(i);
			if (orientation == HORIZONTAL) {
				pos += left;
				cell.setPosition(pos - offset, top);
				pos += cell.getWidth() + right;
			} else {
				pos += top;
				cell.setPosition(left, pos - offset);
				pos += cell.getHeight() + bottom;
			}
			if (cell.isVisibleInParent()) {
				end = pos;
			}
		}
		return end;
	}

	protected void layoutCells() {
		double length = placeCells(0);
		if (orientation == HORIZONTAL) {
			setWidth(length);
		} else {
			setHeight(length);
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		if (!separatorsVisible || getChildrenCount() < 2) {
			return;
		}
		QColor color = KSkinManager.getColor("ControlFrame", "Separator 1");
		painter.save();
		painter.setPen(color);
		boolean first = true;
		for (int i = 0; i < getChildrenCount(); i++) {
			KComponent cell = getChild(i);
			if (!cell.isVisibleInParent()) {
				continue;
			}
			if (!first) {
				if (orientation == HORIZONTAL) {
					int x = (int) cell.x() - 1;
					painter.drawLine(x, 0, x, (int) getHeight());
				} else {
					int y = (int) cell.y() - 1;
					painter.drawLine(0, y, (int) getWidth(), y);
				}
			}
			first = false;
		}
		painter.restore();
	}
}
