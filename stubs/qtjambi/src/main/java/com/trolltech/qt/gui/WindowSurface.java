// Part of the Qt Jambi 4 stand-in: a top-level widget's back buffer and, with a display, its Swing window.
package com.trolltech.qt.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.Qt;

/**
 * The Swing window forwards mouse presses, drags and releases to the GUI thread. The widget under a
 * press gets it and the moves and release that follow; an event a widget ignores goes on to its
 * parent.
 */
final class WindowSurface {

	private static final Color WINDOW_BACKGROUND = new Color(0xd4, 0xd0, 0xc8);

	private final QWidget widget;
	private BufferedImage back;
	private BufferedImage front;
	private boolean pending;
	private JFrame frame;
	private JComponent canvas;
	private QWidget mouseGrabber;

	WindowSurface(QWidget widget) {
		this.widget = widget;
		if (QApplication.hasDisplay()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createFrame();
				}
			});
		}
	}

	private void createFrame() {
		canvas = new JComponent() {
			protected void paintComponent(Graphics g) {
				BufferedImage image = front();
				if (image != null) {
					g.drawImage(image, 0, 0, null);
				}
			}
		};
		canvas.setPreferredSize(new Dimension(widget.width(), widget.height()));
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				post(QEvent.Type.MouseButtonPress, e);
			}

			public void mouseReleased(MouseEvent e) {
				post(QEvent.Type.MouseButtonRelease, e);
			}

			public void mouseDragged(MouseEvent e) {
				post(QEvent.Type.MouseMove, e);
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		frame = new JFrame(widget.windowTitle());
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				QCoreApplication.invokeLater(new Runnable() {
					public void run() {
						widget.close();
					}
				});
			}
		});
		frame.setContentPane(canvas);
		frame.setResizable(false);
		frame.pack();
		frame.setLocation(widget.x(), widget.y());
		applyCursor(QApplication.overrideCursor());
		frame.setVisible(widget.isVisible());
	}

	private void post(final QEvent.Type type, MouseEvent e) {
		final int x = e.getX();
		final int y = e.getY();
		final Qt.MouseButton button = type == QEvent.Type.MouseMove ? Qt.MouseButton.NoButton
				: SwingUtilities.isLeftMouseButton(e) ? Qt.MouseButton.LeftButton
				: SwingUtilities.isRightMouseButton(e) ? Qt.MouseButton.RightButton : Qt.MouseButton.MidButton;
		QCoreApplication.invokeLater(new Runnable() {
			public void run() {
				deliverMouse(type, x, y, button);
			}
		});
	}

	private void deliverMouse(QEvent.Type type, int x, int y, Qt.MouseButton button) {
		if (type == QEvent.Type.MouseButtonPress && mouseGrabber == null && widget.nativeId() != 0) {
			mouseGrabber = widget.widgetAt(x, y);
		}
		QWidget target = mouseGrabber;
		if (type == QEvent.Type.MouseButtonRelease) {
			mouseGrabber = null;
		}
		for (QWidget w = target; w != null && w.nativeId() != 0; w = w.parentWidget()) {
			int wx = x;
			int wy = y;
			for (QWidget p = w; p != widget && p != null; p = p.parentWidget()) {
				wx -= p.x();
				wy -= p.y();
			}
			QMouseEvent event = new QMouseEvent(type, new QPoint(wx, wy), button);
			if (QCoreApplication.sendEvent(w, event) && event.isAccepted()) {
				break;
			}
		}
	}

	synchronized BufferedImage front() {
		return front;
	}

	BufferedImage buffer() {
		return back;
	}

	synchronized void schedule() {
		if (pending) {
			return;
		}
		pending = true;
		QCoreApplication.invokeLater(new Runnable() {
			public void run() {
				render();
			}
		});
	}

	private void render() {
		synchronized (this) {
			pending = false;
		}
		if (!widget.isVisible() || widget.nativeId() == 0) {
			return;
		}
		int w = Math.max(1, widget.width());
		int h = Math.max(1, widget.height());
		if (back == null || back.getWidth() != w || back.getHeight() != h) {
			back = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		}
		Graphics2D g = back.createGraphics();
		g.setColor(widget.testAttribute(Qt.WidgetAttribute.WA_NoSystemBackground) ? Color.BLACK : WINDOW_BACKGROUND);
		g.fillRect(0, 0, w, h);
		g.dispose();
		widget.paintTree();
		synchronized (this) {
			BufferedImage shown = back;
			back = front;
			front = shown;
		}
		onEdt(new Runnable() {
			public void run() {
				if (canvas != null) {
					if (!canvas.getPreferredSize().equals(new Dimension(widget.width(), widget.height()))) {
						canvas.setPreferredSize(new Dimension(widget.width(), widget.height()));
						frame.pack();
					}
					canvas.repaint();
				}
			}
		});
	}

	void setVisible(final boolean visible) {
		if (visible) {
			schedule();
		}
		onEdt(new Runnable() {
			public void run() {
				if (frame != null) {
					frame.setVisible(visible);
				}
			}
		});
	}

	void setTitle(final String title) {
		onEdt(new Runnable() {
			public void run() {
				if (frame != null) {
					frame.setTitle(title);
				}
			}
		});
	}

	void setIcon(final QIcon icon) {
		onEdt(new Runnable() {
			public void run() {
				if (frame != null && icon.pixmap.image != null) {
					frame.setIconImage(icon.pixmap.image);
				}
			}
		});
	}

	void setCursor(final QCursor cursor) {
		onEdt(new Runnable() {
			public void run() {
				applyCursor(cursor);
			}
		});
	}

	private void applyCursor(QCursor cursor) {
		if (frame != null && cursor != null && cursor.shape() == Qt.CursorShape.BlankCursor) {
			BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			frame.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(blank, new Point(0, 0), "blank"));
		} else if (frame != null) {
			frame.setCursor(Cursor.getDefaultCursor());
		}
	}

	void close() {
		onEdt(new Runnable() {
			public void run() {
				if (frame != null) {
					frame.dispose();
				}
			}
		});
	}

	private static void onEdt(Runnable r) {
		if (QApplication.hasDisplay()) {
			SwingUtilities.invokeLater(r);
		}
	}
}
