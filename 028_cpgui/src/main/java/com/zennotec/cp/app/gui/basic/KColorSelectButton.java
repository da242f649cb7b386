package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.data.KInsets;

/**
 * A button showing a color. A release opens a picker beside it with a slider each for red, green
 * and blue, a preview and the OK button; OK takes the color and sends releasedShort to the
 * listener, a press beside the picker drops it.
 */
public class KColorSelectButton extends KPushButton {

	private static final int INSET = KUtils.is9Inch() ? 12 : 15;

	private String okText;
	private int red;
	private int green;
	private int blue;
	private KActionListener listener;
	private KMenu.Popup popup;
	private KSlider[] sliders;
	private KPanel preview;

	public KColorSelectButton(String okText) {
		super("", false, true);
		this.okText = okText;
		setSizeInCells(1, 1);
	}

	public void setKActionListener(KActionListener listener) {
		this.listener = listener;
	}

	public void setColor(int red, int green, int blue) {
		this.red = clamp(red);
		this.green = clamp(green);
		this.blue = clamp(blue);
		repaint();
	}

	/**
	 * @return red, green and blue, 0 to 255
	 */
	public int[] getColor() {
		return new int[] {red, green, blue};
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}

	protected void performRelease(int kType) {
		super.performRelease(kType);
		openPicker();
	}

	private void openPicker() {
		if (popup != null || scene() == null) {
			return;
		}
		KMenu.closeOpenedMenu(false);
		double width = GUIConstants.getCellSize(1, 2).width();
		double rowHeight = KListRenderer.ROW_HEIGHT;
		KPanel content = new KPanel("KColorSelectButton picker", true);
		int[] rgb = getColor();
		sliders = new KSlider[3];
		for (int i = 0; i < 3; i++) {
			KSlider slider = new KSlider();
			slider.setExtent(0);
			slider.setValue((int) Math.round(rgb[i] * KSlider.MAXIMUM / 255));
			slider.setBounds(INSET, INSET + i * rowHeight, width - 2 * INSET, rowHeight);
			slider.addKActionListener(new KActionAdapter() {
				public void risingEdge(KAction action) {
					updatePreview();
				}
			});
			sliders[i] = slider;
			content.add(slider);
		}
		double y = INSET + 3 * rowHeight + INSET;
		preview = new KPanel("KColorSelectButton preview");
		preview.setBounds(INSET, y, width / 2 - 2 * INSET, rowHeight);
		preview.setRounded(4);
		content.add(preview);
		KPushButton ok = new KPushButton(okText, false);
		ok.setInsets(new KInsets(0, INSET, 0, INSET));
		ok.setBounds(width / 2 + INSET, y, width / 2 - 2 * INSET, rowHeight);
		ok.addKActionListener(new KActionAdapter() {
			public void releasedShort(KAction action) {
				accept();
			}

			public void releasedLong(KAction action) {
				accept();
			}
		});
		content.add(ok);
		content.setSize(width, y + rowHeight + INSET);
		updatePreview();
		popup = new KMenu.Popup(this, content) {
			protected void closed() {
				popup = null;
				sliders = null;
				preview = null;
			}
		};
		popup.open(false);
	}

	private int sliderColor(int index) {
		int[] rgb = getColor();
		// The slider's whole steps cannot hold every colour value, so one that was not moved keeps
		// the button's own value.
		if (sliders[index].getValue() == Math.round(rgb[index] * KSlider.MAXIMUM / 255)) {
			return rgb[index];
		}
		return clamp((int) Math.round(sliders[index].getValue() * 255 / KSlider.MAXIMUM));
	}

	void updatePreview() {
		if (preview != null) {
			preview.setBackground(new QColor(sliderColor(0), sliderColor(1), sliderColor(2)));
		}
	}

	private void accept() {
		if (sliders == null) {
			return;
		}
		setColor(sliderColor(0), sliderColor(1), sliderColor(2));
		popup.close(false);
		if (listener != null) {
			listener.releasedShort(new KAction(this, KAction.ACTION_PUSH));
		}
	}

	public void setVisible(boolean visible) {
		if (!visible && popup != null) {
			popup.close(false);
		}
		super.setVisible(visible);
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		int inset = INSET;
		int w = (int) getWidth() - 2 * inset;
		int h = (int) getHeight() - 2 * inset;
		if (w <= 0 || h <= 0) {
			return;
		}
		painter.save();
		if (!isEnabled()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.fillRect(inset, inset, w, h, new QColor(red, green, blue));
		painter.setPen(getForeground());
		painter.drawLine(inset, inset, inset + w, inset);
		painter.drawLine(inset + w, inset, inset + w, inset + h);
		painter.drawLine(inset + w, inset + h, inset, inset + h);
		painter.drawLine(inset, inset + h, inset, inset);
		painter.restore();
	}

	protected void release() {
		if (popup != null) {
			popup.close(false);
		}
		listener = null;
		super.release();
	}
}
