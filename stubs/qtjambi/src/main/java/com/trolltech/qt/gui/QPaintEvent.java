// Stand-in for Qt Jambi 4's QPaintEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QRect;

public class QPaintEvent extends QEvent {

	private final QRect rect;

	public QPaintEvent(QRect rect) {
		super(QEvent.Type.Paint);
		this.rect = rect;
	}

	public QRect rect() {
		return rect;
	}
}
