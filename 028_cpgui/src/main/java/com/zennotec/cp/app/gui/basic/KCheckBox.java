package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.basic.ui.KComponentUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A check box: the box at the left inset (right for right-to-left), then the text after the icon
 * gap. A release toggles the check before the listeners get the action, which is ACTION_ON when
 * checked and ACTION_OFF when not.
 */
public class KCheckBox extends KPushButton {

	public static final int BOX_SIZE = KUtils.is9Inch() ? 24 : 30;

	private static QPixmap uncheckedBox;
	private static QPixmap checkedBox;

	protected boolean checked;

	public KCheckBox() {
		this(null, true, false);
	}

	public KCheckBox(String text, boolean transparent, boolean control) {
		super(text, transparent, control);
		setHorizontalAlignment(ALIGNMENT_LEFT);
		if (control) {
			int inset = KUtils.is9Inch() ? 12 : 15;
			setInsets(new KInsets(0, inset, 0, inset));
		}
	}

	public KComponentUI getComponentUI() {
		if (ui == null) {
			ui = new CheckBoxUI();
		}
		return ui;
	}

	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			repaint();
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Whether a press on this box also highlights the list row it is in.
	 */
	public boolean isHighlightInList() {
		return false;
	}

	/**
	 * The box of the current state.
	 */
	public QPixmap getIcon() {
		return checked ? getCheckedBox() : getUncheckedBox();
	}

	public QPixmap getCurrentIcon() {
		return getIcon();
	}

	/**
	 * Where the box is drawn, in item coordinates.
	 */
	public QRectF getCheckboxBounds() {
		QPixmap box = getIcon();
		KInsets insets = getInsets();
		double left = insets == null ? 0 : insets.left;
		double right = insets == null ? 0 : insets.right;
		double x = isRTL() ? getWidth() - right - box.width() : left;
		double y = CheckBoxUI.alignBoxY(this, 0, getHeight(), box.height());
		return new QRectF(x, y, box.width(), box.height());
	}

	protected int getActionType() {
		return checked ? KAction.ACTION_ON : KAction.ACTION_OFF;
	}

	protected void performRelease(int kType) {
		toggle();
		super.performRelease(kType);
	}

	/**
	 * Changes the check on a release.
	 */
	protected void toggle() {
		setChecked(!checked);
	}

	protected QPixmap getUncheckedBox() {
		if (uncheckedBox == null) {
			uncheckedBox = createBox(false);
		}
		return uncheckedBox;
	}

	protected QPixmap getCheckedBox() {
		if (checkedBox == null) {
			checkedBox = createBox(true);
		}
		return checkedBox;
	}

	static QPen pen(QColor color, double width) {
		return new QPen(new QBrush(color), width, Qt.PenStyle.SolidLine, Qt.PenCapStyle.RoundCap, Qt.PenJoinStyle.RoundJoin);
	}

	private static QPixmap createBox(boolean checked) {
		QPixmap pixmap = new QPixmap(BOX_SIZE, BOX_SIZE);
		pixmap.fill(QColor.transparent);
		QPainter painter = new QPainter(pixmap);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(pen(KSkinManager.getColor("SelectionList", "Foreground"), 2));
		painter.setBrush(new QBrush(new QColor(0, 0, 0, 60)));
		painter.drawRoundedRect(new QRectF(2, 2, BOX_SIZE - 4, BOX_SIZE - 4), 4, 4);
		if (checked) {
			painter.setPen(pen(KSkinManager.getColor("SelectionList", "Highlight Background"), 4));
			int s = BOX_SIZE;
			painter.drawLine(s / 4, s / 2, s * 2 / 5, s * 7 / 10);
			painter.drawLine(s * 2 / 5, s * 7 / 10, s * 3 / 4, s / 4);
		}
		painter.end();
		return pixmap;
	}

	/**
	 * Paints the box and the text.
	 */
	public static class CheckBoxUI extends KComponentUI {

		public void paintBackground(QPainter painter, KComponent component) {
			QBrush brush = ((KPushButton) component).getCurrentBackgroundBrush();
			if (brush != null) {
				fill(painter, component.boundingRect(), brush, component.getRounded());
			}
		}

		public void paint(QPainter painter, KComponent component) {
			KCheckBox box = (KCheckBox) component;
			QRectF boxBounds = box.getCheckboxBounds();
			if (!box.isEnabled()) {
				painter.save();
				painter.setOpacity(painter.opacity() * 0.4);
			}
			painter.drawPixmap((int) boxBounds.x(), (int) boxBounds.y(), box.getIcon());
			String text = box.getText();
			if (text != null && text.length() > 0) {
				KInsets insets = box.getInsets();
				double right = insets == null ? 0 : insets.right;
				double left = insets == null ? 0 : insets.left;
				double start = boxBounds.width() + box.getIconGap();
				QRectF area = box.isRTL() ? new QRectF(right, 0, Math.max(0, box.getWidth() - right - left - start), box.getHeight())
						: new QRectF(boxBounds.x() + start, 0, Math.max(0, box.getWidth() - boxBounds.x() - start - right), box.getHeight());
				KLabel.LabelUI.paintContent(painter, box, area, text, null, 0, 1, ALIGNMENT_LEFT);
			}
			if (!box.isEnabled()) {
				painter.restore();
			}
		}

		static double alignBoxY(KComponent component, double top, double bottom, double height) {
			return KComponentUI.alignY(component, top, bottom, height);
		}
	}
}
