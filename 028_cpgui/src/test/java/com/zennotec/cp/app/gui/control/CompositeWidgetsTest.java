package com.zennotec.cp.app.gui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPointF;
import com.zennotec.cp.app.gui.additional.KSwapControl;
import com.zennotec.cp.app.gui.additional.KSwapControlItem;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KScene;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.TestScene;
import com.zennotec.cp.app.gui.dialogs.CustomBaseDialog;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A control frame, a swap control and a dialog on one scene, clicked as the shell's view
 * delivers the mouse.
 */
public class CompositeWidgetsTest {

	private static KScene scene;
	private static KControlFrame frame;
	private static KSwapControl swap;
	private static CustomBaseDialog dialog;
	private static final Vector<String> actions = new Vector<String>();

	@BeforeClass
	public static void showScene() throws Exception {
		scene = TestScene.start(new Runnable() {
			public void run() {
				frame = new KControlFrame(1, true);
				frame.setHeadlineText("Living room");
				frame.setPosition(20, 20);
				KUtils.getScene().addItem(frame);
				frame.addActionListener(new KActionAdapter() {
					public void releasedShort(KAction e) {
						actions.add("frame " + e.getActionType() + (e.getSource() == frame));
					}
				});
				swap = new KSwapControl();
				swap.setPosition(400, 20);
				swap.add(new KSwapControlItem("Kitchen"));
				swap.add(new KSwapControlItem("Bath"));
				swap.setSelected(0);
				KUtils.getScene().addItem(swap);
				dialog = new CustomBaseDialog("test") {
					{
						initDialog();
					}

					protected int getButtonsCount() {
						return 1;
					}

					protected String getButtonText(int number) {
						return "OK";
					}

					protected KMultipartImage getButtonIcon(int number) {
						return null;
					}

					protected void initCustomContentUI(KPanel parent) {
					}
				};
				dialog.addKActionListener(new KActionAdapter() {
					public void releasedShort(KAction e) {
						actions.add("dialog " + e.getActionType());
						dialog.hideDialog();
					}
				});
			}
		});
	}

	@Test
	public void frameAndSwapControlAnswerClicks() throws Exception {
		actions.clear();
		click(40, 30);
		assertEquals("[frame 5true]", actions.toString());

		KSwapControlItem bath = (KSwapControlItem) swap.getChild(1);
		QPointF at = bath.mapToScene(new QPointF(20, 10));
		click(at.x(), at.y());
		assertTrue(swap.getSelected() == bath);
	}

	@Test
	public void modalDialogTakesTheClicksUntilItsButtonClosesIt() throws Exception {
		actions.clear();
		dialog.showDialogSync(true);
		assertTrue(dialog.isShown());
		click(40, 30);
		assertEquals("[]", actions.toString());

		QPointF button = dialog.mapToScene(new QPointF(dialog.getWidth() / 2, dialog.getHeight() - 10));
		click(button.x(), button.y());
		assertEquals("[dialog 0]", actions.toString());
		assertFalse(dialog.isShown());
	}

	private static void click(double x, double y) {
		mouse(QEvent.Type.GraphicsSceneMousePress, x, y);
		mouse(QEvent.Type.GraphicsSceneMouseRelease, x, y);
	}

	private static void mouse(QEvent.Type type, double x, double y) {
		TestScene.mouse(scene, type, x, y);
	}
}
