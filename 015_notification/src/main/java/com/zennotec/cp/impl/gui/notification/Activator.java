package com.zennotec.cp.impl.gui.notification;

import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.ApplicationGUIFactory;
import com.zennotec.cp.app.notification.NotificationCenter;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.sys.config.DefaultCPConfigurable;
import com.zalnoren.util.timer.Timer;
import com.trolltech.qt.core.QCoreApplication;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * The Activator class is responsible for creating and managing the Notification Center UI application.
 */
public class Activator implements BundleActivator, ApplicationGUIFactory, ServiceTrackerCustomizer, EventHandler {
    private static final String[] APP_TYPES = new String[] {"CP-NOTIF"};
    private ServiceTracker timerServiceTracker;
    private BundleContext bc;
    NotificationController notificationController;
    private Timer timer;
    private ServiceRegistration applicationGUIFactoryRegistration;
    private NotificationStatusBarPlugin statusBarPlugin;
    private ServiceRegistration eventHandlerReg;

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext bc) throws Exception {
        this.bc = bc;
        // The tracker calls back into addingService and removedService, so the GUI factory is
        // registered only while a Timer service is tracked.
        timerServiceTracker = new ServiceTracker(bc, Timer.class.getName(), this);
        timerServiceTracker.open();

        // This topic must match the check in handleEvent; events on it close the flyout when the
        // user switches application.
        String[] topics = new String[] {"com/zennotec/shell/appswitchoperation/started"};
        Hashtable props = new Hashtable();
        props.put(EventConstants.EVENT_TOPIC, topics);
        eventHandlerReg = bc.registerService(EventHandler.class.getName(), this, props);
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext bc) throws Exception {
        // The handler is unregistered first. Closing the tracker then calls removedService for a
        // tracked Timer, which unregisters the GUI factory.
        eventHandlerReg.unregister();
        timerServiceTracker.close();
        timerServiceTracker = null;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUIFactory#getApplicationTypes()
     */
    public String[] getApplicationTypes() {
        // Returns the shared static array, so callers must not modify it.
        return APP_TYPES;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUIFactory#createApplicationGUI(com.zennotec.cp.app.guimodel.ApplicationContext)
     */
    public ApplicationGUI createApplicationGUI(ApplicationContext applicationContext) {
        // Only the overload that takes a character type builds a GUI; this one always returns
        // null.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUIFactory#createApplicationGUI(com.zennotec.cp.app.guimodel.ApplicationContext, int)
     */
    public ApplicationGUI createApplicationGUI(ApplicationContext applicationContext, int characterType) {
        // 2 is the compact application character
        if (characterType != 2) {
            throw new IllegalArgumentException("Only COMPACT_APPLICATION_CHARACTER type supported");
        }

        // The application service must be a DefaultCPConfigurable, or the cast throws
        // ClassCastException. The row count defaults to 1 when the property is unset.
        int rowsCount =
                ((DefaultCPConfigurable)applicationContext.getApplicationService()).getInt(
                NotificationController.ROW_COUNT_PROPERTY, 1);
        // Passes the controller built in applicationServiceCreated. It is null if the skin manager
        // was not initialized at that time.
        return new NotificationCompactApplicationGUI(notificationController,
                (NotificationCenter)applicationContext.getApplicationService(), rowsCount);
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUIFactory#applicationServiceCreated(com.zennotec.cp.app.guimodel.ApplicationContext)
     */
    public void applicationServiceCreated(ApplicationContext applicationContext) {
        // Controller and status bar plugin are created only once the skin manager is initialized.
        // Otherwise both stay null, and handleEvent and applicationServiceDeleting do nothing.
        if (KSkinManager.isInitialized()) {
            String title = applicationContext.getApplicationService().getLocalizer().getTitle();
            notificationController = new NotificationController(bc, title, applicationContext.getApplicationService());
            statusBarPlugin = new NotificationStatusBarPlugin(bc, notificationController);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUIFactory#applicationServiceDeleting(com.zennotec.cp.app.guimodel.ApplicationContext)
     */
    public void applicationServiceDeleting(ApplicationContext appCtx) {
        // The plugin holds the controller, so it is closed first. The null checks cover the case
        // where creation was skipped.
        if (statusBarPlugin != null) {
            statusBarPlugin.close();
            statusBarPlugin = null;
        }
        if (notificationController != null) {
            notificationController.close();
            notificationController = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
     */
    public Object addingService(ServiceReference reference) {
        // Returning the non-null service makes the tracker track it. The factory is offered only
        // from this point on.
        if (applicationGUIFactoryRegistration != null) {
            return null;
        }
        this.timer = (Timer)bc.getService(reference);
        applicationGUIFactoryRegistration = bc.registerService(ApplicationGUIFactory.class.getName(), this, null);

        return timer;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void modifiedService(ServiceReference reference, Object service) {
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */
    public void removedService(ServiceReference reference, Object service) {
        // Undoes addingService: the factory registration is dropped and the Timer service is
        // released.
        this.timer = null;
        applicationGUIFactoryRegistration.unregister();
        applicationGUIFactoryRegistration = null;
        bc.ungetService(reference);
    }

    /**
     * Closes the flyout when the user activates other CP application.
     *
     * @param ev the event that was fired.
     */
    public void handleEvent(final Event ev) {
        // invokeAndWait blocks the event delivery thread until the Qt thread has closed the
        // flyout.
        if (ev.getTopic().equals("com/zennotec/shell/appswitchoperation/started")) {
            final NotificationController controller = notificationController;
            if (controller != null) {
                QCoreApplication.invokeAndWait(new QTRunnable() {
                    public void safeRun() {
                        controller.closeFlyoutImmediately();
                    }
                });
            }
        }
    }
}
