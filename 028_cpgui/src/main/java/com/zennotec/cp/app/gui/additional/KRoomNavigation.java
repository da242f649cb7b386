package com.zennotec.cp.app.gui.additional;

import java.util.Vector;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * An overlay over the room pictures with a thumbnail per room, rows of them centred, the selected
 * room framed. A tap on a thumbnail selects that room and reports ROOM_SELECTED with the room as
 * value; any other tap reports CLOSED with the selected room. A room without a picture shows its
 * number.
 */
public class KRoomNavigation extends KComponent {

	public static final int CLOSED = 0;
	public static final int ROOM_SELECTED = 1;

	private static final int WIDTH = KUtils.is9Inch() ? 788 : 1260;
	private static final int HEIGHT = KUtils.is9Inch() ? 318 : 562;
	private static final int THUMB_WIDTH = KUtils.is9Inch() ? 160 : 240;
	private static final int GAP = KUtils.is9Inch() ? 12 : 18;
	private static final int FRAME = 3;

	private QPixmap[] thumbnails = new QPixmap[0];
	private int selected;
	private int pressedIndex = -1;
	private Vector<KChangeListener> changeListeners = new Vector<KChangeListener>();

	public KRoomNavigation() {
		super("KRoomNavigation");
		setSize(WIDTH, HEIGHT);
		setBackground(KSkinManager.getColor("Defaults", "Fog"));
		setFont(KSkinManager.getFont("ControlFrame", "State Display Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
	}

	/**
	 * One picture per room; null entries are rooms without a picture.
	 */
	public void setThumbnailViews(QPixmap[] views) {
		thumbnails = views == null ? new QPixmap[0] : (QPixmap[]) views.clone();
		repaint();
	}

	public void setSelected(int index) {
		selected = index;
		repaint();
	}

	public void addKChangeListener(KChangeListener listener) {
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.addElement(listener);
		}
	}

	private void fireStateChanged(int type, int value) {
		KChangeEvent event = new KChangeEvent(this, type, value);
		Object[] all = changeListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((KChangeListener) all[i]).stateChanged(event);
		}
	}

	/**
	 * The place of thumbnail i: as many to a row as fit, scaled down when the rows do not fit.
	 */
	private QRectF getThumbnailRect(int index) {
		int count = thumbnails.length;
		double width = THUMB_WIDTH;
		double height = width * HEIGHT / WIDTH;
		int columns = Math.max(1, Math.min(count, (int) ((getWidth() - GAP) / (width + GAP))));
		int rows = (count + columns - 1) / columns;
		double needed = rows * (height + GAP) - GAP;
		if (needed > getHeight() - 2 * GAP) {
			double scale = (getHeight() - 2 * GAP - (rows - 1) * GAP) / (rows * height);
			width *= scale;
			height *= scale;
			needed = getHeight() - 2 * GAP;
		}
		int row = index / columns;
		int inRow = row == rows - 1 ? count - row * columns : columns;
		int column = index % columns;
		if (isRTL()) {
			column = inRow - 1 - column;
		}
		double left = (getWidth() - inRow * (width + GAP) + GAP) / 2;
		double top = (getHeight() - needed) / 2;
		return new QRectF(left + column * (width + GAP), top + row * (height + GAP), width, height);
	}

	private int indexAt(QPointF point) {
		for (int i = 0; i < thumbnails.length; i++) {
			if (getThumbnailRect(i).contains(point)) {
				return i;
			}
		}
		return -1;
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		super.mousePressEvent(event);
		if (event.isAccepted()) {
			pressedIndex = indexAt(event.pos());
			repaint();
		}
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		super.mouseReleaseEvent(event);
		int index = indexAt(event.pos());
		boolean chosen = index >= 0 && index == pressedIndex;
		pressedIndex = -1;
		repaint();
		if (chosen) {
			selected = index;
			fireStateChanged(ROOM_SELECTED, index);
		} else {
			fireStateChanged(CLOSED, selected);
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		QColor highlight = KSkinManager.getColor("SelectionList", "Highlight Background");
		QFontMetrics fm = getFontMetrics();
		painter.save();
		painter.setFont(getFont());
		for (int i = 0; i < thumbnails.length; i++) {
			QRectF r = getThumbnailRect(i);
			if (i == selected || i == pressedIndex) {
				painter.fillRect(r.adjusted(-FRAME, -FRAME, FRAME, FRAME), highlight);
			}
			QPixmap picture = thumbnails[i];
			if (picture != null && !picture.isNull() && picture.width() > 1) {
				painter.drawPixmap((int) r.x(), (int) r.y(), (int) r.width(), (int) r.height(), picture);
			} else {
				painter.fillRect(r, new QBrush(KSkinManager.getLinearGradient("ControlFrame", "Background", 0, (int) r.y(), 0, (int) r.bottom())));
				String number = String.valueOf(i + 1);
				painter.setPen(new QPen(getForeground()));
				painter.drawText((int) (r.x() + (r.width() - fm.width(number)) / 2), (int) (r.y() + (r.height() + fm.height()) / 2 - fm.descent()), number);
			}
		}
		painter.restore();
	}

	protected void release() {
		changeListeners.removeAllElements();
		thumbnails = new QPixmap[0];
		super.release();
	}
}
