// Stand-in for the IPP designer's image store.
package com.zennotec.ipp.core.resources;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Images are read from the class path, at "icons/name" or at the root; a missing one is drawn
 * as a plain 16x16 square so callers always get an image.
 */
public class ResourceManager {
	private static final Map<String, Image> images = new HashMap<String, Image>();

	public static Image getImage(String name, String pluginId) {
		return images.computeIfAbsent(name, ResourceManager::load);
	}

	private static Image load(String name) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		for (String path : new String[] { "icons/" + name, name }) {
			try (InputStream in = cl.getResourceAsStream(path)) {
				if (in != null) {
					return new Image(Display.getDefault(), in);
				}
			} catch (Exception e) {
				// try the next place
			}
		}
		Image image = new Image(Display.getDefault(), 16, 16);
		GC gc = new GC(image);
		gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
		gc.fillRectangle(2, 2, 12, 12);
		gc.dispose();
		return image;
	}
}
