package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsView;
import com.trolltech.qt.gui.QWidget;

/**
 * The app tool 024: a dummy application registered with the bjea commands gets its service and
 * its GUI in the shell, its on button runs the job action under the wait dialog, and the saved
 * registrations come back when the tool starts again.
 */
public class AppToolTest {

	@Test(timeout = 120000)
	public void dummyApplicationRunsItsJobUnderTheWaitDialogAndIsSaved() throws Exception {
		File apps = new File("apptool.apps.txt");
		apps.delete();
		Panel.start();
		Panel.waitFor("[Shell] home screen shown", 0);
		BundleContext bc = Panel.context();
		Panel.type("bjea.rega DUMMY");
		Panel.type("bjea.regg DUMMY");
		Panel.waitFor("DUMMY -1 \"DUMMY\" level 0 gui", Panel.type("shell.apps"));
		ServiceReference[] refs = bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(&(appType=DUMMY)(appId=-1))");
		Object service = bc.getService(refs[0]);
		assertEquals("test.bje.cp.apptool.DummyAPPService", service.getClass().getName());
		refs = bc.getServiceReferences("com.zennotec.cp.app.guimodel.ApplicationGUIFactory", null);
		int ours = 0;
		for (int i = 0; i < refs.length; i++) {
			ours += "test.bje.cp.apptool".equals(refs[i].getBundle().getSymbolicName()) ? 1 : 0;
		}
		assertEquals(1, ours);

		// the on button runs the job: 3 s, the wait dialog at once
		Object config = Panel.call(service, "getConfig");
		Panel.call(config, "setProperty", "ACTION_ON", "job");
		Object job = Panel.call(config, "getChild", "job");
		Panel.call(job, "setProperty", "jobTime", Integer.valueOf(3000));
		Panel.call(job, "setProperty", "msDialogDelay", Integer.valueOf(0));
		Panel.call(job, "setProperty", "jobInfo", "Dummy wait");
		Panel.waitFor("switch to DUMMY -1: 0", Panel.type("shell.show DUMMY -1"));
		QGraphicsScene scene = scene();
		QGraphicsItem on = find(scene, "getText", "I");
		Object shellGUI = bc.getService(bc.getServiceReference("com.zennotec.cp.app.guimodel.spi.ShellGUI"));
		int x = (int) on.sceneBoundingRect().x() + 10, y = (int) on.sceneBoundingRect().y() + 10;
		Panel.call(shellGUI, "mousePress", x, y);
		Panel.call(shellGUI, "mouseRelease", x, y);
		assertNotNull("no wait dialog", waitFind(scene, "getText", "Dummy wait"));
		assertNotNull(waitFind(scene, "getHeadlineText", "r m0 t3000cs"));
		assertNotNull(waitFind(scene, "getHeadlineText", "r m0 t3000cse"));
		for (int i = 0; i < 50 && find(scene, "getText", "Dummy wait") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(find(scene, "getText", "Dummy wait"));

		// saved, then registered again when the tool starts again
		Panel.waitFor("switch to home: 0", Panel.type("shell.home"));
		Panel.waitFor("Saving apps file", Panel.type("bjea.save"));
		try {
			for (int i = 0; i < 50 && !(apps.exists() && new String(Files.readAllBytes(apps.toPath())).contains("DUMMY;0;1000")); i++) {
				Thread.sleep(100);
			}
			assertTrue(new String(Files.readAllBytes(apps.toPath())).contains("DUMMY;0;1000"));
			Bundle tool = Panel.bundle("test.bje.cp.apptool");
			tool.stop();
			assertNull(bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(appType=DUMMY)"));
			int mark = Panel.printed().length();
			tool.start();
			Panel.waitFor("Register ApplicationFactory: DUMMY instance: 0 prio: 1000", mark);
			Panel.waitFor("DUMMY -1 \"DUMMY\" level 0 gui", Panel.type("shell.apps"));
		} finally {
			apps.delete();
		}
	}

	private static QGraphicsScene scene() {
		final QGraphicsScene[] scene = new QGraphicsScene[1];
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				for (QWidget w : QApplication.allWidgets()) {
					if ("BJE3.0 Splashscreen".equals(w.objectName())) {
						scene[0] = ((QGraphicsView) w).scene();
					}
				}
			}
		});
		return scene[0];
	}

	private static QGraphicsItem waitFind(QGraphicsScene scene, String getter, String text) throws InterruptedException {
		QGraphicsItem item = find(scene, getter, text);
		for (int i = 0; i < 50 && item == null; i++) {
			Thread.sleep(100);
			item = find(scene, getter, text);
		}
		return item;
	}

	/**
	 * The visible item whose getter gives that text, or null.
	 */
	private static QGraphicsItem find(final QGraphicsScene scene, final String getter, final String text) {
		final QGraphicsItem[] found = new QGraphicsItem[1];
		QCoreApplication.invokeAndWait(new Runnable() {
			public void run() {
				for (QGraphicsItem item : scene.items()) {
					try {
						if (found[0] == null && item.isVisible() && text.equals(Panel.call(item, getter))) {
							found[0] = item;
						}
					} catch (Exception e) {
					}
				}
			}
		});
		return found[0];
	}
}
