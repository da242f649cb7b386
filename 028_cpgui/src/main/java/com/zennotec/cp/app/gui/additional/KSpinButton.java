package com.zennotec.cp.app.gui.additional;

import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPainterPath;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * Two numbers side by side, hours (left) and minutes (right), each with an up key above and a down
 * key below it, the separator character between them. A key steps its number at the press, within
 * its range and round at the ends, and again and again while held after a long press. The key
 * presses reach the KActionListeners as actions of the spin button (ACTION_UP, ACTION_DOWN).
 * Highlighted, the numbers are drawn in the highlight color.
 */
public class KSpinButton extends KActionPanel {

	private static final char[] SEPARATORS = { ':', '.', '\'' };
	private static final int RISING_EDGE = 0;
	private static final int LONG_PRESS = 1;
	private static final int REPEAT_TIME = 150;

	protected final int[] values;
	protected final int[] minimums;
	protected final int[] maximums;
	/**
	 * The fields from left to right.
	 */
	protected int[] order;
	protected char[] separators;
	private ArrowButton[] upButtons;
	private ArrowButton[] downButtons;
	private QTimer repeatTimer;
	private ArrowButton repeating;

	/**
	 * @param separator the separator character: 0 ':', 1 '.', 2 '\''
	 * @param control a stand-alone control: rounded and with a shadow
	 */
	public KSpinButton(byte separator, boolean transparent, boolean control) {
		this(2, transparent, control);
		maximums[0] = 24;
		maximums[1] = 60;
		setSeparatorChar(separator);
	}

