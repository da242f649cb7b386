package com.zennotec.cp.impl.gui.notification.flyout;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollPanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.trolltech.qt.gui.QLine;

import java.util.List;

/**
 * A flyout dialog that shows received notifications. Use open() and close() to
 * show / hide flyout.
 */
public class NotificationCenterFlyout extends KPanel {

    public static final String HEADLINE_FONT_COLOR = "Header Foreground Neutral";
    public static final String LIST_VIEW_IMAGES = "08";
    private static final String CLOSE_IMAGE = "002";

    protected final int ARC_RADE = KUtils.is9Inch() ? 3 : 6;
    final int WIDTH = KUtils.is9Inch() ? 788 : 1260;
    final int HEIGHT = KUtils.is9Inch() ? 427 : 728;
    private final int HEADER_HEIGHT = KUtils.is9Inch() ? 30 : 45;
    private final int HEADER_TEXT_LEFT_PADDING = KUtils.is9Inch() ? 12 : 15;
    final int X = KUtils.is9Inch() ? 6 : 10;
    final int Y = KUtils.is9Inch() ? 6 : 10;
    private final int CLOSE_ICON_SIZE = KUtils.is9Inch() ? 20 : 26;
    private final int CLOSE_ICON_H_PADDING = KUtils.is9Inch() ? 12 : 15;
    /**
     * This is placed after WIDTH and the icon sizes because fields initialize in order. For
     * example, 1260 - (26 + 2 * 15) = 1204, or 788 - (20 + 24) = 744 on 9 inch.
     */
    private final int CLOSE_ICON_X = WIDTH - (CLOSE_ICON_SIZE + (2 * CLOSE_ICON_H_PADDING));

    private KLabel title;

    private KScrollPanel mainPanel;

    private FlyoutDialog flyout;

    public NotificationCenterFlyout() {
        setBounds(X, Y, WIDTH, HEIGHT);
        setBackground(KSkinManager.getLinearGradient("SelectionList", "Background", 0, 0, 0, HEIGHT));
        setRounded(ARC_RADE);

        addHeader();
        addMainPanel();

        KUtils.updateOrderForRTL(this);

        // The dialog is created last. Its constructor reads HEIGHT and Y and embeds this fully
        // built panel.
        this.flyout = new FlyoutDialog(this);
    }

    // management methods
    /**
     * Must be called when flyout is not needed anymore.
     */
    public void destroyDialog() {
        // Repeated calls are ignored. open, close and isShown dereference flyout, so they must not
        // follow this.
        if (flyout != null) {
            flyout.destroy();
            flyout = null;
        }
    }

    protected void release() {
        this.flyout = null;
        this.title = null;
        this.mainPanel = null;
        super.release();
    }

    // ui methods
    /**
     * Shows animated flyout dialog.
     */
    public void open() {
        // Texts are refreshed before the animation, so the opening frames show current labels.
        refreshNotifications();
        flyout.openAnimated();
    }

    /**
     * Status of dialog visibility.
     *
     * @return true if visible, else false
     */
    public boolean isShown() {
        return flyout.isShown();
    }

    /**
     * Hides animated flyout dialog.
     */
    public void close() {
        this.flyout.closeAnimated();
    }

    /**
     * Hides animated flyout dialog. Calls a listener when done.
     *
     * @param closeListener Will be notified when dialog was closed.
     */
    public void close(KChangeListener closeListener) {
        // The listener must be set before closing. FlyoutDialog calls it once when it is hidden.
        this.flyout.setCloseListener(closeListener);
        this.flyout.closeAnimated();
    }

    /**
     * Hides dialog immediately.
     */
    public void closeImmediately() {
        // This does nothing if the dialog is not shown.
        this.flyout.hideDialog(); // marks all items as read if possible
    }

    /**
     * Sets new title. Use to display different header if flyout wasn't opened
     * by notification center icon.
     *
     * @param title The new title
     */
    public void setTitle(String title) {
        // The title is shown upper-cased. Null is passed through unchanged.
        this.title.setText(title != null ? title.toUpperCase() : null);
    }

    // category
    public void bringCategoryOnTop(int categoryID) {
        NotificationCategoryPanel category = getCategoryPanel(categoryID);
        // This swaps with the first cell, so the previous first category moves to the target's old
        // slot. An unknown ID throws.
        mainPanel.swapCells(0, category.getChildIndex());
        mainPanel.scrollToChild(0);
    }

    // notification
    /**
     * Brings a notification on top of all categories.
     *
     * @param categoryID The id of category
     * @param notificationID The id of notification entry
     */
    public void bringNotificationOnTop(int categoryID, int notificationID) {
        // bring category on top
        bringCategoryOnTop(categoryID);

        NotificationCategoryPanel category = getCategoryPanel(categoryID);
        // expand category if necessary
        if (!category.isExpanded()) {
            // The category expands without animation, so its entries are visible before the entry
            // is moved.
            category.expandCategory();
        }

        // finally bring entry to top of category
        category.bringEntryOnTop(notificationID);
    }

    /**
     * Adds a category of notifications.
     *
     * @param category CategoryData
     */
    public void addCategory(CategoryData category) {
        // Each category panel is as wide as the flyout and is appended after the existing ones.
        NotificationCategoryPanel categoryPanel = new NotificationCategoryPanel(
                this, mainPanel, WIDTH, category);
        mainPanel.add(categoryPanel);
    }

    /**
     * Removes a category.
     *
     * @param categoryID The id of category
     */
    public void removeCategory(int categoryID) {
        NotificationCategoryPanel category = getCategoryPanel(categoryID);
        if (category != null) {
            // getCategoryPanel throws for an unknown ID rather than returning null.
            mainPanel.remove(category);
            category.destroy();
        }
    }

