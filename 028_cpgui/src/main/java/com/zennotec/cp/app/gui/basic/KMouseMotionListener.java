package com.zennotec.cp.app.gui.basic;

public interface KMouseMotionListener {

	public void mouseDragged(KMouseEvent event);
}
