package com.zennotec.cp.impl.gui.notification.flyout;

import com.zennotec.cp.app.gui.basic.KPanel;

/**
 * Panel for the flyout notification center that propagates mouse events.
 */
public class NPanel extends KPanel {
    
    public NPanel() {
        // Mouse events pass on through header pieces built from this panel.
        setPropagateMouseEvents(true);
    }
}
