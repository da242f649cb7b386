/*
 * Status bar menu button that shows whether simulated presence is active and lets the user switch
 * it. The constructor loads the localized play and record texts and adds a single menu item.
 * Pressing that item, short or long, flips the ACTIVE property in the CPConfigurable config. That
 * happens at once if access is already granted, or else through AccessControl.checkAccess. The
 * toggle only writes the config; updateStatus must be called afterwards to sync the icon, text and
 * access level, which StatusBarPlugin does on the Qt thread.
 */
package com.zennotec.cp.impl.gui.sim;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.AccessControl;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KMenu;
import com.zennotec.cp.app.gui.basic.KMenuItem;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.gui.util.AccessControlRunnable;
import com.zennotec.cp.sys.config.CPConfigurable;
import com.zennotec.cp.sys.config.ConfigNode;
import com.trolltech.qt.gui.QPixmap;

public class SimulatedPresenceStatusComponent extends KMenu
{
    private CPConfigurable config;
    public static final String ACTIVE_PROPERTY = "ACTIVE";
    private static final String PLAY_SCENE = "SCENE.PLAY";
    private static final String RECORD_SCENE = "SCENE.RECORD";
    /**
     * Resource types passed to the localizer when looking up the menu texts.
     */
    private static final String[] RESOURCE_TYPE = { "CP-SIM" };
    private KMultipartImage PLAY_IMAGE = KSkinManager.getImage("01", "056");
    private KMultipartImage RECORD_IMAGE = KSkinManager.getImage("01", "057");

    private final String playText;
    private final String recordText;

    private final KMenuItem menuItem;

    public SimulatedPresenceStatusComponent(CPConfigurable cpConfigurable, ApplicationLocalizer localizer)
    {
        // Starts without a pixmap; updateStatus at the end of the constructor sets the real icon.
        super((QPixmap) null);
        config = cpConfigurable;
        this.setSize(GUIConstants.getStatusbarButtonSize());
        this.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
        this.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
        this.setInStatusBar(true);
        playText = localizer.getExternalLocalizedProperty(PLAY_SCENE, RESOURCE_TYPE);
        recordText = localizer.getExternalLocalizedProperty(RECORD_SCENE, RESOURCE_TYPE);

        menuItem = new KMenuItem(null);
        this.addItem(menuItem);
        addMenuItemListener();

        updateStatus();
    }

    private void addMenuItemListener()
    {
        menuItem.addKActionListener(new KActionAdapter()
        {
            @Override
            public void releasedShort(KAction action)
            {
                // With enough access the mode switches at once. Otherwise checkAccess decides:
                // safeRun switches the mode when access is granted, and noAccess leaves it
                // unchanged.
                boolean hasAccess = hasAccessLevel();
                if (hasAccess)
                {
                    changeSimMode();
                } else
                {
                    checkAccess(new AccessControlRunnable()
                    {

                        public void safeRun()
                        {
                            changeSimMode();
                        }

                        public void noAccess()
                        {
                            //do nothing
                        }
                    });
                }
            }

            @Override
            public void releasedLong(KAction action)
            {
                // A long press behaves exactly like a short one.
                releasedShort(action);
            }
        });
    }

    public void updateStatus()
    {
        int simAccessLevel = config.getAccessLevel();
        // The access level is copied from the config to both this component and its menu item, and
        // only when it has changed.
        if (getAccessLevel() != simAccessLevel)
        {
            setAccessLevel(simAccessLevel);
            menuItem.setAccessLevel(simAccessLevel);
        }
        boolean isActive = isSimActive();
        // The icon shows the current state and the item text offers the opposite action; for
        // example, ACTIVE true gives PLAY_IMAGE and recordText.
        setIcon(isActive ? PLAY_IMAGE : RECORD_IMAGE);
        menuItem.setText(isActive ? recordText : playText);
    }

    private boolean isSimActive()
    {
        ConfigNode node = config.getConfig();
        Boolean isActive = (Boolean) node.getProperty(ACTIVE_PROPERTY);
        // A missing ACTIVE property counts as active.
        return isActive != null ? isActive.booleanValue() : true;
    }

    final void changeSimMode()
    {
        boolean isActive = isSimActive();
        ConfigNode node = config.getConfig();
        // Writes the inverse of the current state; an absent property reads as true, so false is
        // written. The display changes only on a later updateStatus call.
        node.setProperty(ACTIVE_PROPERTY, !isActive);
        config.setConfig(node);
    }

    final void checkAccess(AccessControlRunnable accessControlRunnable)
    {
        // Checks access against this component's current access level.
        AccessControl.checkAccess(getAccessLevel(), accessControlRunnable);
    }
}
