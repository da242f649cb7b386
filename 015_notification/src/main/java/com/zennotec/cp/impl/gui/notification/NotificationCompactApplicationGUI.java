package com.zennotec.cp.impl.gui.notification;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.notification.NotificationCenter;
import com.zennotec.cp.app.notification.NotificationCenterListener;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.zennotec.cp.impl.gui.notification.compact.NotificationCompactApplication;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;

import java.util.Dictionary;

/**
 * This class constructs a new compact Notification Center UI application.
 */
public class NotificationCompactApplicationGUI implements ApplicationGUI, NotificationCenterListener {
    /**
     * Set in initCompactGUI and cleared by deactivate. The queued Qt tasks lock on it and read it
     * only when they run.
     */
    NotificationCompactApplication gui;
    private NotificationController controller;
    private NotificationCenter notificationCenter;

    public NotificationCompactApplicationGUI(NotificationController controller,
        NotificationCenter notificationCenter, int rowsCount) {
        this.controller = controller;
        this.notificationCenter = notificationCenter;
        // The listener is registered before the GUI exists. The synchronized listener methods wait
        // for initCompactGUI to release the lock before they queue their work.
        notificationCenter.addNotificationCenterListener(this);
        initCompactGUI(rowsCount);
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getInstanceId()
     */
    public int getInstanceId() {
        return -1;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getState()
     */
    public StateNode getState() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getType()
     */
    public String getType() {
        // Must match the type in Activator.APP_TYPES.
        return "CP-NOTIF";
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getUI()
     */
    public KComponent getUI() {
        return gui;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getChildren()
     */
    public ApplicationGUI[] getChildren() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#accessLevelChanged(int)
     */
    public void accessLevelChanged(int newLevel) {}

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#deactivate()
     */
    public void deactivate() {
        // The listener is removed first, so no further tasks are queued for the component being
        // destroyed.
        notificationCenter.removeNotificationCenterListener(this);
        ((KComponent)gui).destroy();
        gui = null;
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#showApplicationGUI(java.util.Dictionary)
     */
    public void showApplicationGUI(Dictionary props) {}

    public synchronized void categoryAdded(final CategoryData category) {
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                synchronized (gui) {
                    // A category that arrives later starts with an unread count of 0. Subsequent
                    // notification events update the count.
                    gui.addCategory(category, 0);
                }
            }
        });
    }

    public synchronized void categoryRemoved(final CategoryData category) {
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                synchronized (gui) {
                    gui.removeCategory(category.getID());
                }
            }
        });
    }

    public synchronized void notificationAdded(CategoryData category, NotificationData notification) {
        updateUnreadNotificationsCount(category);
    }

    public synchronized void notificationRemoved(CategoryData category, NotificationData notification) {
        updateUnreadNotificationsCount(category);
    }

    public void notificationMarkedAsRead(CategoryData category, NotificationData notification) {
        updateUnreadNotificationsCount(category);
    }

    /**
     * The count is read when the Qt task runs, not when the event arrived. The task therefore
     * shows the latest value for the category.
     */
    private void updateUnreadNotificationsCount(final CategoryData category) {
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                synchronized (gui) {
                    gui.updateUnreadCount(category.getID(), category.getUnreadNotificationsCount());
                }
            }
        });
    }

    private synchronized void initCompactGUI(int rowsCount) {
        gui = new NotificationCompactApplication(controller, rowsCount);

        synchronized (gui) {
            // Existing categories are added with their current unread counts, unlike
            // categoryAdded, which starts them at 0.
            CategoryData[] categories = notificationCenter.getCategories();
            for (int i = 0; i < categories.length; i++) {
                CategoryData category = categories[i];
                gui.addCategory(category, category.getUnreadNotificationsCount());
            }
        }
    }
}
