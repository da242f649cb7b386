package com.zennotec.cp.app.gui.additional;

import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A phone keypad: the digits typed in a display row with a delete key, below it the keys 1 to 9,
 * *, 0 and #. A key adds its character, delete removes the last one and a long press on delete
 * removes all. Every change is reported to the change listener (value: the number of characters).
 */
public class KPhoneControl extends KPanel {

	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	private static final int WIDTH = KUtils.is9Inch() ? 191 : 244;
	private static final int HEIGHT = KUtils.is9Inch() ? 271 : 357;
	private static final int DELETE_WIDTH = KUtils.is9Inch() ? 50 : 64;
	private static final int INSET = KUtils.is9Inch() ? 8 : 10;
	private static final int MAX_LENGTH = 32;

	private final StringBuffer value = new StringBuffer();
	private KChangeListener changeListener;
	private KPushButton deleteButton;
	private double displayHeight;

	public KPhoneControl(String name) {
		super(name, true);
		KActionAdapter keyListener = new KActionAdapter() {
			public void releasedShort(KAction action) {
				keyReleased((KPushButton) action.getSource(), false);
			}

			public void releasedLong(KAction action) {
				keyReleased((KPushButton) action.getSource(), true);
			}
		};
		for (int i = 0; i < KEYS.length; i++) {
			KPushButton key = new KPushButton(KEYS[i], false);
			key.setFontSize(KUtils.is9Inch() ? 22 : 28);
			key.addKActionListener(keyListener);
			add(key);
		}
		deleteButton = new KPushButton("\u2190", true);
		deleteButton.setFontSize(KUtils.is9Inch() ? 22 : 28);
		deleteButton.addKActionListener(keyListener);
		add(deleteButton);
		setFont(KSkinManager.getFont("ControlFrame", "State Display Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		setSize(WIDTH, HEIGHT);
	}

	protected void sizeChanged() {
		super.sizeChanged();
		displayHeight = Math.round(getHeight() / 5);
		double keyWidth = (getWidth() - 2) / 3;
		double keyHeight = (getHeight() - displayHeight - 4) / 4;
		for (int i = 0; i < KEYS.length; i++) {
			int column = isRTL() ? 2 - i % 3 : i % 3;
			getChild(i).setBounds(Math.round(column * (keyWidth + 1)), Math.round(displayHeight + 1 + (i / 3) * (keyHeight + 1)),
					Math.round(keyWidth), Math.round(keyHeight));
		}
		deleteButton.setBounds(isRTL() ? 0 : getWidth() - DELETE_WIDTH, 0, DELETE_WIDTH, displayHeight);
	}

	public void setKChangeListener(KChangeListener listener) {
		changeListener = listener;
	}

	/**
	 * The characters typed.
	 */
	public String getValue() {
		return value.toString();
	}

	private void keyReleased(KPushButton key, boolean longPress) {
		if (key == deleteButton) {
			if (value.length() == 0) {
				return;
			}
			value.setLength(longPress ? 0 : value.length() - 1);
		} else if (value.length() < MAX_LENGTH) {
			value.append(key.getText());
		} else {
			return;
		}
		repaint();
		if (changeListener != null) {
			changeListener.stateChanged(new KChangeEvent(this, 0, value.length()));
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		painter.fillRect(new QRectF(0, 0, getWidth(), displayHeight),
				new QBrush(KSkinManager.getLinearGradient("SelectionList", "Background", 0, 0, 0, (int) Math.max(1, displayHeight))));
		if (value.length() == 0) {
			return;
		}
		QFontMetrics fm = getFontMetrics();
		int width = (int) (getWidth() - DELETE_WIDTH - 2 * INSET);
		String text = fm.elidedText(value.toString(), isRTL() ? Qt.TextElideMode.ElideRight : Qt.TextElideMode.ElideLeft, width);
		double x = isRTL() ? DELETE_WIDTH + INSET : getWidth() - DELETE_WIDTH - INSET - fm.width(text);
		painter.save();
		painter.setFont(getFont());
		painter.setPen(getForeground());
		painter.drawText((int) x, (int) ((displayHeight + fm.height()) / 2 - fm.descent()), text);
		painter.restore();
	}

	protected void release() {
		changeListener = null;
		deleteButton = null;
		super.release();
	}
}
