// Stand-in for Qt Jambi 4's QPixmap, held as a Java2D image.
package com.trolltech.qt.gui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QSize;
import com.trolltech.qt.core.Qt;

/**
 * Loads a file path or a <code>classpath:</code> resource; a file that cannot be read gives a null
 * pixmap, as in Qt.
 */
public class QPixmap extends QtJambiObject {

	BufferedImage image;

	public QPixmap() {
	}

	/**
	 * Transparent at first.
	 */
	public QPixmap(int width, int height) {
		if (width > 0 && height > 0) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
	}

	QPixmap(BufferedImage image) {
		this.image = image;
	}

	public QPixmap(String fileName) {
		image = read(fileName);
	}

	private static BufferedImage read(String fileName) {
		try {
			if (fileName.startsWith("classpath:")) {
				URL url = resource(fileName.substring("classpath:".length()));
				return url == null ? null : ImageIO.read(url);
			} else if (new File(fileName).isFile()) {
				return ImageIO.read(new File(fileName));
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A file that cannot be read leaves a null pixmap.
	 */
	public boolean load(String fileName) {
		image = read(fileName);
		return image != null;
	}

	public boolean loadFromData(byte[] data) {
		try {
			BufferedImage read = ImageIO.read(new ByteArrayInputStream(data));
			if (read != null) {
				image = read;
			}
			return read != null;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The format follows the file name's suffix; formats without alpha get the pixels over black.
	 */
	public boolean save(String fileName) {
		int dot = fileName.lastIndexOf('.');
		if (image == null || dot < 0) {
			return false;
		}
		String format = fileName.substring(dot + 1).toLowerCase();
		BufferedImage out = image;
		if (!format.equals("png") && image.getColorModel().hasAlpha()) {
			out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		try {
			return ImageIO.write(out, format, new File(fileName));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sets every pixel, alpha included.
	 */
	public void fill(QColor color) {
		if (image == null) {
			return;
		}
		if (!image.getColorModel().hasAlpha()) {
			image = copy(image, image.getWidth(), image.getHeight(), false);
		}
		Graphics2D g = image.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(color.color);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
	}

	public QPixmap scaled(int width, int height) {
		return scaled(new QSize(width, height), Qt.AspectRatioMode.IgnoreAspectRatio, Qt.TransformationMode.FastTransformation);
	}

	/**
	 * Scaled as Qt's QSize.scale; smooth scaling halves first while the image is more than twice the
	 * size.
	 */
	public QPixmap scaled(QSize size, Qt.AspectRatioMode aspect, Qt.TransformationMode mode) {
		int w = size.width();
		int h = size.height();
		if (image == null || w <= 0 || h <= 0) {
			return new QPixmap();
		}
		if (aspect != Qt.AspectRatioMode.IgnoreAspectRatio) {
			long rw = (long) h * image.getWidth() / image.getHeight();
			if (aspect == Qt.AspectRatioMode.KeepAspectRatio ? rw <= w : rw >= w) {
				w = (int) rw;
			} else {
				h = (int) ((long) w * image.getHeight() / image.getWidth());
			}
			if (w <= 0 || h <= 0) {
				return new QPixmap();
			}
		}
		boolean smooth = mode == Qt.TransformationMode.SmoothTransformation;
		BufferedImage src = image;
		while (smooth && src.getWidth() >= 2 * w && src.getHeight() >= 2 * h) {
			src = copy(src, src.getWidth() / 2, src.getHeight() / 2, true);
		}
		return new QPixmap(copy(src, w, h, smooth));
	}

	private static BufferedImage copy(BufferedImage src, int w, int h, boolean smooth) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				smooth ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	private static URL resource(String name) {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		URL url = context == null ? null : context.getResource(name);
		return url != null ? url : ClassLoader.getSystemResource(name);
	}

	public boolean isNull() {
		return image == null;
	}

	public int width() {
		return image == null ? 0 : image.getWidth();
	}

	public int height() {
		return image == null ? 0 : image.getHeight();
	}

	public QSize size() {
		return new QSize(width(), height());
	}

	public void dispose() {
		image = null;
		super.dispose();
	}
}
