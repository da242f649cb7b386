// Stand-in for Qt Jambi 4's QProgressBar: a horizontal groove with its chunk.
package com.trolltech.qt.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;

public class QProgressBar extends QWidget {

	private int minimum = 0;
	private int maximum = 100;
	private int value = -1;
	private String format = "%p%";
	private boolean inverted;

	public QProgressBar(QWidget parent) {
		super(parent);
	}

	public void setMinimum(int minimum) {
		setRange(minimum, Math.max(minimum, maximum));
	}

	public void setMaximum(int maximum) {
		setRange(Math.min(minimum, maximum), maximum);
	}

	/**
	 * A value outside the new range resets the bar.
	 */
	public void setRange(int minimum, int maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
		if (value < minimum || value > maximum) {
			value = minimum - 1;
		}
		update();
	}

	public int minimum() {
		return minimum;
	}

	public int maximum() {
		return maximum;
	}

	/**
	 * A value outside the range is ignored.
	 */
	public void setValue(int value) {
		if (value < minimum || value > maximum) {
			return;
		}
		this.value = value;
		update();
	}

	public int value() {
		return value;
	}

	public void setFormat(String format) {
		this.format = format;
		update();
	}

	public void setInvertedAppearance(boolean inverted) {
		this.inverted = inverted;
		update();
	}

	protected void paintEvent(QPaintEvent event) {
		Graphics2D g = graphics();
		if (g == null) {
			return;
		}
		String css = styleSheet();
		int left = StyleSheet.px(StyleSheet.get(css, null, "margin-left"), 0);
		int right = StyleSheet.px(StyleSheet.get(css, null, "margin-right"), 0);
		int w = width() - left - right;
		Paint groove = StyleSheet.paint(StyleSheet.get(css, null, "background"), left, 0, w, height());
		g.setPaint(groove != null ? groove : new Color(0xe0, 0xe0, 0xe0));
		g.fillRect(left, 0, w, height());
		int done = maximum > minimum && value >= minimum ? (int) ((long) w * (value - minimum) / (maximum - minimum)) : 0;
		if (done > 0) {
			Paint chunk = StyleSheet.paint(StyleSheet.get(css, "::chunk", "background"), left, 0, w, height());
			g.setPaint(chunk != null ? chunk : new Color(0x38, 0x74, 0xd8));
			g.fillRect(inverted ? left + w - done : left, 0, done, height());
		}
		if (format != null && format.length() > 0 && value >= minimum) {
			int percent = maximum > minimum ? (int) (100L * (value - minimum) / (maximum - minimum)) : 100;
			String text = format.replace("%p", "" + percent).replace("%v", "" + value).replace("%m", "" + maximum);
			FontMetrics fm = g.getFontMetrics();
			g.setColor(Color.BLACK);
			g.drawString(text, left + (w - fm.stringWidth(text)) / 2, (height() - fm.getHeight()) / 2 + fm.getAscent());
		}
		g.dispose();
	}
}
