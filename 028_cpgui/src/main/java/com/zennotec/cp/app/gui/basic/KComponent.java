package com.zennotec.cp.app.gui.basic;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QGradient;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.basic.ui.KComponentUI;

/**
 * Base of all widgets: a graphics item with bounds, children, style and events.
 */
public class KComponent extends QGraphicsItem {

	public static final int ALIGNMENT_LEFT = 2;
	public static final int ALIGNMENT_RIGHT = 4;
	public static final int ALIGNMENT_HCENTER = 0;
	public static final int ALIGNMENT_TOP = 1;
	public static final int ALIGNMENT_BOTTOM = 3;
	public static final int ALIGNMENT_VCENTER = 0;

	public static final int PROPERTY_LOCATION = 1;
	/**
	 * Shown or hidden: set visible or invisible, or added to or removed from a parent.
	 */
	public static final int PROPERTY_VISIBLE = 4;
	public static final int PROPERTY_ENABLED = 8;
	public static final int PROPERTY_SIZE = 16;

	public final boolean is9Inch = KUtils.is9Inch();

	protected String name;
	protected QRectF bounds = new QRectF(0, 0, 0, 0);
	protected Vector<KComponent> children = new Vector<KComponent>();
	protected KComponent parent;
	protected KComponentUI ui;

	protected QBrush backgroundBrush;
	protected QPixmap backgroundPixmap;
	protected QColor foreground;
	protected QFont font;
	protected KInsets insets;
	protected int horizontalAlignment = ALIGNMENT_LEFT;
	protected int verticalAlignment = ALIGNMENT_VCENTER;
	protected boolean transparent;
	protected int rounded;
	protected boolean enabled = true;
	protected boolean highlighted;
	protected int accessLevel;
	protected boolean propagateMouseEvents;
	protected boolean rtl = KUtils.isRTLMode();
	private boolean disposed;
	private boolean visible = true;
	boolean mirrored;

	private Vector<Object[]> propertyListeners;
	private Vector<KMouseListener> mouseListeners;
	private Vector<KMouseMotionListener> mouseMotionListeners;

	public KComponent() {
		this(null);
	}

	public KComponent(String name) {
		this.name = name;
		ui = getComponentUI();
		if (ui != null) {
			ui.installUI(this);
		}
		updateAcceptedMouseButtons();
	}

	/**
	 * The painter of this component; subclasses return their own.
	 */
	public KComponentUI getComponentUI() {
		if (ui == null) {
			ui = new KComponentUI();
		}
		return ui;
	}

	// ---------------------------------------------------------------- geometry

	public QRectF boundingRect() {
		return bounds;
	}

	public QRectF getBounds() {
		return new QRectF(x(), y(), bounds.width(), bounds.height());
	}

	public void setBounds(double x, double y, double width, double height) {
		setPosition(x, y);
		setSize(width, height);
	}

	public void setBounds(QRectF rect) {
		setBounds(rect.x(), rect.y(), rect.width(), rect.height());
	}

	public void setSize(double width, double height) {
		if (width == bounds.width() && height == bounds.height()) {
			return;
		}
		QSizeF old = getSize();
		prepareGeometryChange();
		bounds.setWidth(width);
		bounds.setHeight(height);
		if (graphicsEffect() instanceof KShadow) {
			((KShadow) graphicsEffect()).boundsChanged();
		}
		sizeChanged();
		firePropertyChange(PROPERTY_SIZE, old, getSize());
		repaint();
	}

	public void setSize(QSizeF size) {
		setSize(size.width(), size.height());
	}

	public QSizeF getSize() {
		return new QSizeF(bounds.width(), bounds.height());
	}

	public void setWidth(double width) {
		setSize(width, bounds.height());
	}

	public void setHeight(double height) {
		setSize(bounds.width(), height);
	}

	public double getWidth() {
		return bounds.width();
	}

	public double getHeight() {
		return bounds.height();
	}

	/**
	 * Called after the size changed.
	 */
	protected void sizeChanged() {
	}

	public void setPosition(double x, double y) {
		if (x == x() && y == y()) {
			return;
		}
		QPointF old = getLocation();
		setPos(x, y);
		firePropertyChange(PROPERTY_LOCATION, old, getLocation());
	}

	public void setPosition(QPointF point) {
		setPosition(point.x(), point.y());
	}

	public void setPositionX(double x) {
		setPosition(x, y());
	}

	public void setPositionY(double y) {
		setPosition(x(), y);
	}

	public void setLocation(double x, double y) {
		setPosition(x, y);
	}

	public void setLocation(QPointF point) {
		setPosition(point.x(), point.y());
	}

