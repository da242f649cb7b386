package com.zennotec.cp.impl.sys;

import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.ref.Log;
import com.zennotec.cp.app.appmodel.ApplicationManager;
import com.zennotec.cp.impl.sys.appmodel.ApplicationManagerImpl;
import com.zennotec.cp.impl.sys.config.ConfigManagerImpl;
import com.zennotec.cp.impl.sys.dpe.DataPointRouter;
import com.zennotec.cp.impl.sys.settings.SystemSettingsImpl;
import com.zennotec.cp.impl.sys.sound.SoundChannelFactoryImpl;
import com.zennotec.cp.sys.config.CPConfigManager;
import com.zennotec.cp.sys.settings.SystemSettings;
import com.zennotec.cp.sys.sound.SoundChannelFactory;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Starts the panel core: the configuration manager, the application manager, the data-point
 * router, the system settings and the sound channels.
 */
public class Activator implements BundleActivator {

	public static Log log;

	private ApplicationManagerImpl manager;
	private static ServiceTracker eventAdmin;

	public void start(BundleContext bc) throws Exception {
		log = new Log(bc);
		eventAdmin = new ServiceTracker(bc, EventAdmin.class.getName(), null) {
			public Object addingService(ServiceReference ref) {
				Object admin = super.addingService(ref);
				DataPointRouter.setEventAdmin((EventAdmin) admin);
				return admin;
			}

			public void removedService(ServiceReference ref, Object service) {
				DataPointRouter.setEventAdmin(null);
				super.removedService(ref, service);
			}
		};
		eventAdmin.open();
		Hashtable props = new Hashtable();
		props.put(EventConstants.EVENT_TOPIC, new String[] {DataPointRouter.RECEIVE_TOPIC});
		bc.registerService(EventHandler.class.getName(), new DataPointRouter(), props);
		bc.registerService(SystemSettings.class.getName(), new SystemSettingsImpl(), null);
		bc.registerService(SoundChannelFactory.class.getName(), new SoundChannelFactoryImpl(), null);

		ConfigManagerImpl configs = new ConfigManagerImpl(new File(PropertyUtils.getProperty(bc, "mbs.storage.root", "storage"), "cpconfig"));
		bc.registerService(CPConfigManager.class.getName(), configs, null);
		manager = new ApplicationManagerImpl(bc, configs);
		manager.open();
		bc.registerService(ApplicationManager.class.getName(), manager, null);
	}

	/**
	 * Posts the event, while Event Admin runs.
	 */
	public static void postEvent(String topic, Hashtable props) {
		ServiceTracker tracker = eventAdmin;
		EventAdmin admin = tracker != null ? (EventAdmin) tracker.getService() : null;
		if (admin != null) {
			admin.postEvent(new Event(topic, (Dictionary) props));
		}
	}

	public void stop(BundleContext bc) throws Exception {
		manager.close();
		eventAdmin.close();
		log.close();
	}
}
