/*
 * Builds one collapsible category block for the notification flyout: a header row with icon, title
 * and expand toggle, followed by that category's notification entries. The header is always child
 * 0 and entries are inserted at index 1, so the newest entry sits directly under the header.
 * Expanding and collapsing animate the panel's own height through a QTimeLine between the header
 * height and the summed child heights; after each frame the parent scroll panel is resized and
 * scrolled to keep this block in view. After every add, remove or reorder, the last-entry flag is
 * recomputed.
 */
package com.zennotec.cp.impl.gui.notification.flyout;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KCellPanel;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KScrollPanel;
import com.zennotec.cp.app.gui.basic.KToggleButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.zennotec.cp.impl.gui.notification.Utils;
import com.trolltech.qt.core.QEasingCurve;
import com.trolltech.qt.core.QTimeLine;
import com.trolltech.qt.gui.QPixmap;

import java.util.Iterator;
import java.util.List;

/**
 * Expandable panel showing a category header and its notification entries.
 */
public class NotificationCategoryPanel extends KCellPanel {

    /**
     * These read optional system properties and fall back to the given defaults (300 ms each,
     * curve code 0); they are read once, when the class loads.
     */
    private static final int ANIM_EXPAND_DURATION = Integer.getInteger("bje.cp.notification.expand.duration", 300);
    private static final int ANIM_COLLAPSE_DURATION = Integer.getInteger("bje.cp.notification.collapse.duration", 300);
    private static final int ANIM_CURVE = Integer.getInteger("bje.cp.notification.expand.curve", 0);

    /**
     * Instance initializers run in declaration order after the super call, so each constant here
     * may only use constants declared above it.
     */
    private final int LINE_HEIGHT = 1;
    private final int HEADER_HEIGHT = KUtils.is9Inch() ? 46 : 70;
    private final int ICONS_H_PADDING = 12;
    private final int CATEGORY_ICON_SIZE = KUtils.is9Inch() ? 40 : 56;
    private final int CATEGORY_ICON_X = ICONS_H_PADDING;

    // icon is vertically centered in the header
    private final int CATEGORY_ICON_Y = (HEADER_HEIGHT - CATEGORY_ICON_SIZE) / 2;
    private final int CATEGORY_TITLE_BOTTOM_PADDING = KUtils.is9Inch() ? 17 : 27;
    /**
     * Example on the larger screen: 12 + 56 + 12 = 80, so the title starts 80 px from the left
     * edge.
     */
    private final int CATEGORY_TITLE_X = CATEGORY_ICON_X + CATEGORY_ICON_SIZE + ICONS_H_PADDING;
    /**
     * The title label is bottom-aligned inside this height, so its text ends 27 px (17 px on
     * 9-inch) above the header bottom.
     */
    private final int CATEGORY_TITLE_HEIGHT = HEADER_HEIGHT - CATEGORY_TITLE_BOTTOM_PADDING;
    private final int EXPAND_BUTTON_SIZE = KUtils.is9Inch() ? 20 : 26;
    private final int EXPAND_ICON_H_PADDING = KUtils.is9Inch() ? 12 : 15;
    /**
     * Assigned in the constructor because it depends on the width argument, and it must be set
     * before addHeader() runs.
     */
    private final int EXPAND_BUTTON_X;

    private NotificationCenterFlyout notificationCenter;
    private final CategoryData category;

    /**
     * Animation for expand and collapse.
     */
    private QTimeLine animationTimer;

    /**
     * The scroll panel that holds all categories; it is resized and scrolled whenever this panel's
     * height changes.
     */
    private KScrollPanel parent;

    /**
     * Reference to the expand button.
     */
    private KToggleButton expandButton;

    /**
     * Reference to the title label.
     */
    private KLabel categoryTitle;

    /**
     * The category must not be null, because its name and icon are read at once to build the
     * header.
     */
    public NotificationCategoryPanel(
            NotificationCenterFlyout notificationCenter,
            KScrollPanel parent,
            int width,
            CategoryData category) {
        super(2, true);
        this.notificationCenter = notificationCenter;
        this.parent = parent;
        this.category = category;
        // A single timeline serves both directions; expand() and collapse() stop it and
        // reconfigure it before restarting.
        this.animationTimer = new QTimeLine();
        this.animationTimer.setEasingCurve(new QEasingCurve(KUtils.getQEasingCurve(ANIM_CURVE)));
        this.animationTimer.frameChanged.connect(this, "animateControlFrame(int)");
        this.animationTimer.finished.connect(this, "animationFinished()");
        setWidth(width);
        setBounds(0, 0, width, 0.001); // start with no content
        // Example: width 1260 on the larger screen gives 1260 - (26 + 2 * 15) = 1204, so the
        // button spans the last 56 px and the title gets 1204 - 80 = 1124 px.
        EXPAND_BUTTON_X = width - (EXPAND_BUTTON_SIZE + (2 * EXPAND_ICON_H_PADDING));

        addHeader(category.getName(), Utils.getIcon(category));

        KUtils.updateOrderForRTL(this);
    }

