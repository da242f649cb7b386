package com.zennotec.cp.app.gui.control;

/**
 * Told when an expandable control frame opens or closes its expanded component.
 */
public interface ExpandableControlFrameListener {

	void controlFrameExpanded(ExpandableControlFrame controlFrame);

	void controlFrameCollapsed(ExpandableControlFrame controlFrame);
}
