package com.zennotec.cp.app.gui.additional;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KRoom;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * An item of a KSwapControl: the page title and, at the far end, the state dots of the page as
 * chosen by the display states (KRoom.STATE_LIGHT, KRoom.STATE_WINDOW), filled while the light is
 * on or the blind open. Highlighted while selected or pressed; dimmed without the access level.
 */
public class KSwapControlItem extends KPushButton {

	private static final int DOT = KUtils.is9Inch() ? 10 : 12;
	private static final int DOT_GAP = 4;
	private static final int INSET = KUtils.is9Inch() ? 10 : 12;

	private int displayStates = KRoom.STATE_LIGHT;
	private int lightState;
	private int blindState;

	public KSwapControlItem(String title) {
		super(title);
		setHorizontalAlignment(ALIGNMENT_LEFT);
		updateInsets();
	}

	public void setDisplayStates(int states) {
		displayStates = states;
		updateInsets();
	}

	/**
	 * 1 while the light of the page is on, else 0.
	 */
	public void setLightState(int state) {
		lightState = state;
		repaint();
	}

	/**
	 * 1 while the blind (window) of the page is open, else 0.
	 */
	public void setBlindState(int state) {
		blindState = state;
		repaint();
	}

	private int getDotCount() {
		return ((displayStates & KRoom.STATE_LIGHT) != 0 ? 1 : 0) + ((displayStates & KRoom.STATE_WINDOW) != 0 ? 1 : 0);
	}

	private void updateInsets() {
		int dots = getDotCount();
		int end = INSET + (dots == 0 ? 0 : dots * (DOT + DOT_GAP));
		setInsets(isRTL() ? new KInsets(0, end, 0, INSET) : new KInsets(0, INSET, 0, end));
	}

	protected void performRelease(int kType) {
		if (getParent() instanceof KSwapControl) {
			KSwapControl control = (KSwapControl) getParent();
			if (!control.isTransitioning()) {
				control.setSelected(getChildIndex());
			}
		}
		super.performRelease(kType);
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		painter.save();
		if (!hasAccessLevel()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		if ((isHighlighted() || isPressed()) && getPressedBackgroundBrush() != null) {
			painter.fillRect(new QRectF(0, 0, getWidth(), getHeight() - 2), getPressedBackgroundBrush());
		}
		super.paint(painter, option, widget);
		int dots = getDotCount();
		double x = isRTL() ? INSET : getWidth() - INSET - dots * DOT - (dots - 1) * DOT_GAP;
		double y = (getHeight() - DOT) / 2;
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		if ((displayStates & KRoom.STATE_LIGHT) != 0) {
			paintDot(painter, x, y, KSkinManager.getColor("ControlFrame", "Function Line Neutral"), lightState != 0);
			x += DOT + DOT_GAP;
		}
		if ((displayStates & KRoom.STATE_WINDOW) != 0) {
			paintDot(painter, x, y, KSkinManager.getColor("ControlFrame", "Function Line Temperature"), blindState != 0);
		}
		painter.restore();
	}

	private static void paintDot(QPainter painter, double x, double y, QColor color, boolean on) {
		painter.setPen(new QPen(new QBrush(color), 1.5, Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin));
		painter.setBrush(on ? new QBrush(color) : QBrush.NoBrush);
		painter.drawEllipse((int) x, (int) y, DOT, DOT);
	}
}
