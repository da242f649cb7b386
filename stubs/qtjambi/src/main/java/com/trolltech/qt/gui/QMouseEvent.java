// Stand-in for Qt Jambi 4's QMouseEvent: a press, release or move on a widget, made by its window.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

public class QMouseEvent extends QEvent {

	private final QPoint pos;
	private final Qt.MouseButton button;

	QMouseEvent(QEvent.Type type, QPoint pos, Qt.MouseButton button) {
		super(type);
		this.pos = pos;
		this.button = button;
	}

	/**
	 * In the receiving widget's coordinates.
	 */
	public QPoint pos() {
		return pos;
	}

	public Qt.MouseButton button() {
		return button;
	}
}
