/*
 * Describes one media settings root with two child pages, web radios and web TVs, giving ids and
 * localized display names as parallel arrays in matching order. For each child id it builds a
 * MediaSettingsPanel, which is in radio mode only for "media.settings.radio". destroyPanel tears
 * that panel down. The tree enter/exit hooks and setTreeRow do nothing.
 */
package com.zennotec.cp.impl.gui.mplayer2.settings;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.gui.settings.MultipleEntries;
import com.zennotec.cp.gui.settings.TreeRow;
import com.zennotec.cp.impl.gui.mplayer2.Activator;
import com.zennotec.cp.impl.gui.mplayer2.settings.ui.MediaSettingsPanel;

public class MediaSettings implements MultipleEntries {
    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#getRootPath()
     */
    public String[] getRootPath() {
        return new String[] {"media.settings.root"};
    }

    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#getRootDisplayNames()
     */
    public String[] getRootDisplayNames() {
        return new String[] { Activator.getLocalizedString("TITLE") };
    }

    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#getChildrenIDs()
     */
    public String[] getChildrenIDs() {
        // Index order must match getChildrenDisplayNames: index 0 is radio and index 1 is TV.
        return new String[] { "media.settings.radio", "media.settings.tv" };
    }

    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#getChildrenDisplayNames()
     */
    public String[] getChildrenDisplayNames() {
        return new String[] { Activator.getLocalizedString("Label.WebRadios"),
                              Activator.getLocalizedString("Label.WebTVs")};
    }

    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#onTreeEnter()
     */
    public void onTreeEnter() {
    }

    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#onTreeExit()
     */
    public void onTreeExit() {
    }

    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#createPanel(java.lang.String)
     */
    public KComponent createPanel(String childID) {
        // Any id other than "media.settings.radio", including "media.settings.tv", gives a TV-mode
        // panel. A null id throws NullPointerException here.
        return new MediaSettingsPanel(childID.equals("media.settings.radio"));
    }

    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#setTreeRow(java.lang.String, com.zennotec.cp.gui.settings.TreeRow)
     */
    public void setTreeRow(String childID, TreeRow row) {
    }

    /**
     * @see com.zennotec.cp.gui.settings.MultipleEntries#destroyPanel(java.lang.String, com.zennotec.cp.app.gui.basic.KComponent)
     */
    public void destroyPanel(String ignore, KComponent panel) {
        // The child id is not used; every panel is destroyed the same way.
        panel.destroy();
    }
}
