// Stand-in for Qt Jambi 4's QIcon.
package com.trolltech.qt.gui;

public class QIcon {

	final QPixmap pixmap;

	public QIcon(String fileName) {
		pixmap = new QPixmap(fileName);
	}
}
