package com.zennotec.cp.app.gui.skin.image;

import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;

/**
 * A skin image made of frames of equal size, e.g. the normal, pressed and disabled look of an
 * icon. A sheet holds its frames side by side from left to right.
 */
public class KMultipartImage {

	private final QPixmap[] frames;

	public KMultipartImage(QPixmap sheet, int frameCount) {
		int count = Math.max(1, frameCount);
		int width = sheet.width() / count;
		frames = new QPixmap[count];
		for (int i = 0; i < count; i++) {
			frames[i] = count == 1 ? sheet : cut(sheet, i * width, width);
		}
	}

	public KMultipartImage(QPixmap frame) {
		frames = new QPixmap[] {frame};
	}

	public int getFrameCount() {
		return frames.length;
	}

	/**
	 * An index past the last frame gives the last frame.
	 */
	public QPixmap getFrame(int index) {
		return frames[Math.max(0, Math.min(index, frames.length - 1))];
	}

	public int getWidth() {
		return frames[0].width();
	}

	public int getHeight() {
		return frames[0].height();
	}

	private static QPixmap cut(QPixmap sheet, int x, int width) {
		QPixmap frame = new QPixmap(width, sheet.height());
		frame.fill(QColor.transparent);
		QPainter painter = new QPainter(frame);
		painter.drawPixmap(-x, 0, sheet);
		painter.end();
		return frame;
	}
}
