package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The setpoint slider of a room temperature controller: a scale from the minimum to the maximum
 * temperature with a heating and a cooling handle, each shown when its mode is enabled, and a
 * mark of the current temperature below. A handle is dragged in steps of STEP, the heating one
 * up to the maximum heating, the cooling one down to the minimum cooling, and with both enabled
 * kept the dead zone apart. On the release the KChangeListeners get a KChangeEvent of type
 * CHANGE_HEATING or CHANGE_COOLING, with the temperature in tenths as value.
 */
public class KTemperatureSlider extends KComponent {

	public static final int CHANGE_HEATING = 2;
	public static final int CHANGE_COOLING = 4;
	public static final double STEP = 0.5;
	public static final double NO_TEMPERATURE = 1.401298464324817e-45;

	private static final int WIDTH = KUtils.is9Inch() ? 640 : 820;
	private static final int HEIGHT = KUtils.is9Inch() ? 150 : 210;
	private static final int MARGIN = KUtils.is9Inch() ? 40 : 52;
	private static final int BAR = KUtils.is9Inch() ? 12 : 16;
	private static final int HANDLE = KUtils.is9Inch() ? 16 : 22;

	private double minTemperature;
	private double maxTemperature;
	private double maxHeating;
	private double minCooling;
	private double heatingTemperature;
	private double coolingTemperature;
	private String heatingText;
	private String coolingText;
	private double currentTemperature = NO_TEMPERATURE;
	private String currentTemperatureText;
	private String degreeType = "\u00b0C";
	private int deadzone;
	private boolean enabledHeating = true;
	private boolean enabledCooling = true;
	private boolean ecoMode;
	private boolean visibleTemperature = true;
	private int dragged;
	private Vector changeListeners = new Vector();

