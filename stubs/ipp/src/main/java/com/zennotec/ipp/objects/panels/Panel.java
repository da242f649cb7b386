// Stand-in for the IPP designer's panel object, holding the applications of a project.
package com.zennotec.ipp.objects.panels;

import com.zennotec.ipp.core.objects.IGenericContainer;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.IObjectEvent;
import com.zennotec.ipp.core.objects.IObjectListener;
import com.zennotec.ipp.core.objects.IPanel;
import com.zennotec.ipp.core.properties.PropertyDescriptorGroup;
import com.zennotec.ipp.objects.applications.BasicApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Panel implements IPanel {
	private final String name;
	private final List<IObject> children = new ArrayList<IObject>();
	private final List<IObjectListener> listeners = new ArrayList<IObjectListener>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final Map<String, Object> ippProps = new HashMap<String, Object>();

	public Panel(String name) {
		this.name = name;
	}

	/** Re-parents the application and tells the listeners it was added. */
	public void addChild(BasicApplication app) {
		children.add(app);
		app.setParent(this);
		fire(new IObjectEvent(app, IObjectEvent.Type.IOBJECT_ADD));
	}

	public void removeChild(BasicApplication app) {
		children.remove(app);
		app.setParent(null);
		fire(new IObjectEvent(app, IObjectEvent.Type.IOBJECT_REMOVE));
	}

	private void fire(IObjectEvent evt) {
		for (IObjectListener l : new ArrayList<IObjectListener>(listeners)) {
			l.iObjectStateChanged(evt);
		}
	}

	public List<IObject> getChildren() {
		return children;
	}

	public String getName() {
		return name;
	}

	public IGenericContainer getParent() {
		return null;
	}

	public void addIObjectChangeListener(IObjectListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public Object getProperty(String id) {
		return properties.get(id);
	}

	public void setProperty(String id, Object value) {
		properties.put(id, value);
	}

	public Object getIppProperty(String key) {
		return ippProps.get(key);
	}

	public void setIppProperty(String key, Object value) {
		ippProps.put(key, value);
	}

	public boolean isTemplate() {
		return false;
	}

	public PropertyDescriptorGroup getPropertyDescriptors() {
		return new PropertyDescriptorGroup("PANEL", false);
	}
}
