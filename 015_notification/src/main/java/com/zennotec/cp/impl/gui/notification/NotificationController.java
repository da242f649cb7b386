package com.zennotec.cp.impl.gui.notification;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.notification.NotificationCenter;
import com.zennotec.cp.app.notification.NotificationCenterListener;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.zennotec.cp.app.notification.data.SystemNotificationData;
import com.zennotec.cp.impl.gui.notification.flyout.NotificationCenterFlyout;
import com.zennotec.cp.impl.gui.notification.statusbar.NotificationFlag;
import com.zennotec.cp.impl.gui.notification.statusbar.NotificationStatusComponent;
import com.trolltech.qt.core.QCoreApplication;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * This class initialises the notification flyout which wraps the notification center and handles all changes related
 * to notifications and categories.
 */
public class NotificationController implements NotificationCenterListener, EventHandler {
    /**
     * Activator reads this key from the application service to size the compact GUI.
     */
    public static final String ROW_COUNT_PROPERTY = "$ROW_COUNT";

    protected static final int MILLIS_IN_SECOND = 1000;

    private final NotificationCenter notificationCenter;
    final ApplicationLocalizer localizer;
    private final String notificationTitle;
    NotificationFlag flag;
    NotificationCenterFlyout flyout;
    NotificationStatusComponent statusBarComponent;
    private ServiceRegistration eventHandlerRegistration;

    /**
     * Registers for language events and builds the flyout on the Qt thread through init. close
     * undoes both.
     */
    public NotificationController(BundleContext bc, String title, ApplicationService applicationService) {
        this.notificationTitle = title;
        this.localizer = applicationService.getLocalizer();
        notificationCenter = (NotificationCenter)applicationService;

        Hashtable properties = new Hashtable();
        // Either topic triggers the rebuild in handleEvent.
        properties.put(EventConstants.EVENT_TOPIC, new String[] {"com/zennotec/settings/SYSTEM_LANGUAGE",
            "com/zennotec/settings/USER_LANGUAGE"});
        eventHandlerRegistration = bc.registerService(EventHandler.class.getName(), this, properties);
        init();
    }

    public void close() {
        eventHandlerRegistration.unregister();
        deinit();
    }

    /**
     * Opens the flyout with the notification center.
     */
    public void openFlyout() {
        // The flyout is built on demand, because deinit may have dropped it.
        if (flyout == null) {
            initFlyout();
        }
        // Opening the flyout clears the unread marker on the status icon.
        if (statusBarComponent != null) {
            statusBarComponent.clearUnread();
        }
        flyout.open();
    }

    /**
     * Closes the flyout.
     */
    public void closeFlyout() {
        // Precondition: a flyout exists, meaning init has run and deinit has not. Otherwise this
        // throws NullPointerException.
        flyout.close();
    }

    /**
     * Closes the flyout immediately.
     */
    public void closeFlyoutImmediately() {
        // Null once close or a language change has dropped the flyout.
        if (flyout != null) {
            flyout.closeImmediately();
        }
    }

    /**
     * Connects the notification controller to the status component.
     *
     * @param notificationStatusComponent status component to be connected.
     */
    public void initialize(NotificationStatusComponent notificationStatusComponent) {
        this.statusBarComponent = notificationStatusComponent;
        // The status icon picks up unread notifications that existed before it was connected.
        if (hasUnreadNotifications()) {
            notificationStatusComponent.setHasUnread();
        }
        flag = new NotificationFlag(this);
    }

