package com.zennotec.cp.app.gui.basic;

public class KActionAdapter implements KActionListener {

	public void risingEdge(KAction action) {
	}

	public void longPress(KAction action) {
	}

	public void releasedShort(KAction action) {
	}

	public void releasedLong(KAction action) {
	}
}
