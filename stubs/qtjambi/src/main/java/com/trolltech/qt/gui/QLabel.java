// Stand-in for Qt Jambi 4's QLabel: one line of text, left aligned and vertically centred.
package com.trolltech.qt.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;

public class QLabel extends QFrame {

	private String text = "";

	public QLabel(QWidget parent) {
		super(parent);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		update();
	}

	public String text() {
		return text;
	}

	protected void paintEvent(QPaintEvent event) {
		Graphics2D g = graphics();
		if (g == null) {
			return;
		}
		Paint bg = StyleSheet.paint(StyleSheet.get(styleSheet(), null, "background"), 0, 0, width(), height());
		if (bg != null) {
			g.setPaint(bg);
			g.fillRect(0, 0, width(), height());
		}
		if (text.length() > 0) {
			Color c = StyleSheet.color(StyleSheet.get(styleSheet(), null, "color"));
			g.setColor(c != null ? c : Color.BLACK);
			FontMetrics fm = g.getFontMetrics();
			g.drawString(text, 0, (height() - fm.getHeight()) / 2 + fm.getAscent());
		}
		g.dispose();
	}
}
