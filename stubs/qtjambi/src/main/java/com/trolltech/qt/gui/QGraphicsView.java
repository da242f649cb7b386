// Stand-in for Qt Jambi 4's QGraphicsView: shows its scene on the viewport, scene origin at the top left.
package com.trolltech.qt.gui;

public class QGraphicsView extends QFrame {

	private final QWidget viewport;
	private QGraphicsScene scene;

	public QGraphicsView() {
		this((QWidget) null);
	}

	public QGraphicsView(QWidget parent) {
		super(parent);
		viewport = new QWidget(this);
		geometryChanged();
	}

	public QGraphicsView(QGraphicsScene scene) {
		this((QWidget) null);
		setScene(scene);
	}

	public QWidget viewport() {
		return viewport;
	}

	public void setScene(QGraphicsScene scene) {
		if (this.scene != null) {
			this.scene.views.remove(this);
		}
		this.scene = scene;
		if (scene != null) {
			scene.views.add(this);
		}
		update();
	}

	public QGraphicsScene scene() {
		return scene;
	}

	void geometryChanged() {
		viewport.setGeometry(0, 0, width(), height());
	}

	protected void paintEvent(QPaintEvent event) {
		if (scene != null) {
			QPainter painter = new QPainter(viewport);
			if (painter.isActive()) {
				scene.render(painter, viewport);
			}
			painter.end();
		}
	}
}
