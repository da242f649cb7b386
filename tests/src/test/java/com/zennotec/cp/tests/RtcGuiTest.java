package com.zennotec.cp.tests;

import static com.zennotec.cp.tests.PanelScene.await;
import static com.zennotec.cp.tests.PanelScene.click;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The room temperature GUIs 018 on the sample project's controllers: the control frame and the
 * bubble, the dialog, the status-bar temperature, the settings page and the demo.
 */
public class RtcGuiTest {

	static final String DEGREES = "\u00B0";
	static BundleContext bc;

	@BeforeClass
	public static void start() throws Exception {
		PanelScene.start();
		bc = Panel.context();
	}

	@Test(timeout = 60000)
	public void controlFrameAndBubbleShowTheControllerAndChangeItsMode() throws Exception {
		Object rtc = rtc(1);
		show(1);
		QGraphicsItem frame = frame("ControlScreen CP-CS, 1", rtc);
		assertEquals("21.0" + DEGREES + "C", Panel.call(frame, "getText"));
		QGraphicsItem modes = (QGraphicsItem) hidden(frame, "mainArea");
		double w = modes.boundingRect().width(), y = modes.boundingRect().height() / 2;
		QPointF from = modes.mapToScene(w * 0.75, y), to = modes.mapToScene(w * 0.25, y);
		Panel.call(PanelScene.shellGUI, "mousePress", (int) from.x(), (int) from.y());
		Panel.call(PanelScene.shellGUI, "mouseDrag", (int) (from.x() + to.x()) / 2, (int) from.y());
		Panel.call(PanelScene.shellGUI, "mouseDrag", (int) to.x(), (int) to.y());
		Panel.call(PanelScene.shellGUI, "mouseRelease", (int) to.x(), (int) to.y());
		assertEquals(Integer.valueOf(3), await(rtc, "getHeatingMode", Integer.valueOf(3)));

		show(3);
		QGraphicsItem bubble = null;
		for (QGraphicsItem item : items("RTCBubble", "ControlScreen CP-CS, 3")) {
			bubble = item.sceneBoundingRect().x() < 400 ? item : bubble;
		}
		assertEquals(Integer.valueOf(2), await(bubble, "getSelectedMode", Integer.valueOf(2)));
		double h = bubble.boundingRect().height();
		click(bubble, h / 2, h / 2);
		Object[] steps = (Object[]) hidden(bubble, "stepButtons");
		assertEquals(3, steps.length);
		Thread.sleep(500);
		click((QGraphicsItem) steps[1]);
		assertEquals(Integer.valueOf(1), await(rtc, "getHeatingMode", Integer.valueOf(1)));
		assertEquals(Integer.valueOf(0), await(bubble, "getSelectedMode", Integer.valueOf(0)));
	}

	@Test(timeout = 60000)
	public void dialogSetsSetpointOperationAndFanAndTheControllerAnswers() throws Exception {
		Object rtc1 = rtc(1);
		show(1);
		Object dialog = openDialog(frame("ControlScreen CP-CS, 1", rtc1), rtc1);
		QGraphicsItem slider = (QGraphicsItem) hidden(dialog, "temperatureSlider");
		click(slider, slider.boundingRect().width() * 0.8, slider.boundingRect().height() / 2);
		Object setpoint = hidden(slider, "heatingTemperature");
		assertNotEquals(Double.valueOf(21.0), setpoint);
		assertEquals(setpoint, await(rtc1, "current_setpoint", setpoint));
		Panel.call(dialog, "hideDialog");

		Object rtc2 = rtc(2);
		Hashtable<String, Object> page = new Hashtable<String, Object>();
		page.put("PAGE_ID", Integer.valueOf(2));
		show(2);
		Panel.call(bc.getService(bc.getServiceReference("com.zennotec.cp.app.guimodel.KShell")), "showApplicationGUI", "CP-CS", 2, page);
		PanelScene.settle("ControlScreen CP-CS, 2");
		dialog = openDialog(frame("ControlScreen CP-CS, 2", rtc2), rtc2);
		Object heating = hidden(rtc2, "current_setpoint");
		click((QGraphicsItem) hidden(dialog, "coolingButton"));
		assertEquals(Integer.valueOf(0), await(rtc2, "getHeatingCoolingOperation", Integer.valueOf(0)));
		for (int i = 0; i < 50 && heating.equals(hidden(rtc2, "current_setpoint")); i++) {
			Thread.sleep(100);
		}
		assertNotEquals(heating, hidden(rtc2, "current_setpoint"));
		click((QGraphicsItem) hidden(dialog, "fanManualButton"));
		assertEquals(Integer.valueOf(0), await(rtc2, "getFanLevelControl", Integer.valueOf(0)));
		QGraphicsItem fan = (QGraphicsItem) hidden(dialog, "fanCoilSlider");
		double h = fan.boundingRect().height();
		click(fan, fan.boundingRect().width() - h / 2, h / 2);
		assertEquals(Integer.valueOf(1), await(rtc2, "getCurrentFanLevel", Integer.valueOf(1)));
		Panel.call(dialog, "hideDialog");
	}

