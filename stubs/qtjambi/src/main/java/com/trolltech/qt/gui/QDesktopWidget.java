// Stand-in for Qt Jambi 4's QDesktopWidget.
package com.trolltech.qt.gui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import com.trolltech.qt.core.QRect;

/**
 * The screen of the display, or an 800x480 panel screen when headless.
 */
public class QDesktopWidget extends QWidget {

	public QRect screenGeometry() {
		if (!QApplication.hasDisplay()) {
			return new QRect(0, 0, 800, 480);
		}
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		return new QRect(r.x, r.y, r.width, r.height);
	}
}
