package com.zennotec.cp.tests;

import static com.zennotec.cp.tests.PanelScene.click;
import static com.zennotec.cp.tests.PanelScene.find;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;
import static com.zennotec.cp.tests.PanelScene.notificationEntry;
import static com.zennotec.cp.tests.PanelScene.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The notification center 030 with its GUI 015: a notification an application posts lights the
 * status-bar icon, shows a flag and counts on the compact tile of the welcome screen; a press on
 * the flag opens the flyout on it; the flyout lists it under its category, a click on it calls the category, and closing marks it read; a
 * system warning shows its dialog.
 */
public class NotificationTest {

	static final String API = "com.zennotec.cp.app.notification";
	static BundleContext bc;
	static Object center;
	static final BlockingQueue<Object> clicked = new LinkedBlockingQueue<Object>();
	static int category;

	@BeforeClass
	public static void start() throws Exception {
		PanelScene.start();
		bc = Panel.context();
		center = bc.getService(bc.getServiceReference(API + ".NotificationCenter"));
		Class<?> type = Panel.bundleClass(API, API + ".NotificationCategory");
		Object doorbell = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			switch (m.getName()) {
			case "getName":
				return "Doorbell";
			case "getIconKey":
				return "023";
			case "onNotificationEntryClicked":
				return Boolean.valueOf(clicked.add(a[0]));
			case "hashCode":
				return Integer.valueOf(7);
			default:
				return m.getName().equals("equals") ? Boolean.valueOf(p == a[0]) : null;
			}
		});
		category = ((Integer) Panel.call(center, "addCategory", doorbell)).intValue();
	}

	@Test(timeout = 60000)
	public void aPostedNotificationLightsTheIconShowsAFlagAndCountsOnTheTile() throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		QGraphicsItem icon = items("NotificationStatusComponent", "Shell.StatusBar").get(0);
		Object unread = Panel.call(hidden(icon, "icons"), "getFrame", 1);
		Panel.call(center, "postNotification", category, "Visitor", "At the front door", System.currentTimeMillis());
		assertSame(unread, until(() -> Panel.call(icon, "getIcon") == unread ? unread : null));
		assertNotNull(until(() -> visible(find("KLabel", "", "At the front door"))));
		assertNotNull(until(() -> find("KPushButton", "KControlFrame", "Doorbell  1")));
	}

	@Test(timeout = 60000)
	public void pressingTheFlagOpensTheFlyoutOnItsNotification() throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		for (QGraphicsItem flyout : items("FlyoutDialog", "")) {
			Panel.call(flyout, "hideDialog");
		}
		int id = ((Integer) Panel.call(center, "postNotification", category, "Courier", "Ringing at the gate", System.currentTimeMillis())).intValue();
		assertNotNull(until(() -> visible(find("KLabel", "", "Ringing at the gate"))));
		click(items("NotificationFlagComponent", "").get(0));
		assertNotNull(notificationEntry(id));
	}

	@Test(timeout = 60000)
	public void theFlyoutListsTheEntryWhoseClickCallsItsCategoryAndClosingMarksItRead() throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		int id = ((Integer) Panel.call(center, "postNotification", category, "Parcel", "Left at the garage", System.currentTimeMillis())).intValue();
		click(items("NotificationStatusComponent", "Shell.StatusBar").get(0));
		assertNotNull(until(() -> visible(find("KLabel", "NotificationCenterDialog", "Doorbell"))));
		QGraphicsItem entry = notificationEntry(id);
		click(entry);
		assertEquals(Integer.valueOf(id), clicked.poll(5, TimeUnit.SECONDS));
		assertEquals(Boolean.FALSE, Panel.call(Panel.call(center, "getNotification", category, id), "isUnread"));
		assertNotNull(until(() -> find("KPushButton", "KControlFrame", "Doorbell  0")));
	}

	@Test(timeout = 60000)
	public void aSystemWarningShowsItsDialogInTheSystemCategory() throws Exception {
		Object warnings = bc.getService(bc.getServiceReference(API + ".SystemNotifications"));
		Panel.call(warnings, "postWarning", "CP-RTC", "2.TITLE", new Object[0], System.currentTimeMillis());
		QGraphicsItem message = (QGraphicsItem) until(() -> visible(find("KLabel", "WarningDialog", "Bathroom")));
		assertNotNull(message);
		QGraphicsItem dialog = items("WarningDialog", "").get(0);
		click(find("KPushButton", "WarningDialog", "OK"));
		assertEquals(Boolean.FALSE, until(() -> Boolean.FALSE.equals(Panel.call(dialog, "isShown")) ? Boolean.FALSE : null));
		Object[] system = (Object[]) Panel.call(center, "getNotifications", 0);
		assertEquals("2.TITLE", Panel.call(system[system.length - 1], "getErrorKey"));
		assertEquals("System", Panel.call(Panel.call(system[0], "getParentCategory"), "getName"));
	}

	@Test(timeout = 60000)
	public void collapsingACategoryHidesItsEntries() throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		int id = ((Integer) Panel.call(center, "postNotification", category, "Mail", "In the box", System.currentTimeMillis())).intValue();
		click(items("NotificationStatusComponent", "Shell.StatusBar").get(0));
		QGraphicsItem entry = notificationEntry(id);
		QGraphicsItem expand = (QGraphicsItem) hidden(entry.parentItem(), "expandButton");
		click(expand);
		assertEquals(Boolean.FALSE, until(() -> entry.isVisible() ? null : Boolean.FALSE));
		click(expand);
		assertNotNull(notificationEntry(id));
	}

	private static QGraphicsItem visible(QGraphicsItem item) {
		return item != null && item.isVisible() ? item : null;
	}
}
