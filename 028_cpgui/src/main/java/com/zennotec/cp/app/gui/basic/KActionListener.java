package com.zennotec.cp.app.gui.basic;

public interface KActionListener {

	/** The component was pressed. */
	public void risingEdge(KAction action);

	/** The component is still pressed after the long-press time. */
	public void longPress(KAction action);

	/** The component was released before the long-press time. */
	public void releasedShort(KAction action);

	/** The component was released after a long press. */
	public void releasedLong(KAction action);
}