	protected KSpinButton(int fields, boolean transparent, boolean control) {
		super("KSpinButton", true);
		values = new int[fields];
		minimums = new int[fields];
		maximums = new int[fields];
		order = new int[fields];
		separators = new char[fields - 1];
		upButtons = new ArrowButton[fields];
		downButtons = new ArrowButton[fields];
		for (int i = 0; i < fields; i++) {
			order[i] = i;
			maximums[i] = 100;
			upButtons[i] = new ArrowButton(true);
			downButtons[i] = new ArrowButton(false);
			add(upButtons[i]);
			add(downButtons[i]);
		}
		for (int i = 0; i < separators.length; i++) {
			separators[i] = SEPARATORS[0];
		}
		setTransparent(transparent);
		if (control) {
			KControlPanelUI.setRoundedAndShadow(this);
		}
		setFont(KSkinManager.getFont("ControlFrame", "State Display Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		setSize(GUIConstants.getCellSize(2, 1));
	}

	protected static char toSeparator(byte separator) {
		return separator >= 0 && separator < SEPARATORS.length ? SEPARATORS[separator] : SEPARATORS[0];
	}

	public void setSeparatorChar(byte separator) {
		separators[0] = toSeparator(separator);
		repaint();
	}

	/**
	 * The left number is below the maximum.
	 */
	public void setMaxHours(int max) {
		setRange(0, minimums[0], max);
	}

	public void setLeft(int value) {
		setValue(0, value);
	}

	public int getLeft() {
		return values[0];
	}

	public void setRight(int value) {
		setValue(values.length - 1, value);
	}

	public int getRight() {
		return values[values.length - 1];
	}

	/**
	 * Left and right, two digits each, with the separator: "05:30".
	 */
	public String getTime() {
		return two(getLeft()) + separators[0] + two(getRight());
	}

	protected static String two(int n) {
		return n >= 0 && n < 10 ? "0" + n : String.valueOf(n);
	}

	protected void setRange(int field, int min, int max) {
		minimums[field] = min;
		maximums[field] = Math.max(min + 1, max);
		setValue(field, values[field]);
	}

	/**
	 * The upper bound (exclusive) of the field.
	 */
	protected int getMaximum(int field) {
		return maximums[field];
	}

	protected void setValue(int field, int value) {
		values[field] = Math.max(minimums[field], Math.min(getMaximum(field) - 1, value));
		valuesChanged();
		repaint();
	}

	/**
	 * Called after a number changed.
	 */
	protected void valuesChanged() {
	}

	private void step(ArrowButton button) {
		for (int i = 0; i < values.length; i++) {
			if (button == upButtons[i] || button == downButtons[i]) {
				int min = minimums[i];
				int max = getMaximum(i);
				int next = values[i] + (button.up ? 1 : -1);
				setValue(i, next >= max ? min : next < min ? max - 1 : next);
				return;
			}
		}
	}

	protected KAction mapActionEvent(int kType, KAction action) {
		if (action.getSource() instanceof ArrowButton) {
			ArrowButton button = (ArrowButton) action.getSource();
			if (kType == RISING_EDGE) {
				step(button);
			} else if (kType == LONG_PRESS) {
				startRepeat(button);
			} else {
				stopRepeat();
			}
		}
		return new KAction(this, action.getActionType());
	}

	private void startRepeat(ArrowButton button) {
		repeating = button;
		if (repeatTimer == null) {
			repeatTimer = new QTimer();
			repeatTimer.timeout.connect(this, "repeat()");
		}
		repeatTimer.start(REPEAT_TIME);
	}

	private void stopRepeat() {
		repeating = null;
		if (repeatTimer != null) {
			repeatTimer.stop();
		}
	}

	void repeat() {
		if (repeating == null || !repeating.isPressed() || isDisposed()) {
			stopRepeat();
			return;
		}
		step(repeating);
	}

	protected Qt.MouseButton[] getAcceptedMouseButtons() {
		return new Qt.MouseButton[0];
	}

	protected void sizeChanged() {
		super.sizeChanged();
		setBackground(KSkinManager.getLinearGradient("ControlFrame", "Background", 0, 0, 0, (int) Math.max(1, getHeight())));
		layoutFields();
	}

	protected void layoutFields() {
		double top = getFunctionLineHeight();
		double rowHeight = (getHeight() - top) / 3;
		double fieldWidth = getWidth() / values.length;
		for (int i = 0; i < values.length; i++) {
			int column = columnOf(i);
			upButtons[i].setBounds(column * fieldWidth, top, fieldWidth, rowHeight);
			downButtons[i].setBounds(column * fieldWidth, top + 2 * rowHeight, fieldWidth, rowHeight);
		}
	}

	/**
	 * The column of the field from the left, mirrored for right to left.
	 */
	protected int columnOf(int field) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == field) {
				return isRTL() ? order.length - 1 - i : i;
			}
		}
		return field;
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		double top = getFunctionLineHeight();
		double rowHeight = (getHeight() - top) / 3;
		double fieldWidth = getWidth() / values.length;
		QFontMetrics fm = getFontMetrics();
		int baseline = (int) (top + rowHeight + (rowHeight + fm.height()) / 2 - fm.descent());
		QColor color = isHighlighted() ? KSkinManager.getColor("SelectionList", "Highlight Background") : getForeground();
		painter.save();
		if (!isEnabled()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.setFont(getFont());
		painter.setPen(color);
		for (int i = 0; i < values.length; i++) {
			String text = two(values[i]);
			double x = columnOf(i) * fieldWidth;
			painter.drawText((int) (x + (fieldWidth - fm.width(text)) / 2), baseline, text);
		}
		for (int i = 0; i < separators.length; i++) {
			String text = String.valueOf(separators[i]);
			int column = isRTL() ? values.length - 1 - i : i + 1;
			painter.drawText((int) (column * fieldWidth - fm.width(text) / 2.0), baseline, text);
		}
		painter.restore();
	}

	protected void release() {
		if (repeatTimer != null) {
			repeatTimer.dispose();
			repeatTimer = null;
		}
		repeating = null;
		super.release();
	}

	/**
	 * An up or down key: a triangle, highlighted while pressed.
	 */
	static class ArrowButton extends KPushButton {

		final boolean up;

		ArrowButton(boolean up) {
			super((String) null);
			this.up = up;
		}

		protected int getActionType() {
			return up ? KAction.ACTION_UP : KAction.ACTION_DOWN;
		}

		public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
			super.paint(painter, option, widget);
			painter.save();
			if (isPressed() && getPressedBackgroundBrush() != null) {
				painter.fillRect(boundingRect(), getPressedBackgroundBrush());
			}
			if (!isEnabled()) {
				painter.setOpacity(painter.opacity() * 0.4);
			}
			double size = Math.min(getWidth(), getHeight()) / 3;
			double cx = getWidth() / 2;
			double cy = getHeight() / 2;
			double tip = up ? cy - size / 2 : cy + size / 2;
			double base = up ? cy + size / 2 : cy - size / 2;
			QPainterPath path = new QPainterPath();
			path.moveTo(cx, tip);
			path.lineTo(cx + size * 0.6, base);
			path.lineTo(cx - size * 0.6, base);
			path.closeSubpath();
			painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
			painter.fillPath(path, new QBrush(getForeground()));
			painter.restore();
		}
	}
}
