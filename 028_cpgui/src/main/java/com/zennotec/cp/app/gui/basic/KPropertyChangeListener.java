package com.zennotec.cp.app.gui.basic;

public interface KPropertyChangeListener {

	public void propertyChange(KPropertyChangeEvent event);
}
