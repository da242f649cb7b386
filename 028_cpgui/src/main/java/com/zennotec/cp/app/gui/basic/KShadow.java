package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsDropShadowEffect;
import com.zennotec.cp.app.gui.GUIConstants;

/**
 * Drop shadow below and right of a component.
 */
public class KShadow extends QGraphicsDropShadowEffect {

	public KShadow() {
		int offset = GUIConstants.getShadowOffset();
		setOffset(offset, offset);
		setBlurRadius(offset * 2);
		setColor(new QColor(0, 0, 0, 110));
	}

	/**
	 * To be called after the shadowed component changed its size.
	 */
	public void boundsChanged() {
		updateBoundingRect();
		update();
	}
}
