/*
 * Registers this bundle's object as the ApplicationGUIFactory service and tracks
 * NotificationCenter services with a ServiceTracker that calls back into this class. GUI creation
 * is delegated to a GUIHandler that exists between applicationServiceCreated and
 * applicationServiceDeleting. The static fields keep the bundle context, the tracked notification
 * center and the registered category id, so the static helpers can be used from other classes once
 * start has run. The notification category is added from whichever arrives last, the handler or
 * the center, and is removed again when either one goes away.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.guimodel.KShell;
import com.zennotec.cp.app.notification.NotificationCategory;
import com.zennotec.cp.app.notification.NotificationCenter;
import com.zennotec.cp.app.phone.TelephoneApplication;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator implements
ApplicationGUIFactory, BundleActivator, ServiceTrackerCustomizer
{

	private GUIHandler guiHandler;
	private ServiceRegistration sReg;
	private Logger logger;
	/**
	 * Holds -1 while no category is registered; any other value is the id returned by
	 * NotificationCenter.addCategory, which posting and removal use.
	 */
	private static int catId = -1;
	/**
	 * Set in addingService and cleared in removedService; static so the static notification
	 * helpers can reach it.
	 */
	private static NotificationCenter ncen;
	private ServiceTracker tracker;
	
	static BundleContext bc;
	/**
	 * These Class objects are filled lazily by loadClass the first time each expression runs, then
	 * reused on later calls.
	 */
	static Class applicationGUIFactoryClass;
	static Class notificationCenterClass;
	static Class threadPoolManagerClass;
	static Class kShellClass;

	public void start(BundleContext bc)
			throws Exception
	{
		Activator.bc = bc;
		logger = new Logger(bc);
		// The returned registration is kept so stop can unregister this factory.
		sReg = bc.registerService((applicationGUIFactoryClass == null ? applicationGUIFactoryClass = loadClass( "com.zennotec.cp.app.guimodel.ApplicationGUIFactory" ) : applicationGUIFactoryClass).getName(), this, null);
		// Passing this as the customizer routes center arrivals and departures to addingService
		// and removedService once open is called.
		tracker = new ServiceTracker(bc, (notificationCenterClass == null ? notificationCenterClass = loadClass( "com.zennotec.cp.app.notification.NotificationCenter" ) : notificationCenterClass).getName(), this);
		tracker.open();
	}

	public void stop(BundleContext bc)
			throws Exception
	{
		// Releasing the handler before closing the tracker lets release remove the category while
		// ncen is still set, so the later removedService finds catId already -1.
		sReg.unregister();
		applicationServiceDeleting(null);
		logger.close();
		logger = null;
		tracker.close();
	}

	public String[] getApplicationTypes()
	{
		return TelephoneApplication.TYPES;
	}

	public ApplicationGUI createApplicationGUI(ApplicationContext ctx)
	{
		// Requires applicationServiceCreated to have run first, because guiHandler is null until
		// then.
		return guiHandler.createApplicationGUI();
	}

	public ApplicationGUI createApplicationGUI(ApplicationContext ctx, int characterType)
	{
		return createApplicationGUI(ctx);
	}

	public void applicationServiceCreated(ApplicationContext appCtx)
	{
		// The GUIHandler constructor also attaches itself to the application and adds its
		// notification category.
		guiHandler = new GUIHandler(appCtx);
	}

	public void applicationServiceDeleting(ApplicationContext appCtx)
	{
		if (guiHandler != null)
		{
			guiHandler.release();
			guiHandler = null;
		}
	}

	public static void launch(Runnable r, String name)
	{
		// Uses bc, so it must not run before start; without a ThreadPoolManager service the task
		// gets a new thread with the same name.
		ServiceReference sRef = bc.getServiceReference((threadPoolManagerClass == null ? threadPoolManagerClass = loadClass( "com.zalnoren.util.threadpool.ThreadPoolManager" ) : threadPoolManagerClass).getName());
		if (sRef != null)
		{
			ThreadPoolManager tp = (ThreadPoolManager) bc.getService(sRef);
			tp.execute(r, name);
			bc.ungetService(sRef);
		} else
		{
			Thread t = new Thread(r, name);
			t.start();
		}
	}

	public static KShell getShell()
	{
		// Returns null when no KShell service is registered.
		ServiceReference sRef = bc.getServiceReference((kShellClass == null ? kShellClass = loadClass( "com.zennotec.cp.app.guimodel.KShell" ) : kShellClass).getName());
		if (sRef != null)
		{
			KShell shell = (KShell) bc.getService(sRef);
			bc.ungetService(sRef);
			return shell;
		} else
		{
			return null;
		}
	}

	public static void addCategory(NotificationCategory cat)
	{
		// Adds only one category: while catId is set, later calls do nothing, and with no center
		// yet the add is retried from addingService.
		if (ncen != null && catId == -1)
			catId = ncen.addCategory(cat);
	}

	public static void removeCategory()
	{
		if (catId != -1 && ncen != null)
		{
			ncen.removeCategory(catId);
			catId = -1;
		}
	}

	public static int postMissedCall(String stationName, String message, long timestamp)
	{
		// Reading ncen once lets the null check and the call use the same reference even if
		// removedService clears the field in between; the result is -1 when nothing can be posted.
		NotificationCenter center = ncen;
		if (catId != -1 && center != null)
			return center.postNotification(catId, message, stationName, timestamp);
		else
			return -1;
	}

	public static void removeNotification(int entryID)
	{
		if (catId != -1 && ncen != null)
			ncen.removeNotification(catId, entryID);
	}

	public Object addingService(ServiceReference ref)
	{
		Object service = bc.getService(ref);
		// Once a center is stored, the current handler's category is added to it, which does
		// nothing if one is already registered.
		if (service instanceof NotificationCenter)
		{
			ncen = (NotificationCenter)service;
			if (guiHandler != null)
				addCategory(guiHandler.getCategory());
		}
		return service;
	}

	public void modifiedService(ServiceReference serviceRefernece, Object service)
	{
	}

	public void removedService(ServiceReference serviceReference, Object service)
	{
		if (service instanceof NotificationCenter)
		{
			if (guiHandler != null)
				removeCategory();
			ncen = null;
		}
		bc.ungetService(serviceReference);
	}

	/**
	 * A missing class surfaces as NoClassDefFoundError carrying the original message.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
