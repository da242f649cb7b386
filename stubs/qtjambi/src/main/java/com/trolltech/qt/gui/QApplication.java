// Stand-in for Qt Jambi 4's QApplication: widgets, the desktop and the application font.
package com.trolltech.qt.gui;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import com.trolltech.qt.core.QCoreApplication;

/**
 * A shown top-level widget gets a Swing window when a display exists; headless it only has a back
 * buffer.
 */
public class QApplication extends QCoreApplication {

	static final LinkedHashSet<QWidget> widgets = new LinkedHashSet<QWidget>();
	private static QFont font = new QFont();
	private static QCursor overrideCursor;
	private static QDesktopWidget desktop;

	protected QApplication() {
	}

	public static void initialize(String[] args) {
		setGuiThread(Thread.currentThread());
		new QApplication();
	}

	static boolean hasDisplay() {
		return !GraphicsEnvironment.isHeadless();
	}

	public static List<QWidget> allWidgets() {
		synchronized (widgets) {
			return new ArrayList<QWidget>(widgets);
		}
	}

	public static QDesktopWidget desktop() {
		if (desktop == null) {
			desktop = new QDesktopWidget();
		}
		return desktop;
	}

	public static void setFont(QFont f) {
		font = f.clone();
	}

	public static QFont font() {
		return font.clone();
	}

	public static void setOverrideCursor(QCursor cursor) {
		overrideCursor = cursor;
		synchronized (widgets) {
			for (QWidget w : widgets) {
				if (w.surface != null) {
					w.surface.setCursor(cursor);
				}
			}
		}
	}

	static QCursor overrideCursor() {
		return overrideCursor;
	}
}