    /**
     * Clears the status component and destroys the flag.
     */
    public void clearStatusComponent() {
        statusBarComponent = null;
        if (flag != null) {
            flag.destroy();
            flag = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.notification.NotificationCenterListener#categoryAdded(com.zennotec.cp.app.notification.data.CategoryData)
     */
    public void categoryAdded(final CategoryData category) {
        // Listener callbacks can arrive on any thread, so UI work is queued to the Qt thread.
        // While no flyout exists, nothing is done here, because initFlyout later loads all
        // categories from the notification center.
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                if (flyout != null) {
                    addCategory(flyout, category);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.notification.NotificationCenterListener#categoryRemoved(com.zennotec.cp.app.notification.data.CategoryData)
     */
    public void categoryRemoved(final CategoryData category) {
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                if (flyout != null) {
                    flyout.removeCategory(category.getID());
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.notification.NotificationCenterListener#notificationAdded(com.zennotec.cp.app.notification.data.CategoryData,
     * com.zennotec.cp.app.notification.data.NotificationData)
     */
    public void notificationAdded(final CategoryData category, final NotificationData notification) {
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                if (flyout != null) {
                    flyout.addNotification(category, notification);
                }

                // The unread marker is set only while the flyout is not visible.
                if ((statusBarComponent != null) && ((flyout == null) || !flyout.isShown())) {
                    statusBarComponent.setHasUnread();
                }

                if (flag != null) {
                    flag.setContent(notification);
                    flag.setParentComponent(statusBarComponent);
                }
                // A system notification also opens a dialog, in addition to any flyout entry.
                if (notification instanceof SystemNotificationData) {
                    SystemNotificationsWrapper.showDialog(localizer, (SystemNotificationData)notification);
                }
            }
        });
        // showDialog queues its own task, which runs after the one above has set the content.
        if (flag != null) {
            flag.showDialog(false);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.notification.NotificationCenterListener#notificationRemoved(com.zennotec.cp.app.notification.data.CategoryData,
     * com.zennotec.cp.app.notification.data.NotificationData)
     */
    public void notificationRemoved(final CategoryData category, final NotificationData notification) {
        QCoreApplication.invokeLater(new QTRunnable() {
            public void safeRun() {
                if (flyout != null) {
                    flyout.removeNotification(category.getID(), notification.getId());
                    if (statusBarComponent != null) {
                        // The marker is cleared only once no category has unread notifications
                        // left, and only while a flyout exists.
                        if (!hasUnreadNotifications()) {
                            statusBarComponent.clearUnread();
                        }
                    }
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.zennotec.cp.app.notification.NotificationCenterListener#notificationMarkedAsRead(com.zennotec.cp.app.notification.
     * data.CategoryData, com.zennotec.cp.app.notification.data.NotificationData)
     */
    public void notificationMarkedAsRead(CategoryData category, NotificationData notification) {}

    /**
     * Shows the flyout.
     *
     * @param category the category which should be brought on top.
     */
    public void openFlyoutOnCategory(CategoryData category) {
        // The flyout is needed here already, because bringCategoryOnTop runs before openFlyout.
        if (flyout == null) {
            initFlyout();
        }
        flyout.bringCategoryOnTop(category.getID());
        openFlyout();
    }

    /**
     * Shows the flyout.
     *
     * @param categoryId the id of the category.
     * @param notificationId the id of the notification.
     */
    public void openFlyoutOnNotification(int categoryId, int notificationId) {
        if (flyout == null) {
            initFlyout();
        }
        flyout.bringNotificationOnTop(categoryId, notificationId);
        openFlyout();
    }

    /**
     * Updates the right-to-left layout and reinitializes the flyout when the language changes.
     *
     * @param event the language change event.
     */
    public void handleEvent(Event event) {
        String topic = event.getTopic();
        // The right-to-left direction is updated before the rebuild, so the new flyout uses it.
        if ("com/zennotec/settings/USER_LANGUAGE".equals(topic)) {
            KUtils.updateUserRightToLeft();
        } else if ("com/zennotec/settings/SYSTEM_LANGUAGE".equals(topic)) {
            KUtils.updateSystemRigthToLeft();
        }
        // Drops the flyout and flag, then rebuilds the flyout for the new language.
        deinit();
        init();
    }

    /**
     * Fills a local flyout and assigns the field only after all categories and notifications are
     * added. Queued tasks therefore see either null or a complete flyout.
     */
    final void initFlyout() {
        NotificationCenterFlyout notificationFlyout = new NotificationCenterFlyout();
        notificationFlyout.setTitle(notificationTitle);
        CategoryData[] categories = notificationCenter.getCategories();
        for (int i = 0; i < categories.length; i++) {
            addCategory(notificationFlyout, categories[i]);
            addNotifications(notificationFlyout, categories[i]);
        }
        flyout = notificationFlyout;
    }

    final void addCategory(NotificationCenterFlyout notificationFlyout, CategoryData category) {
        // System categories are wrapped together with the localizer; other categories are added as
        // they are.
        if (category.isSystemCategory()) {
            notificationFlyout.addCategory(new SystemNotificationsWrapper(localizer, category));
        } else {
            notificationFlyout.addCategory(category);
        }
    }

    private void addNotifications(NotificationCenterFlyout notificationFlyout, CategoryData category) {
        NotificationData[] notifications = notificationCenter.getNotifications(category.getID());
        for (int i = 0; i < notifications.length; i++) {
            notificationFlyout.addNotification(category, notifications[i]);
        }
    }

    /**
     * Returns true as soon as any category has an unread count above 0. Returns false when there
     * are no categories.
     */
    final boolean hasUnreadNotifications() {
        CategoryData[] categories = notificationCenter.getCategories();
        for (int i = 0; i < categories.length; i++) {
            CategoryData category = categories[i];
            if (category.getUnreadNotificationsCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private void init() {
        notificationCenter.addNotificationCenterListener(this);

        // Blocks until the flyout has been built on the Qt thread.
        QCoreApplication.invokeAndWait(new QTRunnable() {
            public void safeRun() {
                initFlyout();
            }
        });
    }

    private void deinit() {
        // The listener is removed first, so no new tasks target the flyout being destroyed.
        notificationCenter.removeNotificationCenterListener(this);

        QCoreApplication.invokeAndWait(new QTRunnable() {
            public void safeRun() {
                if (flyout != null) {
                    flyout.destroyDialog();
                    flyout = null;
                }

                if (flag != null) {
                    // The flag is hidden before it is destroyed.
                    flag.hideDialog();
                    flag.destroy();
                    flag = null;
                }
            }
        });
    }
}
