package com.zennotec.cp.impl.gui.notification;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.KStatusBarPlugin;
import com.zennotec.cp.impl.gui.notification.statusbar.NotificationStatusComponent;
import com.trolltech.qt.core.QCoreApplication;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * This class wraps the notification icon on the status bar.
 */
public class NotificationStatusBarPlugin implements KStatusBarPlugin {
    public static final String NOTIFICATION_STATUSBAR_ICON = "052";
    NotificationStatusComponent statusComponent;
    private final NotificationController notificationController;
    private ServiceRegistration statusBarPluginRegistration;

    public NotificationStatusBarPlugin(BundleContext bc, NotificationController notificationController) {
        this.notificationController = notificationController;
        // Registering the plugin exposes createStatusComponent to the status bar. close removes
        // the registration.
        this.statusBarPluginRegistration = bc.registerService(KStatusBarPlugin.class.getName(), this, null);
    }

    public synchronized void close() {
        // The registration field is set to null here, so a second call to close throws
        // NullPointerException.
        statusBarPluginRegistration.unregister();
        statusBarPluginRegistration = null;
        destroyStatusComponent();
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.KStatusBarPlugin#getStatusbarPosition()
     */
    public int getStatusbarPosition() {
        return 6;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.KStatusBarPlugin#onLanguageChanged()
     */
    public void onLanguageChanged() {
        // Requires an existing flyout, because closeFlyout does not check for null.
        notificationController.closeFlyout();
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.KStatusBarPlugin#createStatusComponent()
     */
    public KComponent createStatusComponent() {
        // Each call destroys the previous component, so only one exists at a time.
        if (statusComponent != null) {
            ((KComponent)statusComponent).destroy();
        }

        this.statusComponent = new NotificationStatusComponent(notificationController);
        return statusComponent;
    }

    private void destroyStatusComponent() {
        // Nothing to do if no component was created or it has already been destroyed.
        if (statusComponent == null) {
            return;
        }
        // The component is destroyed on the Qt thread, and the caller waits until that has
        // finished.
        QCoreApplication.invokeAndWait(new QTRunnable() {
            public void safeRun() {
                ((KComponent)statusComponent).destroy();
                statusComponent = null;
            }
        });
    }
}