    /**
     * Entries are inserted at index 1, just below the header, so the newest entry is shown first.
     */
    public void addEntry(NotificationData notification) {
        NotificationEntry entry = new NotificationEntry(notificationCenter, category, notification);
        add(entry, 1);
        updateEntries();

        // adjust visibility (expanded / collapsed state)
        entry.setVisible(isExpanded());

        // When collapsed, the height is pinned to the header so the hidden entry takes no space.
        if (isExpanded()) {
            parent.resize();
        } else {
            setHeight(HEADER_HEIGHT);
        }
    }

    /**
     * Removes a entry from notification category.
     *
     * @param notificationID The id of the entry
     */
    public void removeEntry(int notificationID) {
        // An unknown id makes this a no-op, so removing the same id twice does no harm.
        NotificationEntry notification = getNotificationPanel(notificationID);
        if (notification == null) {
            return;
        }

        // Detach first, then destroy, so the entry is no longer a child when it is released.
        remove(notification);
        notification.destroy();

        updateEntries();

        // A collapsed panel keeps its header height, so the parent only needs resizing when
        // entries are visible.
        if (isExpanded()) {
            parent.resize();
        }
    }

    public void markNotificationsAsRead() {
        List children = this.getChildren();
        for (int i = 0; i < children.size(); i++) {
            // The instanceof check skips the header panel at index 0.
            if (children.get(i) instanceof NotificationEntry) {
                NotificationEntry entry = (NotificationEntry) children.get(i);
                entry.markAsRead();
            }
        }
    }

    /**
     * Refreshes all text shown by child components.
     */
    public void refreshTexts() {
        categoryTitle.setText(category.getName());
        refreshNotificationTexts();
    }

