package com.zennotec.cp.app.gui.basic;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A list of elements in rows and columns: the column headers (with header buttons at their end),
 * an optional second header line, and the rows below, scrolled by dragging. The cell components
 * come from the renderer. A click on a row highlights it and tells highlightChanged; a click on
 * a check box cell tells selectionChanged (and highlights the row if the box asks for it). The
 * column widths are the columns' widths; what the list has more or less goes to the resizable
 * columns, else to the first one, not below their minimum widths.
 */
public class KList extends KPanel {

	private KListColumn[] columns;
	private KListRenderer renderer;
	private KPanel header;
	private KPanel secondHeader;
	private KScrollableComponent[] secondHeaderComponents;
	private boolean secondHeaderVisible = true;
	private KPushButton[] headerButtons;
	private KScrollPanel rowsPanel;
	private Vector rows = new Vector();
	private KListRow selectedRow;
	private int sortedColumn = -1;
	private Vector listListeners = new Vector();
	private KListScrollListener scrollListener;
	private KListRow pressedRow;
	private boolean scrollStarted;
	private KActionListener checkBoxListener;

	/**
	 * @param scrollBar whether a scroll bar shows while the rows are scrolled
	 */
	public KList(KListColumn[] columns, KListRenderer renderer, boolean scrollBar) {
		super("KList", true);
		this.columns = columns;
		this.renderer = renderer;
		header = new KPanel("KList header", true);
		header.setTransparent(true);
		add(header);
		for (int i = 0; i < columns.length; i++) {
			columns[i].list = this;
			header.add(columns[i]);
		}
		header.setVisible(renderer.isVisibleHeader());
		secondHeaderComponents = renderer.getSecondHeaderComponents(this);
		if (secondHeaderComponents != null) {
			secondHeader = new KPanel("KList second header", true);
			secondHeader.setBackground(KSkinManager.getLinearGradient("SelectionList", "Headline Background", 0, 0, 0,
					KListColumn.HEIGHT));
			for (int i = 0; i < secondHeaderComponents.length; i++) {
				if (secondHeaderComponents[i] != null) {
					secondHeader.add(secondHeaderComponents[i]);
				}
			}
			add(secondHeader);
		}
		rowsPanel = new KScrollPanel(KCellPanel.VERTICAL, true, scrollBar);
		rowsPanel.setTransparent(true);
		rowsPanel.setPropagateMouseEvents(true);
		add(rowsPanel);
		if (renderer.hasRoundedEdges()) {
			setRounded(KControlPanelUI.ROUNDED);
		}
		if (renderer.hasShadowEffect()) {
			setShadow(new KShadow());
		}
	}

	public KListRenderer getRenderer() {
		return renderer;
	}

	public KListColumn getColumn(int index) {
		return index >= 0 && index < columns.length ? columns[index] : null;
	}

	public int getColumnsCount() {
		return columns.length;
	}

