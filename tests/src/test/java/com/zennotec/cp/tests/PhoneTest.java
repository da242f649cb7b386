package com.zennotec.cp.tests;

import static com.zennotec.cp.tests.PanelScene.clickWhenFree;
import static com.zennotec.cp.tests.PanelScene.await;
import static com.zennotec.cp.tests.PanelScene.find;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;
import static com.zennotec.cp.tests.PanelScene.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The phone 016 on the telephone application 031 and the SIP line stand-in (console group sip):
 * the page lists the address book and the history; a contact is dialled, answered by the line and
 * ended; an incoming call switches to the phone and is answered and ended; the camera and the
 * remote video during a call; a call nobody answers is a missed-call notification that opens its
 * history entry.
 */
public class PhoneTest {

	static final String BOOK = "Phone AddressPanel: Address book";
	static final String HISTORY = "Phone AddressPanel: Call history";
	static Object app;

	@BeforeClass
	public static void start() throws Exception {
		PanelScene.start();
		BundleContext bc = Panel.context();
		app = bc.getService(bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(appType=CP-PHONE)")[0]);
	}

	@Test(timeout = 60000)
	public void thePageListsTheAddressBookAndTheHistory() throws Exception {
		ring("202");
		Panel.waitFor("[sip] <- HANGUP", Panel.type("sip.hangup"));
		show();
		assertNotNull(find("KPushButton", BOOK, "Front door"));
		assertNotNull(find("KPushButton", BOOK, "Anna"));
		assertNotNull(until(() -> find("KPushButton", HISTORY, "Ben")));
	}

	@Test(timeout = 60000)
	public void aDialledContactConnectsTalksWithItsTimerAndEnds() throws Exception {
		Object panel = show();
		select("Anna");
		press(panel, "dialBtn", "[sip] DIAL 201");
		Object dialog = hidden(panel, "callDialog");
		assertEquals(Boolean.TRUE, await(dialog, "isShown", Boolean.TRUE));
		assertEquals(Integer.valueOf(3), hidden(dialog, "dialogType"));
		Panel.type("sip.answer");
		assertEquals(Integer.valueOf(4), await(dialog, "dialogType", Integer.valueOf(4)));
		assertEquals("00:01", await(hidden(dialog, "level1Label"), "getText", "00:01"));
		press(dialog, "endBtn", "[sip] HANGUP 201");
		assertEquals(Boolean.FALSE, await(dialog, "isShown", Boolean.FALSE));
		assertEquals(Integer.valueOf(2), hidden(last(), "callStatus"));
	}

	@Test(timeout = 60000)
	public void anIncomingCallSwitchesToThePhoneAndIsAnsweredAndEnded() throws Exception {
		Object dialog = ring("201");
		assertEquals(Integer.valueOf(2), hidden(dialog, "dialogType"));
		press(dialog, "answerBtn", "[sip] ANSWER 201");
		assertEquals(Integer.valueOf(4), await(dialog, "dialogType", Integer.valueOf(4)));
		press(dialog, "endBtn", "[sip] HANGUP 201");
		assertEquals(Boolean.FALSE, await(dialog, "isShown", Boolean.FALSE));
		assertEquals(Integer.valueOf(1), hidden(last(), "callStatus"));
	}

	@Test(timeout = 60000)
	public void theCameraTogglesAndRemoteVideoShowsTheVideoLayoutUntilTheCallEnds() throws Exception {
		Object dialog = ring("202");
		press(dialog, "answerBtn", "[sip] ANSWER 202");
		assertEquals(Integer.valueOf(4), await(dialog, "dialogType", Integer.valueOf(4)));
		press(dialog, "cameraBtn", "[sip] VIDEO 202 true");
		press(dialog, "cameraBtn", "[sip] VIDEO 202 false");
		Panel.waitFor("[sip] WINDOW true", Panel.type("sip.video"));
		assertEquals(Boolean.TRUE, await(hidden(dialog, "fullScreenBtn"), "isVisible", Boolean.TRUE));
		assertEquals(Boolean.TRUE, hidden(dialog, "isVideoMode"));
		Panel.waitFor("[sip] WINDOW false", Panel.type("sip.hangup"));
		assertEquals(Boolean.FALSE, await(dialog, "isShown", Boolean.FALSE));
		assertEquals(Boolean.FALSE, await(dialog, "isVideoMode", Boolean.FALSE));
	}

	@Test(timeout = 60000)
	public void aMissedCallIsANotificationThatOpensItsHistoryEntry() throws Exception {
		ring("5551234 Carol");
		Panel.waitFor("[sip] <- HANGUP", Panel.type("sip.hangup"));
		Object missed = last();
		assertEquals(Integer.valueOf(4), hidden(missed, "callStatus"));
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		clickWhenFree(items("NotificationStatusComponent", "Shell.StatusBar").get(0));
		QGraphicsItem entry = (QGraphicsItem) until(() -> {
			QGraphicsItem from = find("KLabel", "NotificationCenterDialog", "From: Carol");
			return from != null && from.isVisible() ? from.parentItem() : null;
		});
		for (double y = -1; entry.sceneBoundingRect().y() != y; Thread.sleep(100)) {
			y = entry.sceneBoundingRect().y();
		}
		int mark = Panel.printed().length();
		clickWhenFree(entry);
		Panel.waitFor("[Shell] shown CP-PHONE -1", mark);
		Object list = until(() -> {
			Object panel = page();
			return panel != null ? hidden(hidden(panel, "historyPanel"), "list") : null;
		});
		assertSame(missed, until(() -> Panel.call(list, "getSelectedElement")));
	}

	@Test(timeout = 60000)
	public void aGroupCallGoesToWhoAnswersFirstAndARingWhileBusyIsRefused() throws Exception {
		Object panel = dialAnnaAndBen();
		Object dialog = hidden(panel, "callDialog");
		assertEquals("Group call", await(hidden(dialog, "nameUpLabel"), "getText", "Group call"));
		Panel.waitFor("[sip] HANGUP 201", Panel.type("sip.answer 202"));
		assertEquals("Ben", await(hidden(dialog, "nameUpLabel"), "getText", "Ben"));
		Object call = Panel.call(app, "getActiveCall");
		Panel.waitFor("[sip] HANGUP 100", Panel.type("sip.ring 100"));
		assertSame(call, Panel.call(app, "getActiveCall"));
		press(dialog, "endBtn", "[sip] HANGUP 202");
		assertEquals("Ben", Panel.call(Panel.call(last(), "getAddress"), "getDisplayName"));
	}

	@Test(timeout = 60000)
	public void aGroupCallRingsOnWhenOneOfItsAddressesHangsUp() throws Exception {
		dialAnnaAndBen();
		Panel.waitFor("[sip] <- HANGUP 201", Panel.type("sip.hangup 201"));
		assertNotNull(Panel.call(app, "getActiveCall"));
		Panel.waitFor("[sip] <- HANGUP 202", Panel.type("sip.hangup 202"));
		assertNull(Panel.call(app, "getActiveCall"));
	}

	/**
	 * Dials Anna and Ben as a group call from a new phone page, and returns the page.
	 */
	private static Object dialAnnaAndBen() throws Exception {
		Object panel = show();
		select("Anna");
		select("Ben");
		press(panel, "dialBtn", "[sip] DIAL 202");
		return panel;
	}

	/**
	 * Shows a new phone page with its address book expanded.
	 */
	private static Object show() throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		Panel.waitFor("switch to CP-PHONE -1: 0", Panel.type("shell.show CP-PHONE -1"));
		Object panel = until(PhoneTest::page);
		Object book = hidden(panel, "addBookPanel");
		if (Boolean.FALSE.equals(hidden(book, "isExpanded"))) {
			clickWhenFree((QGraphicsItem) hidden(book, "expandButton"));
			Thread.sleep(1000);
		}
		return panel;
	}