    /**
     * Iterates over all children and refreshes the text.
     */
    private void refreshNotificationTexts() {
        List children = this.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof NotificationEntry) {
                NotificationEntry entry = (NotificationEntry) children.get(i);
                entry.refreshTexts();
            }
        }
    }

    /**
     * Brings a entry to the top of this category.
     *
     * @param notificationID The ID of the entry
     */
    public void bringEntryOnTop(int notificationID) {
        // Remove and re-add at index 1 to move the entry directly under the header. The last-entry
        // flags are recomputed even when the id is not found.
        NotificationEntry notification = getNotificationPanel(notificationID);
        if (notification != null) {
            remove(notification);
            add(notification, 1);
        }
        updateEntries();
    }

    /**
     * Returns the category of this panel.
     *
     * @return The category id
     */
    public int getCategoryID() {
        return category.getID();
    }

    public String getCategoryName() {
        return category.getName();
    }

    private void addHeader(String name, QPixmap icon) {
        NPanel header = new NPanel();
        header.setBounds(0, 0, getWidth(), HEADER_HEIGHT);
        header.setBackground(
                KSkinManager.getLinearGradient("SelectionList", "Background", 0, 0, 0, HEADER_HEIGHT));

        // top line
        NPanel topLine = new NPanel();
        topLine.setBounds(0, 0, getWidth(), LINE_HEIGHT);
        topLine.setBackground(KSkinManager.getColor("ControlFrame", "Separator 2"));
        header.add(topLine);

        // add category icon left
        KLabel categoryIcon = new KLabel(icon);
        categoryIcon.setBounds(CATEGORY_ICON_X, CATEGORY_ICON_Y, CATEGORY_ICON_SIZE, CATEGORY_ICON_SIZE);
        categoryIcon.setPropagateMouseEvents(true);
        header.add(categoryIcon);

        // add category title beside categoryIcon
        categoryTitle = new KLabel(name);
        categoryTitle.setBounds(CATEGORY_TITLE_X, 0,
                                EXPAND_BUTTON_X - CATEGORY_TITLE_X, CATEGORY_TITLE_HEIGHT);
        categoryTitle.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
        categoryTitle.setVerticalAlignment(KComponent.ALIGNMENT_BOTTOM);
        categoryTitle.setFont(KSkinManager.getFont("Defaults", "Font"));
        categoryTitle.setForeground(KSkinManager.getColor("Dialog", "Content Foreground Neutral"));
        categoryTitle.setPropagateMouseEvents(true);
        header.add(categoryTitle);

        // add expand button right
        expandButton = new KToggleButton(null);
        // The button covers the full header height and reaches to the right edge, so the whole
        // right strip is clickable.
        expandButton.setBounds(EXPAND_BUTTON_X, 0, getWidth() - EXPAND_BUTTON_X, HEADER_HEIGHT);
        expandButton.setIcon(KSkinManager.getImage("03", "073"));
        expandButton.setToggleIcon(KSkinManager.getImage("03", "072"));
        addExpandAction(expandButton);
        header.add(expandButton);

        // bottom line
        NPanel bottomLine = new NPanel();
        // Drawn on the header's last pixel row, inside its bounds, so it does not add to the
        // height.
        bottomLine.setBounds(0, HEADER_HEIGHT - 1, getWidth(), LINE_HEIGHT);
        bottomLine.setBackground(KSkinManager.getColor("ControlFrame", "Separator 1"));
        header.add(bottomLine);

        add(header);
    }

    /**
     * Expands this category immediately, without animation.
     */
    public void expandCategory() {
        // Jumps straight to the full height with no timeline; a running animation is not stopped
        // here.
        setHeight(calculateHeight());
        parent.resize();
        // Untoggled means expanded; see isExpanded().
        expandButton.setToggled(false);
        setEntriesVisible(true);
    }

    private void addExpandAction(KToggleButton expandButton) {
        expandButton.addKActionListener(new KActionListener() {

            // The toggle state read here picks the direction: untoggled runs the expand animation,
            // toggled runs the collapse animation.
            public void releasedShort(KAction action) {
                if (isExpanded()) {
                    expand();
                } else {
                    collapse();
                }
                parent.resize();
            }

            public void risingEdge(KAction action) {
            }

            // A long press behaves like a short one.
            public void releasedLong(KAction action) {
                releasedShort(action);
            }

            public void longPress(KAction action) {
            }
        });
    }

    public boolean isExpanded() {
        // The state lives in the button alone: an untoggled button means the category is expanded.
        return !expandButton.isToggled();
    }

    private void expand() {
        animationTimer.stop();
        // Both directions use the same range from HEADER_HEIGHT up to the full height; only the
        // direction differs. Example: header 70 plus two 100 px entries gives frames from 70 to
        // 270.
        animationTimer.setFrameRange(HEADER_HEIGHT, calculateHeight());
        animationTimer.setDirection(QTimeLine.Direction.Forward);
        animationTimer.setDuration(ANIM_EXPAND_DURATION);
        animationTimer.start();
        // Entries are shown at the start, so they are revealed as the height grows.
        setEntriesVisible(true);
    }

    private void collapse() {
        animationTimer.stop();
        animationTimer.setFrameRange(HEADER_HEIGHT, calculateHeight());
        animationTimer.setDirection(QTimeLine.Direction.Backward);
        animationTimer.setDuration(ANIM_COLLAPSE_DURATION);
        // Entries stay visible while shrinking and are hidden only in animationFinished().
        animationTimer.start();
    }

    /**
     * Called for each timeline frame with the current height; the parent is resized and scrolled
     * to this panel so the change stays in view.
     */
    protected void animateControlFrame(int height) {
        setHeight(height);
        parent.resize();
        parent.scrollToChild(getChildIndex());
    }

    protected void animationFinished() {
        // Entries are hidden only after a collapse has finished. After an expand they were already
        // shown in expand().
        if (!isExpanded()) {
            setEntriesVisible(false);
        }
        parent.showScrollBar();
    }

    /**
     * Sums the heights of all child items, header included, which gives the fully expanded height.
     */
    private int calculateHeight() {
        int height = 0;
        List children = this.childItemsCP();
        for (Iterator it = children.iterator(); it.hasNext();) {
            KComponent child = (KComponent) it.next();
            height += child.getHeight();
        }
        return height;
    }

    /**
     * Marks the entry with the highest child index as the last one and all
     * other entries as not last.
     */
    private void updateEntries() {
        List children = this.getChildren();

        NotificationEntry last = null;
        // Index 0 is the header, so the loop starts at 1 and treats every later child as an entry;
        // with no entries, no flag is set.
        for (int i = 1; i < children.size(); i++) {
            NotificationEntry entry = (NotificationEntry) children.get(i);
            // Every flag is cleared first, so a previous last entry that moved or stayed does not
            // keep a stale flag.
            entry.setIsLast(false);
            if (last == null
                    || last.getChildIndex() < entry.getChildIndex()) {
                //the one with highest index in this panel
                last = entry;
            }
        }
        if (last != null) {
            last.setIsLast(true);
        }
    }

    /**
     * Sets entry visible status.
     *
     * @param visible Whether the entries are shown
     */
    private void setEntriesVisible(boolean visible) {
        List children = this.getChildren();
        // Starts at 1 so that the header stays visible.
        for (int i = 1; i < children.size(); i++) {
            NotificationEntry entry = (NotificationEntry) children.get(i);
            entry.setVisible(visible);
        }
    }

    // navi methods
    /**
     * Searches all children for a specific entry
     *
     * @param notificationID Entry ID
     * @return Entry with given id. Or null if none found.
     */
    private NotificationEntry getNotificationPanel(int notificationID) {
        List children = this.getChildren();
        // A linear scan that returns the first entry whose id matches.
        for (int j = 0; j < children.size(); j++) {
            if (children.get(j) instanceof NotificationEntry) {
                NotificationEntry entry = (NotificationEntry) children.get(j);

                if (entry.getNotificationID() == notificationID) {
                    return entry;
                }
            }
        }
        return null;
    }

    protected void release() {
        // The null check makes a second release skip disposing the timeline again.
        if (animationTimer != null) {
            animationTimer.dispose();
            animationTimer = null;
        }
        notificationCenter = null;
        parent = null;
        expandButton = null;
        categoryTitle = null;
        super.release();
    }
}
