// Stand-in for Qt Jambi 4's QWidget: geometry, visibility, painting into its window's buffer.
package com.trolltech.qt.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.List;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

/**
 * A widget without a parent is a window. Each update repaints the whole window on the GUI thread:
 * the widget first, then its visible children in creation order.
 */
public class QWidget extends QObject {

	private int x;
	private int y;
	private int width;
	private int height;
	private boolean shown;
	private boolean hidden;
	private String windowTitle = "";
	private String styleSheet = "";
	private QFont font;
	private final EnumSet<Qt.WidgetAttribute> attributes = EnumSet.noneOf(Qt.WidgetAttribute.class);
	WindowSurface surface;

	public QWidget() {
		this(null);
	}

	public QWidget(QWidget parent) {
		super(parent);
		width = parent == null ? 640 : 100;
		height = parent == null ? 480 : 30;
		synchronized (QApplication.widgets) {
			QApplication.widgets.add(this);
		}
	}

	public QWidget parentWidget() {
		return parent() instanceof QWidget ? (QWidget) parent() : null;
	}

	public boolean isWindow() {
		return parentWidget() == null;
	}

	public QWidget window() {
		QWidget w = this;
		while (w.parentWidget() != null) {
			w = w.parentWidget();
		}
		return w;
	}

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	public void setVisible(boolean visible) {
		if (isWindow()) {
			shown = visible;
			if (visible && surface == null) {
				surface = new WindowSurface(this);
			}
			if (surface != null) {
				surface.setVisible(visible);
			}
		} else {
			hidden = !visible;
			parentWidget().update();
		}
	}

	public boolean isVisible() {
		return isWindow() ? shown : !hidden && parentWidget().isVisible();
	}

	public void setGeometry(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		resize(w, h);
	}

	public void resize(int w, int h) {
		width = w;
		height = h;
		geometryChanged();
		update();
	}

	public void setFixedSize(QSize size) {
		resize(size.width(), size.height());
	}

	void geometryChanged() {
	}

	public QRect rect() {
		return new QRect(0, 0, width, height);
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public void setWindowTitle(String title) {
		windowTitle = title;
		if (surface != null) {
			surface.setTitle(title);
		}
	}

	public String windowTitle() {
		return windowTitle;
	}

	public void setWindowIcon(QIcon icon) {
		if (surface != null) {
			surface.setIcon(icon);
		}
	}

	public void setStyleSheet(String styleSheet) {
		this.styleSheet = styleSheet == null ? "" : styleSheet;
		update();
	}

	public String styleSheet() {
		return styleSheet;
	}

	public QFont font() {
		return font != null ? font.clone() : parentWidget() != null ? parentWidget().font() : QApplication.font();
	}

	public void setFont(QFont font) {
		this.font = font.clone();
		update();
	}

	public QFontMetrics fontMetrics() {
		return new QFontMetrics(font());
	}

	public void setAutoFillBackground(boolean enabled) {
	}

	public void setAttribute(Qt.WidgetAttribute attribute) {
		setAttribute(attribute, true);
	}

	public void setAttribute(Qt.WidgetAttribute attribute, boolean on) {
		if (on) {
			attributes.add(attribute);
		} else {
			attributes.remove(attribute);
		}
	}

	public boolean testAttribute(Qt.WidgetAttribute attribute) {
		return attributes.contains(attribute);
	}

	/**
	 * Schedules a repaint of the window on the GUI thread.
	 */
	public void update() {
		QWidget win = window();
		if (win.surface != null) {
			win.surface.schedule();
		}
	}

	public boolean close() {
		QCloseEvent e = new QCloseEvent();
		QCoreApplication.sendEvent(this, e);
		if (e.isAccepted()) {
			hide();
		}
		return e.isAccepted();
	}

	public boolean event(QEvent event) {
		if (event instanceof QMouseEvent) {
			return mouseEvent((QMouseEvent) event);
		}
		if (event.type() == QEvent.Type.Paint) {
			paintEvent((QPaintEvent) event);
			return true;
		}
		if (event.type() == QEvent.Type.Close) {
			closeEvent((QCloseEvent) event);
			return true;
		}
		return super.event(event);
	}

	boolean mouseEvent(QMouseEvent event) {
		if (event.type() == QEvent.Type.MouseButtonPress) {
			mousePressEvent(event);
		} else if (event.type() == QEvent.Type.MouseButtonRelease) {
			mouseReleaseEvent(event);
		} else {
			mouseMoveEvent(event);
		}
		return true;
	}

	/**
	 * Ignores the event, which then goes on to the parent widget.
	 */
	protected void mousePressEvent(QMouseEvent event) {
		event.ignore();
	}

	protected void mouseReleaseEvent(QMouseEvent event) {
		event.ignore();
	}

	protected void mouseMoveEvent(QMouseEvent event) {
		event.ignore();
	}

	protected void paintEvent(QPaintEvent event) {
	}

	protected void closeEvent(QCloseEvent event) {
		event.accept();
	}

	/**
	 * A stand-in id, not a window system id: the X window of a Swing window is only reachable
	 * through its AWT peer, which Java 17 keeps closed. The native id of the widget, fixed for its
	 * life.
	 */
	public long winId() {
		return nativeId();
	}

	public void dispose() {
		if (nativeId() == 0) {
			return;
		}
		QWidget parent = parentWidget();
		synchronized (QApplication.widgets) {
			QApplication.widgets.remove(this);
		}
		if (surface != null) {
			surface.close();
			surface = null;
		}
		super.dispose();
		if (parent != null) {
			parent.update();
		}
	}

	/**
	 * Graphics on this widget's area of its window's buffer, or null while the window has none.
	 */
	Graphics2D graphics() {
		QWidget win = window();
		BufferedImage image = win.surface == null ? null : win.surface.buffer();
		if (image == null) {
			return null;
		}
		int ax = 0;
		int ay = 0;
		for (QWidget w = this; w != win; w = w.parentWidget()) {
			ax += w.x;
			ay += w.y;
		}
		Graphics2D g = QPainter.prepare(image.createGraphics());
		g.translate(ax, ay);
		g.clipRect(0, 0, width, height);
		g.setFont(font().toAwt());
		return g;
	}

	/**
	 * The deepest shown widget at the point, in this widget's coordinates; later children lie on top.
	 */
	QWidget widgetAt(int px, int py) {
		List<QObject> all = children();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i) instanceof QWidget) {
				QWidget c = (QWidget) all.get(i);
				if (!c.hidden && c.nativeId() != 0 && px >= c.x && py >= c.y && px < c.x + c.width && py < c.y + c.height) {
					return c.widgetAt(px - c.x, py - c.y);
				}
			}
		}
		return this;
	}

	void paintTree() {
		QCoreApplication.sendEvent(this, new QPaintEvent(rect()));
		List<QObject> all = children();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof QWidget) {
				QWidget child = (QWidget) all.get(i);
				if (!child.hidden && child.nativeId() != 0) {
					child.paintTree();
				}
			}
		}
	}
}
