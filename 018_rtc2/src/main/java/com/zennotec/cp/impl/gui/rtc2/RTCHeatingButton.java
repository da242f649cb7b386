/*
 * Builds a push button whose short or long release sets the application's heating or cooling
 * operation to a fixed mode. When disabled, its look is switched by hand to mark the highlighted
 * one.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.rtc2.RTCApplication;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QPixmap;

public class RTCHeatingButton extends KPushButton {

	private static final double ENABLED_OPACITY = 1.0;
	private static final double DISABLED_OPACITY = 0.2;
	
	private final QPixmap disabledIcon; 

	public RTCHeatingButton(final RTCApplication rtc, final String imageKey, final int mode){
		super(null);
		KMultipartImage images = KSkinManager.getImage("03", imageKey);
		setIcon(images);
		addKActionListener(new KActionAdapter(){
			public void releasedLong(KAction evt) {				
				releasedShort(evt);
			}
			public void releasedShort(KAction action) {				
				rtc.setHeatingCoolingOperation(mode);
			}
		});
		// Cached once after setIcon so the plain disabled look can be restored after a highlight.
		disabledIcon = getDisabledIcon();		
	}

	/**
	 * Enabled buttons use the normal highlight. Disabled buttons swap icons instead: highlighted
	 * shows the highlighted icon at 20% opacity, and not highlighted shows the cached disabled
	 * icon at full opacity.
	 */
	public void setHighlighted(boolean isHighlighted) {
		if(isEnabled())
			super.setHighlighted(isHighlighted);
		else {
			setDisabledIcon(isHighlighted ? getHighlightedIcon() : disabledIcon);
			setOpacity(isHighlighted ? DISABLED_OPACITY : ENABLED_OPACITY);			
		}			
	}
	
}
