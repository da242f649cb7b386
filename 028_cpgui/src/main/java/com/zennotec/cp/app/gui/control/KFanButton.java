package com.zennotec.cp.app.gui.control;

import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPainterPath;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A button showing a fan and its step (level), 0 being off; the fan is lit while it runs. A
 * release fires the action only; the step changes through setStep.
 */
public class KFanButton extends KPushButton {

	private int step;

	public KFanButton() {
		super("0", true);
		setFont(KSkinManager.getFont("ControlFrame", "State Display Font"));
		updateIcon();
	}

	public void setStep(int step) {
		this.step = step;
		setText(String.valueOf(step));
		updateIcon();
	}

	public int getStep() {
		return step;
	}

	private void updateIcon() {
		int size = Math.max(12, Math.min(48, (int) (getHeight() * 0.6)));
		QColor color = step > 0 ? KSkinManager.getColor("SelectionList", "Highlight Background")
				: KSkinManager.getColor("SelectionList", "Foreground");
		setIcon(createFan(size, color));
	}

	private static QPixmap createFan(int size, QColor color) {
		QPixmap pixmap = new QPixmap(size, size);
		pixmap.fill(QColor.transparent);
		QPainter painter = new QPainter(pixmap);
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		double s = size;
		double b = s * 0.22;
		double[][] blades = { { s / 2 - b / 2 + b * 0.35, s * 0.04, b, s * 0.44 }, { s / 2 - b / 2 - b * 0.35, s * 0.52, b, s * 0.44 },
				{ s * 0.04, s / 2 - b / 2 - b * 0.35, s * 0.44, b }, { s * 0.52, s / 2 - b / 2 + b * 0.35, s * 0.44, b },
				{ s * 0.38, s * 0.38, s * 0.24, s * 0.24 } };
		for (int i = 0; i < blades.length; i++) {
			QPainterPath path = new QPainterPath();
			path.addEllipse(blades[i][0], blades[i][1], blades[i][2], blades[i][3]);
			painter.fillPath(path, new QBrush(color));
		}
		painter.end();
		return pixmap;
	}

	protected void sizeChanged() {
		super.sizeChanged();
		updateIcon();
	}
}
