package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The panel core: the sample project imported at start, application services per configuration,
 * data points by group address between applications and the bus stand-in.
 */
public class PanelCoreTest {

	static BundleContext bc;

	@BeforeClass
	public static void start() throws Exception {
		Panel.start();
		Panel.waitFor("FINISHED inital project import", 0);
		bc = Panel.context();
	}

	@Test(timeout = 60000)
	public void projectImportedAtStartThenTheImportBundleStops() throws Exception {
		Bundle icp = Panel.bundle("cp.init.project");
		for (int i = 0; i < 100 && icp.getState() == Bundle.ACTIVE; i++) {
			Thread.sleep(100);
		}
		assertEquals(Bundle.RESOLVED, icp.getState());
		for (int id = 1; id <= 4; id++) {
			assertNotNull("CP-CS " + id, app("CP-CS", id));
		}
		assertNotNull(app("CP-WELCOME", -1));
	}

	@Test(timeout = 60000)
	public void brokenProjectIsRefusedAndTheOldOneKept() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("CP-CS_9.cfg"));
		out.write("PLAN {\n\tFLOOR1 {\n}\n".getBytes());
		out.close();
		ServiceReference ref = bc.getServiceReference("com.zennotec.cp.sys.config.CPConfigManager");
		Object manager = bc.getService(ref);
		assertEquals(2, Panel.call(manager, "importCPConfig", new ByteArrayInputStream(zip.toByteArray())));
		assertEquals(1, Panel.call(manager, "importCPConfig", new ByteArrayInputStream("not a project".getBytes())));
		assertNull(app("CP-CS", 9));
		assertNotNull(app("CP-CS", 4));
	}

	@Test(timeout = 60000)
	public void listenersHearOfTheApplicationsTheirFilterMatches() throws Exception {
		final BlockingQueue<Object> created = new LinkedBlockingQueue<Object>();
		Class<?> type = Panel.bundleClass("com.zennotec.cp.app.gui", "com.zennotec.cp.app.guimodel.ApplicationListener");
		Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			if (method.getName().equals("applicationCreated")) {
				created.add(args[0]);
			}
			return method.getName().equals("hashCode") ? Integer.valueOf(1) : null;
		});
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("appFilter", bc.createFilter("(&(appType=CP-CS)(appId=2))"));
		bc.registerService(type.getName(), listener, props);
		Object service = created.poll(5, TimeUnit.SECONDS);
		assertEquals(app("CP-CS", 2), service);
		assertNull(created.poll(500, TimeUnit.MILLISECONDS));
		assertEquals("Rooms", Panel.call(Panel.call(service, "getLocalizer"), "getTitle"));
	}

	@Test(timeout = 60000)
	public void dataPointsFlowByGroupAddress() throws Exception {
		Object swap = app("CP-CS", 2), plan = app("CP-CS", 4);
		int mark = Panel.type("bus.send 1/1/1 true");
		Panel.waitFor("[bus] 1/1/1 <- true", mark);
		assertEquals(Boolean.TRUE, Panel.call(swap, "getDataPointValue", 0, Boolean.FALSE));
		assertEquals(Boolean.TRUE, Panel.call(plan, "getDataPointValue", 0, Boolean.FALSE));

		mark = Panel.printed().length();
		Panel.call(swap, "sendRequest", 3, Boolean.TRUE);
		Panel.waitFor("[bus] 1/2/2 = true", mark);
		assertEquals(Boolean.TRUE, Panel.call(plan, "getDataPointValue", 3, Boolean.FALSE));
	}

	@Test(timeout = 60000)
	public void rtcControllerHeatsByTheTemperatureFromBusAndSettings() throws Exception {
		int mark = Panel.type("bus.send 2/1/2 18.0");
		Panel.waitFor("[bus] 2/1/5 = true", mark);

		// the panel's own measurement, told through Event Admin
		System.setProperty("bje.cp.internal.temp", "30.0");
		mark = Panel.printed().length();
		Object admin = bc.getService(bc.getServiceReference("org.osgi.service.event.EventAdmin"));
		Class<?> event = admin.getClass().getClassLoader().loadClass("org.osgi.service.event.Event");
		Panel.call(admin, "sendEvent", event.getConstructor(String.class, Dictionary.class)
				.newInstance("com/zennotec/settings/CALCULATED_INTENRAL_TEMP", new Hashtable<String, Object>()));
		Panel.waitFor("[bus] 2/1/5 = false", mark);
	}

	static Object app(String type, int id) throws Exception {
		ServiceReference[] refs = bc.getServiceReferences("com.zennotec.cp.sys.config.CPConfigurable", "(&(appType=" + type + ")(appId=" + id + "))");
		assertTrue(refs == null || refs.length == 1);
		return refs != null ? bc.getService(refs[0]) : null;
	}
}
