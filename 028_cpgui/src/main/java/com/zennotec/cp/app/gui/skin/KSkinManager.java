package com.zennotec.cp.app.gui.skin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QLinearGradient;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.Logger;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * The skin: colors, fonts and gradients by section and key, and images by group and key.
 * <p>
 * The skins live in the folder named by the system property <code>bje.cp.skins.folder</code>
 * (default <code>skins</code> in the working folder); skin number n is its subfolder
 * <code>n</code>, or the folder itself when there is no such subfolder. A skin holds
 * <code>skin.ini</code> (<code>[Section]</code> lines, then <code>Key=value</code> lines) over the
 * defaults built into this bundle, and the images as <code>images/&lt;group&gt;/&lt;key&gt;.png</code>.
 * <ul>
 * <li>color: <code>r,g,b</code> or <code>r,g,b,a</code>;</li>
 * <li>gradient: colors separated by <code>;</code>, spread evenly from start to end;</li>
 * <li>font: <code>family,pixel size</code> with an optional <code>,bold</code>;</li>
 * <li>image: the frames side by side; their count is the value of <code>group/key</code> in the
 * section <code>Frames</code>, else the width divided by the height when that is whole. A key
 * <code>key/n</code> is frame n of the image <code>key</code>.</li>
 * </ul>
 * A missing image gives a framed placeholder with its name, a missing value a gray color.
 */
public class KSkinManager {

	public static final String SKINS_FOLDER_PROPERTY = "bje.cp.skins.folder";
	private static final String DEFAULT_SKINS_FOLDER = "skins";
	private static final String SKIN_FILE = "skin.ini";
	private static final String IMAGES_FOLDER = "images";
	private static final String IMAGE_EXTENSION = ".png";
	private static final String FRAMES_SECTION = "Frames";
	private static final int PLACEHOLDER_SIZE = 40;
	/** a placeholder's frames, as many as callers ask for (0 to 2), each a pixmap of its own */
	private static final int PLACEHOLDER_FRAMES = 3;
	private static final int DEFAULT_FONT_SIZE = 14;
	private static final int BOLD = 75;

	private static Hashtable sections;
	private static final Hashtable images = new Hashtable();
	private static File skinFolder;
	private static boolean initialized;

