// Stand-in for Qt Jambi 4's QGraphicsSceneMouseEvent.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.Qt;

/**
 * Sent to a scene (type GraphicsSceneMousePress, GraphicsSceneMouseMove or GraphicsSceneMouseRelease,
 * with scenePos and button set), it is delivered as a view delivers the mouse: see QGraphicsScene.
 */
public class QGraphicsSceneMouseEvent extends QEvent {

	private QPointF pos = new QPointF(0, 0);
	private QPointF scenePos = new QPointF(0, 0);
	private Qt.MouseButton button = Qt.MouseButton.NoButton;

	public QGraphicsSceneMouseEvent(QEvent.Type type) {
		super(type);
	}

	/**
	 * In the coordinates of the item that receives the event.
	 */
	public QPointF pos() {
		return pos;
	}

	public void setPos(QPointF pos) {
		this.pos = pos;
	}

	public QPointF scenePos() {
		return scenePos;
	}

	public void setScenePos(QPointF scenePos) {
		this.scenePos = scenePos;
	}

	public Qt.MouseButton button() {
		return button;
	}

	public void setButton(Qt.MouseButton button) {
		this.button = button;
	}
}
