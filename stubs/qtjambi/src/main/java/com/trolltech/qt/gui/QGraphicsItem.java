// Stand-in for Qt Jambi 4's QGraphicsItem: an item tree in a scene with positions, z order, opacity and mouse handlers.
package com.trolltech.qt.gui;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;

/**
 * Items only translate: a position is relative to the parent item, and the scene position is the
 * sum up the parents. Siblings stack by z value, then in the order they were added; children stack
 * above their parent unless ItemStacksBehindParent. An item's shape is its bounding rectangle.
 */
public abstract class QGraphicsItem extends QtJambiObject {

	public enum GraphicsItemFlag {
		ItemClipsToShape, ItemClipsChildrenToShape, ItemIgnoresParentOpacity, ItemDoesntPropagateOpacityToChildren,
		ItemStacksBehindParent, ItemHasNoContents
	}

	private QGraphicsItem parent;
	private final List<QGraphicsItem> children = new CopyOnWriteArrayList<QGraphicsItem>();
	private QGraphicsScene scene;
	private double x;
	private double y;
	private double z;
	private double opacity = 1.0;
	private boolean visible = true;
	private final EnumSet<GraphicsItemFlag> flags = EnumSet.noneOf(GraphicsItemFlag.class);
	private EnumSet<Qt.MouseButton> acceptedButtons = EnumSet.of(Qt.MouseButton.LeftButton, Qt.MouseButton.RightButton, Qt.MouseButton.MidButton);
	private QGraphicsEffect effect;

	public QGraphicsItem() {
	}

	public abstract QRectF boundingRect();

