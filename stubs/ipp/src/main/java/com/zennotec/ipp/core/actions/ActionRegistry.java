// Stand-in for the IPP designer's registry of the focused control for actions.
package com.zennotec.ipp.core.actions;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ActionRegistry {
	public static Control getFocusedControl() {
		Display display = Display.getCurrent();
		return display == null ? null : display.getFocusControl();
	}
}
