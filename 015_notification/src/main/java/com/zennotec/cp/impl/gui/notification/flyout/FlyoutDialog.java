package com.zennotec.cp.impl.gui.notification.flyout;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.dialogs.KAnimatedDialog;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/**
 * Dialog embedding the notification center as a flyout dialog.
 */
class FlyoutDialog extends KAnimatedDialog {

    private NotificationCenterFlyout notificationCenter;

    /**
     * Notified once when the dialog has been hidden.
     */
    private KChangeListener closeListener;

    /**
     * Initializes this flyout dialog.
     *
     * @param notificationCenter NotificationCenterFlyout. Must not be null.
     */
    public FlyoutDialog(NotificationCenterFlyout notificationCenter) {
        super("NotificationCenterDialog", notificationCenter);
        this.notificationCenter = notificationCenter;

        QRectF sceneRect = GUIConstants.getSceneBounds();
        // The height adds the flyout's Y offset to its own height, so the panel placed at Y still
        // fits completely inside the dialog. The width spans the whole scene.
        setBounds(0, 0, sceneRect.width(), notificationCenter.HEIGHT + notificationCenter.Y);
        KUtils.refQObject(sceneRect);

        add(notificationCenter);
    }

    /**
     * Returns flyout position.
     *
     * @return QPointF(0, 0)
     */
    public QPointF getDialogPosition() {
        return KUtils.QPOINTF_ZERO;
    }

    /**
     * Marks notifications as read when closing the dialog.
     */
    public void hideDialog() {
        // Only a shown dialog marks notifications as read and notifies the listener, so repeated
        // hides do nothing.
        if (!isShown()) {
            // already hidden
            return;
        }
        // Notifications are marked as read before the dialog is actually hidden.
        notificationCenter.markNotificationsAsRead();
        super.hideDialog();

        if (closeListener != null) {
            closeListener.stateChanged(null);
            // The listener is cleared after its call, so it fires once, and a later close without
            // a listener does not call it again.
            closeListener = null;
        }

    }

    public void setCloseListener(KChangeListener closeListener) {
        this.closeListener = closeListener;
    }

    protected void release() {
        notificationCenter = null;
        super.release();
    }
}
