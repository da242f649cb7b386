package com.zennotec.cp.app.gui.control;

import com.trolltech.qt.core.QRect;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The control frame of a scene that is switched on and off: one button in the function area,
 * lit while the scene is active. Its action reaches the listeners as ACTION_ON while inactive
 * and as ACTION_OFF while active; the state itself changes only through setActiveState and
 * setInactiveState.
 */
public class KSceneControl1 extends KControlFrame {

	private KPushButton button;
	private boolean activated;

	public KSceneControl1(int rows, boolean control) {
		super(rows, control);
		button = new KPushButton((String) null, false) {
			protected int getActionType() {
				return activated ? KAction.ACTION_OFF : KAction.ACTION_ON;
			}
		};
		button.setRounded(4);
		add(button);
		layoutButton();
	}

	public void setActiveState() {
		setActivated(true);
	}

	public void setInactiveState() {
		setActivated(false);
	}

	public boolean isActivated() {
		return activated;
	}

	private void setActivated(boolean activated) {
		this.activated = activated;
		updateButton();
	}

	private void updateButton() {
		if (button == null) {
			return;
		}
		int size = Math.max(8, (int) button.getHeight() - 8);
		QColor color = KSkinManager.getColor("SelectionList", "Foreground");
		button.setIcon(createSymbol(SYMBOL_POWER, size, color));
		button.setDisabledIcon(createSymbol(SYMBOL_POWER, size, new QColor(color.red(), color.green(), color.blue(), 80)));
		int height = (int) Math.max(1, button.getHeight());
		button.setBackgroundBrush(new QBrush(activated ? KSkinManager.getLinearGradient("SelectionList", "Headline Activated", 0, 0, 0, height)
				: KSkinManager.getLinearGradient("PushButton", "Background", 0, 0, 0, height)));
	}

	private void layoutButton() {
		if (button == null) {
			return;
		}
		QRect area = functionArea(this, 0, 1);
		button.setBounds(area.x(), area.y(), area.width(), area.height());
		updateButton();
	}

	protected void sizeChanged() {
		super.sizeChanged();
		layoutButton();
	}

	protected void release() {
		button = null;
		super.release();
	}
}
