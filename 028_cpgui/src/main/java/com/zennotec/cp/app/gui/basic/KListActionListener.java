package com.zennotec.cp.app.gui.basic;

public interface KListActionListener {

	/** A row was highlighted by a click. */
	public void highlightChanged(KList list, int row, Object element);

	/** A check box in a row was checked or unchecked. */
	public void selectionChanged(KList list, int row, int column, Object element, boolean value);
}
