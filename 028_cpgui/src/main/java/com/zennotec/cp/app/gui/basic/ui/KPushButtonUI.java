package com.zennotec.cp.app.gui.basic.ui;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.data.KInsets;

/**
 * Paints a push button: the background of its state, then icon and text side by side, placed by
 * the alignment (the icon after the text when right to left).
 */
public class KPushButtonUI extends KComponentUI {

	public KPushButtonUI() {
	}

	public void paintBackground(QPainter painter, KComponent component) {
		if (!(component instanceof KPushButton)) {
			super.paintBackground(painter, component);
			return;
		}
		KPushButton button = (KPushButton) component;
		if (button.isTransparent()) {
			return;
		}
		QBrush brush = button.getCurrentBackgroundBrush();
		if (brush != null && brush.style() != Qt.BrushStyle.NoBrush) {
			fill(painter, button.boundingRect(), brush, button.getRounded());
		}
		QPixmap pixmap = button.getBackgroundPixmap();
		if (pixmap != null && !pixmap.isNull()) {
			painter.drawPixmap(0, 0, (int) button.getWidth(), (int) button.getHeight(), pixmap);
		}
	}

	public void paint(QPainter painter, KComponent component) {
		if (!(component instanceof KPushButton)) {
			return;
		}
		KPushButton button = (KPushButton) component;
		QPixmap icon = button.getCurrentIcon();
		if (icon != null && icon.isNull()) {
			icon = null;
		}
		String text = button.getText();
		if (text != null && text.length() == 0) {
			text = null;
		}
		KInsets insets = button.getInsets();
		double left = insets == null ? 0 : insets.left;
		double top = insets == null ? 0 : insets.top;
		double right = button.getWidth() - (insets == null ? 0 : insets.right);
		double bottom = button.getHeight() - (insets == null ? 0 : insets.bottom);
		double iconWidth = icon == null ? 0 : icon.width();
		double gap = icon != null && text != null ? button.getIconGap() : 0;
		double textWidth = 0;
		if (text != null) {
			QFontMetrics metrics = button.getFontMetrics();
			textWidth = Math.max(0, Math.min(metrics.width(text), right - left - iconWidth - gap));
		}
		double x = alignX(button, left, right, iconWidth + gap + textWidth);
		double iconX = button.isRTL() ? x + textWidth + gap : x;
		double textX = button.isRTL() ? x : x + iconWidth + gap;
		if (icon != null) {
			double iconY = alignY(button, top, bottom, icon.height());
			paintIcon(painter, button, new QRectF(iconX, iconY, icon.width(), icon.height()), icon);
		}
		if (text != null) {
			paintText(painter, button, new QRect((int) textX, (int) top, (int) Math.ceil(textWidth), (int) (bottom - top)), text, true);
		}
	}

	protected void paintIcon(QPainter painter, KPushButton button, QRectF boundingIcon, QPixmap icon) {
		painter.drawPixmap((int) boundingIcon.x(), (int) boundingIcon.y(), icon);
	}

	/**
	 * Draws the text in the box, cut with an ellipsis to the box width when truncate is set.
	 */
	protected void paintText(QPainter painter, KPushButton button, QRect boundingText, String text, boolean truncate) {
		QFontMetrics metrics = button.getFontMetrics();
		if (truncate) {
			text = metrics.elidedText(text, button.isRTL() ? Qt.TextElideMode.ElideLeft : Qt.TextElideMode.ElideRight, boundingText.width());
		}
		QColor color = button.getForeground();
		painter.save();
		painter.setFont(button.getFont());
		painter.setPen(color == null ? new QColor(0, 0, 0) : color);
		double y = alignY(button, boundingText.y(), boundingText.y() + boundingText.height(), metrics.height());
		painter.drawText(boundingText.x(), (int) (y + metrics.height() - metrics.descent()), text);
		painter.restore();
	}
}
