package com.zennotec.cp.app.gui.control;

import com.trolltech.qt.core.QRect;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A control frame with an off and an on button ("0" and "I") in its function area. Their
 * actions reach the listeners as ACTION_OFF and ACTION_ON of the frame; a press on the header
 * gives ACTION_PUSH.
 */
public class KPushButton2 extends KControlFrame {

	private KPushButton offButton;
	private KPushButton onButton;

	public KPushButton2(int rows, boolean control) {
		super(rows, control);
		offButton = createButton("0", KAction.ACTION_OFF);
		onButton = createButton("I", KAction.ACTION_ON);
		layoutButtons();
	}

	private KPushButton createButton(String text, final int actionType) {
		KPushButton button = new KPushButton(text, false) {
			protected int getActionType() {
				return actionType;
			}
		};
		button.setFont(KSkinManager.getFont("ControlFrame", "State Display Font"));
		button.setRounded(4);
		add(button);
		return button;
	}

	private void layoutButtons() {
		if (offButton == null) {
			return;
		}
		QRect off = functionArea(this, isRTL() ? 1 : 0, 2);
		QRect on = functionArea(this, isRTL() ? 0 : 1, 2);
		offButton.setBounds(off.x(), off.y(), off.width(), off.height());
		onButton.setBounds(on.x(), on.y(), on.width(), on.height());
	}

	protected void sizeChanged() {
		super.sizeChanged();
		layoutButtons();
	}

	protected void release() {
		offButton = null;
		onButton = null;
		super.release();
	}
}