	public QPointF getLocation() {
		return new QPointF(x(), y());
	}

	public double getX() {
		return x();
	}

	public double getY() {
		return y();
	}

	// ---------------------------------------------------------------- tree

	public void add(KComponent child) {
		add(child, -1);
	}

	public void add(KComponent child, int index) {
		if (child == null || child == this) {
			return;
		}
		if (child.parent != null) {
			child.parent.remove(child, false);
		}
		if (index < 0 || index > children.size()) {
			children.addElement(child);
		} else {
			children.insertElementAt(child, index);
		}
		child.parent = this;
		child.setParentItem(this);
		if (child.visible) {
			child.firePropertyChange(PROPERTY_VISIBLE, Boolean.FALSE, Boolean.TRUE);
		}
		childrenChanged();
		repaint();
	}

	public void remove(KComponent child) {
		remove(child, false);
	}

	/**
	 * Removes the child; destroys it too if destroy is set.
	 */
	public void remove(KComponent child, boolean destroy) {
		if (child == null || !children.removeElement(child)) {
			return;
		}
		child.parent = null;
		if (child.parentItem() == this) {
			child.setParentItem(null);
			if (child.scene() != null) {
				child.scene().removeItem(child);
			}
		}
		if (child.visible) {
			child.firePropertyChange(PROPERTY_VISIBLE, Boolean.TRUE, Boolean.FALSE);
		}
		if (destroy) {
			child.destroy();
		}
		childrenChanged();
		repaint();
	}

	public void remove(int index) {
		if (index >= 0 && index < children.size()) {
			remove((KComponent) children.elementAt(index), false);
		}
	}

	public void removeAll() {
		removeAll(false);
	}

	public void removeAll(boolean destroy) {
		while (!children.isEmpty()) {
			remove((KComponent) children.lastElement(), destroy);
		}
	}

	/**
	 * Called after a child was added or removed.
	 */
	protected void childrenChanged() {
	}

	public List<KComponent> getChildren() {
		return new ArrayList<KComponent>(children);
	}

	public List childItemsCP() {
		return getChildren();
	}

	public KComponent getChild(int index) {
		if (index < 0 || index >= children.size()) {
			return null;
		}
		return (KComponent) children.elementAt(index);
	}

	public int getChildrenCount() {
		return children.size();
	}

	/**
	 * Index of this component in its parent, -1 without parent.
	 */
	public int getChildIndex() {
		return parent == null ? -1 : parent.children.indexOf(this);
	}

	public KComponent getParent() {
		return parent;
	}

	// ---------------------------------------------------------------- lifecycle

	/**
	 * Removes the component from its parent and frees it with its children.
	 */
	public void destroy() {
		if (disposed) {
			return;
		}
		if (parent != null) {
			parent.remove(this, false);
		} else if (scene() != null) {
			scene().removeItem(this);
		}
		release();
	}

	/**
	 * Frees the resources; subclasses call super.release().
	 */
	protected void release() {
		if (disposed) {
			return;
		}
		disposed = true;
		KComponent[] all = (KComponent[]) children.toArray(new KComponent[children.size()]);
		children.removeAllElements();
		for (int i = 0; i < all.length; i++) {
			all[i].parent = null;
			all[i].destroy();
		}
		if (propertyListeners != null) {
			propertyListeners.removeAllElements();
		}
		if (mouseListeners != null) {
			mouseListeners.removeAllElements();
		}
		if (mouseMotionListeners != null) {
			mouseMotionListeners.removeAllElements();
		}
		if (ui != null) {
			ui.uninstallUI(this);
		}
		dispose();
	}

	public boolean isDisposed() {
		return disposed || nativeId() == 0;
	}

	// ---------------------------------------------------------------- state

	public void setVisible(boolean visible) {
		if (this.visible == visible) {
			return;
		}
		this.visible = visible;
		super.setVisible(visible);
		firePropertyChange(PROPERTY_VISIBLE, Boolean.valueOf(!visible), Boolean.valueOf(visible));
	}

