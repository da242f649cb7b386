package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.ui.KComponentUI;
import com.zennotec.cp.app.gui.basic.ui.KPanelUI;

/**
 * Container component; with clip set its children are cut at its bounds.
 */
public class KPanel extends KScrollableComponent {

	protected QPixmap watermark;

	public KPanel() {
		this(null, false);
	}

	public KPanel(String name) {
		this(name, false);
	}

	public KPanel(String name, boolean clip) {
		super(name);
		horizontalAlignment = ALIGNMENT_HCENTER;
		setFlag(QGraphicsItem.GraphicsItemFlag.ItemClipsChildrenToShape, clip);
	}

	public KComponentUI getComponentUI() {
		if (ui == null) {
			ui = new KPanelUI();
		}
		return ui;
	}

	/**
	 * Picture drawn over the background, placed by the alignment.
	 */
	public void setWatermark(QPixmap watermark) {
		this.watermark = watermark;
		repaint();
	}

	public QPixmap getWatermark() {
		return watermark;
	}

	protected void release() {
		watermark = null;
		super.release();
	}
}
