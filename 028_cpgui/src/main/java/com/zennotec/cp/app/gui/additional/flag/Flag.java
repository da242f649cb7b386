package com.zennotec.cp.app.gui.additional.flag;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPainterPath;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.dialogs.KDialog;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A small speech bubble over the component it belongs to (its parent, e.g. a status bar button),
 * the tail pointing down at it: a dialog showing the content of its FlagData. It hides itself
 * HIDE_TIME after it was shown or its hide timer restarted.
 */
public class Flag extends KDialog {

	public static final int HIDE_TIME = 5000;
	public static final int TAIL_HEIGHT = KUtils.is9Inch() ? 6 : 12;

	private static final int RADIUS = KUtils.is9Inch() ? 6 : 8;

	private KComponent content;
	private KComponent anchor;
	private QTimer hideTimer;
	private double tailX;

	public Flag(FlagData data) {
		super("Flag");
		content = data.getContent();
		add(content);
		content.setPosition(0, 0);
		setSize(content.getWidth(), content.getHeight());
		tailX = getWidth() / 2;
		hideTimer = new QTimer();
		hideTimer.setSingleShot(true);
		hideTimer.timeout.connect(this, "hideDialog()");
	}

	protected int getButtonsCount() {
		return 0;
	}

	protected String getButtonText(int buttonNumber) {
		return null;
	}

	protected KMultipartImage getButtonIcon(int buttonNumber) {
		return null;
	}

	/**
	 * The component the flag points at; null places it at the bottom right of the page.
	 */
	public void setParent(KComponent parent) {
		anchor = parent;
	}

	/**
	 * Whether the component the flag points at is not on the screen.
	 */
	public boolean isParentObscured() {
		return anchor == null || anchor.isDisposed() || anchor.scene() == null || !anchor.isVisible();
	}

	/**
	 * Centred above the parent, within the scene.
	 */
	public QPointF getDialogPosition() {
		QRectF scene = GUIConstants.getSceneBounds();
		double width = getWidth();
		double x;
		double y;
		double point;
		if (isParentObscured()) {
			QRectF bar = GUIConstants.getStatusBarBounds();
			point = scene.width() - width / 2;
			y = bar.y() - getHeight();
		} else {
			QPointF pos = anchor.scenePos();
			point = pos.x() + anchor.getWidth() / 2;
			y = pos.y() - getHeight();
		}
		x = Math.max(0, Math.min(scene.width() - width, point - width / 2));
		tailX = Math.max(RADIUS + TAIL_HEIGHT, Math.min(width - RADIUS - TAIL_HEIGHT, point - x));
		return new QPointF(Math.round(x), Math.round(Math.max(0, y)));
	}

	public void showDialogSync(boolean modal) {
		super.showDialogSync(modal);
		if (isShown()) {
			hideTimer.start(HIDE_TIME);
		}
	}

	public void hideDialogSync() {
		if (hideTimer != null) {
			hideTimer.stop();
		}
		super.hideDialogSync();
	}

	/**
	 * Keeps a shown flag for another HIDE_TIME.
	 */
	public void restartHideTimer() {
		if (isShown()) {
			hideTimer.start(HIDE_TIME);
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		double body = getHeight() - TAIL_HEIGHT;
		QPainterPath tail = new QPainterPath();
		tail.moveTo(tailX - TAIL_HEIGHT, body - 1);
		tail.lineTo(tailX, getHeight());
		tail.lineTo(tailX + TAIL_HEIGHT, body - 1);
		tail.closeSubpath();
		QBrush brush = new QBrush(KSkinManager.getLinearGradient("Dialog", "Background", 0, 0, 0, (int) Math.max(1, getHeight())));
		painter.save();
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(KSkinManager.getColor("ControlFrame", "Separator 2"));
		painter.setBrush(brush);
		painter.drawRoundedRect(new QRectF(0, 0, getWidth() - 1, body), RADIUS, RADIUS);
		painter.fillPath(tail, brush);
		painter.restore();
	}

	protected void release() {
		if (hideTimer != null) {
			hideTimer.stop();
			hideTimer.dispose();
			hideTimer = null;
		}
		anchor = null;
		content = null;
		super.release();
	}
}
