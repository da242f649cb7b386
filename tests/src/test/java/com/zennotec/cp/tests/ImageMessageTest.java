package com.zennotec.cp.tests;

import static com.zennotec.cp.tests.PanelScene.awaitFree;
import static com.zennotec.cp.tests.PanelScene.clickWhenFree;
import static com.zennotec.cp.tests.PanelScene.find;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;
import static com.zennotec.cp.tests.PanelScene.notificationEntry;
import static com.zennotec.cp.tests.PanelScene.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The image messages 013 on the application 032 (CP-GFXMSG, run/project/CP-GFXMSG_-1.cfg): the
 * overview lists the recipients with their counts; a drawing assigned to two recipients is saved
 * as an image file and counted for both; a recipient's thumbnail opens, is marked read and is
 * deleted; a message's notification opens it; role 1001 gives the canvas alone, whose accept
 * hands the saved file to the callback.
 */
public class ImageMessageTest {

	static Object app;

	@BeforeClass
	public static void start() throws Exception {
		File[] kept = new File("storage/imagemsg").listFiles();
		for (int i = 0; kept != null && i < kept.length; i++) {
			kept[i].delete();
		}
		PanelScene.start();
		BundleContext bc = Panel.context();
		app = bc.getService(bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(appType=CP-GFXMSG)")[0]);
	}

	@Test(timeout = 60000)
	public void theOverviewListsTheRecipientsWithTheirCounts() throws Exception {
		message("Ben");
		show();
		String[] names = {"Family", "Anna", "Ben", "Clara"};
		for (String name : names) {
			assertNotNull(name, cell("KPushButton", name));
			Object count = Panel.call(recipient(name), "getMessagesCount");
			assertEquals(name, String.valueOf(count), Panel.call(cell("RecipientMessagesCounter", name), "getTitle"));
		}
	}

	@Test(timeout = 60000)
	public void aDrawingAssignedToTwoRecipientsIsSavedAndCountedForBoth() throws Exception {
		int anna = count("Anna");
		int ben = count("Ben");
		int clara = count("Clara");
		show();
		clickWhenFree(find("KPushButton", "Image Messaging GUI Panel", "New message"));
		QGraphicsItem canvas = (QGraphicsItem) until(() -> visible(items("DrawCanvasPanel", "")));
		draw(100, 100, 300, 200);
		accept(canvas);
		clickWhenFree(cell("KCheckBox", "Anna"), 10, 10);
		clickWhenFree(cell("KCheckBox", "Ben"), 10, 10);
		QGraphicsItem save = (QGraphicsItem) hidden(until(() -> visible(items("AssignPanel", ""))), "backSaveButton");
		clickWhenFree(save, save.boundingRect().width() * 3 / 4, save.boundingRect().height() / 2);
		assertNotNull(until(() -> count("Anna") == anna + 1 && count("Ben") == ben + 1 ? Boolean.TRUE : null));
		assertEquals(clara, count("Clara"));
		Long[] messages = (Long[]) Panel.call(recipient("Anna"), "getMessages");
		Long newest = messages[messages.length - 1];
		assertTrue(new File((String) Panel.call(app, "getMessageFile", newest)).length() > 0);
		assertEquals(Boolean.FALSE, Panel.call(recipient("Ben"), "isReadMessage", newest));
		assertNotNull(until(() -> String.valueOf(ben + 1).equals(Panel.call(cell("RecipientMessagesCounter", "Ben"), "getTitle")) ? Boolean.TRUE : null));
	}

	@Test(timeout = 60000)
	public void aThumbnailOpensIsMarkedReadAndIsDeleted() throws Exception {
		Long time = message("Clara");
		Object clara = recipient("Clara");
		show();
		clickWhenFree(cell("KPushButton", "Clara"));
		QGraphicsItem thumbnail = (QGraphicsItem) until(() -> visible(items("ImagePanel", "")));
		clickWhenFree(thumbnail);
		Object canvas = until(() -> visible(items("DrawCanvasPanel", "")));
		assertEquals(Boolean.TRUE, Panel.call(clara, "isReadMessage", time));
		assertNotNull(hidden(hidden(canvas, "drawCanvas"), "thumbnailImage"));
		clickWhenFree((QGraphicsItem) hidden(canvas, "closeButton"));
		Object list = until(() -> visible(items("MessageThumbnailList", "")));
		clickWhenFree((QGraphicsItem) hidden(list, "editBtn"));
		clickWhenFree((QGraphicsItem) until(() -> visible(items("DeleteButton", ""))));
		clickWhenFree((QGraphicsItem) hidden(list, "acceptBtn"));
		assertNotNull(until(() -> count("Clara") == 0 ? Boolean.TRUE : null));
		assertFalse(new File((String) Panel.call(app, "getMessageFile", time)).exists());
	}

	@Test(timeout = 60000)
	public void aMessagesNotificationOpensIt() throws Exception {
		Object center = Panel.context().getService(Panel.context().getServiceReference("com.zennotec.cp.app.notification.NotificationCenter"));
		Long time = message("Anna");
		int category = ((Integer) Panel.call(hidden(app, "feedback"), "getNotificationCategoryId")).intValue();
		Object[] posted = (Object[]) Panel.call(center, "getNotifications", category);
		Object notification = posted[posted.length - 1];
		assertEquals("Anna", Panel.call(notification, "getDescription"));
		int id = ((Integer) Panel.call(notification, "getId")).intValue();
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		clickWhenFree(items("NotificationStatusComponent", "Shell.StatusBar").get(0));
		QGraphicsItem entry = notificationEntry(id);
		int mark = Panel.printed().length();
		clickWhenFree(entry);
		Panel.waitFor("[Shell] shown CP-GFXMSG -1", mark);
		Object canvas = until(() -> visible(items("DrawCanvasPanel", "")));
		assertNotNull(until(() -> hidden(hidden(canvas, "drawCanvas"), "thumbnailImage")));
		assertEquals(Boolean.TRUE, Panel.call(recipient("Anna"), "isReadMessage", time));
		assertNotNull(until(() -> Panel.call(center, "getNotification", category, id) == null ? Boolean.TRUE : null));
	}

	@Test(timeout = 60000)
	public void role1001GivesTheCanvasWhoseAcceptHandsTheSavedFileToTheCallback() throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		Object shell = PanelScene.shellGUI;
		Method context = shell.getClass().getDeclaredMethod("getContext", Panel.bundleClass("com.zennotec.cp.sys", "com.zennotec.cp.app.appmodel.ApplicationService"));
		context.setAccessible(true);
		Object ctx = context.invoke(shell, app);
		Class<?> callbackType = Panel.bundleClass("com.zennotec.cp.app.gui", "com.zennotec.cp.app.gui.basic.KComponentRemote$KComponentRemoteCallback");
		final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		final Object callback = Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[] {callbackType}, (p, m, a) ->
				m.getName().equals("onSuccess") ? Boolean.valueOf(results.add(a[0] == null ? "cancelled" : a[0])) : m.getName().equals("hashCode") ? Integer.valueOf(5) : null);
		final Object[] ui = new Object[2];
		QCoreApplication.invokeAndWait(() -> {
			try {
				ui[0] = Panel.call(ctx, "createApplicationGUI", app, 1001);
				ui[1] = Panel.call(ui[0], "getUI");
				Panel.call(ui[1], "initUI", new Object[] {"To: Anna"}, callback);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("DrawCanvasPanel", ui[1].getClass().getSimpleName());
		assertEquals("To: Anna", Panel.call(hidden(ui[1], "titleLabel"), "getText"));
		assertTrue(((QGraphicsItem) ui[1]).isVisible());
		draw(200, 150, 400, 250);
		accept((QGraphicsItem) ui[1]);
		String[] file = (String[]) results.poll(10, TimeUnit.SECONDS);
		assertTrue(new File(file[0]).length() > 0);
		assertTrue(file[1], file[1].endsWith(".png"));
		QCoreApplication.invokeAndWait(() -> {
			try {
				Panel.call(ui[1], "open", new Object[] {null});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		clickWhenFree((QGraphicsItem) hidden(ui[1], "closeButton"));
		assertEquals("cancelled", results.poll(10, TimeUnit.SECONDS));
		QCoreApplication.invokeAndWait(() -> {
			try {
				Panel.call(ui[0], "deactivate");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test(timeout = 60000)
	public void aSharedImageStaysUntilItsLastRecipientDeletesIt() throws Exception {
		Long time = Long.valueOf(System.currentTimeMillis() - 5000);
		image(time);
		Panel.call(app, "assignMessage", time, to("Family", "Clara"));
		File file = new File((String) Panel.call(app, "getMessageFile", time));
		Panel.call(recipient("Family"), "deleteMessage", time);
		assertTrue(file.exists());
		Panel.call(recipient("Clara"), "deleteMessage", time);
		assertFalse(file.exists());
	}

	@Test(timeout = 60000)
	public void newMessageWarnsOnceTheMessagesKeptReachTheLimitAMessageOfTwoCountingOnce() throws Exception {
		Set<Long> kept = new HashSet<Long>();
		for (Object recipient : (Object[]) Panel.call(app, "getRecipients")) {
			kept.addAll(Arrays.asList((Long[]) Panel.call(recipient, "getMessages")));
		}
		List<Long> added = new Vector<Long>();
		for (long time = 1000; kept.size() + added.size() < 50; time++) {
			Panel.call(app, "assignMessage", Long.valueOf(time), to("Family", "Anna"));
			added.add(Long.valueOf(time));
		}
		try {
			assertEquals(Boolean.FALSE, Panel.call(app, "canDraw"));
			Panel.call(recipient("Family"), "deleteMessage", added.get(0));
			assertEquals(Boolean.FALSE, Panel.call(app, "canDraw"));
			Panel.call(recipient("Anna"), "deleteMessage", added.get(0));
			assertEquals(Boolean.TRUE, Panel.call(app, "canDraw"));
			Panel.call(app, "assignMessage", added.get(0), to("Family"));
			show();
			clickWhenFree(find("KPushButton", "Image Messaging GUI Panel", "New message"));
			QGraphicsItem warning = (QGraphicsItem) until(() -> visible(items("WarningDialog", "")));
			assertNotNull(find("KLabel", "WarningDialog", "Warning"));
			assertTrue(items("DrawCanvasPanel", "").isEmpty() || visible(items("DrawCanvasPanel", "")) == null);
			clickWhenFree(warning);
		} finally {
			for (Long time : added) {
				Panel.call(recipient("Family"), "deleteMessage", time);
				Panel.call(recipient("Anna"), "deleteMessage", time);
			}
		}
	}

	/**
	 * Gives the recipient a new message with a saved image, as a drawing assigned on the canvas.
	 */
	private static Long message(String name) throws Exception {
		Long time = Long.valueOf(System.currentTimeMillis());
		image(time);
		Panel.call(app, "assignMessage", time, to(name));
		return time;
	}

	/**
	 * The recipients of those names, as the array assignMessage takes.
	 */
	private static Object to(String... names) throws Exception {
		Object to = Array.newInstance(Panel.bundleClass("com.zennotec.cp.app.imagemsg", "com.zennotec.cp.app.imagemsg.Recipient"), names.length);
		for (int i = 0; i < names.length; i++) {
			Array.set(to, i, recipient(names[i]));
		}
		return to;
	}

	private static void image(Long time) throws Exception {
		ImageIO.write(new BufferedImage(80, 48, BufferedImage.TYPE_INT_RGB), "png", new File((String) Panel.call(app, "getMessageFile", time)));
	}

	private static Object recipient(String name) throws Exception {
		return Panel.call(app, "getRecipient", name);
	}

	private static int count(String name) throws Exception {
		return ((Integer) Panel.call(recipient(name), "getMessagesCount")).intValue();
	}

	/**
	 * Shows a new page of the application.
	 */
	private static void show() throws Exception {
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		Panel.waitFor("switch to CP-GFXMSG -1: 0", Panel.type("shell.show CP-GFXMSG -1"));
	}

	/**
	 * The shown cell of that class in the list row of the recipient.
	 */
	private static QGraphicsItem cell(String type, String name) throws Exception {
		return (QGraphicsItem) until(() -> {
			for (QGraphicsItem item : items(type, "")) {
				QGraphicsItem row = item.parentItem();
				if (item.isVisible() && row != null && row.isVisible() && row.getClass().getSimpleName().equals("KListRow")
						&& name.equals(Panel.call(Panel.call(row, "getRowElement"), "getName"))) {
					return item;
				}
			}
			return null;
		});
	}

	private static QGraphicsItem visible(List<QGraphicsItem> found) {
		for (QGraphicsItem item : found) {
			if (item.isVisible() && item.scene() != null) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Draws a line on the scene through the shell.
	 */
	private static void draw(int x1, int y1, int x2, int y2) throws Exception {
		awaitFree();
		Panel.call(PanelScene.shellGUI, "mousePress", x1, y1);
		for (int i = 1; i <= 10; i++) {
			Panel.call(PanelScene.shellGUI, "mouseDrag", x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		Panel.call(PanelScene.shellGUI, "mouseRelease", x2, y2);
	}

	/**
	 * Presses the accept button, the last of the canvas's six colour bar buttons.
	 */
	private static void accept(QGraphicsItem canvas) throws Exception {
		QGraphicsItem bar = (QGraphicsItem) hidden(canvas, "colorsBar");
		clickWhenFree(bar, bar.boundingRect().width() * 11 / 12, bar.boundingRect().height() / 2);
	}
}
