package com.zennotec.cp.tests;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import org.osgi.framework.BundleContext;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QGraphicsScene;

/**
 * The shell's scene of the started panel: its items, and presses on them through the shell.
 */
class PanelScene {

	static Object shellGUI;
	static QGraphicsScene scene;

	/**
	 * Starts the panel and waits for its home screen.
	 */
	static void start() throws Exception {
		Panel.start();
		Panel.waitFor("[Shell] home screen shown", 0);
		BundleContext bc = Panel.context();
		shellGUI = bc.getService(bc.getServiceReference("com.zennotec.cp.app.guimodel.spi.ShellGUI"));
		scene = (QGraphicsScene) hidden(shellGUI, "getScene");
	}

	/**
	 * Presses and releases the item through the shell, at the point of the item.
	 */
	static void click(QGraphicsItem item, double x, double y) throws Exception {
		QPointF at = item.mapToScene(x, y);
		Panel.call(shellGUI, "mousePress", (int) at.x(), (int) at.y());
		Panel.call(shellGUI, "mouseRelease", (int) at.x(), (int) at.y());
	}

	static void click(QGraphicsItem item) throws Exception {
		click(item, item.boundingRect().width() / 2, item.boundingRect().height() / 2);
	}

	/**
	 * Waits until no job's wait layer takes the presses, also none of a job the GUI posts a moment
	 * later (019 posts its long jobs 10 ms ahead).
	 */
	static void awaitFree() throws Exception {
		do {
			until(() -> items("Layer", "Shell.Wait").isEmpty() ? Boolean.TRUE : null);
			Thread.sleep(300);
		} while (!items("Layer", "Shell.Wait").isEmpty());
	}

	/**
	 * Presses and releases the item at the point once no wait layer takes the presses.
	 */
	static void clickWhenFree(QGraphicsItem item, double x, double y) throws Exception {
		awaitFree();
		click(item, x, y);
	}

	static void clickWhenFree(QGraphicsItem item) throws Exception {
		clickWhenFree(item, item.boundingRect().width() / 2, item.boundingRect().height() / 2);
	}

	/**
	 * The item of the class with that simple name, inside that component, whose getText gives the
	 * text, or null.
	 */
	static QGraphicsItem find(String type, String inside, String text) throws Exception {
		for (QGraphicsItem item : items(type, inside)) {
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
	static List<QGraphicsItem> items(final String type, final String inside) {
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

	/**
	 * Waits until the page transition of the swap control inside the component has ended.
	 */
	static void settle(String inside) throws Exception {
		Object control = items("KSwapControl", inside).get(0);
		Thread.sleep(100);
		for (int i = 0; i < 50 && Boolean.TRUE.equals(Panel.call(control, "isTransitioning")); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * The entry of the notification in the opened notification flyout, once it is shown and
	 * stands still.
	 */
	static QGraphicsItem notificationEntry(final int id) throws Exception {
		QGraphicsItem entry = (QGraphicsItem) until(() -> {
			for (QGraphicsItem item : items("NotificationEntry", "NotificationCenterDialog")) {
				if (item.isVisible() && Integer.valueOf(id).equals(Panel.call(item, "getNotificationID"))) {
					return item;
				}
			}
			return null;
		});
		for (double y = -1; entry.sceneBoundingRect().y() != y; Thread.sleep(100)) {
			y = entry.sceneBoundingRect().y();
		}
		return entry;
	}

	interface Probe {
		Object get() throws Exception;
	}

	/**
	 * Waits up to ten seconds for the probe to give a value other than null.
	 */
	static Object until(Probe probe) throws Exception {
		Object value = probe.get();
		for (int i = 0; i < 100 && value == null; i++) {
			Thread.sleep(100);
			value = probe.get();
		}
		return value;
	}

	/**
	 * Waits up to five seconds until the field or method of the target gives the value.
	 */
	static Object await(Object target, String name, Object expected) throws Exception {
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
	static Object hidden(Object target, String name) throws Exception {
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
