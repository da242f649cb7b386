package com.zennotec.cp.app.gui.basic.ui;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QLine;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KShadow;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * Paints a control panel: function line along the top and etched separator lines.
 */
public class KControlPanelUI extends KPanelUI {

	public static final int ROUNDED = KUtils.is9Inch() ? 6 : 8;

	private static QColor separatorDark;
	private static QColor separatorLight;

	public KControlPanelUI() {
	}

	/**
	 * Gives the panel the rounded corners and the drop shadow of a control frame.
	 */
	public static void setRoundedAndShadow(KComponent panel) {
		panel.setRounded(ROUNDED);
		panel.setShadow(new KShadow());
	}

	public void paint(QPainter painter, KComponent component) {
		super.paint(painter, component);
		if (!(component instanceof KControlPanel)) {
			return;
		}
		KControlPanel panel = (KControlPanel) component;
		int lineHeight = panel.getFunctionLineHeight();
		QColor lineColor = panel.getFunctionLineColor();
		if (lineHeight > 0 && lineColor != null) {
			painter.fillRect(new QRectF(0, 0, panel.getWidth(), lineHeight), lineColor);
		}
		QLine[] lines = panel.getSeparators();
		if (lines == null || lines.length == 0) {
			return;
		}
		loadColors();
		painter.save();
		for (int i = 0; i < lines.length; i++) {
			QLine line = lines[i];
			if (line == null) {
				continue;
			}
			painter.setPen(new QPen(separatorDark));
			painter.drawLine(line);
			boolean vertical = line.x1() == line.x2();
			painter.setPen(new QPen(separatorLight));
			painter.drawLine(vertical ? line.translated(1, 0) : line.translated(0, 1));
		}
		painter.restore();
	}

	private static void loadColors() {
		if (separatorDark == null) {
			separatorDark = KSkinManager.getColor("ControlFrame", "Separator 1");
			separatorLight = KSkinManager.getColor("ControlFrame", "Separator 2");
		}
	}
}
