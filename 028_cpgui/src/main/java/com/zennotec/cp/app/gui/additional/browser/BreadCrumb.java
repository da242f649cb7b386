package com.zennotec.cp.app.gui.additional.browser;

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
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.sys.utils.TreeNode;

/**
 * A path of tree nodes, the root first, each shown by its current name with an arrow between them;
 * the last one, the level shown, is drawn in the highlight color. Names wider than the path is
 * long are elided. A tap on an element removes the elements after it and reports it to the change
 * listener: the event's source is the node, its value the node's index.
 */
public class BreadCrumb extends KComponent {

	public static final int HEIGHT = KListRenderer.ROW_HEIGHT;

	private static final int PADDING = KUtils.is9Inch() ? 10 : 12;
	private static final int ARROW = KUtils.is9Inch() ? 12 : 16;
	private static final int MIN_WIDTH = 2 * PADDING + 20;

	private Vector<TreeNode> path = new Vector<TreeNode>();
	private KChangeListener changeListener;
	private int pressedIndex = -1;

	public BreadCrumb() {
		super("BreadCrumb");
		setFont(KSkinManager.getFont("SelectionList", "Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		setBackground(KSkinManager.getLinearGradient("SelectionList", "Headline Background", 0, 0, 0, HEIGHT));
		setSize(0, HEIGHT);
	}

	public void setKChangeListener(KChangeListener listener) {
		changeListener = listener;
	}

	public void appendPathElement(TreeNode node) {
		path.addElement(node);
		repaint();
	}

	/**
	 * Removes the elements after the node, and with inclusive set the node too.
	 */
	public void removeFrom(TreeNode node, boolean inclusive) {
		int index = indexOf(node);
		if (index < 0) {
			return;
		}
		path.setSize(inclusive ? index : index + 1);
		pressedIndex = -1;
		repaint();
	}

	public int indexOf(TreeNode node) {
		return path.indexOf(node);
	}

	public TreeNode getLastElement() {
		return path.isEmpty() ? null : (TreeNode) path.lastElement();
	}

	private String getName(int index) {
		String name = ((TreeNode) path.elementAt(index)).getName();
		return name == null ? "" : name;
	}

	/**
	 * The places of the elements, from the left, shrunk alike when they do not fit.
	 */
	private QRectF[] layout() {
		int count = path.size();
		QRectF[] rects = new QRectF[count];
		if (count == 0) {
			return rects;
		}
		QFontMetrics fm = getFontMetrics();
		double[] widths = new double[count];
		double total = 0;
		for (int i = 0; i < count; i++) {
			widths[i] = fm.width(getName(i)) + 2 * PADDING;
			total += widths[i];
		}
		double available = getWidth() - (count - 1) * ARROW;
		double scale = total > available && total > 0 ? Math.max(0, available) / total : 1;
		double x = 0;
		for (int i = 0; i < count; i++) {
			double width = Math.max(Math.min(MIN_WIDTH, widths[i]), widths[i] * scale);
			double left = isRTL() ? getWidth() - x - width : x;
			rects[i] = new QRectF(left, 0, width, getHeight());
			x += width + ARROW;
		}
		return rects;
	}

	private int indexAt(QPointF point) {
		QRectF[] rects = layout();
		for (int i = 0; i < rects.length; i++) {
			if (rects[i].contains(point)) {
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
		boolean hit = index >= 0 && index == pressedIndex;
		pressedIndex = -1;
		repaint();
		if (!hit) {
			return;
		}
		TreeNode node = (TreeNode) path.elementAt(index);
		path.setSize(index + 1);
		if (changeListener != null) {
			changeListener.stateChanged(new KChangeEvent(node, 0, index));
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		QRectF[] rects = layout();
		if (rects.length == 0) {
			return;
		}
		QFontMetrics fm = getFontMetrics();
		QColor highlight = KSkinManager.getColor("SelectionList", "Highlight Background");
		int baseline = (int) ((getHeight() + fm.height()) / 2 - fm.descent());
		painter.save();
		painter.setFont(getFont());
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		for (int i = 0; i < rects.length; i++) {
			QRectF r = rects[i];
			if (i == pressedIndex) {
				painter.fillRect(r, new QBrush(KSkinManager.getLinearGradient("SelectionList", "Headline Activated", 0, 0, 0, (int) getHeight())));
			}
			String text = fm.elidedText(getName(i), isRTL() ? Qt.TextElideMode.ElideLeft : Qt.TextElideMode.ElideRight, (int) (r.width() - 2 * PADDING));
			painter.setPen(i == rects.length - 1 && i != pressedIndex ? highlight : getForeground());
			painter.drawText((int) (r.x() + PADDING), baseline, text);
			if (i < rects.length - 1) {
				double cx = isRTL() ? r.x() - ARROW / 2.0 : r.right() + ARROW / 2.0;
				double dx = (isRTL() ? -ARROW : ARROW) / 4.0;
				double cy = getHeight() / 2;
				double dy = ARROW / 2.0;
				painter.setPen(new QPen(new QBrush(getForeground()), 2, Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin));
				painter.drawLine((int) (cx - dx), (int) (cy - dy), (int) (cx + dx), (int) cy);
				painter.drawLine((int) (cx + dx), (int) cy, (int) (cx - dx), (int) (cy + dy));
			}
		}
		painter.restore();
	}

	protected void release() {
		path.removeAllElements();
		changeListener = null;
		super.release();
	}
}