	/**
	 * Whether the component itself is shown, whatever its parents.
	 */
	public boolean isVisibleInParent() {
		return visible;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) {
			return;
		}
		this.enabled = enabled;
		firePropertyChange(PROPERTY_ENABLED, Boolean.valueOf(!enabled), Boolean.valueOf(enabled));
		repaint();
	}

	public boolean isEnabled() {
		return enabled && (parent == null || parent.isEnabled());
	}

	public void setHighlighted(boolean highlighted) {
		if (this.highlighted != highlighted) {
			this.highlighted = highlighted;
			repaint();
		}
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
		repaint();
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public boolean isRTL() {
		return rtl;
	}

	public void setRTL(boolean rtl) {
		if (this.rtl != rtl) {
			this.rtl = rtl;
			repaint();
		}
	}

	// ---------------------------------------------------------------- painting

	public void repaint() {
		update();
	}

	public void repaint(QRectF rect) {
		update(rect);
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		if (ui == null || disposed) {
			return;
		}
		ui.paintBackground(painter, this);
		ui.paint(painter, this);
	}

	public void setBackground(QColor color) {
		setBackgroundBrush(color == null ? null : new QBrush(color));
	}

	public void setBackground(QGradient gradient) {
		setBackgroundBrush(gradient == null ? null : new QBrush(gradient));
	}

	public void setBackground(QPixmap pixmap) {
		backgroundPixmap = pixmap;
		repaint();
	}

	public QPixmap getBackgroundPixmap() {
		return backgroundPixmap;
	}

	public void setBackgroundBrush(QBrush brush) {
		backgroundBrush = brush;
		repaint();
	}

	public QBrush getBackgroundBrush() {
		return backgroundBrush;
	}

	public void setForeground(QColor color) {
		foreground = color;
		repaint();
	}

	public QColor getForeground() {
		return foreground;
	}

	public void setFont(QFont font) {
		this.font = font;
		repaint();
	}

	public QFont getFont() {
		if (font == null) {
			font = new QFont();
		}
		return font;
	}

	public void setFontSize(int pixelSize) {
		QFont f = getFont().clone();
		f.setPixelSize(pixelSize);
		setFont(f);
	}

	public QFontMetrics getFontMetrics() {
		return new QFontMetrics(getFont());
	}

	public void setInsets(KInsets insets) {
		this.insets = insets;
		repaint();
	}

	public KInsets getInsets() {
		return insets;
	}

	public void setHorizontalAlignment(int alignment) {
		horizontalAlignment = alignment;
		repaint();
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setVerticalAlignment(int alignment) {
		verticalAlignment = alignment;
		repaint();
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	/**
	 * A transparent component paints no background.
	 */
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
		repaint();
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setRounded(int radius) {
		rounded = radius;
		repaint();
	}

	public int getRounded() {
		return rounded;
	}

	public void setShadow(KShadow shadow) {
		setGraphicsEffect(shadow);
	}

	// ---------------------------------------------------------------- events

	public void addPropertyChangeListener(KPropertyChangeListener listener, int mask) {
		if (propertyListeners == null) {
			propertyListeners = new Vector<Object[]>();
		}
		removePropertyChangeListener(listener);
		propertyListeners.addElement(new Object[] { listener, Integer.valueOf(mask) });
	}

	public void removePropertyChangeListener(KPropertyChangeListener listener) {
		if (propertyListeners == null) {
			return;
		}
		for (int i = propertyListeners.size() - 1; i >= 0; i--) {
			if (((Object[]) propertyListeners.elementAt(i))[0] == listener) {
				propertyListeners.removeElementAt(i);
			}
		}
	}

	protected void firePropertyChange(int property, Object oldValue, Object newValue) {
		if (propertyListeners == null || propertyListeners.isEmpty()) {
			return;
		}
		KPropertyChangeEvent event = new KPropertyChangeEvent(this, property, oldValue, newValue);
		Object[] all = propertyListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			Object[] entry = (Object[]) all[i];
			if ((((Integer) entry[1]).intValue() & property) != 0) {
				((KPropertyChangeListener) entry[0]).propertyChange(event);
			}
		}
	}

	public void addMouseListener(KMouseListener listener) {
		if (mouseListeners == null) {
			mouseListeners = new Vector<KMouseListener>();
		}
		if (!mouseListeners.contains(listener)) {
			mouseListeners.addElement(listener);
		}
		updateAcceptedMouseButtons();
	}

	public void removeMouseListener(KMouseListener listener) {
		if (mouseListeners != null) {
			mouseListeners.removeElement(listener);
		}
		updateAcceptedMouseButtons();
	}

	public void addMouseMotionListener(KMouseMotionListener listener) {
		if (mouseMotionListeners == null) {
			mouseMotionListeners = new Vector<KMouseMotionListener>();
		}
		if (!mouseMotionListeners.contains(listener)) {
			mouseMotionListeners.addElement(listener);
		}
	}

	public void removeMouseMotionListener(KMouseMotionListener listener) {
		if (mouseMotionListeners != null) {
			mouseMotionListeners.removeElement(listener);
		}
	}

	/**
	 * With propagation on, the component takes mouse events and passes them on to the next parent
	 * that takes them too.
	 */
	public void setPropagateMouseEvents(boolean propagate) {
		propagateMouseEvents = propagate;
		updateAcceptedMouseButtons();
	}

	public boolean isPropagateMouseEvents() {
		return propagateMouseEvents;
	}

	/**
	 * The buttons whose presses the component takes; the left one for a Clickable, else none by
	 * default. With none the item keeps Qt's default, every button, and its mousePressEvent, which
	 * ignores the press unless a subclass handles it, lets it go on to the item below.
	 */
	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return this instanceof Clickable ? new Qt.MouseButton[] {Qt.MouseButton.LeftButton} : new Qt.MouseButton[0];
	}

	private void updateAcceptedMouseButtons() {
		Qt.MouseButton[] buttons = getAcceptedMouseButtons();
		if (buttons == null) {
			buttons = new Qt.MouseButton[0];
		}
		if ((propagateMouseEvents || mouseListeners != null && !mouseListeners.isEmpty()) && !contains(buttons, Qt.MouseButton.LeftButton)) {
			Qt.MouseButton[] more = new Qt.MouseButton[buttons.length + 1];
			System.arraycopy(buttons, 0, more, 0, buttons.length);
			more[buttons.length] = Qt.MouseButton.LeftButton;
			buttons = more;
		}
		setAcceptedMouseButtons(buttons.length > 0 ? buttons : new Qt.MouseButton[] {Qt.MouseButton.LeftButton, Qt.MouseButton.RightButton, Qt.MouseButton.MidButton});
	}

	private static boolean contains(Qt.MouseButton[] buttons, Qt.MouseButton button) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == button) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether this component takes mouse input at all; hidden, disabled and disposed ones do not.
	 */
	protected boolean takesMouse() {
		if (disposed || !isVisible() || !isEnabled()) {
			return false;
		}
		Qt.MouseButton[] buttons = getAcceptedMouseButtons();
		return propagateMouseEvents || mouseListeners != null && !mouseListeners.isEmpty() || buttons != null && buttons.length > 0;
	}

	/**
	 * Ends the presses in the subtree, e.g. when a parent starts scrolling under the mouse.
	 */
	static void cancelPresses(KComponent component) {
		for (int i = 0; i < component.children.size(); i++) {
			KComponent child = (KComponent) component.children.elementAt(i);
			if (child instanceof KActionComponent) {
				((KActionComponent) child).cancelPress();
			}
			cancelPresses(child);
		}
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		if (!takesMouse()) {
			event.ignore();
			return;
		}
		event.accept();
		fireMouseEvent(event, KMouseEvent.MOUSE_PRESSED);
		if (propagateMouseEvents) {
			propagate(event, KMouseEvent.MOUSE_PRESSED);
		}
	}

	public void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		event.accept();
		fireMouseEvent(event, KMouseEvent.MOUSE_DRAGGED);
		if (propagateMouseEvents) {
			propagate(event, KMouseEvent.MOUSE_DRAGGED);
		}
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		event.accept();
		fireMouseEvent(event, KMouseEvent.MOUSE_RELEASED);
		if (propagateMouseEvents) {
			propagate(event, KMouseEvent.MOUSE_RELEASED);
		}
	}

	/**
	 * Hands the event to the next parent that takes mouse input, in that parent's coordinates.
	 */
	private void propagate(QGraphicsSceneMouseEvent event, int type) {
		KComponent target = parent;
		while (target != null && !target.takesMouse()) {
			target = target.parent;
		}
		if (target == null) {
			return;
		}
		QPointF pos = event.pos();
		event.setPos(mapToItem(target, pos.x(), pos.y()));
		try {
			switch (type) {
			case KMouseEvent.MOUSE_PRESSED:
				target.mousePressEvent(event);
				break;
			case KMouseEvent.MOUSE_DRAGGED:
				target.mouseMoveEvent(event);
				break;
			default:
				target.mouseReleaseEvent(event);
			}
		} finally {
			event.setPos(pos);
			event.accept();
		}
	}

	private void fireMouseEvent(QGraphicsSceneMouseEvent event, int type) {
		Vector<?> listeners = type == KMouseEvent.MOUSE_DRAGGED ? mouseMotionListeners : mouseListeners;
		if (listeners == null || listeners.isEmpty()) {
			return;
		}
		QPointF pos = event.pos();
		KMouseEvent kEvent = new KMouseEvent(this, type, (int) pos.x(), (int) pos.y());
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			kEvent.deliver(all[i]);
		}
	}

	public String toString() {
		return getClass().getName() + "[" + name + "," + x() + "," + y() + "," + getWidth() + "x" + getHeight() + "]";
	}
}
