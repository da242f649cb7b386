package com.zennotec.cp.app.gui.basic;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;

/**
 * A button on a scene, pressed and released as the shell's view delivers the mouse.
 */
public class KPushButtonActionsTest {

	private static KScene scene;
	private static KPushButton button;
	private static final Vector<String> actions = new Vector<String>();

	@BeforeClass
	public static void showButton() throws Exception {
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
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				scene = new KScene(new QRectF(0, 0, 800, 480)) {
					protected boolean isFWStarted() {
						return true;
					}
				};
				button = new KPushButton("OK");
				button.setBounds(100, 100, 200, 80);
				scene.addItem(button);
				button.addKActionListener(new KActionListener() {
					public void risingEdge(KAction e) {
						actions.add("risingEdge");
					}

					public void longPress(KAction e) {
						actions.add("longPress");
					}

					public void releasedShort(KAction e) {
						actions.add("releasedShort " + e.getActionType() + (e.getSource() == button));
					}

					public void releasedLong(KAction e) {
						actions.add("releasedLong");
					}
				});
			}
		});
	}

	@Test
	public void shortLongAndOutsideReleases() throws Exception {
		mouse(QEvent.Type.GraphicsSceneMousePress, 150, 120);
		mouse(QEvent.Type.GraphicsSceneMouseRelease, 150, 120);
		assertEquals("[risingEdge, releasedShort 5true]", actions.toString());

		actions.clear();
		mouse(QEvent.Type.GraphicsSceneMousePress, 150, 120);
		Thread.sleep(1500);
		mouse(QEvent.Type.GraphicsSceneMouseRelease, 150, 120);
		assertEquals("[risingEdge, longPress, releasedLong]", actions.toString());

		actions.clear();
		mouse(QEvent.Type.GraphicsSceneMousePress, 150, 120);
		mouse(QEvent.Type.GraphicsSceneMouseMove, 500, 400);
		mouse(QEvent.Type.GraphicsSceneMouseRelease, 500, 400);
		mouse(QEvent.Type.GraphicsSceneMousePress, 20, 20);
		mouse(QEvent.Type.GraphicsSceneMouseRelease, 20, 20);
		assertEquals("[risingEdge]", actions.toString());
	}

	private static void mouse(final QEvent.Type type, final double x, final double y) {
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
