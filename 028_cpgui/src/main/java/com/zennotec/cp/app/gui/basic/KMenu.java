package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimeLine;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QGraphicsScene;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A button that opens a menu of KMenuItems next to it, above it in the status bar. A release on an
 * item closes the menu before the item's listeners get the action; a press beside the menu closes
 * it. At most one menu is open.
 */
public class KMenu extends KPushButton {

	private static KMenu openedMenu;

	private Vector items = new Vector();
	private boolean inStatusBar;
	private Popup popup;
	private KActionListener itemListener;

	public KMenu(QPixmap icon) {
		super(null, icon);
	}

	public KMenu(KMultipartImage icon) {
		super((String) null);
		setIcon(icon);
	}

	/**
	 * Closes the open menu, if any; animated it fades out.
	 */
	public static void closeOpenedMenu(boolean animated) {
		if (openedMenu != null) {
			openedMenu.closeMenu(animated);
		}
	}

	public void setInStatusBar(boolean inStatusBar) {
		this.inStatusBar = inStatusBar;
	}

	public boolean isInStatusBar() {
		return inStatusBar;
	}

	public void addItem(KMenuItem item) {
		if (item == null || items.contains(item)) {
			return;
		}
		items.addElement(item);
		item.addKActionListener(getItemListener());
	}

	public void removeItem(KMenuItem item) {
		items.removeElement(item);
		item.removeKActionListener(getItemListener());
	}

	public boolean isMenuOpen() {
		return popup != null;
	}

	private KActionListener getItemListener() {
		if (itemListener == null) {
			itemListener = new KActionAdapter() {
				public void releasedShort(KAction action) {
					closeMenu(false);
				}

				public void releasedLong(KAction action) {
					closeMenu(false);
				}
			};
		}
		return itemListener;
	}

	protected void performRelease(int kType) {
		if (popup != null) {
			closeMenu(false);
		} else {
			openMenu();
		}
		super.performRelease(kType);
	}

	public void openMenu() {
		if (popup != null || items.isEmpty() || scene() == null) {
			return;
		}
		closeOpenedMenu(false);
		double itemHeight = KListRenderer.ROW_HEIGHT;
		double width = Math.max(getWidth(), GUIConstants.getApplicationButtonSize().width());
		KPanel content = new KPanel("KMenu items", true);
		for (int i = 0; i < items.size(); i++) {
			KMenuItem item = (KMenuItem) items.elementAt(i);
			width = Math.max(width, item.getPreferredWidth());
		}
		for (int i = 0; i < items.size(); i++) {
			KMenuItem item = (KMenuItem) items.elementAt(i);
			item.setBounds(0, i * itemHeight, width, itemHeight);
			content.add(item);
		}
		content.setSize(width, items.size() * itemHeight);
		popup = new Popup(this, content) {
			protected void closed() {
				KPanel panel = getContent();
				for (int i = 0; i < items.size(); i++) {
					panel.remove((KComponent) items.elementAt(i), false);
				}
				popup = null;
				if (openedMenu == KMenu.this) {
					openedMenu = null;
				}
			}
		};
		openedMenu = this;
		popup.open(inStatusBar);
	}

	public void closeMenu(boolean animated) {
		if (popup != null) {
			popup.close(animated);
		}
	}

	protected void release() {
		closeMenu(false);
		items.removeAllElements();
		super.release();
	}

	/**
	 * A panel over the whole scene holding content beside an anchor component; a press outside the
	 * content closes it.
	 */
	static class Popup extends KPanel {

		private final KComponent anchor;
		private final KPanel content;
		private QTimeLine fade;

		Popup(KComponent anchor, KPanel content) {
			super("Popup", false);
			this.anchor = anchor;
			this.content = content;
			setTransparent(true);
			content.setBackground(KSkinManager.getLinearGradient("SelectionList", "Background", 0, 0, 0,
					Math.max(1, (int) content.getHeight())));
			KControlPanelUI.setRoundedAndShadow(content);
			add(content);
		}

		KPanel getContent() {
			return content;
		}

		/**
		 * Shows the content below the anchor, or above it when asked or when it does not fit below.
		 */
		void open(boolean above) {
			QGraphicsScene scene = anchor.scene();
			QRectF bounds = GUIConstants.getSceneBounds();
			setBounds(bounds.x(), bounds.y(), bounds.width(), bounds.height());
			setZValue(10000);
			QPointF pos = anchor.scenePos();
			double w = content.getWidth();
			double h = content.getHeight();
			double y = pos.y() + anchor.getHeight();
			if (above || y + h > bounds.height()) {
				y = pos.y() - h;
			}
			double x = anchor.isRTL() ? pos.x() + anchor.getWidth() - w : pos.x();
			x = Math.max(0, Math.min(x, bounds.width() - w));
			y = Math.max(0, Math.min(y, bounds.height() - h));
			content.setPosition(x, y);
			scene.addItem(this);
		}

		void close(boolean animated) {
			if (isDisposed() || fade != null) {
				return;
			}
			if (!animated) {
				finish();
				return;
			}
			fade = new QTimeLine(200);
			fade.setFrameRange(0, 10);
			fade.frameChanged.connect(this, "fadeStep(int)");
			fade.finished.connect(this, "finish()");
			fade.start();
		}

		void fadeStep(int frame) {
			setOpacity(1.0 - frame / 10.0);
		}

		void finish() {
			if (fade != null) {
				fade.dispose();
				fade = null;
			}
			if (isDisposed()) {
				return;
			}
			closed();
			destroy();
		}

		/**
		 * Called before the popup is destroyed; takes out what must outlive it.
		 */
		protected void closed() {
		}

		protected Qt.MouseButton[] getAcceptedMouseButtons() {
			return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
		}

		public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
			super.mouseReleaseEvent(event);
			if (!content.contains(content.mapFromScene(event.scenePos()))) {
				close(false);
			}
		}
	}
}
