// Stand-in for Qt Jambi 4's QFontDatabase: application fonts registered with Java2D.
package com.trolltech.qt.gui;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QFontDatabase {

	private static final List<String> families = new ArrayList<String>();

	/**
	 * Returns the font's id, or -1 when the file is no TrueType font.
	 */
	public static synchronized int addApplicationFont(String fileName) {
		try {
			Font font = Font.createFont(Font.TRUETYPE_FONT, new File(fileName));
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
			families.add(font.getFamily());
			return families.size() - 1;
		} catch (Exception e) {
			return -1;
		}
	}

	public static synchronized List<String> applicationFontFamilies(int id) {
		if (id < 0 || id >= families.size()) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Collections.singletonList(families.get(id)));
	}
}
