package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * One application button cell split into 1 to 3 push buttons side by side below the function
 * line. A single button sends ACTION_PUSH; of two the left sends ACTION_LEFT and the right
 * ACTION_RIGHT; of three the middle one sends ACTION_PUSH.
 */
public class KPushButtonPanel extends KActionPanel {

	private KPushButton[] buttons;
	private boolean separator;

	public KPushButtonPanel(int buttonCount) {
		super("KPushButtonPanel", false);
		buttons = new KPushButton[Math.max(1, buttonCount)];
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new KPushButton((String) null, false);
			buttons[i].setBackgroundBrush(null);
			buttons[i].setDisabledBackgroundBrush(null);
			add(buttons[i]);
		}
		KControlPanelUI.setRoundedAndShadow(this);
		setSize(GUIConstants.getApplicationButtonSize());
		setBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("ControlFrame", "Function Area Background", 0, 0, 0,
				(int) getHeight())));
	}

	public KPushButton getPushButton(int index) {
		return buttons[index];
	}

	public int getPushButtonCount() {
		return buttons.length;
	}

	public void setPushButtonIcon(int index, KMultipartImage icon) {
		buttons[index].setIcon(icon);
	}

	public void setPushButtonEnabled(int index, boolean enabled) {
		buttons[index].setEnabled(enabled);
	}

	public void setPushButtonHighlighted(int index, boolean highlighted) {
		buttons[index].setHighlighted(highlighted);
	}

	public void setPushButtonVisible(int index, boolean visible) {
		buttons[index].setVisible(visible);
	}

	/**
	 * With the separator, etched lines are drawn between the buttons.
	 */
	public void setSeparator(boolean separator) {
		this.separator = separator;
		layoutButtons();
		repaint();
	}

	public void setBackgroundBrush(QBrush brush) {
		super.setBackgroundBrush(brush);
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].setBackgroundBrush(brush);
			}
		}
	}

	public void setDisabledBackgroundBrush(QBrush brush) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setDisabledBackgroundBrush(brush);
		}
	}

	public void setPressedBackgroundBrush(QBrush brush) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setPressedBackgroundBrush(brush);
		}
	}

	public void setFunctionLineHeight(int height) {
		super.setFunctionLineHeight(height);
		layoutButtons();
	}

	protected void sizeChanged() {
		super.sizeChanged();
		layoutButtons();
	}

	private void layoutButtons() {
		if (buttons == null) {
			return;
		}
		double top = getFunctionLineHeight();
		double height = Math.max(0, getHeight() - top);
		int count = buttons.length;
		for (int i = 0; i < count; i++) {
			int position = isRTL() ? count - 1 - i : i;
			double x0 = separatorX(position);
			double x1 = separatorX(position + 1);
			if (separator && position > 0) {
				x0 += 1;
			}
			if (separator && position < count - 1) {
				x1 -= 1;
			}
			buttons[i].setBounds(x0, top, Math.max(0, x1 - x0), height);
		}
	}

	private int separatorX(int position) {
		return (int) Math.round(position * getWidth() / buttons.length);
	}

	/**
	 * The action type of the button at the index.
	 */
	protected int getActionType(int index) {
		if (buttons.length == 1 || (buttons.length == 3 && index == 1)) {
			return KAction.ACTION_PUSH;
		}
		return index == 0 ? KAction.ACTION_LEFT : KAction.ACTION_RIGHT;
	}

	protected KAction mapActionEvent(int kType, KAction action) {
		for (int i = 0; i < buttons.length; i++) {
			if (action.getSource() == buttons[i]) {
				return new KAction(this, getActionType(i));
			}
		}
		return null;
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		if (!separator || buttons.length < 2) {
			return;
		}
		int top = getFunctionLineHeight();
		int bottom = (int) getHeight();
		painter.save();
		for (int i = 1; i < buttons.length; i++) {
			int x = separatorX(i) - 1;
			painter.setPen(new QPen(KSkinManager.getColor("ControlFrame", "Separator 1")));
			painter.drawLine(x, top, x, bottom);
			painter.setPen(new QPen(KSkinManager.getColor("ControlFrame", "Separator 2")));
			painter.drawLine(x + 1, top, x + 1, bottom);
		}
		painter.restore();
	}

	protected void release() {
		buttons = null;
		super.release();
	}
}
