// Stand-in for Qt Jambi 4's QGraphicsScene: items painted in z order, children over their parent.
package com.trolltech.qt.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.trolltech.qt.core.QObject;

public class QGraphicsScene extends QObject {

	final List<QGraphicsItem> topLevel = new CopyOnWriteArrayList<QGraphicsItem>();
	final List<QGraphicsView> views = new CopyOnWriteArrayList<QGraphicsView>();

	private static final Comparator<QGraphicsItem> BY_Z = new Comparator<QGraphicsItem>() {
		public int compare(QGraphicsItem a, QGraphicsItem b) {
			return Double.compare(a.zValue(), b.zValue());
		}
	};

	public QGraphicsScene() {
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
		item.setScene(null);
		update();
	}

	public void update() {
		for (QGraphicsView view : views) {
			view.update();
		}
	}

	void render(QPainter painter, QWidget widget) {
		paintItems(topLevel, painter, widget);
	}

	static void paintItems(List<QGraphicsItem> items, QPainter painter, QWidget widget) {
		List<QGraphicsItem> sorted = new ArrayList<QGraphicsItem>(items);
		Collections.sort(sorted, BY_Z);
		for (QGraphicsItem item : sorted) {
			item.paintTree(painter, widget);
		}
	}
}
