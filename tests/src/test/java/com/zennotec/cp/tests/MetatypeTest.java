package com.zennotec.cp.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.zalnoren.mbs.framework.access.FrameworkAccess;

/**
 * 007's metatype index over test bundles with a Config header and with an OSGi metatype XML.
 * Runs in name order: the last test deletes the index.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MetatypeTest {

	private static final String PROPERTIES = "config.name=Test configuration\nport.name=Port\nosgi.name=OSGi test\n";
	private static final String PROPERTIES_DE = "config.name=Testkonfiguration\nport.name=Anschluss\nosgi.name=OSGi-Test\n";
	private static final String CONFIG_XML = "<MetaData><OCD id='test.config' name='%config.name' description='A test'>"
			+ "<AD id='port' name='%port.name' type='Integer' default='80'/></OCD></MetaData>";
	private static final String OSGI_XML = "<metatype:MetaData xmlns:metatype='http://www.osgi.org/xmlns/metatype/v1.1.0'>"
			+ "<OCD id='osgi.ocd' name='%osgi.name'><AD id='port' name='%port.name' type='Integer' default='80'/></OCD>"
			+ "<Designate pid='test.osgi'><Object ocdref='osgi.ocd'/></Designate>"
			+ "<Designate factoryPid='test.factory'><Object ocdref='osgi.ocd'/></Designate></metatype:MetaData>";

	private static BundleContext context;
	private static Bundle configBundle;
	private static Bundle osgiBundle;

	@BeforeClass
	public static void start() throws Exception {
		File external = Files.createTempDirectory("configs").toFile();
		Files.write(new File(external, "test.external.xml").toPath(), "<MetaData><OCD id='test.external' name='External OCD'/></MetaData>".getBytes());
		System.setProperty("mbs.mtp.externalDir", external.getPath());
		Panel.start();
		context = FrameworkUtil.getBundle(Panel.bundleClass("com.zalnoren.mbs.platform", "org.mbs.services.metatype.MetaDataPlugin")).getBundleContext();
		// the type Config, storable, as a configuration bundle would declare it
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("MetaData", "Config");
		context.registerService("org.mbs.services.metatype.MetaDataPlugin", proxy("MetaDataPlugin", (p, m, a) -> Boolean.TRUE), props);
		configBundle = install("test.config", "xml=config.xml;pid=test.config;name=Test;version=1.0, xml=none.xml;pid=test.external;name=External, xml=broken.xml;pid=test.broken",
				"config.xml", CONFIG_XML, "broken.xml", "<MetaData><OCD");
		osgiBundle = install("test.osgi", null, "OSGI-INF/metatype/x.xml", OSGI_XML);
	}

	@Test(timeout = 60000)
	public void aConfigHeaderBundleIsIndexed() throws Exception {
		Object info = Panel.call(service("org.osgi.service.metatype.MetaTypeService"), "getMetaTypeInformation", configBundle);
		List<String> pids = Arrays.asList((String[]) Panel.call(info, "getPids"));
		assertTrue(pids.toString(), pids.contains("test.config") && pids.contains("test.external"));
		Object ocd = Panel.call(info, "getObjectClassDefinition", "test.config", "de");
		assertEquals("Testkonfiguration", Panel.call(ocd, "getName"));
		Object[] ads = (Object[]) Panel.call(ocd, "getAttributeDefinitions", -1);
		assertEquals("Anschluss", Panel.call(ads[0], "getName"));
		assertEquals("80", ((String[]) Panel.call(ads[0], "getDefaultValue"))[0]);
		assertEquals("Test configuration", Panel.call(Panel.call(info, "getObjectClassDefinition", "test.config", null), "getName"));
		// the header's none.xml is replaced by <mbs.mtp.externalDir>/test.external.xml
		assertEquals("External OCD", Panel.call(Panel.call(info, "getObjectClassDefinition", "test.external", null), "getName"));
	}

	@Test(timeout = 60000)
	public void bOsgiXmlBundleIsIndexed() throws Exception {
		Object info = Panel.call(service("org.osgi.service.metatype.MetaTypeService"), "getMetaTypeInformation", osgiBundle);
		assertEquals("[test.osgi]", Arrays.toString((String[]) Panel.call(info, "getPids")));
		assertEquals("[test.factory]", Arrays.toString((String[]) Panel.call(info, "getFactoryPids")));
		assertEquals("[de]", Arrays.toString((String[]) Panel.call(info, "getLocales")));
		assertEquals("OSGi-Test", Panel.call(Panel.call(info, "getObjectClassDefinition", "test.osgi", "de"), "getName"));
		assertEquals("OSGi test", Panel.call(Panel.call(info, "getObjectClassDefinition", "test.factory", null), "getName"));
		// the XML's location in the bundle, also from Felix's bundle:// entry URLs
		URL xml = (URL) Panel.call(service("org.mbs.services.metatype.MetaDataManager"), "getMetaTypeProviderResource", "test.osgi");
		assertTrue(String.valueOf(xml), xml != null && xml.getPath().endsWith("/OSGI-INF/metatype/x.xml"));
	}

	@Test(timeout = 60000)
	public void cListenerHearsTheChanges() throws Exception {
		final List<String> heard = new Vector<String>();
		Object listener = proxy("MetaDataListener", (p, m, a) -> {
			heard.add(a[0] + " " + a[2] + " " + a[3] + " " + a[4]);
			return null;
		});
		Panel.call(service("org.mbs.services.metatype.MetaDataManager"), "addMetaDataListener", listener, null);
		Bundle b = install("test.listened", "xml=config.xml;pid=test.listened;version=1.0", "config.xml", CONFIG_XML);
		b.update(new ByteArrayInputStream(jar("test.listened", "xml=config.xml;pid=test.listened;version=2.0", "config.xml", CONFIG_XML)));
		assertEquals("[0 Config test.listened 1.0, 4 Config test.listened 2.0]", heard.toString());
		Panel.call(service("org.mbs.services.metatype.MetaDataManager"), "removeMetaDataListener", listener);
		b.uninstall();
	}

	@Test(timeout = 60000)
	public void dIndexSurvivesARestartFromTheDB() throws Exception {
		aConfigHeaderBundleIsIndexed();
		// bundle content read through this from the restart on would mean the bundles were processed again
		final List<String> reads = new Vector<String>();
		context.registerService(FrameworkAccess.class.getName(), new FrameworkAccess() {
			public InputStream getResource(Bundle bundle, String path) throws IOException {
				reads.add(bundle.getSymbolicName() + " " + path);
				URL url = bundle.getResource(path);
				return url == null ? null : url.openStream();
			}

			public boolean hasHeader(Bundle bundle, String name) {
				if (bundle.getSymbolicName() != null && bundle.getSymbolicName().startsWith("test.")) {
					reads.add(bundle.getSymbolicName() + " " + name);
				}
				return bundle.getHeaders().get(name) != null;
			}
		}, null);
		Bundle metatype = FrameworkUtil.getBundle(Panel.bundleClass("com.zalnoren.mbs.metatype", "com.zalnoren.mbs.impl.services.metatype.Activator"));
		metatype.stop();
		metatype.start();
		aConfigHeaderBundleIsIndexed();
		bOsgiXmlBundleIsIndexed();
		assertEquals("[]", reads.toString());
	}

	@Test(timeout = 60000)
	public void eConsoleCommandsAnswer() throws Exception {
		aConfigHeaderBundleIsIndexed();
		String out = Panel.waitFor(" bundle(s) indexed", Panel.type("mtp.list"));
		assertTrue(out, out.contains("  test.config\tConfig\t1.0\tTest") && out.contains("  test.osgi\tConfig_OSGi\t1.0\tOSGi Metatype OCD"));
		out = Panel.waitFor("\tdefault 80", Panel.type("mtp.show test.config de"));
		assertTrue(out, out.contains("OCD test.config: Testkonfiguration - A test (bundle " + configBundle.getBundleId() + ", version 1.0)"));
		assertTrue(out, out.contains("  port\tAnschluss\ttype 3\tdefault 80"));
		// a parse error ends in the IllegalArgumentException of a document without OCDs
		Panel.waitFor("Not a metatype xml.", Panel.type("mtp.show test.broken"));
		Panel.waitFor("MetaData index deleted", Panel.type("mtp.delete"));
		assertTrue(Panel.waitFor(" bundle(s) indexed", Panel.type("mtp.list")).startsWith("0 bundle(s) indexed"));
	}

	private static Object service(String name) {
		return context.getService(context.getServiceReference(name));
	}

	/**
	 * An object of the interface of org.mbs.services.metatype that the started bundles use.
	 */
	private static Object proxy(String name, InvocationHandler handler) throws Exception {
		Class<?> type = Panel.bundleClass("com.zalnoren.mbs.platform", "org.mbs.services.metatype." + name);
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> m.getName().equals("equals") ? p == a[0]
				: m.getName().equals("hashCode") ? System.identityHashCode(p) : m.getName().equals("toString") ? name : handler.invoke(p, m, a));
	}

	private static Bundle install(String name, String config, String... entries) throws Exception {
		return context.installBundle(name, new ByteArrayInputStream(jar(name, config, entries)));
	}

	/**
	 * A bundle with the Config header when given, the l10n files and the entries (path, text).
	 */
	private static byte[] jar(String name, String config, String... entries) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		mf.getMainAttributes().putValue("Bundle-SymbolicName", name);
		if (config != null) {
			mf.getMainAttributes().putValue("Config", config);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes, mf);
		entries = Arrays.copyOf(entries, entries.length + 4);
		entries[entries.length - 4] = "OSGI-INF/l10n/bundle.properties";
		entries[entries.length - 3] = PROPERTIES;
		entries[entries.length - 2] = "OSGI-INF/l10n/bundle_de.properties";
		entries[entries.length - 1] = PROPERTIES_DE;
		for (int i = 0; i < entries.length; i += 2) {
			jar.putNextEntry(new ZipEntry(entries[i]));
			jar.write(entries[i + 1].getBytes("UTF-8"));
		}
		jar.close();
		return bytes.toByteArray();
	}
}
