package com.zennotec.cp.app.gui.bubbles;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The in-call control shown over a full-screen call: two lines of text (name and call state or
 * time) and three buttons, whose index is the action type: 0 ends the call, 1 switches the
 * camera, 2 leaves full screen.
 */
public class KPhoneControl extends KButtonsControl {

	private static final int BUBBLE_WIDTH = KUtils.is9Inch() ? 440 : 620;
	private static final int HEIGHT = KUtils.is9Inch() ? 64 : 90;

	private String line1;
	private String line2;

	public KPhoneControl() {
		super(3, BUBBLE_WIDTH, false);
		setSize(getWidth(), HEIGHT);
		int size = (int) (getBubbleRect().height() * 0.6);
		setButton(0, createEndCallIcon(size));
		setButton(2, createLeaveFullScreenIcon(size, KSkinManager.getColor("SelectionList", "Foreground")));
	}

	public void setText(String line1, String line2) {
		this.line1 = line1;
		this.line2 = line2;
		repaint();
	}

	/**
	 * @return the two lines of text
	 */
	public String[] getText() {
		return new String[] { line1, line2 };
	}

	protected QRectF getButtonsArea() {
		QRectF bubble = getBubbleRect();
		double width = Math.min(bubble.width(), bubble.height() * 1.3 * 3);
		double x = isRTL() ? bubble.x() : bubble.x() + bubble.width() - width;
		return new QRectF(x, bubble.y(), width, bubble.height());
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		QRectF bubble = getBubbleRect();
		QRectF buttons = getButtonsArea();
		double pad = KUtils.is9Inch() ? 12 : 16;
		double left = isRTL() ? buttons.x() + buttons.width() + pad : bubble.x() + pad;
		double width = bubble.width() - buttons.width() - 2 * pad;
		QFont font1 = KSkinManager.getFont("Dialog", "Headline Font");
		QFont font2 = KSkinManager.getFont("ControlFrame", "Information Font");
		QFontMetrics m1 = new QFontMetrics(font1);
		QFontMetrics m2 = new QFontMetrics(font2);
		double top = bubble.y() + (bubble.height() - m1.height() - m2.height()) / 2;
		Qt.TextElideMode mode = isRTL() ? Qt.TextElideMode.ElideLeft : Qt.TextElideMode.ElideRight;
		painter.save();
		painter.setPen(KSkinManager.getColor("SelectionList", "Foreground"));
		if (line1 != null) {
			String text = m1.elidedText(line1, mode, (int) width);
			painter.setFont(font1);
			painter.drawText((int) (isRTL() ? left + width - m1.width(text) : left), (int) (top + m1.height() - m1.descent()), text);
		}
		if (line2 != null) {
			String text = m2.elidedText(line2, mode, (int) width);
			painter.setFont(font2);
			painter.drawText((int) (isRTL() ? left + width - m2.width(text) : left), (int) (top + m1.height() + m2.height() - m2.descent()), text);
		}
		painter.restore();
	}

	/**
	 * A red round button with a white handset bar.
	 */
	private static QPixmap createEndCallIcon(int size) {
		QPixmap pixmap = new QPixmap(size, size);
		pixmap.fill(QColor.transparent);
		QPainter painter = new QPainter(pixmap);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(Qt.PenStyle.NoPen);
		painter.setBrush(new QBrush(KSkinManager.getColor("Browser", "Close Button Background")));
		painter.drawEllipse(0, 0, size, size);
		painter.setBrush(new QBrush(new QColor(255, 255, 255)));
		painter.drawRoundedRect(new QRectF(size * 0.2, size * 0.42, size * 0.6, size * 0.16), size * 0.08, size * 0.08);
		painter.end();
		return pixmap;
	}

	/**
	 * Four corners pointing inwards.
	 */
	private static QPixmap createLeaveFullScreenIcon(int size, QColor color) {
		QPixmap pixmap = new QPixmap(size, size);
		pixmap.fill(QColor.transparent);
		QPainter painter = new QPainter(pixmap);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(new QPen(new QBrush(color), Math.max(2, size / 12), Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin));
		int b = size * 2 / 5;
		int c = size - b;
		int e = size / 10;
		int f = size - e;
		painter.drawLine(b, e, b, b);
		painter.drawLine(e, b, b, b);
		painter.drawLine(c, e, c, b);
		painter.drawLine(f, b, c, b);
		painter.drawLine(b, f, b, c);
		painter.drawLine(e, c, b, c);
		painter.drawLine(c, f, c, c);
		painter.drawLine(f, c, c, c);
		painter.end();
		return pixmap;
	}

	protected void release() {
		line1 = null;
		line2 = null;
		super.release();
	}
}
