/*
 * Shows a row of three icon buttons (up, down, delete) for one scenes command and turns their
 * presses into events for a single outside listener. The panel listens to its own buttons. Each
 * callback is passed on with the panel as the new source and an action id chosen by which button
 * was pressed. The delete button only reacts when the command is released. setBounds splits the
 * width into thirds.
 */
package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.trolltech.qt.gui.QBrush;

public class UpDownDeleteButtons extends KPanel implements KActionListener
{
    /**
     * Only one listener is held, and setKActionListener replaces it; while it is null, button
     * events are dropped.
     */
    private KActionListener listener;
    private ScenesCommandInfo scenesCommandInfo;

    KPushButton upButton;
    KPushButton downButton;
    KPushButton deleteButton;
    
    public UpDownDeleteButtons(ScenesCommandInfo sceneCommandInfo)
    {
        // The panel name is built from the command's display name, so sceneCommandInfo must not be
        // null.
        super(new StringBuffer().append("UpDownDeleteButtons: ").append(sceneCommandInfo.getDisplayName()).toString(), true);
        this.scenesCommandInfo = sceneCommandInfo; 
        upButton = createPushButton("009");
        upButton.addKActionListener(this);
        add(upButton);
        
        downButton = createPushButton("010");
        downButton.addKActionListener(this);
        add(downButton);
        
        deleteButton = createPushButton("003");
        // When the command is not released, the delete button is shown disabled and never gets
        // this panel as a listener, so it cannot fire.
        if(sceneCommandInfo.isReleased())
            deleteButton.addKActionListener(this);
        else
            deleteButton.setEnabled(false);
        add(deleteButton);
    }
    
    private static KPushButton createPushButton(String iconId)
    {
        // The buttons have no text and no background in either state, so only the skin icon is
        // drawn.
        KPushButton button = new KPushButton((String)null, false);
        button.setBackgroundBrush(QBrush.NoBrush);
        button.setDisabledBackgroundBrush(QBrush.NoBrush);
        button.setIcon(KSkinManager.getImage("08",iconId));
        return button;
    }
    
    public ScenesCommandInfo getScenesCommandInfo()
    {
        return this.scenesCommandInfo;
    }
    

    public void setKActionListener(KActionListener listener)
    {
        this.listener = listener;
    }

    public void setBounds(double x, double y, double width,
            double height)
    {
        // Example: width 100 gives up and down 33.33 each, and delete gets 100 minus both, so any
        // rounding remainder lands on the last button and the row fills the full width.
        double buttonWidth = width / 3;
        upButton.setBounds(0, 0, buttonWidth, height);
        downButton.setBounds(buttonWidth, 0, buttonWidth, height);
        deleteButton.setBounds(buttonWidth + buttonWidth, 0, width - buttonWidth - buttonWidth, height);
        super.setBounds(x, y, width, height);
    }

    /**
     * setBounds and setHighlighted use the buttons directly, so they must not be called after
     * this.
     */
    protected void release()
    {
        upButton = null;
        downButton = null;
        deleteButton = null;
        listener = null;
        scenesCommandInfo = null;

        super.release();
    }


    /**
     * Each of the four callbacks passes a kType code, and fireKActionEvent maps it back to the
     * same callback on the outer listener.
     */
    public void risingEdge(KAction action)
    {
        fireKActionEvent(0, action);
    }

    public void longPress(KAction action)
    {
        fireKActionEvent(1, action);
    }

    public void releasedLong(KAction action)
    {
        fireKActionEvent(2, action);
    }

    public void releasedShort(KAction action)
    {
        fireKActionEvent(3, action);
    }


    // kType: 0 = rising edge, 1 = long press, 2 = released long, 3 = released short
    private void fireKActionEvent(int kType, KAction action)
    {
        if (listener != null)
        {
            // A source that is neither up nor down maps to 13, so a press on deleteButton becomes
            // KAction(this, 13).
            Object source = action.getSource();
            // action ids: 11 = move up, 12 = move down, 13 = delete
            action = new KAction(this, //New Source
                    (source == upButton) ? 
                            11 : 
                                (source == downButton) ? 
                                        12 : 
                                            13);
            if (kType == 0)
                listener.risingEdge(action);
            else if (kType == 1)
                listener.longPress(action);
            else if (kType == 2)
                listener.releasedLong(action);
            else if (kType == 3)
                listener.releasedShort(action);
        }
    }
    
    public void setHighlighted(boolean isHighlighted)
    {
        // Highlighting is pushed down to all three buttons so they match the panel.
        super.setHighlighted(isHighlighted);
        upButton.setHighlighted(isHighlighted);
        downButton.setHighlighted(isHighlighted);
        deleteButton.setHighlighted(isHighlighted);
    }
}
