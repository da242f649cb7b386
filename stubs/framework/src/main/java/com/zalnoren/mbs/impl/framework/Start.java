// Stand-in for the platform's OSGi framework launcher: hands on to Apache Felix.
package com.zalnoren.mbs.impl.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.microemu.microedition.ImplFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.io.ConnectionFactory;
import org.osgi.service.io.ConnectorService;

/**
 * Reads the framework properties (system property <code>mbs.framework.properties</code>, default
 * <code>framework.properties</code>), exports the packages of the plain jars on the class path from
 * the system bundle, installs every bundle of the list (<code>mbs.bundles.list</code>, relative to the
 * properties file) and then starts them in list order. The framework storage is kept: a bundle
 * installed at an earlier start stays, is updated when its jar is newer, and is started by the
 * framework only as its persistent state says. Returns when the framework stops. Before the
 * bundles, the IO <code>ConnectorService</code> (also behind <code>javax.microedition.io.Connector</code>)
 * and an <code>http</code> <code>ConnectionFactory</code> are registered.
 */
public class Start {

	public static void main(String[] args) {
		try {
			File propsFile = new File(System.getProperty("mbs.framework.properties", "framework.properties")).getAbsoluteFile();
			Properties props = new Properties();
			if (propsFile.isFile()) {
				InputStream in = new FileInputStream(propsFile);
				props.load(in);
				in.close();
			}
			Map config = new HashMap();
			for (Enumeration en = props.propertyNames(); en.hasMoreElements();) {
				String key = (String) en.nextElement();
				if (System.getProperty(key) == null) {
					System.setProperty(key, props.getProperty(key));
				}
				config.put(key, System.getProperty(key));
			}
			// org.osgi.* is left out of the class path packages; the IO service's API is given here
			String extra = classPathPackages();
			extra = "org.osgi.service.io;version=1.0" + (extra.length() > 0 ? "," + extra : "");
			String given = (String) config.get(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA);
			if (given != null && given.length() > 0) {
				extra = extra.length() > 0 ? given + "," + extra : given;
			}
			config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, extra);

			FrameworkFactory factory = (FrameworkFactory) ServiceLoader.load(FrameworkFactory.class).iterator().next();
			final Framework framework = factory.newFramework(config);
			framework.init();
			Runtime.getRuntime().addShutdownHook(new Thread("mBS shutdown") {
				public void run() {
					try {
						framework.stop();
						framework.waitForStop(5000);
					} catch (Exception e) {
					}
				}
			});

			BundleContext bc = framework.getBundleContext();
			IOConnector io = new IOConnector(bc);
			bc.registerService(ConnectorService.class.getName(), io, null);
			ImplFactory.registerGCF(null, io);
			Hashtable http = new Hashtable();
			http.put(ConnectionFactory.IO_SCHEME, new String[] {"http"});
			bc.registerService(ConnectionFactory.class.getName(), new HttpConnectionFactory(), http);
			File list = new File(propsFile.getParentFile(), props.getProperty("mbs.bundles.list", "bundles.list"));
			Vector bundles = new Vector();
			List installed = Arrays.asList(bc.getBundles());
			List lines = list.isFile() ? Files.readAllLines(list.toPath()) : new Vector();
			for (Iterator it = lines.iterator(); it.hasNext();) {
				String line = ((String) it.next()).trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				File jar = new File(line).isAbsolute() ? new File(line) : new File(list.getParentFile(), line);
				try {
					Bundle b = bc.installBundle(jar.toURI().toString());
					if (installed.contains(b) && jar.lastModified() > b.getLastModified()) {
						b.update();
					}
					bundles.add(b);
				} catch (Exception e) {
					System.out.println("[Start] cannot install " + jar + ": " + e);
				}
			}
			framework.start();

			int started = 0;
			for (int i = 0; i < bundles.size(); i++) {
				Bundle b = (Bundle) bundles.elementAt(i);
				if (b.getHeaders().get(Constants.FRAGMENT_HOST) != null) {
					continue;
				}
				try {
					boolean kept = installed.contains(b);
					if (!kept) {
						b.start();
					}
					if (!kept || b.getState() == Bundle.ACTIVE) {
						started++;
					}
				} catch (Exception e) {
					System.out.println("[Start] cannot start " + b.getSymbolicName() + ": " + e);
					e.printStackTrace();
				}
			}
			System.out.println("[Start] " + started + " of " + bundles.size() + " bundles started");
			framework.waitForStop(0);
		} catch (Exception e) {
			System.out.println("[Start] framework failed: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * The packages of every class path entry that is not itself a bundle, comma separated.
	 */
	static String classPathPackages() throws IOException {
		TreeSet packages = new TreeSet();
		String[] entries = System.getProperty("java.class.path", "").split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++) {
			File f = new File(entries[i]);
			if (f.isFile()) {
				JarFile jar = new JarFile(f);
				Manifest mf = jar.getManifest();
				if (mf == null || mf.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME) == null) {
					for (Enumeration en = jar.entries(); en.hasMoreElements();) {
						addPackage(packages, ((JarEntry) en.nextElement()).getName());
					}
				}
				jar.close();
			} else if (f.isDirectory() && !new File(f, "META-INF/MANIFEST.MF").isFile()) {
				addDirectory(packages, f, "");
			}
		}
		StringBuffer sb = new StringBuffer();
		for (Iterator it = packages.iterator(); it.hasNext();) {
			sb.append(sb.length() > 0 ? "," : "").append(it.next());
		}
		return sb.toString();
	}

	private static void addDirectory(TreeSet packages, File dir, String path) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = path + files[i].getName();
			if (files[i].isDirectory()) {
				addDirectory(packages, files[i], name + "/");
			} else {
				addPackage(packages, name);
			}
		}
	}

	private static void addPackage(TreeSet packages, String name) {
		int slash = name.lastIndexOf('/');
		if (!name.endsWith(".class") || slash < 0 || name.startsWith("META-INF/")) {
			return;
		}
		String pkg = name.substring(0, slash).replace('/', '.');
		if (!pkg.startsWith("java.") && !pkg.startsWith("org.osgi.") && !pkg.startsWith("org.apache.felix.")) {
			packages.add(pkg);
		}
	}
}
