package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QGraphicsScene;

/**
 * The control screens 012 on the sample project: the welcome screen is home, each CP-CS mode
 * embeds the CP-RTC GUI, bus values reach the rooms of the PLAN and SWAP views, a room opens its
 * linked screen, the floor last used comes back when the screens start again, and embedded frames
 * follow their application.
 */
public class ControlScreensTest {

	static Object shellGUI;
	static QGraphicsScene scene;

	@BeforeClass
	public static void start() throws Exception {
		Panel.start();
		Panel.waitFor("[Shell] home screen shown", 0);
		BundleContext bc = Panel.context();
		shellGUI = bc.getService(bc.getServiceReference("com.zennotec.cp.app.guimodel.spi.ShellGUI"));
		scene = (QGraphicsScene) hidden(shellGUI, "getScene");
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
		assertEquals(1, items("RTCBubble", "ControlScreen CP-CS, 3").size());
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
		assertEquals(Integer.valueOf(1), hidden(swapItem("Kitchen"), "lightState"));
		Panel.type("bus.send 1/1/1 false");
		Panel.type("bus.send 1/2/2 false");
		assertEquals(Integer.valueOf(0), await(swapItem("Kitchen"), "lightState", Integer.valueOf(0)));
		assertEquals(Integer.valueOf(0), await(swapItem("Bath"), "blindState", Integer.valueOf(0)));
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
		settle();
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
		settle();
	}

	/**
	 * Waits until the floor transition has ended.
	 */
	private static void settle() throws Exception {
		Object control = items("KSwapControl", "ControlScreen CP-CS, 4").get(0);
		Thread.sleep(100);
		for (int i = 0; i < 50 && Boolean.TRUE.equals(Panel.call(control, "isTransitioning")); i++) {
			Thread.sleep(100);
		}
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
		QPointF local = item.getClass().getSimpleName().equals("KRoom") ? (QPointF) hidden(item, "getCenter")
				: new QPointF(item.boundingRect().width() / 2, item.boundingRect().height() / 2);
		QPointF at = item.mapToScene(local);
		Panel.call(shellGUI, "mousePress", (int) at.x(), (int) at.y());
		Panel.call(shellGUI, "mouseRelease", (int) at.x(), (int) at.y());
	}

	private static QGraphicsItem find(String type, String text) throws Exception {
		for (QGraphicsItem item : items(type, "ControlScreen CP-CS, ")) {
			if (text.equals(Panel.call(item, "getText"))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The scene's items of the class with that simple name inside the component whose name starts
	 * with the given one.
	 */
	private static List<QGraphicsItem> items(final String type, final String inside) {
		final List<QGraphicsItem> found = new Vector<QGraphicsItem>();
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				for (QGraphicsItem item : scene.items()) {
					if (item.getClass().getSimpleName().equals(type)) {
						for (QGraphicsItem p = item; p != null; p = p.parentItem()) {
							if (p.toString().contains("[" + inside)) {
								found.add(item);
								break;
							}
						}
					}
				}
			}
		});
		return found;
	}

	private static Object await(Object target, String name, Object expected) throws Exception {
		Object value = hidden(target, name);
		for (int i = 0; i < 50 && !expected.equals(value); i++) {
			Thread.sleep(100);
			value = hidden(target, name);
		}
		return value;
	}

	/**
	 * The value of a declared field, or the result of a declared method without parameters, of
	 * the object's class or a superclass.
	 */
	private static Object hidden(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(target);
				}
			}
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == 0) {
					m.setAccessible(true);
					return m.invoke(target);
				}
			}
		}
		throw new NoSuchFieldException(name);
	}
}
