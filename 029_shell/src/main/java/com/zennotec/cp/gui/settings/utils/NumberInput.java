package com.zennotec.cp.gui.settings.utils;

import com.trolltech.qt.core.QCoreApplication;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.dialogs.EditFieldDialog;
import com.zennotec.cp.app.gui.util.QTRunnable;

/**
 * A whole number between a minimum and a maximum, shown on a button; a release opens the numpad
 * dialog with the title, and the number confirmed there is kept within the limits.
 */
public class NumberInput extends KPushButton {

	private final String title;
	private final String okButtonText;
	private final int min;
	private final int max;
	private volatile int value;

	public NumberInput(String title, String okButtonText, int value, int min, int max) {
		super(String.valueOf(value), false, true);
		this.title = title;
		this.okButtonText = okButtonText;
		this.min = min;
		this.max = max;
		setValue(value);
	}

	public int getValue() {
		return value;
	}

	private void setValue(int newValue) {
		value = Math.max(min, Math.min(max, newValue));
		setText(String.valueOf(value));
	}

	protected void performRelease(int kType) {
		super.performRelease(kType);
		final EditFieldDialog dialog = EditFieldDialog.getInstance(min < 0, false);
		dialog.setHeaderTitle(title);
		dialog.setOkButtonText(okButtonText);
		dialog.setValue((long) value);
		// a blocking dialog waits off the Qt thread
		new Thread("NumberInput " + title) {
			public void run() {
				dialog.showDialog(true);
				final long typed = dialog.getValue();
				QCoreApplication.invokeLater(new QTRunnable() {
					public void safeRun() {
						if (!isDisposed()) {
							setValue((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, typed)));
						}
					}
				});
			}
		}.start();
	}
}
