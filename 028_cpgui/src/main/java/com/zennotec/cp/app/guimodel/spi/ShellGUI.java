package com.zennotec.cp.app.guimodel.spi;

import com.zennotec.cp.app.gui.basic.KMouseListener;
import com.zennotec.cp.app.gui.basic.KMouseMotionListener;

/**
 * Service of the shell that feeds mouse events into its scene and reports the scene's mouse
 * events, in scene coordinates.
 */
public interface ShellGUI {

	public void mousePress(int x, int y);

	public void mouseRelease(int x, int y);

	public void mouseDrag(int x, int y);

	public void addSceneMouseListener(KMouseListener listener);

	public void removeSceneMouseListener(KMouseListener listener);

	public void addSceneMouseMotionListener(KMouseMotionListener listener);

	public void removeSceneMouseMotionListener(KMouseMotionListener listener);
}