    /**
     * Adds a new notification entry to given category.
     *
     * @param category The category of notification.
     * @param notification The new notification.
     */
    public void addNotification(CategoryData category, NotificationData notification) {
        // The category must have been added first, or this throws IllegalArgumentException.
        NotificationCategoryPanel categoryPanel = getCategoryPanel(category.getID());
        categoryPanel.addEntry(notification);
    }

    /**
     * Removes an entry from given category.
     *
     * @param categoryID The id of category
     * @param notificationID The id of notification entry
     */
    public void removeNotification(int categoryID, int notificationID) {
        NotificationCategoryPanel category = getCategoryPanel(categoryID);
        category.removeEntry(notificationID);

        // After the removal, the view scrolls so no gap is left below the last category.
        fillFreeSpace();
    }

    /**
     * Marks the notifications of all categories as read.
     */
    synchronized void markNotificationsAsRead() {
        // This is reached from FlyoutDialog.hideDialog, so it returns quietly once the main panel
        // is disposed.
        if (mainPanel.isDisposed()) {
            return;
        }
        List children = mainPanel.getChildren();
        for (int i = 0; i < children.size(); i++) {
            // Every child of the main panel must be a NotificationCategoryPanel.
            NotificationCategoryPanel panel = (NotificationCategoryPanel) children.get(i);
            panel.markNotificationsAsRead();
        }
    }

    /**
     * Refreshes all texts of registered notifications and categories.
     */
    private void refreshNotifications() {
        List children = mainPanel.getChildren();
        for (int i = 0; i < children.size(); i++) {
            NotificationCategoryPanel panel = (NotificationCategoryPanel) children.get(i);
            panel.refreshTexts();
        }
    }

    private void addHeader() {
        KControlPanel header = new KControlPanel("NotificationCenterHeader", false);
        header.setBounds(0, 0, WIDTH, HEADER_HEIGHT);
        header.setBackground(
                KSkinManager.getLinearGradient("SelectionList", "Headline Background", 0, 0, 0, HEADER_HEIGHT));

        // label => alignment left + spacing
        title = new KLabel();
        title.setBounds(HEADER_TEXT_LEFT_PADDING, 0, CLOSE_ICON_X - HEADER_TEXT_LEFT_PADDING, HEADER_HEIGHT);
        title.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
        title.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
        title.setFont(KSkinManager.getFont("Dialog", "Headline Font"));
        title.setForeground(KSkinManager.getColor("Dialog", HEADLINE_FONT_COLOR));
        header.add(title);

        // separator line -2
        int separatorX = CLOSE_ICON_X - 2;
        // The separator stands 2 px left of the close button and spans the full header height.
        header.setSeparator(new QLine(separatorX, 0, separatorX, HEADER_HEIGHT));

        // button => icon on the right side
        KPushButton closeButton = new KPushButton(null);
        // The close button fills the header from CLOSE_ICON_X to the right edge, for example 1260
        // - 1204 = 56 px.
        closeButton.setBounds(CLOSE_ICON_X, 0, WIDTH - CLOSE_ICON_X, HEADER_HEIGHT);
        closeButton.setIcon(KSkinManager.getImage(LIST_VIEW_IMAGES, CLOSE_IMAGE));
        closeButton.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
        closeButton.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
        closeButton.setTransparent(false);
        closeButton.setBackground(
                KSkinManager.getLinearGradient(
                "SelectionList",
                "Headline Activated",
                0,
                0,
                0,
                HEADER_HEIGHT));
        header.add(closeButton);

        // actions for close button
        closeButton.addKActionListener(new KActionAdapter() {

            public void releasedShort(KAction action) {
                close();
            }

            // A long release closes the same way as a short one.
            public void releasedLong(KAction action) {
                releasedShort(action);
            }
        });

        add(header);
    }

    private void addMainPanel() {
        mainPanel = new KScrollPanel(2, true, true);
        // The scroll area fills the rest below the header, for example 728 - 45 = 683.
        mainPanel.setBounds(0, HEADER_HEIGHT, WIDTH, HEIGHT - HEADER_HEIGHT);
        mainPanel.setShowScrollBar(true);
        add(mainPanel);
    }

    /**
     * If the last category ends above the bottom of the scroll panel, scrolls
     * so that the free space below it gets filled.
     */
    private void fillFreeSpace() {
        // At least one category must be present, because the last child is read unconditionally.
        NotificationCategoryPanel lastCategory = (NotificationCategoryPanel) mainPanel
                .getChild(mainPanel.getChildrenCount() - 1);
        double categoryBottom = lastCategory.sceneBoundingRect().bottom();
        double panelBottom = mainPanel.sceneBoundingRect().bottom();
        if (categoryBottom < panelBottom) {
            mainPanel.showScrollBar();
            // The scroll target is the bottom edge of the last category.
            mainPanel.scrollTo(0, lastCategory.getLocation().y() + lastCategory.getHeight());
        }
    }

    /**
     * Finds a category by ID which must be available for another category
     * operation.
     *
     * @param categoryID Category id
     * @return Category. EXCEPTION if none found!
     */
    private NotificationCategoryPanel getCategoryPanel(int categoryID) {
        String msg = "Category with id '" + categoryID + "' not found!";
        List children = mainPanel.getChildren();

        for (int j = 0; j < children.size(); j++) {
            NotificationCategoryPanel panel = (NotificationCategoryPanel) children.get(j);

            if (panel.getCategoryID() == categoryID) {
                return panel;
            }
        }
        // Callers rely on an exception here rather than null for an unknown ID.
        throw new IllegalArgumentException(msg);
    }

}
