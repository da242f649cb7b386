/*
 * Links phone notification entries to the HistoryCall events behind them. Entry ids added through
 * addEvent are dropped by updateEntries once their event is no longer in the given history, and
 * the notification is removed through Activator as well. A click removes the notification and, if
 * an event was stored, opens the "CP-PHONE" GUI with it under "props.phone.history_event".
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.notification.NotificationCategory;
import com.zennotec.cp.app.phone.HistoryCall;
import com.zalnoren.util.hash.HashIntObjNS;

import java.util.Hashtable;

public class PhoneNotificationCategory implements NotificationCategory {

    HashIntObjNS events = new HashIntObjNS(1);

    ApplicationContext ctx;

    /**
     * Constructor.
     */
    public PhoneNotificationCategory(ApplicationContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Remembers the history event behind a notification entry.
     * @param entryId
     * @param event
     */
    void addEvent(int entryId, HistoryCall event) {
        events.put(entryId, event);
    }

    /**
     * Removes the notifications whose events are no longer in the history.
     * @param history
     */
    void updateEntries(HistoryCall[] history) {
        // Iterates a copy of the keys because entries are removed inside the loop.
        int[] keys = (int[]) (events.keys.clone());
        for (int i = 0; i < keys.length; i++) {
            HistoryCall event = (HistoryCall) events.get(keys[i]);
            if (event != null && !contains(history, event)) {
                events.remove(keys[i]);
                Activator.removeNotification(keys[i]);
            }
        }
    }

    // compares by identity
    private boolean contains (HistoryCall[] events, HistoryCall ev) {
        for (int i = 0; i < events.length; i++) {
            // A distinct HistoryCall object with the same contents still counts as missing.
            if (events[i] == ev) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        // Uses the static localizer set on GUIImpl.
        return GUIImpl.localizer.getLocalizedProperty("TITLE");
    }

    public String getIconKey() {
        return "025";
    }

    public void onNotificationEntryClicked(int entryID) {
        // The notification goes away even when no event was stored for the id.
        Activator.removeNotification(entryID);
        HistoryCall event = (HistoryCall) events.remove(entryID);
        if (event != null) {
            Hashtable props = new Hashtable();
            props.put("props.phone.history_event", event);
            ctx.showApplicationGUI(
                    "CP-PHONE",
                    -1,
                    props);
        }
    }

    public void release() {
        events.removeAll();
        events = null;
        ctx = null;
    }
}
