package com.zennotec.cp.app.gui.basic;

public interface KChangeListener {

	public void stateChanged(KChangeEvent event);
}