	/**
	 * Loads skin number <code>skin</code>; images already handed out stay valid.
	 */
	public static synchronized void initialize(int skin) {
		File folder = new File(System.getProperty(SKINS_FOLDER_PROPERTY, DEFAULT_SKINS_FOLDER));
		File numbered = new File(folder, String.valueOf(skin));
		load(numbered.isDirectory() ? numbered : folder);
		initialized = true;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	private static void load(File folder) {
		skinFolder = folder;
		sections = new Hashtable();
		images.clear();
		read(KSkinManager.class.getResourceAsStream(SKIN_FILE));
		File file = new File(folder, SKIN_FILE);
		if (file.isFile()) {
			try {
				read(new FileInputStream(file));
			} catch (IOException e) {
				Logger.error("Cannot read skin file " + file, e);
			}
		}
		Logger.debug("Skin loaded from " + folder.getAbsolutePath());
	}

	private static void read(InputStream in) {
		if (in == null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			Hashtable section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					section = (Hashtable) sections.get(name);
					if (section == null) {
						section = new Hashtable();
						sections.put(name, section);
					}
				} else if (section != null && line.indexOf('=') > 0) {
					int i = line.indexOf('=');
					section.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		} catch (IOException e) {
			Logger.error("Cannot read skin values", e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	private static void ensureLoaded() {
		if (sections == null) {
			load(new File(System.getProperty(SKINS_FOLDER_PROPERTY, DEFAULT_SKINS_FOLDER)));
		}
	}

	private static String getValue(String section, String key) {
		ensureLoaded();
		Hashtable values = (Hashtable) sections.get(section);
		String value = values == null ? null : (String) values.get(key);
		if (value == null) {
			Logger.debug("No skin value " + section + '/' + key);
		}
		return value;
	}

	public static synchronized QColor getColor(String section, String key) {
		return getColor(getValue(section, key));
	}

	/**
	 * @param colorDef <code>r,g,b</code> or <code>r,g,b,a</code>
	 */
	public static QColor getColor(String colorDef) {
		if (colorDef != null) {
			StringTokenizer st = new StringTokenizer(colorDef, ", ");
			int[] c = {0, 0, 0, 255};
			int n = 0;
			try {
				while (st.hasMoreTokens() && n < 4) {
					c[n++] = Math.max(0, Math.min(255, Integer.parseInt(st.nextToken())));
				}
				if (n >= 3) {
					return new QColor(c[0], c[1], c[2], c[3]);
				}
			} catch (NumberFormatException e) {
			}
			Logger.debug("Bad color " + colorDef);
		}
		return new QColor(128, 128, 128);
	}

	public static synchronized QFont getFont(String section, String key) {
		String value = getValue(section, key);
		String family = null;
		int size = DEFAULT_FONT_SIZE;
		boolean bold = false;
		if (value != null) {
			StringTokenizer st = new StringTokenizer(value, ",");
			family = st.hasMoreTokens() ? st.nextToken().trim() : null;
			try {
				if (st.hasMoreTokens()) {
					size = Integer.parseInt(st.nextToken().trim());
				}
			} catch (NumberFormatException e) {
				Logger.debug("Bad font " + value);
			}
			bold = st.hasMoreTokens() && "bold".equalsIgnoreCase(st.nextToken().trim());
		}
		QFont font = family == null ? new QFont() : new QFont(family, -1, bold ? BOLD : -1);
		font.setPixelSize(size);
		return font;
	}

	public static synchronized QLinearGradient getLinearGradient(String section, String key, int x1, int y1, int x2, int y2) {
		QLinearGradient gradient = new QLinearGradient(x1, y1, x2, y2);
		String value = getValue(section, key);
		StringTokenizer st = new StringTokenizer(value == null ? "" : value, ";");
		int count = st.countTokens();
		if (count == 0) {
			gradient.setColorAt(0, getColor(null));
		}
		for (int i = 0; st.hasMoreTokens(); i++) {
			QColor color = getColor(st.nextToken());
			if (count == 1) {
				gradient.setColorAt(0, color);
				gradient.setColorAt(1, color);
			} else {
				gradient.setColorAt(i / (double) (count - 1), color);
			}
		}
		return gradient;
	}

	/**
	 * @return an image of the given size filled with the gradient from its top to its bottom
	 */
	public static synchronized QPixmap getGradientImage(String section, String key, int width, int height) {
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		QPixmap image = new QPixmap(w, h);
		QPainter painter = new QPainter(image);
		painter.fillRect(0, 0, w, h, new QBrush(getLinearGradient(section, key, 0, 0, 0, h)));
		painter.end();
		return image;
	}

	public static synchronized KMultipartImage getImage(String group, String key) {
		String id = group + '/' + key;
		KMultipartImage image = (KMultipartImage) images.get(id);
		if (image == null) {
			image = loadImage(group, key);
			images.put(id, image);
		}
		return image;
	}

	private static KMultipartImage loadImage(String group, String key) {
		int slash = key.indexOf('/');
		if (slash >= 0) {
			int frame = 0;
			try {
				frame = Integer.parseInt(key.substring(slash + 1));
			} catch (NumberFormatException e) {
				Logger.debug("Bad image key " + group + '/' + key);
			}
			return new KMultipartImage(getImage(group, key.substring(0, slash)).getFrame(frame));
		}
		ensureLoaded();
		QPixmap sheet = loadPixmap(new File(new File(new File(skinFolder, IMAGES_FOLDER), group), key + IMAGE_EXTENSION));
		if (sheet == null) {
			Logger.debug("No skin image " + group + '/' + key);
			return new KMultipartImage(createPlaceholder(group + '/' + key, PLACEHOLDER_FRAMES), PLACEHOLDER_FRAMES);
		}
		int frames = 1;
		String value = getValue(FRAMES_SECTION, group + '/' + key);
		if (value != null) {
			try {
				frames = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Logger.debug("Bad frame count " + value);
			}
		} else if (sheet.height() > 0 && sheet.width() % sheet.height() == 0) {
			frames = sheet.width() / sheet.height();
		}
		return new KMultipartImage(sheet, frames);
	}

	/**
	 * Loads an image of the user (a room picture, a floor plan). A relative path that does not
	 * exist is taken relative to the storage folder (<code>mbs.storage.root</code>).
	 * @return the image, or a blank placeholder when it cannot be read
	 */
	public static QPixmap loadUserImage(String path) {
		File file = new File(path);
		if (!file.isAbsolute() && !file.exists()) {
			file = new File(System.getProperty("mbs.storage.root", "storage"), path);
		}
		QPixmap image = loadPixmap(file);
		if (image == null) {
			Logger.debug("Cannot load user image " + path);
			return createBlank(1, 1);
		}
		return image;
	}

	private static QPixmap loadPixmap(File file) {
		if (!file.isFile()) {
			return null;
		}
		QPixmap image = new QPixmap(file.getPath());
		return image.isNull() ? null : image;
	}

	/**
	 * Transparent frames side by side, each with a border and the image's name, standing in for a
	 * missing image.
	 */
	private static QPixmap createPlaceholder(String name, int frames) {
		int last = PLACEHOLDER_SIZE - 1;
		QPixmap image = createBlank(PLACEHOLDER_SIZE * frames, PLACEHOLDER_SIZE);
		QPainter painter = new QPainter(image);
		painter.setPen(new QColor(128, 128, 128));
		QFont font = new QFont();
		font.setPixelSize(9);
		painter.setFont(font);
		QFontMetrics metrics = new QFontMetrics(font);
		for (int x = 0; x < PLACEHOLDER_SIZE * frames; x += PLACEHOLDER_SIZE) {
			painter.drawLine(x, 0, x + last, 0);
			painter.drawLine(x + last, 0, x + last, last);
			painter.drawLine(x + last, last, x, last);
			painter.drawLine(x, last, x, 0);
			painter.drawText(x + (PLACEHOLDER_SIZE - metrics.width(name)) / 2, (PLACEHOLDER_SIZE + metrics.height()) / 2 - metrics.descent(), name);
		}
		painter.end();
		return image;
	}

	private static QPixmap createBlank(int width, int height) {
		QPixmap image = new QPixmap(width, height);
		image.fill(QColor.transparent);
		return image;
	}
}
