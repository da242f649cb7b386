package com.zennotec.cp.app.gui.dialogs;

import java.util.Vector;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.core.Qt;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.Logger;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KScene;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A dialog: a top-level panel shown over the current KScene at getDialogPosition(), above
 * everything shown before it. A modal dialog lays the fog of the skin over the scene below it, which
 * takes the presses meant for the components under it. Presses on the dialog itself never reach the
 * components below. The presses of the dialog's buttons reach its KActionListeners.
 * <p>
 * showDialog and hideDialog may be called from any thread; a blocking showDialog waits until the
 * dialog is hidden, but never on the Qt thread, where it returns at once.
 */
public abstract class KDialog extends KPanel {

	private static final double DIALOG_Z = 1000;
	private static double topZ = DIALOG_Z;

	private final Object lock = new Object();
	private volatile boolean shown;
	private KComponent fog;
	private Vector actionListeners = new Vector();

	public KDialog(String name) {
		super(name);
	}

	protected abstract int getButtonsCount();

	protected abstract String getButtonText(int buttonNumber);

	protected abstract KMultipartImage getButtonIcon(int buttonNumber);

	public void addKActionListener(KActionListener listener) {
		if (listener != null && !actionListeners.contains(listener)) {
			actionListeners.addElement(listener);
		}
	}

	protected KActionListener[] getKActionListeners() {
		KActionListener[] all = new KActionListener[actionListeners.size()];
		actionListeners.copyInto(all);
		return all;
	}

	/**
	 * Centred on the application page, the screen above the status bar.
	 */
	public QPointF getDialogPosition() {
		QSizeF page = GUIConstants.getApplicationPageSize();
		QSizeF size = getSize();
		return new QPointF(Math.round((page.width() - size.width()) / 2), Math.max(0, Math.round((page.height() - size.height()) / 2)));
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * Shows the dialog modal and waits until it is hidden.
	 */
	public void showDialog() {
		showDialog(true);
	}

	/**
	 * Shows the dialog modal; with block set, waits until it is hidden.
	 */
	public void showDialog(boolean block) {
		showDialog(block, true);
	}

	public void showDialog(boolean block, boolean modal) {
		showDialogSync(modal);
		if (!block || KUtils.isQTMainThread()) {
			return;
		}
		synchronized (lock) {
			while (shown) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Shows the dialog at once on the Qt thread (from another thread it waits for the Qt thread);
	 * shown again, the dialog moves to the top.
	 */
	public void showDialogSync(final boolean modal) {
		if (!KUtils.isQTMainThread()) {
			QCoreApplication.invokeAndWait(new Runnable() {
				public void run() {
					showDialogSync(modal);
				}
			});
			return;
		}
		KScene scene = KUtils.getScene();
		if (isDisposed() || scene == null || scene.isDisposed()) {
			Logger.error("Dialog " + name + " cannot be shown: no scene");
			return;
		}
		removeFog();
		if (modal) {
			fog = new Fog();
			fog.setZValue(topZ += 2);
			scene.addItem(fog);
		} else {
			topZ += 2;
		}
		if (scene() != scene) {
			scene.addItem(this);
		}
		setZValue(topZ + 1);
		setPosition(getDialogPosition());
		setVisible(true);
		shown = true;
	}

	/**
	 * Hides the dialog; from a thread other than the Qt thread it waits until the dialog is hidden.
	 */
	public void hideDialog() {
		hideDialogSync();
	}

	public void hideDialogSync() {
		if (!KUtils.isQTMainThread()) {
			QCoreApplication.invokeAndWait(new Runnable() {
				public void run() {
					hideDialogSync();
				}
			});
			return;
		}
		close();
	}

	private void close() {
		removeFog();
		if (scene() != null && !isDisposed()) {
			scene().removeItem(this);
		}
		synchronized (lock) {
			shown = false;
			lock.notifyAll();
		}
		if (topZ > DIALOG_Z && !anyShown()) {
			topZ = DIALOG_Z;
		}
	}

	private static boolean anyShown() {
		KScene scene = KUtils.getScene();
		if (scene == null || scene.isDisposed()) {
			return false;
		}
		Object[] items = scene.items().toArray();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof KDialog && ((KDialog) items[i]).shown) {
				return true;
			}
		}
		return false;
	}

	private void removeFog() {
		if (fog != null) {
			fog.destroy();
			fog = null;
		}
	}

	/**
	 * Sets the texts again after a language change.
	 */
	public void updateLocalizedText() {
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
	}

	protected void release() {
		if (isDisposed()) {
			return;
		}
		close();
		actionListeners.removeAllElements();
		super.release();
	}

	/**
	 * The shade over the scene below a modal dialog; it takes the presses.
	 */
	private static class Fog extends KComponent {

		Fog() {
			super("DialogFog");
			setBounds(GUIConstants.getSceneBounds());
			setBackground(KSkinManager.getColor("Defaults", "Fog"));
		}

		protected Qt.MouseButton[] getAcceptedMouseButtons() {
			return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
		}
	}
}
