package com.zennotec.cp.app.gui.basic;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.trolltech.qt.core.QEvent;

/**
 * A button on a scene, pressed and released as the shell's view delivers the mouse.
 */
public class KPushButtonActionsTest {

	private static KScene scene;
	private static KPushButton button;
	private static final Vector<String> actions = new Vector<String>();

	@BeforeClass
	public static void showButton() throws Exception {
		scene = TestScene.start(new Runnable() {
			public void run() {
				button = new KPushButton("OK");
				button.setBounds(100, 100, 200, 80);
				KUtils.getScene().addItem(button);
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

	private static void mouse(QEvent.Type type, double x, double y) {
		TestScene.mouse(scene, type, x, y);
	}
}
