package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

/**
 * Radio buttons of which at most one is checked.
 */
public class KRadioGroup {

	private Vector buttons = new Vector();

	public KRadioGroup() {
	}

	public void add(KRadioButton button) {
		if (!buttons.contains(button)) {
			buttons.addElement(button);
		}
	}

	public void remove(KRadioButton button) {
		buttons.removeElement(button);
	}

	/**
	 * Unchecks all buttons but the given one.
	 */
	void checked(KRadioButton button) {
		Object[] all = buttons.toArray();
		for (int i = 0; i < all.length; i++) {
			if (all[i] != button) {
				((KRadioButton) all[i]).setChecked(false);
			}
		}
	}

	public KRadioButton getSelection() {
		for (int i = 0; i < buttons.size(); i++) {
			KRadioButton button = (KRadioButton) buttons.elementAt(i);
			if (button.isChecked()) {
				return button;
			}
		}
		return null;
	}
}
