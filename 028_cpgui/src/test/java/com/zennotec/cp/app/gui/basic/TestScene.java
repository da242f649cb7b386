package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;

/**
 * A headless Qt GUI thread with an 800x480 scene, and the mouse as the shell's view delivers it.
 */
public class TestScene {

	/**
	 * Starts the GUI thread and makes the scene on it; the setup then runs on the GUI thread.
	 */
	public static KScene start(final Runnable setup) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Thread gui = new Thread(new Runnable() {
			public void run() {
				QApplication.initialize(new String[0]);
				QApplication.exec();
			}
		});
		gui.setDaemon(true);
		gui.start();
		while (QCoreApplication.instance() == null) {
			Thread.sleep(10);
		}
		final KScene[] scene = new KScene[1];
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				scene[0] = new KScene(new QRectF(0, 0, 800, 480)) {
					protected boolean isFWStarted() {
						return true;
					}
				};
				setup.run();
			}
		});
		return scene[0];
	}

	public static void mouse(final KScene scene, final QEvent.Type type, final double x, final double y) {
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				QGraphicsSceneMouseEvent e = new QGraphicsSceneMouseEvent(type);
				e.setScenePos(new QPointF(x, y));
				e.setButton(type == QEvent.Type.GraphicsSceneMouseMove ? Qt.MouseButton.NoButton : Qt.MouseButton.LeftButton);
				QCoreApplication.sendEvent(scene, e);
			}
		});
	}
}
