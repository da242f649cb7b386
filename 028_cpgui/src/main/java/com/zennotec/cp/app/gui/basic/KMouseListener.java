package com.zennotec.cp.app.gui.basic;

public interface KMouseListener {

	public void mousePressed(KMouseEvent event);

	public void mouseReleased(KMouseEvent event);
}
