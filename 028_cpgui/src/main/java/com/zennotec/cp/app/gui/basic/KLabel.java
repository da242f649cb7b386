package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.basic.ui.KComponentUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * Text and an optional icon, placed by the alignment inside the text insets. Text wider than the
 * label is elided, at its start for right-to-left; with word wrap it is broken into at most the
 * word-wrap lines count of lines, and the last one is elided.
 */
public class KLabel extends KScrollableComponent {

	protected String text;
	protected QPixmap icon;
	protected QPixmap highlightedIcon;
	protected KInsets textInsets;
	protected boolean wordwrap;
	protected int wordwrapLines = 2;
	protected int iconX = -1;
	protected int iconY = -1;
	protected int iconGap = KPushButton.ICON_GAP;

	public KLabel() {
		this((String) null);
	}

	public KLabel(String text) {
		super(text);
		this.text = text;
		setFont(KSkinManager.getFont("Defaults", "Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
	}

	public KLabel(QPixmap icon) {
		this((String) null);
		this.icon = icon;
		setHorizontalAlignment(ALIGNMENT_HCENTER);
	}

	public KComponentUI getComponentUI() {
		if (ui == null) {
			ui = new LabelUI();
		}
		return ui;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public String getText() {
		return text;
	}

	public void setIcon(QPixmap icon) {
		this.icon = icon;
		highlightedIcon = null;
		repaint();
	}

	public void setIcon(KMultipartImage image) {
		if (image == null) {
			setIcon((QPixmap) null);
			return;
		}
		icon = image.getFrame(0);
		highlightedIcon = image.getFrame(1);
		repaint();
	}

	public QPixmap getIcon() {
		return icon;
	}

	/**
	 * The icon of the current state.
	 */
	public QPixmap getCurrentIcon() {
		return isHighlighted() && highlightedIcon != null ? highlightedIcon : icon;
	}

	/**
	 * Puts the icon at a fixed point instead of before the text.
	 */
	public void setIconPosition(int x, int y) {
		iconX = x;
		iconY = y;
		repaint();
	}

	public void setIconGap(int gap) {
		iconGap = gap;
		repaint();
	}

	public void setTextInsets(KInsets insets) {
		textInsets = insets;
		repaint();
	}

	public KInsets getTextInsets() {
		return textInsets;
	}

	public void setWordwrap(boolean wordwrap) {
		this.wordwrap = wordwrap;
		repaint();
	}

	public boolean isWordwrap() {
		return wordwrap;
	}

	public void setWordwrapLines(int lines) {
		wordwrapLines = Math.max(1, lines);
		repaint();
	}

	public int getWordwrapLines() {
		return wordwrapLines;
	}

	protected void release() {
		icon = null;
		highlightedIcon = null;
		super.release();
	}

	/**
	 * Paints text and icon of a label; its static helpers lay out and draw text for the other
	 * widgets too.
	 */
	public static class LabelUI extends KComponentUI {

		public void paint(QPainter painter, KComponent component) {
			KLabel label = (KLabel) component;
			KInsets insets = label.getTextInsets();
			if (insets == null) {
				insets = label.getInsets();
			}
			QRectF area = inset(label.boundingRect(), insets);
			QPixmap pixmap = label.getCurrentIcon();
			if (pixmap != null && pixmap.isNull()) {
				pixmap = null;
			}
			if (pixmap != null && label.iconX >= 0) {
				painter.drawPixmap(label.iconX, label.iconY, pixmap);
				pixmap = null;
			}
			paintContent(painter, label, area, label.getText(), pixmap, label.iconGap,
					label.isWordwrap() ? label.getWordwrapLines() : 1, label.getHorizontalAlignment());
		}

		/**
		 * The rectangle less the insets.
		 */
		public static QRectF inset(QRectF rect, KInsets insets) {
			if (insets == null) {
				return new QRectF(rect.x(), rect.y(), rect.width(), rect.height());
			}
			return new QRectF(rect.x() + insets.left, rect.y() + insets.top,
					Math.max(0, rect.width() - insets.left - insets.right),
					Math.max(0, rect.height() - insets.top - insets.bottom));
		}

		/**
		 * Draws an icon followed by text (icon after the text for right-to-left) in the area, as a
		 * block placed by the alignment, in the component's font and foreground.
		 */
		public static void paintContent(QPainter painter, KComponent component, QRectF area, String text,
				QPixmap pixmap, int gap, int maxLines, int alignment) {
			QFont font = component.getFont();
			QFontMetrics fm = new QFontMetrics(font);
			double iconWidth = pixmap == null ? 0 : pixmap.width() + (text == null || text.length() == 0 ? 0 : gap);
			String[] lines = text == null || text.length() == 0 ? new String[0]
					: layoutText(fm, text, (int) Math.max(0, area.width() - iconWidth), maxLines, component.isRTL());
			double textWidth = 0;
			for (int i = 0; i < lines.length; i++) {
				textWidth = Math.max(textWidth, fm.width(lines[i]));
			}
			double textHeight = lines.length == 0 ? 0 : fm.height() + (lines.length - 1) * fm.lineSpacing();
			double blockWidth = iconWidth + textWidth;
			double x = alignX(alignment, component.isRTL(), area.x(), area.x() + area.width(), blockWidth);
			boolean rtl = component.isRTL();
			if (pixmap != null) {
				double iy = alignY(component, area.y(), area.y() + area.height(), pixmap.height());
				double ix = rtl ? x + blockWidth - pixmap.width() : x;
				painter.drawPixmap((int) ix, (int) iy, pixmap);
			}
			if (lines.length == 0) {
				return;
			}
			double tx = rtl ? x : x + iconWidth;
			double ty = alignY(component, area.y(), area.y() + area.height(), textHeight);
			QColor color = component.getForeground();
			painter.save();
			painter.setFont(font);
			if (color != null) {
				painter.setPen(color);
			}
			int ascent = fm.height() - fm.descent();
			for (int i = 0; i < lines.length; i++) {
				double lx = tx;
				if (alignment == ALIGNMENT_HCENTER) {
					lx = tx + (textWidth - fm.width(lines[i])) / 2;
				} else if ((alignment == ALIGNMENT_RIGHT) != rtl) {
					lx = tx + textWidth - fm.width(lines[i]);
				}
				painter.drawText((int) lx, (int) (ty + ascent + i * fm.lineSpacing()), lines[i]);
			}
			painter.restore();
		}

		/**
		 * X of a box of the given width aligned between left and right.
		 */
		public static double alignX(int alignment, boolean rtl, double left, double right, double width) {
			if (alignment == ALIGNMENT_HCENTER) {
				return left + (right - left - width) / 2;
			}
			return (alignment == ALIGNMENT_RIGHT) != rtl ? right - width : left;
		}

		/**
		 * Breaks the text at its line feeds and, for more than one line, at word boundaries to the
		 * width; the last line kept is elided.
		 */
		public static String[] layoutText(QFontMetrics fm, String text, int width, int maxLines, boolean rtl) {
			Qt.TextElideMode mode = rtl ? Qt.TextElideMode.ElideLeft : Qt.TextElideMode.ElideRight;
			if (maxLines <= 1) {
				return new String[] {fm.elidedText(text.replace('\n', ' '), mode, width)};
			}
			Vector lines = new Vector();
			String[] paragraphs = text.split("\n", -1);
			for (int p = 0; p < paragraphs.length && lines.size() < maxLines; p++) {
				String rest = paragraphs[p];
				do {
					int end = rest.length();
					while (end > 0 && fm.width(rest.substring(0, end)) > width) {
						int space = rest.lastIndexOf(' ', end - 1);
						end = space > 0 ? space : end - 1;
					}
					if (end == 0) {
						end = Math.min(1, rest.length());
					}
					lines.addElement(rest.substring(0, end));
					rest = rest.substring(end).trim();
				} while (rest.length() > 0 && lines.size() < maxLines);
				String last = (String) lines.lastElement();
				if (rest.length() > 0) {
					lines.setElementAt(fm.elidedText(last + " " + rest, mode, width), lines.size() - 1);
				} else if (lines.size() == maxLines && p < paragraphs.length - 1) {
					lines.setElementAt(fm.elidedText(last + "\u2026", mode, width), lines.size() - 1);
				}
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		}
	}
}