	public abstract void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget);

	public void setParentItem(QGraphicsItem parent) {
		if (this.parent != null) {
			this.parent.children.remove(this);
		} else if (parent != null && scene != null) {
			scene.topLevel.remove(this);
		}
		update();
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
			setScene(parent.scene);
		} else if (scene != null && !scene.topLevel.contains(this)) {
			scene.topLevel.add(this);
		}
		update();
	}

	public QGraphicsItem parentItem() {
		return parent;
	}

	/**
	 * In stacking order, the bottom one first.
	 */
	public List<QGraphicsItem> childItems() {
		return QGraphicsScene.sorted(children);
	}

	void setScene(QGraphicsScene scene) {
		this.scene = scene;
		for (QGraphicsItem child : children) {
			child.setScene(scene);
		}
	}

	public QGraphicsScene scene() {
		return scene;
	}

	public void setPos(double x, double y) {
		this.x = x;
		this.y = y;
		update();
	}

	public void setPos(QPointF pos) {
		setPos(pos.x(), pos.y());
	}

	public void setY(double y) {
		setPos(x, y);
	}

	public QPointF pos() {
		return new QPointF(x, y);
	}

	public QPointF scenePos() {
		double sx = 0;
		double sy = 0;
		for (QGraphicsItem i = this; i != null; i = i.parent) {
			sx += i.x;
			sy += i.y;
		}
		return new QPointF(sx, sy);
	}

	public QPointF mapToScene(double px, double py) {
		QPointF s = scenePos();
		return new QPointF(s.x() + px, s.y() + py);
	}

	public QPointF mapToScene(QPointF point) {
		return mapToScene(point.x(), point.y());
	}

	public QPointF mapFromScene(QPointF point) {
		QPointF s = scenePos();
		return new QPointF(point.x() - s.x(), point.y() - s.y());
	}

	/**
	 * From this item's coordinates to the item's; a null item means the scene.
	 */
	public QPointF mapToItem(QGraphicsItem item, double px, double py) {
		QPointF p = mapToScene(px, py);
		return item == null ? p : item.mapFromScene(p);
	}

	public QRectF sceneBoundingRect() {
		QRectF r = boundingRect();
		QPointF s = scenePos();
		return new QRectF(r.x() + s.x(), r.y() + s.y(), r.width(), r.height());
	}

	/**
	 * Whether the point, in item coordinates, lies in the item's shape.
	 */
	public boolean contains(QPointF point) {
		return boundingRect().contains(point);
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}

	public void setZValue(double z) {
		this.z = z;
		update();
	}

	public double zValue() {
		return z;
	}

	/**
	 * Hiding an item takes the mouse grab from it and its children.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible && scene != null) {
			scene.ungrab(this);
		}
		update();
	}

	public boolean isVisible() {
		return visible && (parent == null || parent.isVisible());
	}

	public void show() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
		update();
	}

	public double opacity() {
		return opacity;
	}

	/**
	 * True while the item is in a scene that a shown view shows.
	 */
	public boolean isActive() {
		if (scene != null) {
			for (QGraphicsView view : scene.views) {
				if (view.isVisible()) {
					return true;
				}
			}
		}
		return false;
	}

	public void setFlag(GraphicsItemFlag flag) {
		setFlag(flag, true);
	}

	public void setFlag(GraphicsItemFlag flag, boolean enabled) {
		if (enabled) {
			flags.add(flag);
		} else {
			flags.remove(flag);
		}
		update();
	}

	public void setFlags(GraphicsItemFlag... flags) {
		this.flags.clear();
		for (GraphicsItemFlag flag : flags) {
			this.flags.add(flag);
		}
		update();
	}

	/**
	 * An item takes presses of these buttons only; with none it takes no press.
	 */
	public void setAcceptedMouseButtons(Qt.MouseButton... buttons) {
		acceptedButtons = EnumSet.noneOf(Qt.MouseButton.class);
		for (Qt.MouseButton button : buttons) {
			if (button != Qt.MouseButton.NoButton) {
				acceptedButtons.add(button);
			}
		}
	}

	boolean acceptsButton(Qt.MouseButton button) {
		return acceptedButtons.contains(button);
	}

	public void setGraphicsEffect(QGraphicsEffect effect) {
		if (this.effect != null) {
			this.effect.source = null;
		}
		this.effect = effect;
		if (effect != null) {
			effect.source = this;
		}
		update();
	}

	public QGraphicsEffect graphicsEffect() {
		return effect;
	}

	public void update() {
		if (scene != null) {
			scene.update();
		}
	}

	/**
	 * Repaints the whole scene, as update().
	 */
	public void update(QRectF rect) {
		update();
	}

	protected void prepareGeometryChange() {
		update();
	}

	/**
	 * Ignores the press, which then goes on to the item below. An item that accepts it grabs the
	 * mouse and gets the moves and the release.
	 */
	protected void mousePressEvent(QGraphicsSceneMouseEvent event) {
		event.ignore();
	}

	protected void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		event.ignore();
	}

	protected void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
	}

	private double combinedOpacity(double parentOpacity) {
		boolean inherit = parent != null && !flags.contains(GraphicsItemFlag.ItemIgnoresParentOpacity)
				&& !parent.flags.contains(GraphicsItemFlag.ItemDoesntPropagateOpacityToChildren);
		return inherit ? opacity * parentOpacity : opacity;
	}

	void paintTree(QPainter painter, QWidget widget, double parentOpacity) {
		if (!visible || nativeId() == 0) {
			return;
		}
		painter.save();
		painter.translate(x, y);
		if (effect != null) {
			effect.drawItem(painter, widget, parentOpacity);
		} else {
			paintContent(painter, widget, parentOpacity);
		}
		painter.restore();
	}

	/**
	 * The children stacked behind, the item with its painter state saved around paint(), then the
	 * other children.
	 */
	void paintContent(QPainter painter, QWidget widget, double parentOpacity) {
		double o = combinedOpacity(parentOpacity);
		List<QGraphicsItem> sorted = QGraphicsScene.sorted(children);
		paintChildren(sorted, true, painter, widget, o);
		if (o > 0 && !flags.contains(GraphicsItemFlag.ItemHasNoContents)) {
			painter.save();
			painter.setOpacity(o);
			if (flags.contains(GraphicsItemFlag.ItemClipsToShape)) {
				clip(painter);
			}
			try {
				paint(painter, new QStyleOptionGraphicsItem(), widget);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			painter.restore();
		}
		paintChildren(sorted, false, painter, widget, o);
	}

	private void paintChildren(List<QGraphicsItem> sorted, boolean behind, QPainter painter, QWidget widget, double o) {
		painter.save();
		if (flags.contains(GraphicsItemFlag.ItemClipsChildrenToShape)) {
			clip(painter);
		}
		for (QGraphicsItem child : sorted) {
			if (child.flags.contains(GraphicsItemFlag.ItemStacksBehindParent) == behind) {
				child.paintTree(painter, widget, o);
			}
		}
		painter.restore();
	}

	private void clip(QPainter painter) {
		QRectF r = boundingRect();
		painter.clip(new Rectangle2D.Double(r.x(), r.y(), r.width(), r.height()));
	}

	/**
	 * Adds this subtree in stacking order, the bottom one first.
	 */
	void addTree(List<QGraphicsItem> all) {
		List<QGraphicsItem> sorted = QGraphicsScene.sorted(children);
		for (QGraphicsItem child : sorted) {
			if (child.flags.contains(GraphicsItemFlag.ItemStacksBehindParent)) {
				child.addTree(all);
			}
		}
		all.add(this);
		for (QGraphicsItem child : sorted) {
			if (!child.flags.contains(GraphicsItemFlag.ItemStacksBehindParent)) {
				child.addTree(all);
			}
		}
	}

	/**
	 * Adds the items of this subtree whose shape holds the point, the bottom one first. Hidden and
	 * fully transparent items are left out, as are children outside a parent that clips them.
	 */
	void itemsAt(QPointF scenePoint, double parentOpacity, List<QGraphicsItem> found) {
		if (!visible || nativeId() == 0) {
			return;
		}
		double o = combinedOpacity(parentOpacity);
		boolean inside = contains(mapFromScene(scenePoint));
		List<QGraphicsItem> sorted = inside || !flags.contains(GraphicsItemFlag.ItemClipsChildrenToShape) ? QGraphicsScene.sorted(children)
				: new ArrayList<QGraphicsItem>();
		for (QGraphicsItem child : sorted) {
			if (child.flags.contains(GraphicsItemFlag.ItemStacksBehindParent)) {
				child.itemsAt(scenePoint, o, found);
			}
		}
		if (o > 0 && inside && !flags.contains(GraphicsItemFlag.ItemHasNoContents)) {
			found.add(this);
		}
		for (QGraphicsItem child : sorted) {
			if (!child.flags.contains(GraphicsItemFlag.ItemStacksBehindParent)) {
				child.itemsAt(scenePoint, o, found);
			}
		}
	}

	public void dispose() {
		if (scene != null) {
			scene.removeItem(this);
		}
		for (QGraphicsItem child : children) {
			child.dispose();
		}
		super.dispose();
	}
}
