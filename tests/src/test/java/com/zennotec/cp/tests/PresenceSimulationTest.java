package com.zennotec.cp.tests;

import static com.zennotec.cp.tests.PanelScene.click;
import static com.zennotec.cp.tests.PanelScene.find;
import static com.zennotec.cp.tests.PanelScene.hidden;
import static com.zennotec.cp.tests.PanelScene.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.trolltech.qt.gui.QGraphicsItem;

/**
 * The presence simulation: the CP-SIM application of 036 and its status-bar button 020, whose
 * menu item switches the configuration property ACTIVE, which is kept in the storage.
 */
public class PresenceSimulationTest {

	static BundleContext bc;
	static Object sim;

	@BeforeClass
	public static void start() throws Exception {
		PanelScene.start();
		bc = Panel.context();
		sim = bc.getService(bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(appType=CP-SIM)")[0]);
	}

	@Test(timeout = 60000)
	public void theMenuItemSwitchesActiveAndTheChangeIsSaved() throws Exception {
		assertEquals(Boolean.FALSE, active());
		QGraphicsItem button = button();
		Object recordIcon = Panel.call(button, "getIcon");
		click(button);
		QGraphicsItem item = (QGraphicsItem) await(() -> visibleItem("Play presence simulation"));
		click(item);
		assertEquals(Boolean.TRUE, active());
		assertEquals(Boolean.TRUE, saved());
		assertNotNull(await(() -> "Record presence simulation".equals(Panel.call(item, "getText")) ? item : null));
		assertNotSame(recordIcon, Panel.call(button, "getIcon"));

		click(button);
		click((QGraphicsItem) await(() -> visibleItem("Record presence simulation")));
		assertEquals(Boolean.FALSE, active());
		assertEquals(Boolean.FALSE, saved());
		assertNotNull(await(() -> Panel.call(button, "getIcon") == recordIcon ? button : null));
	}

	@Test(timeout = 60000)
	public void aProjectImportTakesTheButtonDownAndBringsItBackWithTheProjectsConfiguration() throws Exception {
		QGraphicsItem before = button();
		Object node = Panel.call(sim, "getConfig");
		Panel.call(node, "setProperty", "ACTIVE", Boolean.TRUE);
		Panel.call(sim, "setConfig", node);
		Object manager = bc.getService(bc.getServiceReference("com.zennotec.cp.sys.config.CPConfigManager"));
		InputStream in = new FileInputStream(System.getProperty("bje.cp.icp.file"));
		try {
			assertEquals(Integer.valueOf(0), Panel.call(manager, "importCPConfig", in));
		} finally {
			in.close();
		}
		assertNotNull(await(() -> {
			List<QGraphicsItem> buttons = items("SimulatedPresenceStatusComponent", "Shell.StatusBar");
			return buttons.size() == 1 && buttons.get(0) != before ? buttons.get(0) : null;
		}));
		assertEquals(Boolean.FALSE, active());
		assertEquals(Boolean.FALSE, saved());
		click(button());
		assertNotNull(await(() -> visibleItem("Play presence simulation")));
		click(button());
		assertNotNull(await(() -> visibleItem("Play presence simulation") == null ? button() : null));
	}

	private static QGraphicsItem button() throws Exception {
		List<QGraphicsItem> buttons = items("SimulatedPresenceStatusComponent", "Shell.StatusBar");
		assertEquals(1, buttons.size());
		return buttons.get(0);
	}

	private static QGraphicsItem visibleItem(String text) throws Exception {
		QGraphicsItem item = find("KMenuItem", "", text);
		return item != null && item.isVisible() ? item : null;
	}

	private static Object active() throws Exception {
		return Panel.call(Panel.call(sim, "getConfig"), "getProperty", "ACTIVE");
	}

	/**
	 * ACTIVE of the configuration kept in the storage.
	 */
	private static Object saved() throws Exception {
		final ClassLoader loader = sim.getClass().getSuperclass().getClassLoader();
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File("storage/cpconfig/CP-SIM_1.ser"))) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				return Class.forName(desc.getName(), false, loader);
			}
		};
		try {
			return Panel.call(in.readObject(), "getProperty", "ACTIVE");
		} finally {
			in.close();
		}
	}

	interface Probe {
		Object get() throws Exception;
	}

	/**
	 * Waits up to five seconds for the probe to give a value other than null.
	 */
	private static Object await(Probe probe) throws Exception {
		Object value = probe.get();
		for (int i = 0; i < 50 && value == null; i++) {
			Thread.sleep(100);
			value = probe.get();
		}
		return value;
	}
}