	private static Object page() {
		return items("MainPhonePanel", "").isEmpty() ? null : items("MainPhonePanel", "").get(0);
	}

	/**
	 * Checks the contact's box, at its left edge.
	 */
	private static void select(String name) throws Exception {
		QGraphicsItem box = (QGraphicsItem) until(() -> items("AddressCheckBox", "PhoneListRow:" + name).isEmpty() ? null
				: items("AddressCheckBox", "PhoneListRow:" + name).get(0));
		clickWhenFree(box, 3, box.boundingRect().height() / 2);
		assertEquals(Boolean.TRUE, await(box, "isChecked", Boolean.TRUE));
	}

	/**
	 * Rings the panel, shown at home, from the line and waits for the ringing dialog.
	 */
	private static Object ring(String from) throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		Panel.waitFor("[Shell] shown CP-PHONE -1", Panel.type("sip.ring " + from));
		Object dialog = hidden(until(PhoneTest::page), "callDialog");
		assertEquals(Boolean.TRUE, await(dialog, "isShown", Boolean.TRUE));
		return dialog;
	}

	/**
	 * Presses the button, a field of the component, and waits until the line prints the text.
	 */
	private static void press(Object component, String button, String printed) throws Exception {
		int mark = Panel.printed().length();
		clickWhenFree((QGraphicsItem) hidden(component, button));
		Panel.waitFor(printed, mark);
	}

	/**
	 * The newest call of the history.
	 */
	private static Object last() throws Exception {
		return ((Object[]) Panel.call(app, "getHistory"))[0];
	}
}
