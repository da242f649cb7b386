// Stand-in for Qt Jambi 4's QFontMetrics, measured with Java2D.
package com.trolltech.qt.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import com.trolltech.qt.core.Qt;

public class QFontMetrics {

	private static final BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	private static final String ELLIPSIS = "\u2026";

	private final FontMetrics fm;

	public QFontMetrics(QFont font) {
		synchronized (scratch) {
			fm = scratch.createGraphics().getFontMetrics(font.toAwt());
		}
	}

	public int width(String text) {
		return fm.stringWidth(text);
	}

	public int descent() {
		return fm.getDescent();
	}

	/**
	 * Ascent plus descent plus 1 for the baseline, as in Qt 4.
	 */
	public int height() {
		return fm.getAscent() + fm.getDescent() + 1;
	}

	public int lineSpacing() {
		return height() + fm.getLeading();
	}

	/**
	 * The text, cut at the given side with an ellipsis where it is wider than width.
	 */
	public String elidedText(String text, Qt.TextElideMode mode, int width) {
		if (mode == Qt.TextElideMode.ElideNone || fm.stringWidth(text) <= width) {
			return text;
		}
		for (int n = text.length() - 1; n > 0; n--) {
			String s;
			if (mode == Qt.TextElideMode.ElideLeft) {
				s = ELLIPSIS + text.substring(text.length() - n);
			} else if (mode == Qt.TextElideMode.ElideMiddle) {
				s = text.substring(0, (n + 1) / 2) + ELLIPSIS + text.substring(text.length() - n / 2);
			} else {
				s = text.substring(0, n) + ELLIPSIS;
			}
			if (fm.stringWidth(s) <= width) {
				return s;
			}
		}
		return fm.stringWidth(ELLIPSIS) <= width ? ELLIPSIS : "";
	}
}
