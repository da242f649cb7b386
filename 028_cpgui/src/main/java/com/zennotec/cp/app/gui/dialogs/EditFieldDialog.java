package com.zennotec.cp.app.gui.dialogs;

import java.math.BigDecimal;

import com.trolltech.qt.core.QCoreApplication;

/**
 * The numpad dialog for editing a whole or a decimal number. After the dialog is closed, getValue
 * and getValueDouble give the number typed when it was closed with OK, else the value set before.
 */
public class EditFieldDialog extends NumpadDialog {

	private static final EditFieldDialog[] instances = new EditFieldDialog[4];

	private final boolean isDouble;
	private String okText;
	private long value;
	private double valueDouble;

	private EditFieldDialog(boolean allowNegatives, boolean isDouble) {
		super("EditFieldDialog", allowNegatives, isDouble);
		this.isDouble = isDouble;
	}

	/**
	 * The dialog for numbers that may be negative or not, whole or decimal.
	 */
	public static synchronized EditFieldDialog getInstance(final boolean allowNegatives, final boolean isDouble) {
		final int index = (allowNegatives ? 1 : 0) + (isDouble ? 2 : 0);
		if (instances[index] == null || instances[index].isDisposed()) {
			QCoreApplication.invokeAndWait(new Runnable() {
				public void run() {
					instances[index] = new EditFieldDialog(allowNegatives, isDouble);
				}
			});
		}
		return instances[index];
	}

	public void setHeaderTitle(String title) {
		headerTitle.setText(title);
	}

	public void setOkButtonText(String text) {
		okText = text;
		if (button1 != null) {
			button1.setText(getButtonText(0));
		}
	}

	protected String getButtonText(int buttonNumber) {
		if (buttonNumber == 0 && okText != null) {
			return okText;
		}
		return super.getButtonText(buttonNumber);
	}

	public void setValue(long value) {
		this.value = value;
		valueDouble = value;
		setText(Long.toString(value));
	}

	public void setValue(double value) {
		valueDouble = value;
		this.value = (long) value;
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			setText("0");
		} else {
			setText(BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
		}
	}

	public long getValue() {
		if (!isConfirmed()) {
			return value;
		}
		if (isDouble) {
			return (long) getValueDouble();
		}
		String text = getText();
		try {
			return text.length() == 0 || text.equals("-") ? 0 : Long.parseLong(text);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	public double getValueDouble() {
		if (!isConfirmed()) {
			return valueDouble;
		}
		String text = getText();
		try {
			return text.length() == 0 || text.equals("-") ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return valueDouble;
		}
	}
}
