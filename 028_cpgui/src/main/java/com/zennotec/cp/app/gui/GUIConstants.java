package com.zennotec.cp.app.gui;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;
import com.zennotec.cp.app.gui.basic.KUtils;

/**
 * The layout of the screen: the status bar at the bottom, the application page above it with
 * the page title on top, and below the title a grid of control frames. The cells of
 * application buttons share the columns of the control frames, two cells to a frame row.
 * Locations in the grids are relative to the top left of the area below the page title; rows
 * and columns count from 0. The first value of each pair is for the 9-inch screen (800x480),
 * the second for the 12-inch screen (1280x800).
 */
public class GUIConstants {

	private static final int[] SCREEN_WIDTH = {800, 1280};
	private static final int[] SCREEN_HEIGHT = {480, 800};
	private static final int[] STATUS_BAR_HEIGHT = {56, 70};
	private static final int[] PAGE_TITLE_HEIGHT = {40, 45};
	private static final int[] MARGIN_X = {6, 10};
	private static final int[] MARGIN_Y = {6, 4};
	private static final int[] GAP = {8, 10};
	private static final int[] FRAME_COLUMNS = {4, 5};
	private static final int[] FRAME_ROWS = {2, 3};
	private static final int[] FRAME_WIDTH = {191, 244};
	private static final int[] FRAME_HEIGHT = {180, 220};
	private static final int[] CELL_HEIGHT = {86, 105};
	private static final int[] SHADOW_OFFSET = {3, 4};
	private static final int[] STATUSBAR_BUTTON_WIDTH = {52, 70};
	private static final int[] STATUSBAR_VOLUME_WIDTH = {64, 86};
	private static final int[] STATUSBAR_ITEM_HEIGHT = {44, 62};

	private static int size() {
		return KUtils.is9Inch() ? 0 : 1;
	}

	public static QRectF getSceneBounds() {
		return new QRectF(0, 0, SCREEN_WIDTH[size()], SCREEN_HEIGHT[size()]);
	}

	public static QRectF getStatusBarBounds() {
		int i = size();
		return new QRectF(0, SCREEN_HEIGHT[i] - STATUS_BAR_HEIGHT[i], SCREEN_WIDTH[i], STATUS_BAR_HEIGHT[i]);
	}

	public static QSizeF getStatusbarButtonSize() {
		return new QSizeF(STATUSBAR_BUTTON_WIDTH[size()], STATUSBAR_ITEM_HEIGHT[size()]);
	}

	public static QSizeF getStatusbarVolumeSize() {
		return new QSizeF(STATUSBAR_VOLUME_WIDTH[size()], STATUSBAR_ITEM_HEIGHT[size()]);
	}

	/**
	 * @return the size of an application page: the screen above the status bar
	 */
	public static QSizeF getApplicationPageSize() {
		int i = size();
		return new QSizeF(SCREEN_WIDTH[i], SCREEN_HEIGHT[i] - STATUS_BAR_HEIGHT[i]);
	}

	/**
	 * @return the size of an application page left of the swap control, which takes the last
	 * control frame column
	 */
	public static QSizeF getApplicationPageWithSwapSize() {
		int i = size();
		return new QSizeF(getControlFrameLocation(0, getLastControlFrameColumn()).x() - GAP[i], SCREEN_HEIGHT[i] - STATUS_BAR_HEIGHT[i]);
	}

	public static QSizeF getPageTitleSize() {
		return new QSizeF(SCREEN_WIDTH[size()], PAGE_TITLE_HEIGHT[size()]);
	}

	public static int getShadowOffset() {
		return SHADOW_OFFSET[size()];
	}

	public static int getFrameHorizontalGap() {
		return GAP[size()];
	}

	public static int getFrameVerticalGap() {
		return GAP[size()];
	}

	public static int getLastControlFrameColumn() {
		return FRAME_COLUMNS[size()] - 1;
	}

	public static int getLastControlFrameRow() {
		return FRAME_ROWS[size()] - 1;
	}

	/**
	 * @return the width of <code>columns</code> control frames side by side, with the gaps between
	 */
	public static double getControlFrameWidth(int columns) {
		return span(columns, FRAME_WIDTH[size()]);
	}

	public static double getControlFrameHeight(int rows) {
		return span(rows, FRAME_HEIGHT[size()]);
	}

	public static QPointF getControlFrameLocation(int row, int column) {
		int i = size();
		return new QPointF(MARGIN_X[i] + column * (FRAME_WIDTH[i] + GAP[i]), MARGIN_Y[i] + row * (FRAME_HEIGHT[i] + GAP[i]));
	}

	public static int getLastCellColumn() {
		return FRAME_COLUMNS[size()] - 1;
	}

	public static int getLastCellRow() {
		return FRAME_ROWS[size()] * 2 - 1;
	}

	public static double getCellWidth(int columns) {
		return span(columns, FRAME_WIDTH[size()]);
	}

	private static double getCellHeight(int rows) {
		return span(rows, CELL_HEIGHT[size()]);
	}

	/**
	 * @return the size of <code>rows</code> by <code>columns</code> cells, with the gaps between
	 */
	public static QSizeF getCellSize(int rows, int columns) {
		return new QSizeF(getCellWidth(columns), getCellHeight(rows));
	}

	public static QPointF getCellLocation(int row, int column) {
		int i = size();
		return new QPointF(MARGIN_X[i] + column * (FRAME_WIDTH[i] + GAP[i]), MARGIN_Y[i] + row * (CELL_HEIGHT[i] + GAP[i]));
	}

	/**
	 * @return the size of an application button: one cell
	 */
	public static QSizeF getApplicationButtonSize() {
		return getCellSize(1, 1);
	}

	private static double span(int count, int size) {
		return count <= 0 ? 0 : count * size + (count - 1) * GAP[size()];
	}
}
