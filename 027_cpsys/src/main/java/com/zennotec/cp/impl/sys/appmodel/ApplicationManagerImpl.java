package com.zennotec.cp.impl.sys.appmodel;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationManager;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.impl.sys.Activator;
import com.zennotec.cp.impl.sys.config.ConfigManagerImpl;
import com.zennotec.cp.impl.sys.dpe.DataPointRouter;
import com.zennotec.cp.sys.config.CPConfigurable;
import com.zennotec.cp.sys.config.ConfigNode;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Creates an application service per configured instance of each type an ApplicationFactory
 * serves (one without configuration for ALWAYS_PRESENT types), hands it its configuration and
 * publishes it as CPConfigurable with appType and appId. The GUI side's ApplicationListener
 * services (com.zennotec.cp.app.guimodel, a bundle built on this one, so called by name) hear of
 * the services their appFilter property matches.
 */
public class ApplicationManagerImpl implements ApplicationManager, ServiceTrackerCustomizer, ConfigManagerImpl.ConfigListener {

	static final String LISTENER = "com.zennotec.cp.app.guimodel.ApplicationListener";

	private final BundleContext bc;
	private final ConfigManagerImpl configs;
	/** "type_id" -> Running */
	private final Hashtable apps = new Hashtable();
	private final ServiceTracker factories;
	private final ServiceTracker listeners;

	private static final class Running {
		final ApplicationFactory factory;
		final ApplicationService service;
		ServiceRegistration reg;

		Running(ApplicationFactory factory, ApplicationService service) {
			this.factory = factory;
			this.service = service;
		}
	}

	public ApplicationManagerImpl(BundleContext bc, ConfigManagerImpl configs) {
		this.bc = bc;
		this.configs = configs;
		factories = new ServiceTracker(bc, ApplicationFactory.class.getName(), this);
		listeners = new ServiceTracker(bc, LISTENER, null) {
			public Object addingService(ServiceReference ref) {
				Object listener = super.addingService(ref);
				Object[] running = runningApps();
				for (int i = 0; i < running.length; i++) {
					tell(ref, listener, ((Running) running[i]), "applicationCreated");
				}
				return listener;
			}
		};
	}

	public void open() {
		listeners.open();
		factories.open();
		configs.setListener(this);
	}

	public void close() {
		configs.setListener(null);
		factories.close();
		listeners.close();
	}

	public ApplicationService getApplication(String applicationType, int instanceId) {
		Running r = (Running) apps.get(applicationType + '_' + instanceId);
		return r != null ? r.service : null;
	}

	public Object addingService(ServiceReference ref) {
		ApplicationFactory factory = (ApplicationFactory) bc.getService(ref);
		createAll(factory);
		return factory;
	}

	public void modifiedService(ServiceReference ref, Object service) {
	}

	public void removedService(ServiceReference ref, Object service) {
		Object[] running = runningApps();
		for (int i = 0; i < running.length; i++) {
			if (((Running) running[i]).factory == service) {
				remove((Running) running[i], false);
			}
		}
		bc.ungetService(ref);
	}

	/**
	 * Creates the configured instances of the factory's types that do not run yet, those of higher
	 * configuration priority first.
	 */
	private void createAll(ApplicationFactory factory) {
		String[] types = factory.getApplicationTypes();
		String[] instances = configs.getInstances();
		Vector todo = new Vector();
		for (int t = 0; types != null && t < types.length; t++) {
			if (factory.getInstanceType(types[t]) == ApplicationFactory.ALWAYS_PRESENT) {
				todo.addElement(new Object[] {types[t], Integer.valueOf(-1)});
			}
			for (int i = 0; i < instances.length; i++) {
				int sep = instances[i].lastIndexOf('_');
				if (instances[i].substring(0, sep).equals(types[t])) {
					todo.addElement(new Object[] {types[t], Integer.valueOf(instances[i].substring(sep + 1))});
				}
			}
		}
		Object[] sorted = todo.toArray();
		for (int i = 0; i < sorted.length; i++) {
			for (int j = i + 1; j < sorted.length; j++) {
				if (factory.getConfigurationPriority((String) ((Object[]) sorted[j])[0]) > factory.getConfigurationPriority((String) ((Object[]) sorted[i])[0])) {
					Object o = sorted[i];
					sorted[i] = sorted[j];
					sorted[j] = o;
				}
			}
		}
		for (int i = 0; i < sorted.length; i++) {
			Object[] instance = (Object[]) sorted[i];
			create(factory, (String) instance[0], ((Integer) instance[1]).intValue());
		}
	}

	private void create(ApplicationFactory factory, String type, int id) {
		String key = type + '_' + id;
		if (apps.containsKey(key)) {
			return;
		}
		try {
			ApplicationService service = factory.createApplicationService(type, id);
			if (service == null) {
				return;
			}
			Running r = new Running(factory, service);
			apps.put(key, r);
			ConfigNode config = ConfigManagerImpl.getConfig(type, id);
			if (config != null) {
				service.setConfig(config);
			} else {
				service.initDefaultConfiguration();
			}
			Hashtable props = new Hashtable();
			props.put("appType", type);
			props.put("appId", Integer.valueOf(id));
			r.reg = bc.registerService(new String[] {CPConfigurable.class.getName(), ApplicationService.class.getName()}, service, props);
			Activator.log.info("[AppManager] Created " + type + " " + id);
			tellAll(r, "applicationCreated");
		} catch (RuntimeException e) {
			apps.remove(key);
			Activator.log.error("[AppManager] Cannot create " + type + " " + id, e);
		}
	}

	private void remove(Running r, boolean delete) {
		apps.remove(r.service.getType() + '_' + r.service.getInstanceId());
		tellAll(r, "applicationDeleting");
		if (r.reg != null) {
			r.reg.unregister();
		}
		if (delete) {
			r.service.deleteApp();
		} else {
			r.service.stopApp();
		}
		DataPointRouter.unbind(r.service);
	}

	/**
	 * After an import: removed instances are deleted, kept ones take their new configuration,
	 * new ones are created.
	 */
	public void configurationImported() {
		Object[] running = runningApps();
		for (int i = 0; i < running.length; i++) {
			Running r = (Running) running[i];
			ConfigNode config = ConfigManagerImpl.getConfig(r.service.getType(), r.service.getInstanceId());
			if (config != null) {
				r.service.configurationChangedExternally(config);
			} else if (r.service.getInstanceId() != -1) {
				remove(r, true);
			}
		}
		Object[] f = factories.getServices();
		for (int i = 0; f != null && i < f.length; i++) {
			createAll((ApplicationFactory) f[i]);
		}
	}

	private Object[] runningApps() {
		return apps.values().toArray();
	}

	private void tellAll(Running r, String method) {
		ServiceReference[] refs = listeners.getServiceReferences();
		for (int i = 0; refs != null && i < refs.length; i++) {
			tell(refs[i], listeners.getService(refs[i]), r, method);
		}
	}

	private void tell(ServiceReference ref, Object listener, Running r, String method) {
		Object filter = ref.getProperty("appFilter");
		if (listener == null || r.reg == null || !(filter instanceof Filter) || !((Filter) filter).match(r.reg.getReference())) {
			return;
		}
		try {
			Method m = listener.getClass().getMethod(method, new Class[] {ApplicationService.class});
			m.setAccessible(true);
			m.invoke(listener, new Object[] {r.service});
		} catch (Exception e) {
			Activator.log.error("[AppManager] " + method + " failed", e);
		}
	}
}
