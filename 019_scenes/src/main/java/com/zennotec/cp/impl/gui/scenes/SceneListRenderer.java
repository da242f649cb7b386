/*
 * Builds and refreshes the four cells of each scene row: a name button with an icon chosen from
 * state and total time, a status label, a remaining-time label and an active check box. Localized
 * status strings and the four icons are loaded once in the constructor and reused for every row.
 * getCellComponent and updateCellComponent follow the same column layout, and the update path
 * casts each existing component to the type the create path made for that column. Both time paths
 * share one buffer that is cleared after each use.
 */
package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.basic.KCheckBox;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.scenes.Scene;

/**
 * Renders all scene components in the Scenes Utility applet's main user interface.
 * 
 */
public class SceneListRenderer extends KListRenderer
{
    /**
     * Scratch buffer for remaining-time text, emptied after each read so rows do not run together.
     */
    private StringBuffer timeBuffer = new StringBuffer();
    
    private String statusStarted;
    private String statusPaused;
    private String statusEmpty;
    private String statusTeachIn;
    
    /**
     * Icons for rows whose total time is above zero; the scene icons below serve the rest.
     */
    private final KMultipartImage iconRunningSequence;
    private final KMultipartImage iconIdleSequence;
    private final KMultipartImage iconRunningScene;
    private final KMultipartImage iconIdleScene;

    public SceneListRenderer(ApplicationLocalizer localizer)
    {
        // Load the language strings at instantiation rather than for every rendering
        statusStarted = localizer.getLocalizedProperty("Status.Started");
        statusPaused = localizer.getLocalizedProperty("Status.Paused");
        statusEmpty = localizer.getLocalizedProperty("Status.Empty");
        statusTeachIn = localizer.getLocalizedProperty("Status.TeachIn");

        // Load all of the icons
        iconRunningSequence = KSkinManager.getImage("08",
            "055");
        iconIdleSequence = KSkinManager.getImage("08",
            "056");
        iconRunningScene = KSkinManager.getImage("08",
            "052");
        iconIdleScene = KSkinManager.getImage("08",
            "053");
    }
    
    @Override
    public boolean hasShadowEffect()
    {
        return false;
    }
    
    @Override
    public boolean hasRoundedEdges()
    {
        return false;
    }
    
    @Override
    public KScrollableComponent getCellComponent(KList list, Object element,
        int logicalColumn)
    {
        // The list must hold Scene elements, or this cast throws.
        Scene scene = (Scene) element;
        KScrollableComponent cellComponent = null;
        
        if (logicalColumn == 0)
        {
            KPushButton button = new KPushButton(scene.getDisplayName(), null);
            button.setIcon(getSceneIcon(scene.getState(),
                scene.getTotalTime()));
            button.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
            button.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
            cellComponent = button;
        }
        else if (logicalColumn == 1)
        {
            // A state with no status text gives a label built from null.
            KLabel label = new KLabel(getSceneStatusText(scene.getState()));
            label.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
            label.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
            cellComponent = label;
        }
        else if (logicalColumn == 2)
        {
            // A zero total time leaves this cell null, so no remaining time is shown.
            if (scene.getTotalTime() != 0)
            {
                int state = scene.getState();
                // States 2 (started) and 3 (paused)
                boolean isAlert = ((state == 2) ||
                    (state == 3));
                // The H:M choice is made per scene, and the alert flag is set only for started or
                // paused scenes.
                boolean isHM = ScenesApplicationGUI.isHM(scene);
                ScenesApplicationGUI.getRelativeTimeHM(scene.getRemainingTime(),
                    timeBuffer, isHM, isAlert);
                KLabel label = new KLabel(timeBuffer.toString());
                timeBuffer.setLength(0);
                label.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
                label.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
                cellComponent = label;
            }
        }
        else if (logicalColumn == 3)
        {
            KCheckBox checkBox = new KCheckBox();
            // The check box takes the column's default width, not its current width.
            checkBox.setWidth(list.getColumn(logicalColumn).getDefaultWidth());
            checkBox.setChecked(scene.isActive());
            checkBox.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
            checkBox.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
            cellComponent = checkBox;
        }
        
        return cellComponent;
    }
    
    @Override
    public void updateCellComponent(KList list, Object element, int logicalColumn, KScrollableComponent component)
    {
        /*
         * This method does not check the component to see if it is the
         * correct type. For example, if the component should be a button,
         * a KLabel will cause the application to throw a ClassCastException.
         */
        Scene scene = (Scene) element;

        if (logicalColumn == 0)
        {
            KPushButton button = (KPushButton) component;
            // Only the icon is refreshed; the button keeps the display name it was created with.
            button.setIcon(getSceneIcon(scene.getState(),
                scene.getTotalTime()));
            component = button;
        }
        else if (logicalColumn == 1)
        {
            ((KLabel) component).setText(getSceneStatusText(scene.getState()));
        }
        else if (logicalColumn == 2)
        {
            // With a zero total time the label is left as it was rather than cleared.
            if (scene.getTotalTime() != 0)
            {
                int state = scene.getState();
                // States 2 (started) and 3 (paused)
                boolean isAlert = ((state == 2) ||
                    (state == 3));
                boolean isHM = ScenesApplicationGUI.isHM(scene);
                ScenesApplicationGUI.getRelativeTimeHM(scene.getRemainingTime(),
                    timeBuffer, isHM, isAlert);
                ((KLabel) component).setText(timeBuffer.toString());
                timeBuffer.setLength(0);
            }
        }
        else if (logicalColumn == 3)
        {
            ((KCheckBox) component).setChecked(scene.isActive());
        }
    }
    
    /**
     * Picks one of four icons from two tests: total time above zero means sequence, and state 2 or
     * 3 means running; e.g. state 3 with total time 120 gives iconRunningSequence, and state 0
     * with total time 0 gives iconIdleScene.
     */
    KMultipartImage getSceneIcon(int state, long totalTime)
    {
        // States 2 (started) and 3 (paused)
        boolean isRunning = (state == 2) ||
            (state == 3);
        if (totalTime > 0)
        {
            return isRunning ? iconRunningSequence : iconIdleSequence;
        }
        else
        {
            return isRunning ? iconRunningScene : iconIdleScene;
        }
    }
    
    @Override
    public int getInsetBetweenColumns()
    {
        return super.COLUMN_INSETS.left;
    }
    
    /**
     * Maps state 0 to empty, 2 to started, 3 to paused and 4 to teach-in; state 1 and any other
     * value give null.
     */
    String getSceneStatusText(int state)
    {
        switch (state)
        {
            case 0:
                return statusEmpty;
            case 1:
                return null;
            case 2:
                return statusStarted;
            case 3:
                return statusPaused;
            case 4:
                return statusTeachIn;
            default:
                return null;
        }
    }
}
