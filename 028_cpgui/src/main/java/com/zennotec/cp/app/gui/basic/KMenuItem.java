package com.zennotec.cp.app.gui.basic;

import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * An entry of a KMenu: text on the menu's background, the pressed background while pressed.
 */
public class KMenuItem extends KPushButton {

	private static final int INSET = KUtils.is9Inch() ? 12 : 15;

	public KMenuItem(String text) {
		super(text, false);
		setBackgroundBrush(null);
		setHorizontalAlignment(ALIGNMENT_LEFT);
		setFont(KSkinManager.getFont("SelectionList", "Font"));
		setInsets(new KInsets(0, INSET, 0, INSET));
	}

	/**
	 * The width that shows icon and text whole.
	 */
	public double getPreferredWidth() {
		String text = getText();
		double width = 2 * INSET;
		if (text != null) {
			width += getFontMetrics().width(text);
		}
		if (getIcon() != null) {
			width += getIcon().width() + (text != null ? getIconGap() : 0);
		}
		return width;
	}
}