	@Test(timeout = 60000)
	public void statusBarTemperatureOpensTheDialog() throws Exception {
		Object rtc1 = rtc(1);
		List<QGraphicsItem> views = items("RTCStatusBarView", "Shell.StatusBar");
		assertEquals(1, views.size());
		Panel.call(openDialog(views.get(0), rtc1), "hideDialog");
	}

	@Test(timeout = 60000)
	public void settingsPageSavesItsValuesIntoTheConfiguration() throws Exception {
		Object rtc1 = rtc(1);
		Object config = Panel.call(rtc1, "getConfig");
		Panel.call(config, "setProperty", "EXT_OFFSET", Byte.valueOf((byte) 5));
		Panel.waitFor("switch to CP-SETTINGS -1: 0", Panel.type("shell.show CP-SETTINGS -1"));
		QGraphicsItem row = null;
		for (int i = 0; i < 50 && row == null; i++) {
			Thread.sleep(100);
			row = PanelScene.find("KLabel", "SettingsScreen", "Living room");
		}
		click(row);
		List<QGraphicsItem> panels = items("RTCSettingsPanel", "SettingsScreen");
		for (int i = 0; i < 50 && panels.isEmpty(); i++) {
			Thread.sleep(100);
			panels = items("RTCSettingsPanel", "SettingsScreen");
		}
		Object panel = panels.get(0);
		Object offset = hidden(panel, "offsetInput");
		assertEquals(Integer.valueOf(5), Panel.call(offset, "getValue"));
		Method setValue = offset.getClass().getDeclaredMethod("setValue", int.class);
		setValue.setAccessible(true);
		setValue.invoke(offset, 0);
		Panel.call(hidden(panel, "tempUnitSelectBox"), "setSelection", 1);
		click(PanelScene.find("KPushButton", "SettingsScreen", "Save"));

		config = Panel.call(rtc1, "getConfig");
		assertEquals(Byte.valueOf((byte) 2), Panel.call(config, "getProperty", "TEMP_UNIT"));
		assertNull(Panel.call(config, "getProperty", "EXT_OFFSET"));
		Object stored = Panel.call(Panel.bundleClass("com.zennotec.cp.sys", "com.zennotec.cp.impl.sys.config.ConfigManagerImpl"), "getConfig", "CP-RTC", 1);
		assertEquals(Byte.valueOf((byte) 2), Panel.call(stored, "getProperty", "TEMP_UNIT"));
		Object view = items("RTCStatusBarView", "Shell.StatusBar").get(0);
		assertEquals("69.8" + DEGREES + "F", await(hidden(view, "textLabel"), "getText", "69.8" + DEGREES + "F"));
	}

	@Test(timeout = 60000)
	public void demoRunsItsWindow() throws Exception {
		String[] folders = { "018_rtc2", "011_rtc2", "028_cpgui", "027_cpsys", "029_shell", "stubs/qtjambi", "026_mbs" };
		StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
		for (String folder : folders) {
			path.append(File.pathSeparator).append(new File("../../../" + folder + "/target/classes").getCanonicalPath());
		}
		Process demo = new ProcessBuilder("java", "-cp", path.toString(), "com.zennotec.cp.impl.gui.rtc2.RTCControllerImpl").redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(demo.getInputStream()));
			String line = out.readLine();
			while (line != null && !line.equals("QApplication.exec()")) {
				line = out.readLine();
			}
			assertEquals("QApplication.exec()", line);
			assertTrue(demo.isAlive());
		} finally {
			demo.destroy();
		}
	}

	private static void show(int id) throws Exception {
		Panel.waitFor("switch to CP-CS " + id + ": 0", Panel.type("shell.show CP-CS " + id));
	}

	private static Object rtc(int id) throws Exception {
		ServiceReference[] refs = bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(&(appType=CP-RTC)(appId=" + id + "))");
		return bc.getService(refs[0]);
	}

	/**
	 * The control frame of the controller inside the component.
	 */
	private static QGraphicsItem frame(String inside, Object rtc) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (QGraphicsItem item : items("RTCControlFrame", inside)) {
				if (hidden(item, "rtc") == rtc) {
					return item;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no control frame in " + inside);
	}

	/**
	 * Clicks the view (the sub-area of a control frame) and waits for the controller's dialog.
	 */
	private static Object openDialog(QGraphicsItem view, Object rtc) throws Exception {
		click(view.getClass().getSimpleName().equals("RTCControlFrame") ? (QGraphicsItem) hidden(view, "subArea") : view);
		for (int i = 0; i < 50; i++) {
			for (QGraphicsItem dialog : items("RTCDialog", "")) {
				if (dialog.isVisible() && hidden(dialog, "rtc") == rtc) {
					return dialog;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}
}
