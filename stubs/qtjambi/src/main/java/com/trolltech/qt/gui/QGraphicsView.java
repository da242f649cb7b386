// Stand-in for Qt Jambi 4's QGraphicsView: shows its scene on the viewport, with its scene rectangle (or origin) at the top left.
package com.trolltech.qt.gui;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QEvent;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;

/**
 * Mouse events on the viewport go to the view's handlers, which send them on to the scene at the
 * same point; an event no item accepts stays ignored.
 */
public class QGraphicsView extends QFrame {

	public enum ViewportUpdateMode {
		FullViewportUpdate, MinimalViewportUpdate, SmartViewportUpdate, NoViewportUpdate, BoundingRectViewportUpdate
	}

	public enum CacheModeFlag {
		CacheNone, CacheBackground
	}

	public enum OptimizationFlag {
		DontClipPainter, DontSavePainterState, DontAdjustForAntialiasing, IndirectPainting
	}

	private final QWidget viewport;
	private QGraphicsScene scene;
	private QBrush backgroundBrush;
	private ViewportUpdateMode updateMode = ViewportUpdateMode.MinimalViewportUpdate;

	public QGraphicsView() {
		this((QWidget) null);
	}

	public QGraphicsView(QWidget parent) {
		super(parent);
		viewport = new QWidget(this) {
			public boolean event(QEvent event) {
				return event instanceof QMouseEvent ? QGraphicsView.this.mouseEvent((QMouseEvent) event) : super.event(event);
			}
		};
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

	/**
	 * Painted under the items.
	 */
	public void setBackgroundBrush(QBrush brush) {
		backgroundBrush = brush;
		update();
	}

	/**
	 * With NoViewportUpdate, changes in the scene do not repaint the view; an update() of the view
	 * or its viewport still does.
	 */
	public void setViewportUpdateMode(ViewportUpdateMode mode) {
		updateMode = mode;
	}

	ViewportUpdateMode viewportUpdateMode() {
		return updateMode;
	}

	public void setCacheMode(CacheModeFlag... flags) {
	}

	public void setOptimizationFlags(OptimizationFlag... flags) {
	}

	/**
	 * Mouse events reach the view through its viewport only.
	 */
	public boolean event(QEvent event) {
		return event instanceof QMouseEvent ? false : super.event(event);
	}

	protected void mousePressEvent(QMouseEvent event) {
		sendToScene(QEvent.Type.GraphicsSceneMousePress, event);
	}

	protected void mouseMoveEvent(QMouseEvent event) {
		sendToScene(QEvent.Type.GraphicsSceneMouseMove, event);
	}

	protected void mouseReleaseEvent(QMouseEvent event) {
		sendToScene(QEvent.Type.GraphicsSceneMouseRelease, event);
	}

	/**
	 * Where the scene's origin lies on the viewport.
	 */
	private QPointF origin() {
		QRectF r = scene == null ? null : scene.sceneRect;
		if (r == null) {
			return new QPointF(0, 0);
		}
		return new QPointF(Math.max(0, (viewport.width() - r.width()) / 2) - r.x(), Math.max(0, (viewport.height() - r.height()) / 2) - r.y());
	}

	private void sendToScene(QEvent.Type type, QMouseEvent event) {
		event.ignore();
		if (scene != null) {
			QPointF o = origin();
			QGraphicsSceneMouseEvent e = new QGraphicsSceneMouseEvent(type);
			e.setScenePos(new QPointF(event.pos().x() - o.x(), event.pos().y() - o.y()));
			e.setButton(event.button());
			e.ignore();
			QCoreApplication.sendEvent(scene, e);
			if (e.isAccepted()) {
				event.accept();
			}
		}
	}

	void geometryChanged() {
		viewport.setGeometry(0, 0, width(), height());
	}

	protected void paintEvent(QPaintEvent event) {
		if (scene != null) {
			QPainter painter = new QPainter(viewport);
			if (painter.isActive()) {
				QPointF o = origin();
				painter.translate(o.x(), o.y());
				if (backgroundBrush != null) {
					painter.fillRect(new QRectF(-o.x(), -o.y(), viewport.width(), viewport.height()), backgroundBrush);
				}
				scene.render(painter, viewport);
			}
			painter.end();
		}
	}
}
