package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A check box of a KRadioGroup: a release checks it and unchecks the others of its group; a
 * checked radio button stays checked.
 */
public class KRadioButton extends KCheckBox {

	private static QPixmap uncheckedRadio;
	private static QPixmap checkedRadio;

	private KRadioGroup group;
	private boolean highlightInList;

	public KRadioButton(String text) {
		super(text, true, false);
	}

	public void setGroup(KRadioGroup group) {
		if (this.group != null) {
			this.group.remove(this);
		}
		this.group = group;
		if (group != null) {
			group.add(this);
			if (checked) {
				group.checked(this);
			}
		}
	}

	public KRadioGroup getGroup() {
		return group;
	}

	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (checked && group != null) {
			group.checked(this);
		}
	}

	public void setHighlightInList(boolean highlightInList) {
		this.highlightInList = highlightInList;
	}

	public boolean isHighlightInList() {
		return highlightInList;
	}

	protected void toggle() {
		setChecked(true);
	}

	protected QPixmap getUncheckedBox() {
		if (uncheckedRadio == null) {
			uncheckedRadio = createRadio(false);
		}
		return uncheckedRadio;
	}

	protected QPixmap getCheckedBox() {
		if (checkedRadio == null) {
			checkedRadio = createRadio(true);
		}
		return checkedRadio;
	}

	private static QPixmap createRadio(boolean checked) {
		QPixmap pixmap = new QPixmap(BOX_SIZE, BOX_SIZE);
		pixmap.fill(QColor.transparent);
		QPainter painter = new QPainter(pixmap);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		painter.setPen(pen(KSkinManager.getColor("SelectionList", "Foreground"), 2));
		painter.setBrush(new QBrush(new QColor(0, 0, 0, 60)));
		painter.drawEllipse(2, 2, BOX_SIZE - 4, BOX_SIZE - 4);
		if (checked) {
			QColor color = KSkinManager.getColor("SelectionList", "Highlight Background");
			painter.setPen(pen(color, 1));
			painter.setBrush(new QBrush(color));
			int d = BOX_SIZE / 4;
			painter.drawEllipse(d, d, BOX_SIZE - 2 * d, BOX_SIZE - 2 * d);
		}
		painter.end();
		return pixmap;
	}
}
