package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QPixmap;

/**
 * Brush tiling a pixmap, e.g. a gradient image of the skin.
 */
public class KBrush extends QBrush {

	public KBrush(QPixmap pixmap) {
		super(pixmap);
	}
}
