// Stand-in for Qt Jambi 4's QGradient: color stops, black to white when none is set, as in Qt.
package com.trolltech.qt.gui;

import java.awt.Color;
import java.awt.Paint;
import java.util.Map;
import java.util.TreeMap;

import com.trolltech.qt.QtJambiObject;

public abstract class QGradient extends QtJambiObject {

	final TreeMap<Double, Color> stops = new TreeMap<Double, Color>();

	/**
	 * A stop at the same position replaces the earlier one; one outside 0..1 is ignored.
	 */
	public void setColorAt(double position, QColor color) {
		if (position < 0 || position > 1) {
			return;
		}
		stops.put(Double.valueOf(position), color.color);
	}

	float[] fractions() {
		if (stops.isEmpty()) {
			return new float[] { 0, 1 };
		}
		float[] f = new float[stops.size()];
		int i = 0;
		for (Double d : stops.keySet()) {
			f[i++] = d.floatValue();
		}
		return f;
	}

	Color[] colors() {
		if (stops.isEmpty()) {
			return new Color[] { Color.BLACK, Color.WHITE };
		}
		Color[] c = new Color[stops.size()];
		int i = 0;
		for (Map.Entry<Double, Color> e : stops.entrySet()) {
			c[i++] = e.getValue();
		}
		return c;
	}

	abstract Paint paint();
}
