package com.zennotec.cp.impl.sys.config;

import com.zennotec.cp.impl.sys.Activator;
import com.zennotec.cp.sys.config.CPConfigManager;
import com.zennotec.cp.sys.config.ConfigNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the configuration tree and the texts of each application instance, from the imported
 * project, under &lt;storage&gt;/cpconfig so that they last across restarts.
 * <p>
 * A project file is a zip holding &lt;TYPE&gt;_&lt;id&gt;.cfg (the tree, see ConfigFile) per instance
 * and &lt;TYPE&gt;_&lt;language&gt;.properties, the texts of the type's instances, whose keys start
 * with the instance id and a point ("3.TITLE"), except for instance -1 ("TITLE").
 */
public class ConfigManagerImpl implements CPConfigManager {

	/** Status of importCPConfig: the file holds no configuration. */
	public static final int NO_CONFIGURATION = 1;
	/** Status of importCPConfig: the file cannot be read. */
	public static final int UNREADABLE = 2;
	/** The topic of a configuration change is this prefix and the type. */
	public static final String CONFIG_TOPIC = "com/zennotec/config/";
	public static final String UPDATE_TOPIC = "com/zennotec/update";

	private static ConfigManagerImpl instance;

	private final File dir;
	private final Hashtable configs = new Hashtable();
	private final Hashtable texts = new Hashtable();
	private ConfigListener listener;

	/**
	 * Told when a project has been imported.
	 */
	public interface ConfigListener {
		void configurationImported();
	}

	public ConfigManagerImpl(File dir) {
		this.dir = dir;
		dir.mkdirs();
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			try {
				InputStream in = new FileInputStream(files[i]);
				try {
					if (name.endsWith(".ser")) {
						configs.put(name.substring(0, name.length() - 4), new ObjectInputStream(in).readObject());
					} else if (name.endsWith(".properties")) {
						Properties p = new Properties();
						p.load(in);
						texts.put(name.substring(0, name.length() - 11), p);
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Activator.log.error("[CPConfig] Cannot read " + files[i], e);
			}
		}
		instance = this;
	}

	public void setListener(ConfigListener listener) {
		this.listener = listener;
	}

	public int importCPConfig(InputStream in) {
		Hashtable newConfigs = new Hashtable();
		Hashtable newTexts = new Hashtable();
		try {
			ZipInputStream zip = new ZipInputStream(in);
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
				if (name.endsWith(".cfg")) {
					String key = name.substring(0, name.length() - 4);
					int sep = key.lastIndexOf('_');
					if (sep <= 0) {
						throw new IOException("no instance id in " + name);
					}
					Integer.parseInt(key.substring(sep + 1));
					newConfigs.put(key, ConfigFile.read(new ByteArrayInputStream(readAll(zip)), key.substring(0, sep)));
				} else if (name.endsWith(".properties")) {
					Properties p = new Properties();
					p.load(new InputStreamReader(new ByteArrayInputStream(readAll(zip)), "UTF-8"));
					newTexts.put(name.substring(0, name.length() - 11), p);
				}
			}
		} catch (Exception e) {
			Activator.log.error("[CPConfig] Project not imported", e);
			return UNREADABLE;
		}
		if (newConfigs.isEmpty()) {
			Activator.log.error("[CPConfig] The project holds no configuration", null);
			return NO_CONFIGURATION;
		}
		postUpdate(1);
		synchronized (this) {
			File[] old = dir.listFiles();
			for (int i = 0; old != null && i < old.length; i++) {
				old[i].delete();
			}
			configs.clear();
			texts.clear();
			texts.putAll(newTexts);
			for (Enumeration e = newTexts.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				write(key + ".properties", newTexts.get(key));
			}
			for (Enumeration e = newConfigs.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				put(key, (ConfigNode) newConfigs.get(key));
			}
		}
		Activator.log.info("[CPConfig] Imported " + newConfigs.size() + " configurations");
		if (listener != null) {
			listener.configurationImported();
		}
		postUpdate(2);
		return 0;
	}

	/**
	 * Posts com/zennotec/update with the id: 1 before a project is applied, 2 after.
	 */
	private static void postUpdate(int id) {
		Hashtable props = new Hashtable();
		props.put("id", Integer.valueOf(id));
		Activator.postEvent(UPDATE_TOPIC, props);
	}

	/**
	 * @return the keys &lt;TYPE&gt;_&lt;id&gt; of the configured instances
	 */
	public synchronized String[] getInstances() {
		String[] keys = new String[configs.size()];
		int i = 0;
		for (Enumeration e = configs.keys(); e.hasMoreElements();) {
			keys[i++] = (String) e.nextElement();
		}
		return keys;
	}

	/**
	 * @return the configuration of the instance, or null
	 */
	public static ConfigNode getConfig(String type, int id) {
		ConfigManagerImpl m = instance;
		return m != null ? (ConfigNode) m.configs.get(type + '_' + id) : null;
	}

	/**
	 * Keeps the configuration of the instance, and posts the change on com/zennotec/config/&lt;TYPE&gt;
	 * with appType and appId.
	 */
	public static void store(String type, int id, ConfigNode config) {
		ConfigManagerImpl m = instance;
		if (m != null && config != null) {
			synchronized (m) {
				m.put(type + '_' + id, config);
			}
			Hashtable props = new Hashtable();
			props.put("appType", type);
			props.put("appId", Integer.valueOf(id));
			Activator.postEvent(CONFIG_TOPIC + type, props);
		}
	}

	/**
	 * @return the texts of the type in the language, or null
	 */
	public static Properties getTexts(String type, String language) {
		ConfigManagerImpl m = instance;
		return m != null ? (Properties) m.texts.get(type + '_' + language) : null;
	}

	private void put(String key, ConfigNode config) {
		configs.put(key, config);
		write(key + ".ser", config);
	}

	private void write(String name, Object o) {
		try {
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				if (o instanceof Properties) {
					((Properties) o).store(out, null);
				} else {
					ObjectOutputStream oos = new ObjectOutputStream(out);
					oos.writeObject(o);
					oos.flush();
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Activator.log.error("[CPConfig] Cannot save " + name, e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
