package com.zennotec.cp.app.gui.basic;

import java.util.List;
import java.util.Vector;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;

/**
 * The scene of the panel: holds the root components and reports every mouse event to its listeners.
 */
public class KScene extends QGraphicsScene {

	private Vector<KMouseListener> mouseListeners = new Vector<KMouseListener>();
	private Vector<KMouseMotionListener> mouseMotionListeners = new Vector<KMouseMotionListener>();

	private KComponent replacement;
	private KComponent replacedParent;
	private QGraphicsScene replacedScene;
	private int replacedIndex;
	private QPointF replacedPos;
	private Vector<QGraphicsItem> hiddenItems = new Vector<QGraphicsItem>();
	private boolean pressed;

	public KScene(QRectF sceneRect) {
		super(sceneRect);
		KUtils.setScene(this);
	}

	/**
	 * True once the OSGi framework has started; mouse input is ignored before.
	 */
	protected boolean isFWStarted() {
		Bundle bundle = FrameworkUtil.getBundle(KScene.class);
		if (bundle == null) {
			return false;
		}
		BundleContext context = bundle.getBundleContext();
		return context != null && context.getBundle(0).getState() == Bundle.ACTIVE;
	}

	public boolean isDisposed() {
		return nativeId() == 0;
	}

	/**
	 * Shows the component alone on the whole scene until restoreContentPane.
	 */
	public void replaceContentPane(KComponent component) {
		restoreContentPane();
		replacement = component;
		replacedParent = component.getParent();
		replacedIndex = component.getChildIndex();
		replacedPos = component.getLocation();
		replacedScene = component.scene();
		QPointF scenePos = component.scenePos();
		if (replacedParent != null) {
			replacedParent.remove(component, false);
		} else if (component.scene() != null) {
			component.scene().removeItem(component);
		}
		List<QGraphicsItem> items = items();
		for (int i = 0; i < items.size(); i++) {
			QGraphicsItem item = (QGraphicsItem) items.get(i);
			if (item.parentItem() == null && item.isVisible()) {
				item.setVisible(false);
				hiddenItems.addElement(item);
			}
		}
		addItem(component);
		component.setPos(scenePos.x(), scenePos.y());
		component.setVisible(true);
	}

	/**
	 * Puts the replacing component back into its parent and shows the root components again.
	 */
	public void restoreContentPane() {
		if (replacement == null) {
			return;
		}
		KComponent component = replacement;
		replacement = null;
		if (component.scene() == this) {
			removeItem(component);
		}
		for (int i = 0; i < hiddenItems.size(); i++) {
			((QGraphicsItem) hiddenItems.elementAt(i)).setVisible(true);
		}
		hiddenItems.removeAllElements();
		if (!component.isDisposed()) {
			component.setPos(replacedPos.x(), replacedPos.y());
			if (replacedParent != null && !replacedParent.isDisposed()) {
				replacedParent.add(component, replacedIndex);
			} else if (replacedParent == null && replacedScene != null) {
				replacedScene.addItem(component);
			}
		}
		replacedParent = null;
		replacedScene = null;
		replacedPos = null;
	}

	public void addMouseListener(KMouseListener listener) {
		if (!mouseListeners.contains(listener)) {
			mouseListeners.addElement(listener);
		}
	}

	public void removeMouseListener(KMouseListener listener) {
		mouseListeners.removeElement(listener);
	}

	public void addMouseMotionListener(KMouseMotionListener listener) {
		if (!mouseMotionListeners.contains(listener)) {
			mouseMotionListeners.addElement(listener);
		}
	}

	public void removeMouseMotionListener(KMouseMotionListener listener) {
		mouseMotionListeners.removeElement(listener);
	}

	protected void mousePressEvent(QGraphicsSceneMouseEvent event) {
		if (!isFWStarted()) {
			event.accept();
			return;
		}
		pressed = true;
		fire(event, KMouseEvent.MOUSE_PRESSED);
		super.mousePressEvent(event);
	}

	protected void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		if (!pressed) {
			return;
		}
		fire(event, KMouseEvent.MOUSE_DRAGGED);
		super.mouseMoveEvent(event);
	}

	protected void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		if (!pressed) {
			event.accept();
			return;
		}
		pressed = false;
		fire(event, KMouseEvent.MOUSE_RELEASED);
		super.mouseReleaseEvent(event);
	}

	private void fire(QGraphicsSceneMouseEvent event, int type) {
		Vector<?> listeners = type == KMouseEvent.MOUSE_DRAGGED ? mouseMotionListeners : mouseListeners;
		if (listeners.isEmpty()) {
			return;
		}
		QPointF pos = event.scenePos();
		KMouseEvent kEvent = new KMouseEvent(this, type, (int) pos.x(), (int) pos.y());
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			try {
				kEvent.deliver(all[i]);
			} catch (Throwable t) {
				if (KUtils.isDebugOn()) {
					t.printStackTrace();
				}
			}
		}
	}

	public void dispose() {
		if (KUtils.getScene() == this) {
			KUtils.setScene(null);
		}
		mouseListeners.removeAllElements();
		mouseMotionListeners.removeAllElements();
		super.dispose();
	}
}
