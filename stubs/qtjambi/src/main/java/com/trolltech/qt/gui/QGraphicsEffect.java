// Stand-in for Qt Jambi 4's QGraphicsEffect: draws its item, with the item's children, in its own way.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QObject;

public abstract class QGraphicsEffect extends QObject {

	QGraphicsItem source;
	private QWidget widget;
	private double opacity;

	public QGraphicsEffect() {
	}

	/**
	 * Paints the item in item coordinates, in the effect's way.
	 */
	protected abstract void draw(QPainter painter);

	/**
	 * Paints the item and its children in item coordinates, as they are painted without the effect.
	 */
	protected final void drawSource(QPainter painter) {
		source.paintContent(painter, widget, opacity);
	}

	/**
	 * Repaints the item.
	 */
	public void update() {
		if (source != null) {
			source.update();
		}
	}

	/**
	 * The bounds of what the effect paints have changed: repaints the item.
	 */
	protected void updateBoundingRect() {
		update();
	}

	void drawItem(QPainter painter, QWidget widget, double parentOpacity) {
		this.widget = widget;
		opacity = parentOpacity;
		draw(painter);
	}
}
