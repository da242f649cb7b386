package com.zennotec.cp.app.appmodel;

import com.zennotec.cp.impl.sys.appmodel.LocalizerImpl;
import com.zennotec.cp.impl.sys.config.ConfigManagerImpl;
import com.zennotec.cp.impl.sys.dpe.DataPointRouter;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.DefaultCPConfigurable;
import com.zennotec.cp.sys.config.StateNode;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An application instance: its configuration, texts and data points. Created by its
 * ApplicationFactory; the application manager hands over the configuration, calls
 * configurationInitted (or initDefaultConfiguration without one) and publishes it.
 * <p>
 * Data points are numbered per application. The node at getDataPointsPath() binds each to group
 * addresses (property "&lt;index&gt;" = "1/2/3[,1/2/4]"), the node at getDataTypesPath() gives
 * its data type (property "&lt;index&gt;" = 1 boolean, 5 integer, 9 real, 13 text, ...).
 */
public abstract class ApplicationService extends DefaultCPConfigurable {

	protected int id;
	private final Hashtable values = new Hashtable();
	private final Vector listeners = new Vector();
	private ApplicationLocalizer localizer;

	public ApplicationService(String type, int instanceId, ApplicationFactory factory) {
		super(type, instanceId);
		this.id = instanceId;
		root = ConfigManagerImpl.getConfig(type, instanceId);
		setConfigurationPriority(factory != null ? factory.getConfigurationPriority(type) : 0);
	}

	/**
	 * @return the DB file of that name, kept under the storage root
	 */
	public static File getDBRootFile(String name) {
		return new File(new File(System.getProperty("mbs.storage.root", "storage"), "db"), name + ".db");
	}

	/**
	 * Takes the configuration, initializes the application with it, then keeps it (which tells of
	 * the change).
	 */
	public void setConfig(ConfigNode config) {
		root = config;
		DataPointRouter.bind(this, getNode(getDataPointsPath()), getNode(getDataTypesPath()));
		configurationInitted();
		ConfigManagerImpl.store(getType(), getInstanceId(), config);
	}

	/**
	 * Called when the application has got its configuration and its data points are bound.
	 */
	protected void configurationInitted() {
	}

	/**
	 * Called for an application that has no configuration.
	 */
	public void initDefaultConfiguration() {
	}

	/**
	 * Called when the application is stopped; the manager then unbinds its data points.
	 */
	public void stopApp() {
	}

	/**
	 * Called when the application is removed from the configuration; the manager then unbinds
	 * its data points.
	 */
	public void deleteApp() {
		values.clear();
	}

	protected String[] getDataTypesPath() {
		return new String[] {"DATA_TYPES"};
	}

	protected String[] getDataPointsPath() {
		return new String[] {"DATA_POINTS"};
	}

	/**
	 * Takes a value that arrived on a data point.
	 */
	public abstract void handleRequest(int dataPoint, Object value);

	public abstract StateNode getState();

	/**
	 * Sends the value on the group addresses of the data point: to the bus and to the other
	 * applications' data points bound to them.
	 */
	public void sendRequest(int dataPoint, Object value) {
		setDataPointValue(dataPoint, value);
		DataPointRouter.send(this, dataPoint, value);
	}

	/**
	 * @return the last value sent or received on the data point, or the default
	 */
	public Object getDataPointValue(int dataPoint, Object def) {
		Object value = values.get(Integer.valueOf(dataPoint));
		return value != null ? value : def;
	}

	/**
	 * Keeps the value of a data point; the router calls it before handleRequest.
	 */
	public void setDataPointValue(int dataPoint, Object value) {
		values.put(Integer.valueOf(dataPoint), value);
	}

	public ApplicationLocalizer getLocalizer() {
		if (localizer == null) {
			localizer = new LocalizerImpl(getType(), getInstanceId());
		}
		return localizer;
	}

	public void addConfigurationListener(ConfigurationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeConfigurationListener(ConfigurationListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Takes a configuration that was replaced from outside, and tells the listeners.
	 */
	public void configurationChangedExternally(ConfigNode config) {
		setConfig(config);
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++) {
			((ConfigurationListener) l[i]).configurationChangedExternally(this);
		}
	}
}
