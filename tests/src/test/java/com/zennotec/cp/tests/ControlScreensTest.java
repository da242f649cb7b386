package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.zennotec.cp.tests.PanelScene.await;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The control screens 012 on the sample project: the welcome screen is home, each CP-CS mode
 * embeds the CP-RTC GUI, bus values reach the rooms of the PLAN and SWAP views, the ROOM title
 * follows the room chosen in the navigation, a room opens its linked screen, the floor last used
 * comes back when the screens start again, and embedded frames follow their application.
 */
public class ControlScreensTest {

	@BeforeClass
	public static void start() throws Exception {
		PanelScene.start();
	}

	@Test(timeout = 60000)
	public void welcomeIsHomeAndEachModeEmbedsTheRtcGUI() throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		assertEquals(1, items("RTCControlFrame", "ControlScreen CP-WELCOME, -1").size());
		show(1);
		assertEquals(1, items("RTCControlFrame", "ControlScreen CP-CS, 1").size());
		show(2);
		assertEquals(1, items("RTCControlFrame", "ControlScreen CP-CS, 2").size());
		assertEquals(2, items("KSwapControlItem", "ControlScreen CP-CS, 2").size());
		show(3);
		assertEquals(2, items("RTCBubble", "ControlScreen CP-CS, 3").size());
		show(4);
		assertEquals(2, items("KRoom", "ControlScreen CP-CS, 4").size());
	}

	@Test(timeout = 60000)
	public void busValuesReachTheRoomsOfPlanAndSwap() throws Exception {
		show(4);
		groundFloor();
		Panel.type("bus.send 1/1/1 true");
		Panel.type("bus.send 1/2/2 true");
		assertEquals(Boolean.TRUE, await(room("Living"), "lightOn", Boolean.TRUE));
		assertEquals(Boolean.TRUE, await(room("Kitchen"), "windowOpen", Boolean.TRUE));
		assertEquals(Boolean.FALSE, hidden(room("Kitchen"), "lightOn"));
		show(2);
		assertEquals(Integer.valueOf(3), hidden(swapItem("Kitchen"), "displayStates"));
		assertEquals(Integer.valueOf(1), hidden(swapItem("Kitchen"), "lightState"));
		Panel.type("bus.send 1/1/1 false");
		Panel.type("bus.send 1/2/2 false");
		assertEquals(Integer.valueOf(0), await(swapItem("Kitchen"), "lightState", Integer.valueOf(0)));
		assertEquals(Integer.valueOf(0), await(swapItem("Bath"), "blindState", Integer.valueOf(0)));
	}

	@Test(timeout = 60000)
	public void theRoomTitleFollowsTheRoomChosenInTheNavigation() throws Exception {
		show(3);
		for (QGraphicsItem room : items("ActiveLabel", "ControlScreen CP-CS, 3")) {
			if (room.isVisible()) {
				PanelScene.click(room, room.boundingRect().width() * 3 / 4, room.boundingRect().height() * 3 / 4);
			}
		}
		QGraphicsItem navigation = (QGraphicsItem) PanelScene.until(() -> items("KRoomNavigation", "ControlScreen CP-CS, 3").isEmpty() ? null : items("KRoomNavigation", "ControlScreen CP-CS, 3").get(0));
		Method thumbnail = navigation.getClass().getDeclaredMethod("getThumbnailRect", int.class);
		thumbnail.setAccessible(true);
		QRectF bedroom = (QRectF) thumbnail.invoke(navigation, 1);
		PanelScene.click(navigation, bedroom.x() + bedroom.width() / 2, bedroom.y() + bedroom.height() / 2);
		QGraphicsItem title = items("KPageTitle", "ControlScreen CP-CS, 3").get(0);
		assertNotNull(PanelScene.until(() -> Panel.call(title, "getText").toString().endsWith("Bedroom") ? title : null));
	}

	@Test(timeout = 60000)
	public void aRoomOpensItsLinkedScreen() throws Exception {
		show(4);
		groundFloor();
		int mark = Panel.printed().length();
		click(room("Living"));
		Panel.waitFor("[Shell] shown CP-CS 1", mark);
	}

	@Test(timeout = 60000)
	public void theFloorLastUsedComesBackWhenTheScreensStartAgain() throws Exception {
		show(4);
		click(swapItem("First floor"));
		PanelScene.settle("ControlScreen CP-CS, 4");
		QGraphicsItem bedroom = find("KRoom", "Bedroom");
		int mark = Panel.printed().length();
		click(bedroom);
		Panel.waitFor("[Shell] shown CP-CS 3", mark);
		Bundle screens = Panel.bundle("com.zennotec.cp.gui.cscreens");
		screens.stop();
		screens.start();
		show(4);
		assertNotNull(find("KRoom", "Bedroom"));
		groundFloor();
	}

	@Test(timeout = 60000)
	public void embeddedFramesFollowTheirApplication() throws Exception {
		show(1);
		Bundle rtc = Panel.bundle("com.zennotec.cp.app.rtc2");
		rtc.stop();
		assertEquals(0, items("RTCControlFrame", "ControlScreen CP-CS, 1").size());
		rtc.start();
		for (int i = 0; i < 50 && items("RTCControlFrame", "ControlScreen CP-CS, 1").isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, items("RTCControlFrame", "ControlScreen CP-CS, 1").size());
	}

	private static void show(int id) throws Exception {
		Panel.waitFor("switch to CP-CS " + id + ": 0", Panel.type("shell.show CP-CS " + id));
	}

	/**
	 * Selects the ground floor of the PLAN screen and waits for its rooms.
	 */
	private static void groundFloor() throws Exception {
		click(swapItem("Ground floor"));
		PanelScene.settle("ControlScreen CP-CS, 4");
	}

	private static QGraphicsItem room(String name) throws Exception {
		return find("KRoom", name);
	}

	private static QGraphicsItem swapItem(String title) throws Exception {
		return find("KSwapControlItem", title);
	}

	/**
	 * Presses and releases the item through the shell, at its room centre or its own centre.
	 */
	private static void click(QGraphicsItem item) throws Exception {
		if (item.getClass().getSimpleName().equals("KRoom")) {
			QPointF center = (QPointF) hidden(item, "getCenter");
			PanelScene.click(item, center.x(), center.y());
		} else {
			PanelScene.click(item);
		}
	}

	private static QGraphicsItem find(String type, String text) throws Exception {
		return PanelScene.find(type, "ControlScreen CP-CS, ", text);
	}
}