	int getColumnIndex(KListColumn column) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == column) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The height of the column headers.
	 */
	public int getColumnsHeight() {
		return KListColumn.HEIGHT;
	}

	public void addKListActionListener(KListActionListener listener) {
		if (listener != null && !listListeners.contains(listener)) {
			listListeners.addElement(listener);
		}
	}

	public void removeKListActionListener(KListActionListener listener) {
		listListeners.removeElement(listener);
	}

	public void setScrollListener(KListScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * Buttons at the end of the header line, each of the header button width.
	 */
	public void setHeaderButtons(KPushButton[] buttons) {
		if (headerButtons != null) {
			for (int i = 0; i < headerButtons.length; i++) {
				if (headerButtons[i] != null && headerButtons[i].getParent() == header) {
					header.remove(headerButtons[i]);
				}
			}
		}
		headerButtons = buttons;
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i] != null) {
					buttons[i].setZValue(1);
					header.add(buttons[i]);
				}
			}
		}
		layoutList();
	}

	public void setSecondHeaderVisible(boolean visible) {
		secondHeaderVisible = visible;
		layoutList();
	}

	// ---------------------------------------------------------------- layout

	protected void sizeChanged() {
		super.sizeChanged();
		setBackground(KSkinManager.getLinearGradient("SelectionList", "Background", 0, 0, 0, Math.max(1, (int) getHeight())));
		layoutList();
	}

	/**
	 * Lays out columns, headers and rows after a change of size, columns or headers.
	 */
	void layoutList() {
		if (rowsPanel == null) {
			return;
		}
		double width = getWidth();
		layoutColumns(width);
		double y = 0;
		int headerHeight = getColumnsHeight();
		header.setBounds(0, 0, width, headerHeight);
		if (header.isVisibleInParent()) {
			y += headerHeight;
		}
		layoutHeaderButtons(width, headerHeight);
		if (secondHeader != null) {
			secondHeader.setVisible(secondHeaderVisible);
			if (secondHeaderVisible) {
				secondHeader.setBounds(0, y, width, headerHeight);
				layoutSecondHeader(headerHeight);
				y += headerHeight;
			}
		}
		rowsPanel.setBounds(0, y, width, Math.max(0, getHeight() - y));
		for (int i = 0; i < rows.size(); i++) {
			KListRow row = (KListRow) rows.elementAt(i);
			row.setSize(width, renderer.getRowHeight());
			row.layoutCells();
		}
		rowsPanel.resize();
	}

	private void layoutColumns(double width) {
		double[] widths = new double[columns.length];
		double total = 0;
		int resizable = 0;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isVisibleInParent()) {
				widths[i] = Math.max(columns[i].getDefaultWidth(), columns[i].getMinWidth());
				total += widths[i];
				if (columns[i].isResizable()) {
					resizable++;
				}
			}
		}
		double extra = width - total;
		for (int pass = 0; pass < 2 && Math.abs(extra) >= 0.5; pass++) {
			double passExtra = extra;
			for (int i = 0; i < columns.length && Math.abs(extra) >= 0.5; i++) {
				if (!columns[i].isVisibleInParent()) {
					continue;
				}
				boolean takes = resizable > 0 ? columns[i].isResizable() : pass > 0 || i == firstVisibleColumn();
				if (!takes) {
					continue;
				}
				double share = resizable > 1 && pass == 0 ? passExtra / resizable : extra;
				double w = Math.max(columns[i].getMinWidth(), Math.max(0, widths[i] + share));
				extra -= w - widths[i];
				widths[i] = w;
			}
		}
		// columns wider than the list at their minimum widths share its width alike
		double scale = extra < -0.5 ? width / (width - extra) : 1;
		double x = 0;
		for (int i = 0; i < columns.length; i++) {
			int index = isRTL() ? columns.length - 1 - i : i;
			if (!columns[index].isVisibleInParent()) {
				continue;
			}
			columns[index].setBounds(x, 0, widths[index] * scale, getColumnsHeight());
			x += widths[index] * scale;
		}
	}

	private int firstVisibleColumn() {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isVisibleInParent()) {
				return i;
			}
		}
		return -1;
	}

	private void layoutHeaderButtons(double width, int height) {
		if (headerButtons == null) {
			return;
		}
		double buttonWidth = columns.length > 0 ? columns[0].getHeaderButtonWidth() : height;
		for (int i = 0; i < headerButtons.length; i++) {
			if (headerButtons[i] == null) {
				continue;
			}
			double x = isRTL() ? i * buttonWidth : width - (headerButtons.length - i) * buttonWidth;
			headerButtons[i].setBounds(x, 0, buttonWidth, height);
		}
	}

	private void layoutSecondHeader(int height) {
		int column = 0;
		for (int i = 0; i < secondHeaderComponents.length && column < columns.length; i++) {
			int span = Math.max(1, renderer.getSecondHeaderSpan(column));
			double left = Double.MAX_VALUE;
			double right = 0;
			for (int c = column; c < column + span && c < columns.length; c++) {
				if (columns[c].isVisibleInParent()) {
					left = Math.min(left, columns[c].x());
					right = Math.max(right, columns[c].x() + columns[c].getWidth());
				}
			}
			KScrollableComponent component = secondHeaderComponents[i];
			if (component != null) {
				component.setVisible(right > left);
				if (right > left) {
					component.setBounds(left, 0, right - left, height);
				}
			}
			column += span;
		}
	}

	// ---------------------------------------------------------------- elements

	/**
	 * Shows the elements, in the order of the sorted column if there is one; null shows none.
	 */
	public void setElements(Object[] elements) {
		removeAllElements();
		addElements(elements);
		rowsPanel.scrollTo(0, 0);
	}

	public void addElements(Object[] elements) {
		if (elements == null) {
			return;
		}
		for (int i = 0; i < elements.length; i++) {
			insertRow(createRow(elements[i]), rows.size());
		}
		sortRows();
	}

	/**
	 * Inserts the element at the row index.
	 */
	public void addElement(Object element, int index) {
		insertRow(createRow(element), Math.max(0, Math.min(index, rows.size())));
	}

	public boolean removeElement(Object element) {
		int index = getElementIndex(element);
		if (index < 0) {
			return false;
		}
		KListRow row = (KListRow) rows.elementAt(index);
		rows.removeElementAt(index);
		if (row == selectedRow) {
			selectedRow = null;
		}
		if (row == pressedRow) {
			pressedRow = null;
		}
		rowsPanel.remove(row, true);
		rowsPanel.resize();
		return true;
	}

	public void removeAllElements() {
		selectedRow = null;
		pressedRow = null;
		rows.removeAllElements();
		rowsPanel.removeAll(true);
		rowsPanel.resize();
	}

	/**
	 * Updates the cells of the element's row.
	 */
	public void updateElement(Object element) {
		int index = getElementIndex(element);
		if (index >= 0) {
			updateRow((KListRow) rows.elementAt(index));
		}
	}

	/**
	 * Puts the replacement in the place of the element and updates its cells.
	 */
	public void updateElement(Object element, Object replacement) {
		int index = getElementIndex(element);
		if (index >= 0) {
			KListRow row = (KListRow) rows.elementAt(index);
			row.setRowElement(replacement);
			updateRow(row);
		}
	}

	public void repaintElements() {
		repaintElements(true);
	}

	/**
	 * Updates the cells of all rows, and with sort set orders them again by the sorted column.
	 */
	public void repaintElements(boolean sort) {
		for (int i = 0; i < rows.size(); i++) {
			updateRow((KListRow) rows.elementAt(i));
		}
		if (sort) {
			sortRows();
		}
		repaint();
	}

	public Object[] getElements() {
		Object[] elements = new Object[rows.size()];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = ((KListRow) rows.elementAt(i)).getRowElement();
		}
		return elements;
	}

	public int getElementsCount() {
		return rows.size();
	}

	public int getElementIndex(Object element) {
		for (int i = 0; i < rows.size(); i++) {
			if (((KListRow) rows.elementAt(i)).getRowElement() == element) {
				return i;
			}
		}
		for (int i = 0; element != null && i < rows.size(); i++) {
			if (element.equals(((KListRow) rows.elementAt(i)).getRowElement())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The rows in the order shown.
	 */
	public KListRow[] getSortedRows() {
		KListRow[] result = new KListRow[rows.size()];
		rows.copyInto(result);
		return result;
	}

	public void swapRows(int first, int second) {
		if (first < 0 || second < 0 || first >= rows.size() || second >= rows.size() || first == second) {
			return;
		}
		Object row = rows.elementAt(first);
		rows.setElementAt(rows.elementAt(second), first);
		rows.setElementAt(row, second);
		rowsPanel.swapCells(first, second);
	}

	/**
	 * Orders the rows by the column's sorter; direction greater than 0 is ascending.
	 */
	public void setSortedColumn(int column, int direction) {
		if (column < 0 || column >= columns.length) {
			return;
		}
		sortedColumn = column;
		for (int i = 0; i < columns.length; i++) {
			columns[i].setSorted(i == column, direction >= 0 ? 1 : -1);
		}
		sortRows();
	}

	private void sortRows() {
		if (sortedColumn < 0 || columns[sortedColumn].getSorter() == null || rows.size() < 2) {
			return;
		}
		final Comparator sorter = columns[sortedColumn].getSorter();
		final int direction = columns[sortedColumn].getSortDirection() >= 0 ? 1 : -1;
		Collections.sort(rows, new Comparator() {
			public int compare(Object a, Object b) {
				return direction * sorter.compare(((KListRow) a).getRowElement(), ((KListRow) b).getRowElement());
			}
		});
		rowsPanel.children.removeAllElements();
		for (int i = 0; i < rows.size(); i++) {
			rowsPanel.children.addElement((KComponent) rows.elementAt(i));
		}
		rowsPanel.resize();
	}

	// ---------------------------------------------------------------- rows

	private KListRow createRow(Object element) {
		KListRow row = new KListRow(this, element);
		row.setSize(getWidth(), renderer.getRowHeight());
		for (int i = 0; i < columns.length; i++) {
			KScrollableComponent cell = renderer.getCellComponent(this, element, i);
			if (cell == null) {
				cell = new KLabel("");
			}
			addCell(row, cell);
		}
		row.layoutCells();
		return row;
	}

	private void addCell(KListRow row, KScrollableComponent cell) {
		cell.setPropagateMouseEvents(true);
		if (cell instanceof KCheckBox) {
			((KCheckBox) cell).addKActionListener(getCheckBoxListener());
		}
		row.add(cell);
	}

	private void insertRow(KListRow row, int index) {
		rows.insertElementAt(row, index);
		rowsPanel.add(row, index);
	}

	private void updateRow(KListRow row) {
		for (int i = 0; i < columns.length && i < row.getChildrenCount(); i++) {
			renderer.updateCellComponent(this, row.getRowElement(), i, (KScrollableComponent) row.getChild(i));
		}
		row.repaint();
	}

	private KActionListener getCheckBoxListener() {
		if (checkBoxListener == null) {
			checkBoxListener = new KActionAdapter() {
				public void releasedShort(KAction action) {
					checkBoxChanged((KCheckBox) action.getSource());
				}

				public void releasedLong(KAction action) {
					checkBoxChanged((KCheckBox) action.getSource());
				}
			};
		}
		return checkBoxListener;
	}

	private void checkBoxChanged(KCheckBox box) {
		KComponent parent = box.getParent();
		if (!(parent instanceof KListRow)) {
			return;
		}
		KListRow row = (KListRow) parent;
		int index = rows.indexOf(row);
		Object[] all = listListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((KListActionListener) all[i]).selectionChanged(this, index, box.getChildIndex(), row.getRowElement(), box.isChecked());
		}
	}

	// ---------------------------------------------------------------- selection

	public int getSelectedIndex() {
		return selectedRow == null ? -1 : rows.indexOf(selectedRow);
	}

	public Object getSelectedElement() {
		return selectedRow == null ? null : selectedRow.getRowElement();
	}

	public KListRow getSelectedRow() {
		return selectedRow;
	}

	/**
	 * Highlights the row at the index, none for -1; listeners are not told.
	 */
	public void setSelectedRow(int index) {
		KListRow row = index >= 0 && index < rows.size() ? (KListRow) rows.elementAt(index) : null;
		if (selectedRow != null && selectedRow != row) {
			selectedRow.setHighlighted(false);
		}
		selectedRow = row;
		if (row != null) {
			row.setHighlighted(true);
		}
	}

	/**
	 * Highlights the element's row and returns its index, -1 if it is not shown.
	 */
	public int setSelectedRow(Object element) {
		int index = getElementIndex(element);
		setSelectedRow(index);
		return index;
	}

	public void scrollToChild(int index) {
		rowsPanel.scrollToChild(index);
	}

	private KListRow rowAt(QPointF scenePos) {
		for (int i = 0; i < rows.size(); i++) {
			KListRow row = (KListRow) rows.elementAt(i);
			if (row.isVisible() && row.contains(row.mapFromScene(scenePos))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Whether a click at the point of the row highlights it: not on a check box cell, unless the
	 * box wants it.
	 */
	private boolean highlights(KListRow row, QPointF scenePos) {
		for (int i = 0; i < row.getChildrenCount(); i++) {
			KComponent cell = row.getChild(i);
			if (cell instanceof KCheckBox && cell.isVisible() && cell.contains(cell.mapFromScene(scenePos))) {
				return ((KCheckBox) cell).isHighlightInList();
			}
		}
		return true;
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		super.mousePressEvent(event);
		scrollStarted = false;
		pressedRow = rowAt(event.scenePos());
	}

	public void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		super.mouseMoveEvent(event);
		if (!scrollStarted && rowsPanel.isScrolling()) {
			scrollStarted = true;
			pressedRow = null;
			if (scrollListener != null) {
				scrollListener.startScroll();
			}
		}
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		super.mouseReleaseEvent(event);
		KListRow row = pressedRow;
		pressedRow = null;
		if (scrollStarted) {
			scrollStarted = false;
			if (scrollListener != null) {
				scrollListener.endScroll();
			}
			return;
		}
		if (row == null || isDisposed() || row != rowAt(event.scenePos()) || !highlights(row, event.scenePos())) {
			return;
		}
		setSelectedRow(rows.indexOf(row));
		int index = rows.indexOf(row);
		Object element = row.getRowElement();
		Object[] all = listListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((KListActionListener) all[i]).highlightChanged(this, index, element);
		}
	}

	protected void release() {
		rows.removeAllElements();
		listListeners.removeAllElements();
		selectedRow = null;
		pressedRow = null;
		scrollListener = null;
		checkBoxListener = null;
		super.release();
	}
}
