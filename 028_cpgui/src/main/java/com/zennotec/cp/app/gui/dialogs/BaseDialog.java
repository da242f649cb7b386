package com.zennotec.cp.app.gui.dialogs;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A dialog with a row of buttons, one for each of getButtonsCount(), with the texts and icons of
 * getButtonText and getButtonIcon. Each stage of a button press reaches the dialog's
 * KActionListeners as a KAction from the button whose action type is the button number.
 */
public abstract class BaseDialog extends KDialog {

	protected KPushButton[] buttons = new KPushButton[0];

	public BaseDialog(String name) {
		super(name);
	}

	/**
	 * Makes the buttons; the caller places them.
	 */
	protected KPushButton[] createButtons() {
		int count = Math.max(0, getButtonsCount());
		buttons = new KPushButton[count];
		for (int i = 0; i < count; i++) {
			KPushButton button = new KPushButton(getButtonText(i));
			KMultipartImage icon = getButtonIcon(i);
			if (icon != null) {
				button.setIcon(icon);
			}
			button.addKActionListener(new ButtonListener(i));
			buttons[i] = button;
		}
		return buttons;
	}

	public void updateLocalizedText() {
		for (int i = 0; i < buttons.length; i++) {
			String text = getButtonText(i);
			if (text != null && buttons[i] != null) {
				buttons[i].setText(text);
			}
		}
	}

	protected void release() {
		buttons = new KPushButton[0];
		super.release();
	}

	private class ButtonListener implements KActionListener {

		private final int number;

		ButtonListener(int number) {
			this.number = number;
		}

		public void risingEdge(KAction action) {
			KActionListener[] all = getKActionListeners();
			for (int i = 0; i < all.length; i++) {
				all[i].risingEdge(new KAction(action.getSource(), number));
			}
		}

		public void longPress(KAction action) {
			KActionListener[] all = getKActionListeners();
			for (int i = 0; i < all.length; i++) {
				all[i].longPress(new KAction(action.getSource(), number));
			}
		}

		public void releasedShort(KAction action) {
			KActionListener[] all = getKActionListeners();
			for (int i = 0; i < all.length; i++) {
				all[i].releasedShort(new KAction(action.getSource(), number));
			}
		}

		public void releasedLong(KAction action) {
			KActionListener[] all = getKActionListeners();
			for (int i = 0; i < all.length; i++) {
				all[i].releasedLong(new KAction(action.getSource(), number));
			}
		}
	}
}
