/*
 * A skin-styled push button at y 0 whose right edge sits at x 800 (44 by 30) when KUtils.is9Inch()
 * is true, or at x 1280 (56 by 45) otherwise.
 */
package com.zennotec.cp.impl.gui.mplayer2.ui;

import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QBrush;

public class CloseButton extends KPushButton {
	public final QRectF BOUNDS = KUtils.is9Inch() ? 
			new QRectF(756, 0, 44, 30) : new QRectF(1224, 0, 56, 45);
	
	public CloseButton() {
		super(KSkinManager.getImage("06", "102").getFrame(1), false);
		setBounds(BOUNDS);
		setBackgroundBrush(new QBrush(
				KSkinManager.getColor("Browser", "Close Button Background")));
	}
}
