package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QProgressBar;
import com.trolltech.qt.gui.QWidget;

/**
 * The shell (029): it takes over the splash view and shows the home screen, reports and takes
 * scene mouse events (ShellGUI), switches to an application's GUI (KShell), runs a job under its
 * wait dialog, and serves the CP-SHELL texts.
 */
public class ShellTest {

	static final String GUI = "com.zennotec.cp.app.gui";
	static BundleContext bc;
	static Object shellGUI;

	@BeforeClass
	public static void start() throws Exception {
		Panel.start();
		Panel.waitFor("[Shell] home screen shown", 0);
		bc = Panel.context();
		shellGUI = bc.getService(bc.getServiceReference("com.zennotec.cp.app.guimodel.spi.ShellGUI"));
	}

	@Test(timeout = 60000)
	public void splashViewHoldsTheSceneAndTheHomeScreen() throws Exception {
		final Object[] view = new Object[1];
		final int[] splashWidgets = { -1 };
		for (int i = 0; i < 50 && splashWidgets[0] != 0; i++) {
			Thread.sleep(100);
			QCoreApplication.invokeAndWait(new Runnable() {
				public void run() {
					splashWidgets[0] = 0;
					for (QWidget w : QApplication.allWidgets()) {
						if ("BJE3.0 Splashscreen".equals(w.objectName())) {
							view[0] = w;
						}
						splashWidgets[0] += w instanceof QProgressBar || w instanceof QLabel ? 1 : 0;
					}
				}
			});
		}
		assertEquals(0, splashWidgets[0]);
		QGraphicsScene scene = ((QGraphicsView) view[0]).scene();
		assertEquals(Panel.bundleClass(GUI, "com.zennotec.cp.app.gui.basic.KScene"), scene.getClass());
		assertTrue(shown(scene, "ControlScreen CP-WELCOME, -1"));
		assertTrue(shown(scene, "Shell.StatusBar"));
	}

