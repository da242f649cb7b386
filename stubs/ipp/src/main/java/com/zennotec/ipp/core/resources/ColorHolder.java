// Stand-in for the IPP designer's shared colours.
package com.zennotec.ipp.core.resources;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ColorHolder {
	public static final Color emptyColor = new Color(Display.getDefault(), 255, 255, 255);
	public static final Color backgroundPageColor = new Color(Display.getDefault(), 250, 250, 250);
	public static final Color parametersBackgroundColor = new Color(Display.getDefault(), 232, 238, 246);
	public static final Color libraryBackgroundColor = new Color(Display.getDefault(), 242, 245, 250);
	public static final Color textColor = new Color(Display.getDefault(), 40, 60, 100);
}
