package com.zennotec.cp.app.gui.basic;

import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * A push button with two states. A release flips the state before the listeners get the action,
 * which is ACTION_ON when toggled and ACTION_OFF when not; the toggle icon shows while toggled.
 */
public class KToggleButton extends KPushButton {

	protected boolean toggled;
	protected QPixmap toggleIcon;
	protected QPixmap highlightedToggleIcon;
	protected QPixmap disabledToggleIcon;

	public KToggleButton(String text) {
		super(text);
	}

	public void setToggleIcon(QPixmap icon) {
		toggleIcon = icon;
		highlightedToggleIcon = null;
		disabledToggleIcon = null;
		repaint();
	}

	public void setToggleIcon(KMultipartImage image) {
		if (image == null) {
			setToggleIcon((QPixmap) null);
			return;
		}
		toggleIcon = image.getFrame(0);
		highlightedToggleIcon = image.getFrame(1);
		disabledToggleIcon = image.getFrame(2);
		repaint();
	}

	public void setToggled(boolean toggled) {
		if (this.toggled != toggled) {
			this.toggled = toggled;
			repaint();
		}
	}

	public boolean isToggled() {
		return toggled;
	}

	public QPixmap getIcon() {
		return toggled && toggleIcon != null ? toggleIcon : super.getIcon();
	}

	public QPixmap getHighlightedIcon() {
		if (toggled && toggleIcon != null) {
			return highlightedToggleIcon != null ? highlightedToggleIcon : toggleIcon;
		}
		return super.getHighlightedIcon();
	}

	public QPixmap getDisabledIcon() {
		if (toggled && toggleIcon != null) {
			return disabledToggleIcon != null ? disabledToggleIcon : toggleIcon;
		}
		return super.getDisabledIcon();
	}

	public QPixmap getCurrentIcon() {
		if (!isEnabled()) {
			return getDisabledIcon();
		}
		if (isHighlighted() || isPressed()) {
			return getHighlightedIcon();
		}
		return getIcon();
	}

	protected int getActionType() {
		return toggled ? KAction.ACTION_ON : KAction.ACTION_OFF;
	}

	protected void performRelease(int kType) {
		setToggled(!toggled);
		super.performRelease(kType);
	}

	protected void release() {
		toggleIcon = null;
		highlightedToggleIcon = null;
		disabledToggleIcon = null;
		super.release();
	}
}
