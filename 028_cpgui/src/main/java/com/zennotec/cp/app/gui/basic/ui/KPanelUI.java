package com.zennotec.cp.app.gui.basic.ui;

import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPanel;

/**
 * Paints a panel's watermark, placed by the panel's alignment.
 */
public class KPanelUI extends KComponentUI {

	public KPanelUI() {
	}

	public void paint(QPainter painter, KComponent component) {
		if (!(component instanceof KPanel)) {
			return;
		}
		QPixmap watermark = ((KPanel) component).getWatermark();
		if (watermark == null || watermark.isNull()) {
			return;
		}
		double x = alignX(component, 0, component.getWidth(), watermark.width());
		double y = alignY(component, 0, component.getHeight(), watermark.height());
		painter.drawPixmap((int) x, (int) y, watermark);
	}
}
