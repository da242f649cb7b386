package com.zennotec.cp.impl.gui.shell;

import com.zalnoren.util.common.PropertyUtils;
import com.zalnoren.util.pcommands.PluggableCommands;
import com.zalnoren.util.ref.Log;
import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.guimodel.KShell;
import com.zennotec.cp.app.guimodel.KStatusBarPlugin;
import com.zennotec.cp.app.guimodel.TemperaturePlugin;
import com.zennotec.cp.app.guimodel.spi.ShellGUI;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Starts the shell: builds its scene, registers KShell, ShellGUI, the CP-SHELL application and
 * the console group <code>shell</code>, and tracks the application services, the GUI factories
 * and the status bar plugins. The scene goes into the splash view once the initial project
 * import (bundle cp.init.project, which stops itself when done) has ended.
 */
public class Activator implements BundleActivator {

	static final String IMPORT_BUNDLE = "cp.init.project";
	/** The longest wait for the import bundle to stop. */
	private static final long IMPORT_WAIT = Long.getLong("bje.cp.shell.importWait", 30000).longValue();

	static Log log;

	private BundleContext bc;
	private Shell shell;
	private ServiceRegistration shellReg;
	private ServiceRegistration fileBrowserReg;
	private ServiceRegistration factoryReg;
	private ServiceRegistration commandsReg;
	private ServiceRegistration snapshotReg;
	private ServiceRegistration languageReg;
	private ServiceTracker[] trackers;
	private BundleListener importListener;
	private Timer importTimer;

	public void start(BundleContext bc) throws Exception {
		this.bc = bc;
		log = new Log(bc);
		if (!KSkinManager.isInitialized()) {
			KSkinManager.initialize(Integer.getInteger("bje.cp.skin", 2).intValue());
		}
		Shell.runQt(new Runnable() {
			public void run() {
				shell = new Shell(Activator.this.bc);
			}
		});

		factoryReg = bc.registerService(ApplicationFactory.class.getName(), new ShellApplicationFactory(shell), null);
		trackers = new ServiceTracker[] {
			new ServiceTracker(bc, EventAdmin.class.getName(), null) {
				public Object addingService(ServiceReference ref) {
					Object admin = super.addingService(ref);
					shell.setEventAdmin((EventAdmin) admin);
					return admin;
				}

				public void removedService(ServiceReference ref, Object service) {
					shell.setEventAdmin((EventAdmin) getService());
					super.removedService(ref, service);
				}
			},
			new ServiceTracker(bc, ApplicationGUIFactory.class.getName(), null) {
				public Object addingService(ServiceReference ref) {
					Object factory = super.addingService(ref);
					shell.addFactory((ApplicationGUIFactory) factory);
					return factory;
				}

				public void removedService(ServiceReference ref, Object service) {
					shell.removeFactory((ApplicationGUIFactory) service);
					super.removedService(ref, service);
				}
			},
			new ServiceTracker(bc, ApplicationService.class.getName(), null) {
				public Object addingService(ServiceReference ref) {
					Object service = super.addingService(ref);
					shell.addService((ApplicationService) service);
					return service;
				}

				public void removedService(ServiceReference ref, Object service) {
					shell.removeService((ApplicationService) service);
					super.removedService(ref, service);
				}
			},
			new ServiceTracker(bc, KStatusBarPlugin.class.getName(), null) {
				public Object addingService(ServiceReference ref) {
					Object plugin = super.addingService(ref);
					shell.getStatusBar().addPlugin((KStatusBarPlugin) plugin);
					return plugin;
				}

				public void removedService(ServiceReference ref, Object service) {
					shell.getStatusBar().removePlugin((KStatusBarPlugin) service);
					super.removedService(ref, service);
				}
			},
			new ServiceTracker(bc, TemperaturePlugin.class.getName(), null) {
				public Object addingService(ServiceReference ref) {
					Object plugin = super.addingService(ref);
					shell.getStatusBar().setTemperaturePlugin((TemperaturePlugin) plugin);
					return plugin;
				}

				public void removedService(ServiceReference ref, Object service) {
					shell.getStatusBar().setTemperaturePlugin((TemperaturePlugin) getService());
					super.removedService(ref, service);
				}
			},
		};
		for (int i = 0; i < trackers.length; i++) {
			trackers[i].open();
		}

		shellReg = bc.registerService(new String[] {KShell.class.getName(), ShellGUI.class.getName()}, shell, null);
		fileBrowserReg = bc.registerService(ApplicationGUIFactory.class.getName(), new FileBrowserGUIFactory(), null);
		Hashtable props = new Hashtable();
		props.put("group", ShellCommands.GROUP);
		props.put("description", "The shell: shown application, home screen, access level");
		commandsReg = bc.registerService(PluggableCommands.class.getName(), new ShellCommands(shell), props);
		props = new Hashtable();
		props.put("group", SnapshotCommands.GROUP);
		props.put("description", "Panel snapshots");
		snapshotReg = bc.registerService(PluggableCommands.class.getName(),
				new SnapshotCommands(shell, PropertyUtils.getProperty(bc, "mbs.storage.root", "storage")), props);
		props = new Hashtable();
		props.put(EventConstants.EVENT_TOPIC, new String[] {"com/zennotec/settings/SYSTEM_LANGUAGE", "com/zennotec/settings/USER_LANGUAGE"});
		languageReg = bc.registerService(EventHandler.class.getName(), new EventHandler() {
			public void handleEvent(Event event) {
				shell.languageChanged();
			}
		}, props);

		takeOverAfterImport();
	}