	public KTemperatureSlider(double heatingTemperature, double coolingTemperature) {
		super("KTemperatureSlider");
		minTemperature = Math.floor(Math.min(heatingTemperature, coolingTemperature)) - 7;
		maxTemperature = Math.ceil(Math.max(heatingTemperature, coolingTemperature)) + 7;
		maxHeating = maxTemperature;
		minCooling = minTemperature;
		this.heatingTemperature = heatingTemperature;
		this.coolingTemperature = coolingTemperature;
		setFont(KSkinManager.getFont("ControlFrame", "Information Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		setSize(WIDTH, HEIGHT);
	}

	public void addKChangeListener(KChangeListener listener) {
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.addElement(listener);
		}
	}

	public void removeKChangeListener(KChangeListener listener) {
		changeListeners.removeElement(listener);
	}

	public void setTemperatureRange(double min, double max) {
		minTemperature = Math.min(min, max);
		maxTemperature = Math.max(min, max);
		maxHeating = Math.min(Math.max(maxHeating, minTemperature), maxTemperature);
		minCooling = Math.min(Math.max(minCooling, minTemperature), maxTemperature);
		repaint();
	}

	public double getMinTemperature() {
		return minTemperature;
	}

	public double getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxHeating(double max) {
		maxHeating = max;
		repaint();
	}

	public double getMaxHeating() {
		return maxHeating;
	}

	public void setMinCooling(double min) {
		minCooling = min;
		repaint();
	}

	public double getMinCooling() {
		return minCooling;
	}

	public void setHeatingTemperature(double temperature) {
		if (dragged != CHANGE_HEATING) {
			heatingTemperature = temperature;
			repaint();
		}
	}

	public double getHeatingTemperature() {
		return heatingTemperature;
	}

	public void setCoolingTemperature(double temperature) {
		if (dragged != CHANGE_COOLING) {
			coolingTemperature = temperature;
			repaint();
		}
	}

	public double getCoolingTemperature() {
		return coolingTemperature;
	}

	public void setHeatingTemperatureText(String text) {
		heatingText = text;
		repaint();
	}

	public void setCoolingTemperatureText(String text) {
		coolingText = text;
		repaint();
	}

	/**
	 * The current temperature; NO_TEMPERATURE when it is not known.
	 */
	public void setCurrentTemperature(double temperature) {
		currentTemperature = temperature;
		repaint();
	}

	public void setCurrentTemperatureText(String text) {
		currentTemperatureText = text;
		repaint();
	}

	/**
	 * The unit text, e.g. "°C".
	 */
	public void setDegreeType(String degreeType) {
		this.degreeType = degreeType;
		repaint();
	}

	/**
	 * @return the unit text
	 */
	public String isDegreeType() {
		return degreeType;
	}

	public void setDeadzoneTemperature(int deadzone) {
		this.deadzone = Math.max(0, deadzone);
	}

	public void setEnabledMode(boolean heating, boolean cooling) {
		enabledHeating = heating;
		enabledCooling = cooling;
		repaint();
	}

	public boolean isEnabledHeating() {
		return enabledHeating;
	}

	public boolean isEnabledCooling() {
		return enabledCooling;
	}

	/**
	 * In eco mode the scale shows the eco colors.
	 */
	public void setEcoMode(boolean ecoMode) {
		this.ecoMode = ecoMode;
		repaint();
	}

	/**
	 * Whether the setpoint texts show above the handles.
	 */
	public void setVisibleTemperature(boolean visible) {
		visibleTemperature = visible;
		repaint();
	}

	private double toX(double temperature) {
		double span = maxTemperature - minTemperature;
		double part = span <= 0 ? 0 : (temperature - minTemperature) / span;
		part = Math.max(0, Math.min(1, part));
		double x = MARGIN + part * (getWidth() - 2 * MARGIN);
		return isRTL() ? getWidth() - x : x;
	}

	private double toTemperature(double x) {
		if (isRTL()) {
			x = getWidth() - x;
		}
		double part = (x - MARGIN) / Math.max(1, getWidth() - 2 * MARGIN);
		double t = minTemperature + part * (maxTemperature - minTemperature);
		return Math.round(t / STEP) * STEP;
	}

	private double barY() {
		return getHeight() / 2;
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
	}

	public void mousePressEvent(QGraphicsSceneMouseEvent event) {
		if (!isEnabled() || !(enabledHeating || enabledCooling)) {
			event.ignore();
			return;
		}
		super.mousePressEvent(event);
		double x = event.pos().x();
		if (enabledHeating && enabledCooling) {
			dragged = Math.abs(x - toX(heatingTemperature)) <= Math.abs(x - toX(coolingTemperature)) ? CHANGE_HEATING : CHANGE_COOLING;
		} else {
			dragged = enabledHeating ? CHANGE_HEATING : CHANGE_COOLING;
		}
		event.accept();
		moveHandle(x);
	}

	public void mouseMoveEvent(QGraphicsSceneMouseEvent event) {
		super.mouseMoveEvent(event);
		if (dragged != 0) {
			moveHandle(event.pos().x());
		}
	}

	public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
		super.mouseReleaseEvent(event);
		int type = dragged;
		dragged = 0;
		if (type == 0 || isDisposed()) {
			return;
		}
		repaint();
		double value = type == CHANGE_HEATING ? heatingTemperature : coolingTemperature;
		KChangeEvent change = new KChangeEvent(this, type, (int) Math.round(value * 10));
		Object[] all = changeListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((KChangeListener) all[i]).stateChanged(change);
		}
	}

	private void moveHandle(double x) {
		double t = toTemperature(x);
		if (dragged == CHANGE_HEATING) {
			t = Math.max(minTemperature, Math.min(maxHeating, t));
			if (enabledCooling) {
				t = Math.min(t, coolingTemperature - deadzone);
			}
			heatingTemperature = t;
		} else {
			t = Math.max(minCooling, Math.min(maxTemperature, t));
			if (enabledHeating) {
				t = Math.max(t, heatingTemperature + deadzone);
			}
			coolingTemperature = t;
		}
		repaint();
	}

	private String getText(int type) {
		String text = type == CHANGE_HEATING ? heatingText : coolingText;
		if (dragged == type || text == null) {
			double value = type == CHANGE_HEATING ? heatingTemperature : coolingTemperature;
			text = String.valueOf(Math.round(value * 10) / 10.0) + " " + degreeType;
		}
		return text;
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		QColor heatingColor = KSkinManager.getColor("ControlFrame", "Function Line Temperature");
		QColor coolingColor = KSkinManager.getColor("ControlFrame", "Function Line Neutral");
		QFont font = getFont();
		QFontMetrics fm = new QFontMetrics(font);
		double y = barY();
		double left = toX(minTemperature);
		double right = toX(maxTemperature);
		painter.save();
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		if (!isEnabled()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.setPen(Qt.PenStyle.NoPen);
		painter.setBrush(new QBrush(new QColor(0, 0, 0, 90)));
		painter.drawRoundedRect(new QRectF(Math.min(left, right), y - BAR / 2, Math.abs(right - left), BAR), BAR / 2, BAR / 2);
		if (ecoMode) {
			painter.setBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Positive background", 0, (int) (y - BAR / 2), 0,
					(int) (y + BAR / 2))));
			painter.drawRoundedRect(new QRectF(Math.min(left, right), y - BAR / 2, Math.abs(right - left), BAR), BAR / 2, BAR / 2);
		} else {
			if (enabledHeating) {
				paintSegment(painter, left, toX(heatingTemperature), y, heatingColor);
			}
			if (enabledCooling) {
				paintSegment(painter, toX(coolingTemperature), right, y, coolingColor);
			}
		}
		painter.setFont(font);
		if (enabledHeating) {
			paintHandle(painter, fm, toX(heatingTemperature), y, heatingColor, getText(CHANGE_HEATING));
		}
		if (enabledCooling) {
			paintHandle(painter, fm, toX(coolingTemperature), y, coolingColor, getText(CHANGE_COOLING));
		}
		if (currentTemperature != NO_TEMPERATURE || currentTemperatureText != null) {
			double top = y + HANDLE + 4;
			painter.setPen(getForeground());
			if (currentTemperature != NO_TEMPERATURE) {
				double cx = toX(currentTemperature);
				int s = HANDLE / 2;
				painter.drawLine((int) cx, (int) top, (int) (cx - s / 2), (int) (top + s));
				painter.drawLine((int) (cx - s / 2), (int) (top + s), (int) (cx + s / 2), (int) (top + s));
				painter.drawLine((int) (cx + s / 2), (int) (top + s), (int) cx, (int) top);
				if (currentTemperatureText != null) {
					double tx = Math.max(0, Math.min(getWidth() - fm.width(currentTemperatureText), cx - fm.width(currentTemperatureText) / 2));
					painter.drawText((int) tx, (int) (top + s + fm.height()), currentTemperatureText);
				}
			} else {
				painter.drawText((int) ((getWidth() - fm.width(currentTemperatureText)) / 2), (int) (top + fm.height()), currentTemperatureText);
			}
		}
		painter.restore();
	}

	private static void paintSegment(QPainter painter, double x1, double x2, double y, QColor color) {
		painter.setBrush(new QBrush(color));
		painter.drawRoundedRect(new QRectF(Math.min(x1, x2), y - BAR / 2, Math.abs(x2 - x1), BAR), BAR / 2, BAR / 2);
	}

	private void paintHandle(QPainter painter, QFontMetrics fm, double x, double y, QColor color, String text) {
		painter.setPen(KCheckBox.pen(getForeground(), 2));
		painter.setBrush(new QBrush(color));
		painter.drawEllipse((int) (x - HANDLE), (int) (y - HANDLE), 2 * HANDLE, 2 * HANDLE);
		if (visibleTemperature && text != null) {
			double tx = Math.max(0, Math.min(getWidth() - fm.width(text), x - fm.width(text) / 2));
			painter.setPen(getForeground());
			painter.drawText((int) tx, (int) (y - HANDLE - 6 - fm.descent()), text);
		}
	}

	protected void release() {
		changeListeners.removeAllElements();
		super.release();
	}
}
