/*
 * Draws one message thumbnail: a read/unread state icon and a one-line text caption above the
 * image area, with the layout numbers derived from the screen size and the caption font. The
 * constructor computes the layout constants, and paint uses them to place the icon and the text.
 * The text is cut to fit the space between the icon and the right inset. getImagePanelSize gives
 * the image area size statically, so callers can use it without an instance.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.ui.KPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;

public class MessageThumbnailUI extends KPanelUI
{
	// Common Settings.
	public final KMultipartImage STATE_ICON = KSkinManager.getImage("08","004");
	public  final KMultipartImage DELETE_ICON = KSkinManager.getImage("06","055");
	
	// Image messaging font settings.
	public static final QFont FONT = KSkinManager.getFont("ImageMessaging","Font");
	public static final QColor FOREGROUND = KSkinManager.getColor("ImageMessaging","Foreground");
	
	// Constants.
	public final int BOUNDS_WIDTH, BOUNDS_HEIGHT, IMAGE_PANEL_HEIGHT, IMAGE_PANEL_Y, ICON_X, ICON_Y, ICON_GAP, TEXT_RIGTH_INSET, TEXT_BASELINE, DELETE_ICON_X, DELETE_ICON_Y;
	
	public MessageThumbnailUI()
	{
		int TEXT_TOP;
		if(KUtils.is9Inch())
		{
			BOUNDS_WIDTH        = 165; IMAGE_PANEL_HEIGHT = 99;
			// fontMetrix is already set here, because instance field initializers run before the
			// constructor body even though the field is declared below.
			TEXT_TOP = 5; int TEXT_BOTTOM = TEXT_TOP-fontMetrix.descent();
			// The height is the text strip (font height + TEXT_TOP + TEXT_TOP - descent) plus the
			// image area.
			BOUNDS_HEIGHT  = fontMetrix.height()+TEXT_BOTTOM+TEXT_TOP+IMAGE_PANEL_HEIGHT;
			ICON_X         = 0; ICON_GAP = 8; TEXT_RIGTH_INSET = 12;
			ICON_Y         = BOUNDS_HEIGHT-IMAGE_PANEL_HEIGHT-7-STATE_ICON.getHeight(); 
			// The delete icon sits near the top-right corner, with its right edge 10 pixels past
			// the thumbnail width.
			DELETE_ICON_X  = BOUNDS_WIDTH+10-DELETE_ICON.getWidth();
			DELETE_ICON_Y  = BOUNDS_HEIGHT-IMAGE_PANEL_HEIGHT-10;
		}
		else
		{
			BOUNDS_WIDTH        = 216; IMAGE_PANEL_HEIGHT = 135;
			TEXT_TOP = 8; int TEXT_BOTTOM = TEXT_TOP-fontMetrix.descent();
			BOUNDS_HEIGHT       = fontMetrix.height()+TEXT_BOTTOM+TEXT_TOP+IMAGE_PANEL_HEIGHT;
			ICON_X              = 0; ICON_GAP = 10; TEXT_RIGTH_INSET = 15;
			ICON_Y              = BOUNDS_HEIGHT-IMAGE_PANEL_HEIGHT-10-STATE_ICON.getHeight();
			DELETE_ICON_X       = BOUNDS_WIDTH+13-DELETE_ICON.getWidth();
			DELETE_ICON_Y       = BOUNDS_HEIGHT-IMAGE_PANEL_HEIGHT-13;
		}
		IMAGE_PANEL_Y = BOUNDS_HEIGHT-IMAGE_PANEL_HEIGHT;
		// The baseline lies TEXT_TOP pixels above the image area.
		TEXT_BASELINE = IMAGE_PANEL_Y-TEXT_TOP;
	}
	
	public static QSize getImagePanelSize()
	{
		// These sizes match BOUNDS_WIDTH and IMAGE_PANEL_HEIGHT from the constructor; both places
		// must change together.
		if(KUtils.is9Inch()) return new QSize(165, 99);
		else                 return new QSize(216, 135);
	}
	
	private QFontMetrics fontMetrix = new QFontMetrics(MessageThumbnailUI.FONT);
	
	public void paint(QPainter painter, KComponent component)
	{
		MessageThumbnail thumbnail = (MessageThumbnail)component;
		
		// Draw the state icon.
		painter.drawPixmap(ICON_X, ICON_Y, (thumbnail.isRead()) ? STATE_ICON.getFrame(0) : STATE_ICON.getFrame(1));
		// Draw text.
		String text = thumbnail.getMessage();
		// Stop painting if there is no text to display.
		if(text == null) return;
		painter.setFont(FONT); painter.setPen(FOREGROUND);
		// The text starts ICON_GAP pixels after the state icon, and its width is what remains
		// before TEXT_RIGTH_INSET; on the larger screen that is 216 - 15 - (icon width + 10).
		int textXPos  = ICON_X+STATE_ICON.getWidth()+ICON_GAP;
		int textWidth = BOUNDS_WIDTH-TEXT_RIGTH_INSET-textXPos;
		// Right-to-left components are cut at the start, others at the end, so the visible part
		// lines up with the reading direction.
		text = fontMetrix.elidedText(text, (component.isRTL()) ? Qt.TextElideMode.ElideLeft : Qt.TextElideMode.ElideRight, textWidth);
		painter.drawText(textXPos, TEXT_BASELINE, text);
	}

}
