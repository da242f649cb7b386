package com.zennotec.cp.impl.gui.shell;

import com.trolltech.qt.core.QTimer;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KProgressBar;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.dialogs.CustomBaseDialog;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A dialog of the shell: a title, a message and a row of buttons; a busy one also shows a bar
 * running while it is open. A released button calls buttonReleased with its number.
 */
class MessageDialog extends CustomBaseDialog {

	private static final int MARGIN = KUtils.is9Inch() ? 12 : 18;

	private final String[] buttonTexts;
	private final String messageText;
	private final boolean busy;
	private KLabel message;
	private KProgressBar bar;
	private QTimer timer;

	MessageDialog(String name, String title, String message, String[] buttons, boolean busy) {
		super(name);
		this.buttonTexts = buttons;
		this.messageText = message;
		this.busy = busy;
		initDialog();
		headerTitle.setText(title);
		addKActionListener(new KActionAdapter() {
			public void releasedShort(KAction action) {
				buttonReleased(action.getActionType());
			}

			public void releasedLong(KAction action) {
				buttonReleased(action.getActionType());
			}
		});
	}

	protected void initCustomContentUI(KPanel parent) {
		int barHeight = busy ? (KUtils.is9Inch() ? 10 : 14) : 0;
		message = new KLabel(messageText);
		message.setBounds(0, 0, parent.getWidth(), parent.getHeight() - (busy ? barHeight + 2 * MARGIN : 0));
		message.setTextInsets(new KInsets(MARGIN, MARGIN, MARGIN, MARGIN));
		message.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
		message.setForeground(KSkinManager.getColor("Dialog", "Content Foreground Neutral"));
		message.setWordwrap(true);
		message.setWordwrapLines(3);
		parent.add(message);
		if (busy) {
			bar = new KProgressBar(KProgressBar.HORIZONTAL, KProgressBar.STYLE_ROUNDED);
			bar.setBounds(2 * MARGIN, parent.getHeight() - barHeight - MARGIN, parent.getWidth() - 4 * MARGIN, barHeight);
			bar.setRange(0, 20);
			parent.add(bar);
			timer = new QTimer();
			timer.timeout.connect(this, "step()");
			timer.start(100);
		}
	}

	void step() {
		if (bar != null) {
			bar.setValue((bar.getValue() + 1) % 21);
		}
	}

	void setMessage(String text) {
		if (message != null) {
			message.setText(text);
		}
	}

	void setButtonEnabled(int button, boolean enabled) {
		if (button < buttons.length) {
			buttons[button].setEnabled(enabled);
		}
	}

	protected void buttonReleased(int button) {
	}

	protected int getButtonsCount() {
		return buttonTexts.length;
	}

	protected String getButtonText(int buttonNumber) {
		return buttonTexts[buttonNumber];
	}

	protected KMultipartImage getButtonIcon(int buttonNumber) {
		return null;
	}

	protected void release() {
		if (timer != null) {
			timer.dispose();
			timer = null;
		}
		message = null;
		bar = null;
		super.release();
	}
}