	@Test(timeout = 60000)
	public void sceneMouseListenersHearInjectedEvents() throws Exception {
		final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		Object listener = proxy(GUI, new String[] {"com.zennotec.cp.app.gui.basic.KMouseListener", "com.zennotec.cp.app.gui.basic.KMouseMotionListener"},
				(p, m, a) -> {
					if (m.getName().startsWith("mouse")) {
						Object e = a[0];
						heard.add(m.getName() + " " + e.getClass().getField("x").get(e) + "," + e.getClass().getField("y").get(e));
					}
					return m.getName().equals("hashCode") ? Integer.valueOf(2) : m.getName().equals("equals") ? Boolean.valueOf(p == a[0]) : null;
				});
		Panel.call(shellGUI, "addSceneMouseListener", listener);
		Panel.call(shellGUI, "addSceneMouseMotionListener", listener);
		Panel.call(shellGUI, "mousePress", 700, 200);
		Panel.call(shellGUI, "mouseDrag", 710, 210);
		Panel.call(shellGUI, "mouseRelease", 710, 210);
		assertEquals("mousePressed 700,200", heard.poll(5, TimeUnit.SECONDS));
		assertEquals("mouseDragged 710,210", heard.poll(5, TimeUnit.SECONDS));
		assertEquals("mouseReleased 710,210", heard.poll(5, TimeUnit.SECONDS));
		Panel.call(shellGUI, "removeSceneMouseListener", listener);
		Panel.call(shellGUI, "removeSceneMouseMotionListener", listener);
		Panel.call(shellGUI, "mousePress", 700, 200);
		Panel.call(shellGUI, "mouseRelease", 700, 200);
		assertEquals(null, heard.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test(timeout = 60000)
	public void switchesToTheGUIOfARegisteredApplicationAndRunsAJobUnderTheWaitDialog() throws Exception {
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
		final Object[] context = new Object[1];
		final Object[] ui = new Object[1];
		final Object gui = proxy(GUI, new String[] {"com.zennotec.cp.app.guimodel.ApplicationGUI", "com.zennotec.cp.app.guimodel.ApplicationWindowListener"},
				(p, m, a) -> {
					calls.add(m.getName());
					return m.getName().equals("getUI") ? ui[0] : m.getName().equals("hashCode") ? Integer.valueOf(3)
							: m.getName().equals("equals") ? Boolean.valueOf(p == a[0]) : null;
				});
		Object factory = proxy(GUI, new String[] {"com.zennotec.cp.app.guimodel.ApplicationGUIFactory"}, (p, m, a) -> {
			if (m.getName().equals("getApplicationTypes")) {
				return new String[] {"CP-TEST"};
			}
			if (m.getName().equals("applicationServiceCreated") && a[0].toString().contains("CP-TEST -1")) {
				context[0] = a[0];
			}
			if (m.getName().equals("createApplicationGUI")) {
				ui[0] = Panel.bundleClass(GUI, "com.zennotec.cp.app.gui.basic.KLabel").getConstructor(String.class).newInstance("Rooms page");
				return gui;
			}
			return m.getName().equals("hashCode") ? Integer.valueOf(4) : m.getName().equals("equals") ? Boolean.valueOf(p == a[0]) : null;
		});
		bc.registerService("com.zennotec.cp.app.guimodel.ApplicationGUIFactory", factory, null);
		Panel.type("bjea.rega CP-TEST");
		for (int i = 0; i < 50 && context[0] == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(context[0]);

		final BlockingQueue<Object> started = new LinkedBlockingQueue<Object>();
		Hashtable<String, Object> topic = new Hashtable<String, Object>();
		topic.put("event.topics", "com/zennotec/shell/appswitchoperation/started");
		bc.registerService("org.osgi.service.event.EventHandler", proxy("org.apache.felix.eventadmin", new String[] {"org.osgi.service.event.EventHandler"},
				(p, m, a) -> m.getName().equals("handleEvent") ? Boolean.valueOf(started.add(Panel.call(a[0], "getProperty", "appType") + " " + Panel.call(a[0], "getProperty", "appId")))
						: m.getName().equals("hashCode") ? Integer.valueOf(6) : null), topic);
		Object shell = bc.getService(bc.getServiceReference("com.zennotec.cp.app.guimodel.KShell"));
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("PAGE_ID", Integer.valueOf(2));
		int mark = Panel.printed().length();
		Panel.call(shell, "showApplicationGUI", "CP-TEST", -1, props);
		Panel.waitFor("[Shell] shown CP-TEST -1", mark);
		assertEquals("windowOpened", next(calls, "windowOpened"));
		assertEquals("CP-TEST -1", started.poll(5, TimeUnit.SECONDS));
		final QGraphicsItem label = (QGraphicsItem) ui[0];
		final QGraphicsScene scene = label.scene();
		assertTrue(label.isVisible() && scene != null);
		Dictionary<?, ?> activation = (Dictionary<?, ?>) Panel.call(context[0], "getActivationProperties");
		assertEquals(Integer.valueOf(2), activation.get("PAGE_ID"));
		assertEquals(Integer.valueOf(0), activation.get("APPLICATION_REQUEST_STATUS_PROP"));
		Object missing = Panel.call(context[0], "prepareApplicationGUISwitching", "CP-NONE", 1, null);
		assertEquals(-3, Panel.call(missing, "start"));

		// the job waits until the wait dialog's Cancel interrupts it
		final Object lock = new Object();
		final boolean[] interrupted = new boolean[1];
		final Object job = proxy(GUI, new String[] {"com.zennotec.cp.app.gui.util.InterruptableJob"}, (p, m, a) -> {
			synchronized (lock) {
				if (m.getName().equals("run")) {
					lock.wait(20000);
				} else if (m.getName().equals("interrupt")) {
					interrupted[0] = true;
					lock.notifyAll();
				}
			}
			return m.getName().equals("hashCode") ? Integer.valueOf(5) : null;
		});
		Thread waiting = new Thread() {
			public void run() {
				try {
					Panel.call(context[0], "jobWaitDialog", job, 0, "Test job", "Waits for Cancel");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		waiting.start();
		QPointF cancel = null;
		for (int i = 0; i < 50 && cancel == null; i++) {
			Thread.sleep(100);
			cancel = center(scene, "Cancel");
		}
		assertNotNull("no Cancel button", cancel);
		Panel.call(shellGUI, "mousePress", (int) cancel.x(), (int) cancel.y());
		Panel.call(shellGUI, "mouseRelease", (int) cancel.x(), (int) cancel.y());
		waiting.join(5000);
		assertFalse(waiting.isAlive());
		assertTrue(interrupted[0]);
		for (int i = 0; i < 50 && center(scene, "Cancel") != null; i++) {
			Thread.sleep(100);
		}
		assertEquals(null, center(scene, "Cancel"));

		Panel.call(shell, "showApplicationGUI", "CP-WELCOME", -1, null);
		assertEquals("windowClosing", next(calls, "windowClosing"));
		assertEquals("deactivate", next(calls, "deactivate"));
		assertTrue(shown(scene, "ControlScreen CP-WELCOME, -1"));
	}

	@Test(timeout = 60000)
	public void shellApplicationServesTheSystemTexts() throws Exception {
		Object manager = bc.getService(bc.getServiceReference("com.zennotec.cp.app.appmodel.ApplicationManager"));
		Object shell = Panel.call(manager, "getApplication", "CP-SHELL", -1);
		assertEquals("Volume", Panel.call(Panel.call(shell, "getLocalizer"), "getLocalizedSystemMessage", "VolumeControl.TITLE", null));
	}

	private static String next(BlockingQueue<String> calls, String name) throws InterruptedException {
		for (String call = calls.poll(5, TimeUnit.SECONDS); call != null; call = calls.poll(5, TimeUnit.SECONDS)) {
			if (call.equals(name)) {
				return call;
			}
		}
		return null;
	}

	static Object proxy(String symbolicName, String[] names, InvocationHandler handler) throws Exception {
		Class<?>[] types = new Class<?>[names.length];
		for (int i = 0; i < names.length; i++) {
			types[i] = Panel.bundleClass(symbolicName, names[i]);
		}
		return Proxy.newProxyInstance(types[0].getClassLoader(), types, handler);
	}

	/**
	 * Whether a visible item of the scene has that component name.
	 */
	private static boolean shown(final QGraphicsScene scene, final String name) {
		final boolean[] found = new boolean[1];
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				for (QGraphicsItem item : scene.items()) {
					found[0] |= item.isVisible() && item.toString().contains("[" + name + ",");
				}
			}
		});
		return found[0];
	}

	/**
	 * The scene centre of the visible button with that text, or null.
	 */
	private static QPointF center(final QGraphicsScene scene, final String text) {
		final List<QPointF> found = new Vector<QPointF>();
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				for (QGraphicsItem item : scene.items()) {
					try {
						if (item.isVisible() && text.equals(Panel.call(item, "getText")) && item.getClass().getName().endsWith("KPushButton")) {
							QPointF c = item.mapToScene(item.boundingRect().width() / 2, item.boundingRect().height() / 2);
							found.add(c);
						}
					} catch (Exception e) {
					}
				}
			}
		});
		return found.isEmpty() ? null : found.get(0);
	}
}
