package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPainterPath;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A room of a floor plan: a polygon that takes the presses inside it, with the room name and a
 * state display of two dots, light (left color) and window (right color). The state display bits
 * say which dots show: STATE_LIGHT and STATE_WINDOW; a dot is filled while its state is on. A room
 * the user has no access to is drawn dimmed.
 */
public class KRoom extends KPushButton {

	public static final int STATE_LIGHT = 1;
	public static final int STATE_WINDOW = 2;

	private static final int DOT_UNIT = KUtils.is9Inch() ? 6 : 8;

	private final int roomId;
	private final int linkId;
	private QPointF[] coordinates;
	private QPointF roomNamePos;
	private QPointF stateDisplayPos;
	private int stateDisplay = STATE_LIGHT;
	private int stateDisplaySize = 1;
	private QColor stateLeftColor;
	private QColor stateRightColor;
	private boolean lightOn;
	private boolean windowOpen;
	private boolean roomPressed;

	public KRoom(int roomId, int linkId, String name) {
		super(name);
		this.roomId = roomId;
		this.linkId = linkId;
		stateLeftColor = KSkinManager.getColor("ControlFrame", "Function Line Neutral");
		stateRightColor = KSkinManager.getColor("ControlFrame", "Function Line Temperature");
	}

	public int getRoomId() {
		return roomId;
	}

	public int getLinkID() {
		return linkId;
	}

	public void setRoomCoordinates(QPointF[] coordinates) {
		this.coordinates = coordinates;
		repaint();
	}

	/**
	 * Where the name is centered; null for the middle of the room.
	 */
	public void setRoomNamePos(QPointF pos) {
		roomNamePos = pos;
		repaint();
	}

	/**
	 * Where the state display is centered; null for below the name.
	 */
	public void setStateDisplayPos(QPointF pos) {
		stateDisplayPos = pos;
		repaint();
	}

	public void setStateDisplay(int stateDisplay) {
		this.stateDisplay = stateDisplay;
		repaint();
	}

	/**
	 * The size of the dots, from 0 (smallest) up.
	 */
	public void setStateDisplaySize(int size) {
		stateDisplaySize = Math.max(0, size);
		repaint();
	}

	public void setStateLeftColor(QColor color) {
		if (color != null) {
			stateLeftColor = color;
			repaint();
		}
	}

	public void setStateRightColor(QColor color) {
		if (color != null) {
			stateRightColor = color;
			repaint();
		}
	}

	public void setLightOn(boolean on) {
		lightOn = on;
		repaint();
	}

	public void setWindowOpen(boolean open) {
		windowOpen = open;
		repaint();
	}

	public void setPressed(boolean pressed) {
		roomPressed = pressed;
		repaint();
	}

	public boolean contains(QPointF point) {
		if (coordinates == null || coordinates.length < 3) {
			return super.contains(point);
		}
		boolean inside = false;
		for (int i = 0, j = coordinates.length - 1; i < coordinates.length; j = i++) {
			QPointF a = coordinates[i];
			QPointF b = coordinates[j];
			if ((a.y() > point.y()) != (b.y() > point.y())
					&& point.x() < (b.x() - a.x()) * (point.y() - a.y()) / (b.y() - a.y()) + a.x()) {
				inside = !inside;
			}
		}
		return inside;
	}

	private QPointF getCenter() {
		if (coordinates == null || coordinates.length == 0) {
			return new QPointF(getWidth() / 2, getHeight() / 2);
		}
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < coordinates.length; i++) {
			minX = Math.min(minX, coordinates[i].x());
			maxX = Math.max(maxX, coordinates[i].x());
			minY = Math.min(minY, coordinates[i].y());
			maxY = Math.max(maxY, coordinates[i].y());
		}
		return new QPointF((minX + maxX) / 2, (minY + maxY) / 2);
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		painter.save();
		if (!hasAccessLevel()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		if (coordinates != null && coordinates.length > 2 && (roomPressed || isPressed())) {
			QPainterPath path = new QPainterPath();
			path.moveTo(coordinates[0].x(), coordinates[0].y());
			for (int i = 1; i < coordinates.length; i++) {
				path.lineTo(coordinates[i].x(), coordinates[i].y());
			}
			path.closeSubpath();
			QColor highlight = KSkinManager.getColor("SelectionList", "Highlight Background");
			painter.fillPath(path, new QBrush(new QColor(highlight.red(), highlight.green(), highlight.blue(), 110)));
		}
		QPointF center = getCenter();
		QPointF namePos = roomNamePos != null ? roomNamePos : center;
		QFontMetrics fm = getFontMetrics();
		String name = getText();
		if (name != null && name.length() > 0) {
			painter.setFont(getFont());
			if (getForeground() != null) {
				painter.setPen(getForeground());
			}
			painter.drawText((int) (namePos.x() - fm.width(name) / 2), (int) (namePos.y() + fm.height() / 2 - fm.descent()), name);
		}
		if ((stateDisplay & (STATE_LIGHT | STATE_WINDOW)) != 0) {
			int d = DOT_UNIT * (stateDisplaySize + 1);
			QPointF pos = stateDisplayPos != null ? stateDisplayPos : new QPointF(namePos.x(), namePos.y() + fm.height() / 2 + d);
			boolean both = (stateDisplay & STATE_LIGHT) != 0 && (stateDisplay & STATE_WINDOW) != 0;
			double x = both ? pos.x() - d - 2 : pos.x() - d / 2.0;
			if ((stateDisplay & STATE_LIGHT) != 0) {
				paintDot(painter, x, pos.y() - d / 2.0, d, stateLeftColor, lightOn);
				x += d + 4;
			}
			if ((stateDisplay & STATE_WINDOW) != 0) {
				paintDot(painter, x, pos.y() - d / 2.0, d, stateRightColor, windowOpen);
			}
		}
		painter.restore();
	}

	private static void paintDot(QPainter painter, double x, double y, int d, QColor color, boolean on) {
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(new QPen(color));
		painter.setBrush(on ? new QBrush(color) : QBrush.NoBrush);
		painter.drawEllipse((int) x, (int) y, d, d);
	}
}