	public void stop(BundleContext bc) throws Exception {
		synchronized (this) {
			if (importTimer != null) {
				importTimer.cancel();
				importTimer = null;
			}
			if (importListener != null) {
				bc.removeBundleListener(importListener);
				importListener = null;
			}
		}
		languageReg.unregister();
		snapshotReg.unregister();
		commandsReg.unregister();
		fileBrowserReg.unregister();
		shellReg.unregister();
		for (int i = trackers.length - 1; i >= 0; i--) {
			trackers[i].close();
		}
		factoryReg.unregister();
		Shell.runQt(new Runnable() {
			public void run() {
				shell.close();
			}
		});
		shell = null;
		log.close();
	}

	/**
	 * Takes over the view at once, or when the import bundle has stopped, at the latest after
	 * IMPORT_WAIT.
	 */
	private void takeOverAfterImport() {
		Bundle icp = null;
		Bundle[] bundles = bc.getBundles();
		for (int i = 0; i < bundles.length; i++) {
			if (IMPORT_BUNDLE.equals(bundles[i].getSymbolicName())) {
				icp = bundles[i];
			}
		}
		if (icp != null) {
			final Bundle importBundle = icp;
			synchronized (this) {
				importListener = new SynchronousBundleListener() {
					public void bundleChanged(BundleEvent event) {
						if (event.getBundle() == importBundle && event.getType() == BundleEvent.STOPPED) {
							takeOver();
						}
					}
				};
				bc.addBundleListener(importListener);
				importTimer = new Timer("Shell import wait", true);
				importTimer.schedule(new TimerTask() {
					public void run() {
						takeOver();
					}
				}, IMPORT_WAIT);
			}
			if ((icp.getState() & (Bundle.STARTING | Bundle.ACTIVE)) != 0) {
				return;
			}
		}
		takeOver();
	}

	private void takeOver() {
		synchronized (this) {
			if (importTimer != null) {
				importTimer.cancel();
				importTimer = null;
			}
			if (importListener != null) {
				bc.removeBundleListener(importListener);
				importListener = null;
			}
		}
		final Shell s = shell;
		if (s != null) {
			Shell.runQt(new Runnable() {
				public void run() {
					s.takeOver();
				}
			});
		}
	}
}
