/*
 * A push button that paints its text untruncated and, in place of the standard icon, one skin
 * image at its top right. The image is loaded once from a skin ID in the constructor, and release
 * or hideIcon clears it. setEnabled dims the whole button with the compact view opacities.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.ui.KComponentUI;
import com.zennotec.cp.app.gui.basic.ui.KPushButtonUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;

public class KSubAreaButton extends KPushButton {
    private KComponentUI UI = new KPushButtonUI(){
        protected void paintText(QPainter painter, KPushButton button, QRect boundingText, String text, boolean truncate)
        {
            // Truncation is forced off whatever the caller asked for.
            super.paintText(painter, button, boundingText, text, false);
            
            if (buttonIcon == null) return;
            QRectF bounds = ((KComponent) button).getBounds();
            // Right-aligns the image inside the bounds; for example, right edge 200, icon width 20
            // and padding 6 give x = 174.
            int x = (int)(bounds.right() - (buttonIcon.width() + X_PADDING));
            painter.drawPixmap(x, Y_PADDING, buttonIcon);
        }
        
        // Empty on purpose, so the base icon painting never runs and only the image drawn in
        // paintText appears.
        protected void paintIcon(QPainter painter, KPushButton button, QRectF boundingIcon, QPixmap icon)
        {
        }
        
        // Paddings depend on KUtils.is9Inch and are fixed when the UI object is created.
        private final int X_PADDING = KUtils.is9Inch() ? 3 : 6;
        private final int Y_PADDING = KUtils.is9Inch() ? 14 : 19;
		private final String EXPAND_ICON_ID = "070";
    };
    
    public KSubAreaButton(String text, String buttonIconPath){
        super(text);
        buttonIcon = getButtonIcon(buttonIconPath);
    }

    protected void release() {
    	// Drops the pixmap before the base class releases the rest.
    	buttonIcon = null;
    	super.release();
    }    
    
    
    public KComponentUI getComponentUI() {
        return UI;
    }
    
    QPixmap buttonIcon;
    
    private static QPixmap getButtonIcon(String imageID){
    	// An empty ID yields null, and paintText then draws text only.
    	if (imageID.length() == 0) return null;
        // Takes frame 0 of the multipart image from skin group "03".
        KMultipartImage images =  KSkinManager.getImage("03", imageID);
        return images.getFrame(0);
    }
    
    public void setEnabled(boolean enabled)
    {
        // Opacity follows the flag: 1.0 when enabled, 0.2 when disabled.
        setOpacity( enabled ? RTCCompactView.ENABLED_OPACITY : RTCCompactView.DISABLED_OPACITY );
        super.setEnabled(enabled);
    }
    
	public void hideIcon(){
		buttonIcon = null;
	}
}
