package com.zennotec.cp.app.gui.basic;

import com.zennotec.cp.app.gui.basic.data.KInsets;

/**
 * Makes the cell components of a KList: one per element and logical column.
 */
public abstract class KListRenderer {

	public static final int ROW_HEIGHT = KUtils.is9Inch() ? 40 : 54;
	public static final int ROW_HEIGHT_SIZE3 = KUtils.is9Inch() ? 58 : 80;

	/**
	 * The insets of a cell in its column.
	 */
	public final KInsets COLUMN_INSETS = KUtils.is9Inch() ? new KInsets(0, 12, 0, 12) : new KInsets(0, 15, 0, 15);

	public KListRenderer() {
	}

	/**
	 * The component showing the element in the column; null leaves the cell empty.
	 */
	public abstract KScrollableComponent getCellComponent(KList list, Object element, int column);

	/**
	 * Brings a cell component made by getCellComponent up to date with its changed element.
	 */
	public void updateCellComponent(KList list, Object element, int column, KScrollableComponent component) {
	}

	/**
	 * Components of the second header line, each over getSecondHeaderSpan columns; null for none.
	 */
	public KScrollableComponent[] getSecondHeaderComponents(KList list) {
		return null;
	}

	/**
	 * The number of columns taken by the second header component that starts at the column.
	 */
	public int getSecondHeaderSpan(int logicalColumn) {
		return 1;
	}

	public boolean isVisibleHeader() {
		return true;
	}

	public boolean hasShadowEffect() {
		return true;
	}

	public boolean hasRoundedEdges() {
		return true;
	}

	/**
	 * Rows of size 3 are higher, for two lines of text.
	 */
	public boolean hasSize3() {
		return false;
	}

	public int getInsetBetweenColumns() {
		return COLUMN_INSETS.left;
	}

	public int getRowHeight() {
		return hasSize3() ? ROW_HEIGHT_SIZE3 : ROW_HEIGHT;
	}
}
