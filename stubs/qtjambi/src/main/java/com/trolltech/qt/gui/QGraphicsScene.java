// Stand-in for Qt Jambi 4's QGraphicsScene: items painted in z order, children over their parent, and mouse delivery.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QObject;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/**
 * A QGraphicsSceneMouseEvent sent to the scene (QCoreApplication.sendEvent) is delivered as Qt
 * does: the press goes to the topmost item under its scene position, then to the ones below while
 * they ignore it; the item that accepts it grabs the mouse and gets the moves and the release. pos()
 * is set to each receiver's coordinates. Views send their viewport's mouse events this way.
 */
public class QGraphicsScene extends QObject {

	final List<QGraphicsItem> topLevel = new CopyOnWriteArrayList<QGraphicsItem>();
	final List<QGraphicsView> views = new CopyOnWriteArrayList<QGraphicsView>();
	private QGraphicsItem mouseGrabber;
	QRectF sceneRect;

	private static final Comparator<QGraphicsItem> BY_Z = new Comparator<QGraphicsItem>() {
		public int compare(QGraphicsItem a, QGraphicsItem b) {
			return Double.compare(a.zValue(), b.zValue());
		}
	};

	public QGraphicsScene() {
	}

	/**
	 * A view shows the scene rectangle at its top left, or centred where the view is larger.
	 */
	public QGraphicsScene(QRectF sceneRect) {
		this.sceneRect = sceneRect;
	}

	/**
	 * All items, the topmost first.
	 */
	public List<QGraphicsItem> items() {
		List<QGraphicsItem> all = new ArrayList<QGraphicsItem>();
		for (QGraphicsItem item : sorted(topLevel)) {
			item.addTree(all);
		}
		Collections.reverse(all);
		return all;
	}

	public void addItem(QGraphicsItem item) {
		item.setParentItem(null);
		if (item.scene() != null) {
			item.scene().removeItem(item);
		}
		topLevel.add(item);
		item.setScene(this);
		update();
	}

	public void removeItem(QGraphicsItem item) {
		if (item.parentItem() != null) {
			item.setParentItem(null);
		}
		topLevel.remove(item);
		ungrab(item);
		item.setScene(null);
		update();
	}

	/**
	 * The views that show the scene.
	 */
	public List<QGraphicsView> views() {
		return new ArrayList<QGraphicsView>(views);
	}

	/**
	 * Repaints the views, but for those with NoViewportUpdate.
	 */
	public void update() {
		for (QGraphicsView view : views) {
			if (view.viewportUpdateMode() != QGraphicsView.ViewportUpdateMode.NoViewportUpdate) {
				view.update();
			}
		}
	}

	/**
	 * Paints the items with the scene's origin at the painter's.
	 */
	public void render(QPainter painter) {
		render(painter, null);
	}

	void render(QPainter painter, QWidget widget) {
		for (QGraphicsItem item : sorted(topLevel)) {
			item.paintTree(painter, widget, 1.0);
		}
	}

	/**
	 * Stacking order, bottom first: by z value, then in the order added.
	 */
	static List<QGraphicsItem> sorted(List<QGraphicsItem> items) {
		List<QGraphicsItem> sorted = new ArrayList<QGraphicsItem>(items);
		Collections.sort(sorted, BY_Z);
		return sorted;
	}

	/**
	 * The items whose shape holds the point, topmost first.
	 */
	List<QGraphicsItem> itemsAt(QPointF scenePos) {
		List<QGraphicsItem> found = new ArrayList<QGraphicsItem>();
		for (QGraphicsItem item : sorted(topLevel)) {
			item.itemsAt(scenePos, 1.0, found);
		}
		Collections.reverse(found);
		return found;
	}

	/**
	 * Ends the grab of the item or of one of its children.
	 */
	void ungrab(QGraphicsItem item) {
		for (QGraphicsItem i = mouseGrabber; i != null; i = i.parentItem()) {
			if (i == item) {
				mouseGrabber = null;
				return;
			}
		}
	}

	public boolean event(QEvent event) {
		if (event.type() == QEvent.Type.GraphicsSceneMousePress) {
			mousePressEvent((QGraphicsSceneMouseEvent) event);
			return true;
		}
		if (event.type() == QEvent.Type.GraphicsSceneMouseMove) {
			mouseMoveEvent((QGraphicsSceneMouseEvent) event);
			return true;
		}
		if (event.type() == QEvent.Type.GraphicsSceneMouseRelease) {
			mouseReleaseEvent((QGraphicsSceneMouseEvent) event);
			return true;
		}
		return super.event(event);
	}

	/**
	 * Left ignored when no item takes the press. While an item has the grab, it gets the press.
	 */
	protected void mousePressEvent(QGraphicsSceneMouseEvent event) {
		event.ignore();
		if (mouseGrabber != null) {
			send(mouseGrabber, event);
			return;
		}
		for (QGraphicsItem item : itemsAt(event.scenePos())) {
			if (item.nativeId() == 0 || item.scene() != this || !item.acceptsButton(event.button())) {
				continue;
			}
			mouseGrabber = item;
			event.accept();
			send(item, event);
			if (event.isAccepted()) {
				return;
			}
			if (mouseGrabber == item) {
				mouseGrabber = null;
			}
		}
	}

	protected void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		if (mouseGrabber == null) {
			event.ignore();
			return;
		}
		send(mouseGrabber, event);
		event.accept();
	}

	/**
	 * The release ends the grab.
	 */
	protected void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		QGraphicsItem item = mouseGrabber;
		if (item == null) {
			event.ignore();
			return;
		}
		mouseGrabber = null;
		send(item, event);
	}

	private static void send(QGraphicsItem item, QGraphicsSceneMouseEvent event) {
		event.setPos(item.mapFromScene(event.scenePos()));
		if (event.type() == QEvent.Type.GraphicsSceneMousePress) {
			item.mousePressEvent(event);
		} else if (event.type() == QEvent.Type.GraphicsSceneMouseMove) {
			item.mouseMoveEvent(event);
		} else {
			item.mouseReleaseEvent(event);
		}
	}
}
