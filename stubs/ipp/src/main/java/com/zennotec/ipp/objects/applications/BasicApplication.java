// Stand-in for the IPP designer's base of application objects (configuration node, properties, data points).
package com.zennotec.ipp.objects.applications;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.objects.IGenericContainer;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.IObjectListener;
import com.zennotec.ipp.core.objects.IPPObjectOperationException;
import com.zennotec.ipp.core.objects.Status;
import com.zennotec.ipp.core.properties.MetaDataEvent;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.properties.PropertyDescriptor;
import com.zennotec.ipp.core.properties.PropertyDescriptorGroup;
import com.zennotec.ipp.core.undo.DoManager;
import com.zennotec.ipp.gui.print.IPrintData;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

/**
 * Property ids are "cfgName.KEY"; the value is kept in the configuration node under KEY (other
 * keys as they are). getProperty falls back to the ipp properties, then to the default.
 */
public abstract class BasicApplication implements IObject {
	protected String cfgName;
	protected ConfigNode configuration = new ConfigNode();
	protected Properties ippProps = new Properties();
	private IGenericContainer parent;
	private final List<IObjectListener> listeners = new ArrayList<IObjectListener>();

	public BasicApplication(IGenericContainer parent, boolean template) throws IPPObjectOperationException {
		cfgName = getCfgName();
		if (getPropertyDescriptors() == null) {
			throw new IPPObjectOperationException("no metadata for " + getGenericID());
		}
		configuration.setName(cfgName);
		this.parent = parent;
	}

	protected abstract PropertyDescriptor getNamePD();

	protected abstract String getGenericID();

	protected abstract String getCfgName();

	protected abstract String getAppSavePath();

	public abstract String getGroup();

	public abstract boolean hasCustomEditor();

	public abstract boolean isCompact();

	public abstract Status isValid();

	public abstract void createComponent(Composite parent);

	public abstract List<String> getAdditionalConfigurations();

	public abstract String getPluginId();

	public abstract List<IPrintData> getPrintInfo(boolean printChildren, int infoToPrint);

	/** Puts the configuration back to its defaults. */
	public abstract void resetConfiguration();

	public ConfigNode getNode() {
		return configuration;
	}

	public PropertyDescriptorGroup getPropertyDescriptors() {
		return (PropertyDescriptorGroup) MetaDataManager.get(getGenericID());
	}

	public String getName() {
		Object name = getProperty(getNamePD().getId());
		return name == null ? getSubType() : name.toString();
	}

	public String getSubType() {
		return MetaDataManager.getLabel(getGenericID());
	}

	public boolean isTemplate() {
		return false;
	}

	public IGenericContainer getParent() {
		return parent;
	}

	public void setParent(IGenericContainer parent) {
		this.parent = parent;
	}

	public void addIObjectChangeListener(IObjectListener l) {
		listeners.add(l);
	}

	public Properties getIppProperties() {
		return ippProps;
	}

	public Object getIppProperty(String key) {
		return ippProps.get(key);
	}

	public void setIppProperty(String key, Object value) {
		if (value == null) {
			ippProps.remove(key);
		} else {
			ippProps.put(key, value);
		}
	}

	private String key(String id) {
		return id.startsWith(cfgName + ".") ? id.substring(cfgName.length() + 1) : id;
	}

	public Object getProperty(String id) {
		Object value = configuration.getProperty(key(id));
		if (value == null) {
			value = ippProps.get(id);
		}
		if (value == null && MetaDataManager.get(id) instanceof PropertyDescriptor) {
			value = ((PropertyDescriptor) MetaDataManager.get(id)).getDefaultValue(this);
		}
		return value;
	}

	/** An undoable change that tells the metadata listeners; null removes the value. */
	public void setProperty(String id, Object value) {
		DoManager.getInstance().execute(new PropertyOperation(id, value));
	}

	private void putProperty(String id, Object oldValue, Object newValue) {
		configuration.setProperty(key(id), newValue);
		Object pd = MetaDataManager.get(id);
		if (pd instanceof PropertyDescriptor) {
			MetaDataManager.fire(new MetaDataEvent(pd, MetaDataEvent.Type.PROPERTY_EVENT, MetaDataEvent.Source.PD, this, oldValue, newValue));
		}
	}

	private class PropertyOperation extends AbstractOperation {
		private final String id;
		private final Object value;
		private Object oldValue;

		PropertyOperation(String id, Object value) {
			super("Set " + MetaDataManager.getLabel(id));
			this.id = id;
			this.value = value;
			addContext(DoManager.getDefaultContext());
		}

		public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
			oldValue = configuration.getProperty(key(id));
			return redo(monitor, info);
		}

		public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
			putProperty(id, oldValue, value);
			return Status.OK_STATUS;
		}

		public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
			putProperty(id, value, oldValue);
			return Status.OK_STATUS;
		}
	}
}
