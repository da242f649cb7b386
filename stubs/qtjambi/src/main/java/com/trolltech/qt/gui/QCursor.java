// Stand-in for Qt Jambi 4's QCursor.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.Qt;

public class QCursor {

	private final Qt.CursorShape shape;

	public QCursor(Qt.CursorShape shape) {
		this.shape = shape;
	}

	public Qt.CursorShape shape() {
		return shape;
	}
}
