package com.zennotec.cp.app.gui.additional;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QGraphicsItem;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KScene;
import com.zennotec.cp.app.gui.basic.KUtils;

/**
 * Where a video is shown: the native window the player draws into, and over the video area the
 * transparent pane, a component that takes the taps on the video. The pane is either placed in a
 * component by the caller (setParentItem) or, without a parent, shown on the scene by show().
 * The bounds are given in the coordinates of the pane's parent's parent, in scene coordinates
 * for a pane without parent. The stand-in paints the video area black.
 */
public class VideoPanel {

	private static VideoPanel instance;

	private final KComponent pane = new TransparentPane();
	private QRect bounds = new QRect(0, 0, 0, 0);
	private boolean shown;

	private VideoPanel() {
		pane.setVisible(false);
	}

	public static synchronized VideoPanel getInstance() {
		if (instance == null) {
			instance = new VideoPanel();
		}
		return instance;
	}

	public KComponent getTransparentPane() {
		return pane;
	}

	public void setBounds(QRect rect) {
		bounds = rect;
		place();
	}

	private void place() {
		QGraphicsItem parent = pane.parentItem();
		double x = bounds.x() - (parent == null ? 0 : parent.x());
		double y = bounds.y() - (parent == null ? 0 : parent.y());
		pane.setBounds(x, y, bounds.width(), bounds.height());
	}

	public void show() {
		show(0);
	}

	/**
	 * Shows the video area with the pane at the stacking level z.
	 */
	public void show(int z) {
		KScene scene = KUtils.getScene();
		if (pane.parentItem() == null && scene != null && pane.scene() != scene) {
			scene.addItem(pane);
		}
		pane.setZValue(z);
		place();
		pane.setVisible(true);
		shown = true;
	}

	/**
	 * Hides the video area; a pane without parent leaves the scene.
	 */
	public void hide() {
		shown = false;
		pane.setVisible(false);
		if (pane.parentItem() == null && pane.scene() != null) {
			pane.scene().removeItem(pane);
		}
	}

	public boolean isShown() {
		return shown;
	}

	/**
	 * The id of the X window for the player to draw into. The Qt stand-in's windows have none (see
	 * QWidget.winId), so this is 0: the player opens a window of its own.
	 */
	public long getDefaultNativeWindowId() {
		return 0;
	}

	private static class TransparentPane extends KComponent {

		TransparentPane() {
			super("VideoPanel.TransparentPane");
			setBackground(new QColor(0, 0, 0));
		}

		protected Qt.MouseButton[] getAcceptedMouseButtons() {
			return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
		}
	}
}
