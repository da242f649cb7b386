package com.zennotec.cp.app.gui.dialogs;

import com.trolltech.qt.core.QSizeF;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A modal dialog for typing a number on its keypad: digits, backspace, clear, and where allowed the
 * sign and the decimal point. The first key typed after the dialog is shown replaces the number
 * shown. OK (button 0) confirms the number, Cancel (button 1) drops it; both close the dialog.
 */
public class NumpadDialog extends CustomBaseDialog {

	private static final int MAX_DIGITS = 15;
	private static final String BACKSPACE = "\u2190";
	private static final String CLEAR = "C";
	private static final String SIGN = "\u00b1";
	private static final String POINT = ".";
	private static final String[][] KEYS = {
		{"7", "8", "9", BACKSPACE},
		{"4", "5", "6", CLEAR},
		{"1", "2", "3", SIGN},
		{"0", null, null, POINT},
	};

	private final boolean allowNegatives;
	private final boolean allowDecimal;
	private final StringBuffer text = new StringBuffer();
	private boolean replace = true;
	private volatile boolean confirmed;
	private KLabel display;

	public NumpadDialog(String name, boolean allowNegatives, boolean allowDecimal) {
		super(name);
		this.allowNegatives = allowNegatives;
		this.allowDecimal = allowDecimal;
		initDialog();
		addKActionListener(new KActionAdapter() {
			public void releasedShort(KAction action) {
				confirmed = action.getActionType() == 0;
				hideDialog();
			}

			public void releasedLong(KAction action) {
				releasedShort(action);
			}
		});
	}

	protected QSizeF getDialogSize() {
		return KUtils.is9Inch() ? new QSizeF(320, 400) : new QSizeF(480, 640);
	}

	protected void initCustomContentUI(KPanel parent) {
		int margin = KUtils.is9Inch() ? 8 : 12;
		int gap = KUtils.is9Inch() ? 6 : 8;
		int displayHeight = KUtils.is9Inch() ? 48 : 72;
		double width = parent.getWidth() - 2 * margin;

		display = new KLabel();
		display.setBounds(margin, margin, width, displayHeight);
		display.setHorizontalAlignment(KComponent.ALIGNMENT_RIGHT);
		display.setTextInsets(new KInsets(0, margin, 0, margin));
		display.setFont(KSkinManager.getFont("ControlFrame", "State Display Font"));
		display.setBackground(KSkinManager.getLinearGradient("SelectionList", "Background", 0, 0, 0, displayHeight));
		display.setRounded(4);
		parent.add(display);

		double top = margin + displayHeight + gap;
		double keyWidth = (width - 3 * gap) / 4;
		double keyHeight = (parent.getHeight() - top - margin - 3 * gap) / 4;
		for (int row = 0; row < KEYS.length; row++) {
			for (int col = 0; col < KEYS[row].length; col++) {
				final String key = KEYS[row][col];
				if (key == null) {
					continue;
				}
				int span = 1;
				while (col + span < KEYS[row].length && KEYS[row][col + span] == null) {
					span++;
				}
				KPushButton button = new KPushButton(key, false);
				button.setBounds(margin + col * (keyWidth + gap), top + row * (keyHeight + gap), span * keyWidth + (span - 1) * gap, keyHeight);
				button.setFont(KSkinManager.getFont("ControlFrame", "State Display Font"));
				button.setRounded(4);
				button.setEnabled(!(SIGN.equals(key) && !allowNegatives || POINT.equals(key) && !allowDecimal));
				button.addKActionListener(new KActionAdapter() {
					public void releasedShort(KAction action) {
						typed(key);
					}

					public void releasedLong(KAction action) {
						typed(key);
					}
				});
				parent.add(button);
			}
		}
	}

	private void typed(String key) {
		if (replace && !SIGN.equals(key)) {
			text.setLength(0);
		}
		replace = false;
		boolean negative = text.length() > 0 && text.charAt(0) == '-';
		if (BACKSPACE.equals(key)) {
			if (text.length() > 0) {
				text.setLength(text.length() - 1);
			}
		} else if (CLEAR.equals(key)) {
			text.setLength(0);
		} else if (SIGN.equals(key)) {
			if (negative) {
				text.deleteCharAt(0);
			} else if (allowNegatives) {
				text.insert(0, '-');
			}
		} else if (POINT.equals(key)) {
			if (allowDecimal && text.indexOf(POINT) < 0) {
				if (text.length() == (negative ? 1 : 0)) {
					text.append('0');
				}
				text.append(POINT);
			}
		} else if (digits() < MAX_DIGITS) {
			if (text.toString().equals(negative ? "-0" : "0")) {
				text.setLength(text.length() - 1);
			}
			text.append(key);
		}
		updateDisplay();
	}

	private int digits() {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) {
				count++;
			}
		}
		return count;
	}

	private void updateDisplay() {
		if (display != null) {
			display.setText(text.length() == 0 ? "0" : text.toString());
		}
	}

	/**
	 * Shows the number; the first key typed replaces it.
	 */
	protected void setText(String number) {
		text.setLength(0);
		text.append(number);
		replace = true;
		updateDisplay();
	}

	/**
	 * The number typed, "" for none.
	 */
	protected String getText() {
		return text.toString();
	}

	/**
	 * Whether the dialog was last closed with OK.
	 */
	protected boolean isConfirmed() {
		return confirmed;
	}

	public void showDialogSync(boolean modal) {
		confirmed = false;
		replace = true;
		super.showDialogSync(modal);
	}

	protected int getButtonsCount() {
		return 2;
	}

	protected String getButtonText(int buttonNumber) {
		return buttonNumber == 0 ? "OK" : "Cancel";
	}

	protected KMultipartImage getButtonIcon(int buttonNumber) {
		return null;
	}
}
