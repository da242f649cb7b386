// Stand-in for the IPP designer's shared fonts.
package com.zennotec.ipp.core.resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class FontsHolder {
	public static final Font BASIC_GROUP_FONT = font(9, SWT.BOLD);
	public static final Font BOLD_8_FONT = font(8, SWT.BOLD);
	public static final Font BASIC_CONTROLS_FONT = font(9, SWT.NORMAL);

	private static Font font(int height, int style) {
		FontData data = Display.getDefault().getSystemFont().getFontData()[0];
		return new Font(Display.getDefault(), data.getName(), height, style);
	}
}
