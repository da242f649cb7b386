// Stand-in for Qt Jambi 4's QGraphicsItem: position, z value, visibility and opacity in a scene.
package com.trolltech.qt.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QRectF;

public abstract class QGraphicsItem extends QtJambiObject {

	private QGraphicsItem parent;
	private final List<QGraphicsItem> children = new CopyOnWriteArrayList<QGraphicsItem>();
	private QGraphicsScene scene;
	private double x;
	private double y;
	private double z;
	private double opacity = 1.0;
	private boolean visible = true;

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

	public void setVisible(boolean visible) {
		this.visible = visible;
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

	public void update() {
		if (scene != null) {
			scene.update();
		}
	}

	void paintTree(QPainter painter, QWidget widget) {
		if (!visible || nativeId() == 0) {
			return;
		}
		painter.save();
		painter.translate(x, y);
		painter.setOpacity(painter.opacity() * opacity);
		try {
			paint(painter, new QStyleOptionGraphicsItem(), widget);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		QGraphicsScene.paintItems(children, painter, widget);
		painter.restore();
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
