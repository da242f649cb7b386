// Stand-in for Qt Jambi 4's QPixmap, held as a Java2D image.
package com.trolltech.qt.gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import com.trolltech.qt.QtJambiObject;

/**
 * Loads a file path or a <code>classpath:</code> resource; a file that cannot be read gives a null
 * pixmap, as in Qt.
 */
public class QPixmap extends QtJambiObject {

	BufferedImage image;

	public QPixmap(String fileName) {
		try {
			if (fileName.startsWith("classpath:")) {
				URL url = resource(fileName.substring("classpath:".length()));
				image = url == null ? null : ImageIO.read(url);
			} else if (new File(fileName).isFile()) {
				image = ImageIO.read(new File(fileName));
			}
		} catch (Exception e) {
			image = null;
		}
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

	public void dispose() {
		image = null;
		super.dispose();
	}
}
