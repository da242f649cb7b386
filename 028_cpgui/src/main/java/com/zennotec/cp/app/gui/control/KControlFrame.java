package com.zennotec.cp.app.gui.control;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QLine;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPainterPath;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KActionPanel;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The tile of an application in the grid of a control screen: the function line along the top,
 * a header with the headline text and, at its right end, the state display, and below it the
 * function area of the subclass. Presses on the frame and the actions of the action components
 * added to it reach the frame's action listeners as actions of the frame (see KActionPanel).
 */
public class KControlFrame extends KActionPanel {

	protected static final int HEADER_HEIGHT = KUtils.is9Inch() ? 26 : 35;

	public static final int SYMBOL_PLAY = 0;
	public static final int SYMBOL_PAUSE = 1;
	public static final int SYMBOL_STOP = 2;
	protected static final int SYMBOL_POWER = 3;
	public static final int SYMBOL_SPEAKER = 4;
	public static final int SYMBOL_MUTED = 5;

	private static final int PADDING = KUtils.is9Inch() ? 6 : 8;

	/**
	 * Shows the state icon at the right end of the header.
	 */
	protected KLabel stateDisplay;
	protected String headlineText;

	/**
	 * @param rows the height in cells of the application grid, one frame column wide
	 * @param control a stand-alone frame: rounded and with a shadow
	 */
	public KControlFrame(int rows, boolean control) {
		super("KControlFrame", true);
		setFont(KSkinManager.getFont("ControlFrame", "Information Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		stateDisplay = new KLabel();
		stateDisplay.setHorizontalAlignment(ALIGNMENT_RIGHT);
		add(stateDisplay);
		setSize(GUIConstants.getControlFrameWidth(1), GUIConstants.getCellSize(Math.max(1, rows), 1).height());
		if (control) {
			KControlPanelUI.setRoundedAndShadow(this);
		}
	}

	public void setHeadlineText(String text) {
		headlineText = text;
		repaint();
	}

	public String getHeadlineText() {
		return headlineText;
	}

	public void addActionListener(KActionListener listener) {
		addKActionListener(listener);
	}

	public void removeActionListener(KActionListener listener) {
		removeKActionListener(listener);
	}

	public void setStateIcon(QPixmap icon) {
		if (stateDisplay != null) {
			stateDisplay.setIcon(icon);
		}
	}

	/**
	 * The kind of frame; subclasses return their own.
	 */
	public int getType() {
		return 0;
	}

	/**
	 * The etched line below the header.
	 */
	public QLine getSeparator() {
		return new QLine(0, HEADER_HEIGHT, (int) getWidth(), HEADER_HEIGHT);
	}

	public QLine[] getSeparators() {
		QLine line = getSeparator();
		return line == null ? null : new QLine[] { line };
	}

	/**
	 * The level goes to the children too, so their own presses ask for it.
	 */
	public void setAccessLevel(int level) {
		super.setAccessLevel(level);
		for (int i = 0; i < getChildrenCount(); i++) {
			getChild(i).setAccessLevel(level);
		}
	}

	protected void sizeChanged() {
		super.sizeChanged();
		setBackground(KSkinManager.getLinearGradient("ControlFrame", "Background", 0, 0, 0, (int) Math.max(1, getHeight())));
		if (stateDisplay != null) {
			stateDisplay.setBounds(PADDING, getFunctionLineHeight(), Math.max(0, getWidth() - 2 * PADDING), HEADER_HEIGHT - getFunctionLineHeight());
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		if (headlineText == null || headlineText.length() == 0) {
			return;
		}
		QFontMetrics metrics = getFontMetrics();
		int stateWidth = 0;
		if (stateDisplay != null) {
			QPixmap icon = stateDisplay.getIcon();
			String state = stateDisplay.getText();
			stateWidth = icon != null && !icon.isNull() ? icon.width() + PADDING : 0;
			stateWidth += state != null && state.length() > 0 ? stateDisplay.getFontMetrics().width(state) + PADDING : 0;
		}
		int top = getFunctionLineHeight();
		int width = (int) getWidth() - 2 * PADDING - stateWidth;
		String text = metrics.elidedText(headlineText, isRTL() ? Qt.TextElideMode.ElideLeft : Qt.TextElideMode.ElideRight, width);
		int x = isRTL() ? (int) getWidth() - PADDING - metrics.width(text) : PADDING;
		painter.save();
		if (!isEnabled()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.setFont(getFont());
		painter.setPen(getForeground());
		int y = top + (HEADER_HEIGHT - top - metrics.height()) / 2 + metrics.height() - metrics.descent();
		painter.drawText(x, y, text);
		painter.restore();
	}

	/**
	 * Draws a symbol (SYMBOL_*) centred in a square pixmap of the given size.
	 */
	public static QPixmap createSymbol(int symbol, int size, QColor color) {
		QPixmap pixmap = new QPixmap(size, size);
		pixmap.fill(QColor.transparent);
		QPainter painter = new QPainter(pixmap);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		QBrush brush = new QBrush(color);
		double s = size;
		switch (symbol) {
		case SYMBOL_PLAY: {
			QPainterPath path = new QPainterPath();
			path.moveTo(s * 0.3, s * 0.2);
			path.lineTo(s * 0.8, s * 0.5);
			path.lineTo(s * 0.3, s * 0.8);
			path.closeSubpath();
			painter.fillPath(path, brush);
			break;
		}
		case SYMBOL_PAUSE:
			painter.fillRect(new QRectF(s * 0.27, s * 0.22, s * 0.16, s * 0.56), brush);
			painter.fillRect(new QRectF(s * 0.57, s * 0.22, s * 0.16, s * 0.56), brush);
			break;
		case SYMBOL_STOP:
			painter.fillRect(new QRectF(s * 0.25, s * 0.25, s * 0.5, s * 0.5), brush);
			break;
		case SYMBOL_SPEAKER:
		case SYMBOL_MUTED: {
			QPainterPath path = new QPainterPath();
			path.moveTo(s * 0.15, s * 0.38);
			path.lineTo(s * 0.3, s * 0.38);
			path.lineTo(s * 0.5, s * 0.2);
			path.lineTo(s * 0.5, s * 0.8);
			path.lineTo(s * 0.3, s * 0.62);
			path.lineTo(s * 0.15, s * 0.62);
			path.closeSubpath();
			painter.fillPath(path, brush);
			painter.setPen(new QPen(brush, Math.max(2, s / 14), Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin));
			if (symbol == SYMBOL_MUTED) {
				painter.drawLine((int) (s * 0.6), (int) (s * 0.38), (int) (s * 0.84), (int) (s * 0.62));
				painter.drawLine((int) (s * 0.6), (int) (s * 0.62), (int) (s * 0.84), (int) (s * 0.38));
			} else {
				painter.drawLine((int) (s * 0.62), (int) (s * 0.4), (int) (s * 0.62), (int) (s * 0.6));
				painter.drawLine((int) (s * 0.75), (int) (s * 0.3), (int) (s * 0.75), (int) (s * 0.7));
			}
			break;
		}
		default: {
			double w = Math.max(2, s / 10);
			painter.setPen(new QPen(brush, w, Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin));
			painter.setBrush(QBrush.NoBrush);
			painter.drawEllipse((int) (s * 0.22), (int) (s * 0.26), (int) (s * 0.56), (int) (s * 0.56));
			painter.drawLine((int) (s / 2), (int) (s * 0.14), (int) (s / 2), (int) (s * 0.5));
		}
		}
		painter.end();
		return pixmap;
	}

	/**
	 * A push button area of the function area: x, y, width, height in frame coordinates.
	 */
	protected static QRect functionArea(KComponent frame, int index, int count) {
		int gap = PADDING;
		int top = HEADER_HEIGHT + 2 + gap;
		int height = (int) frame.getHeight() - top - gap;
		int width = ((int) frame.getWidth() - gap * (count + 1)) / count;
		return new QRect(gap + index * (width + gap), top, width, height);
	}

	protected void release() {
		stateDisplay = null;
		headlineText = null;
		super.release();
	}
}
