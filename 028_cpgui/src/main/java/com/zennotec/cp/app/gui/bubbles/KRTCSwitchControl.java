package com.zennotec.cp.app.gui.bubbles;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;

/**
 * The room temperature bubble: its steps are the enabled modes, each a switch index (0 comfort,
 * 1 standby, 2 eco, 3 manual, 4 off) shown with its skin icon; the right header shows the
 * temperature text and opens the full-screen dialog through the action, unless that is
 * disabled.
 */
public class KRTCSwitchControl extends KStepSwitchControl {

	private static final String[] MODE_ICONS = { "061", "060", "057", "059", "058" };

	private int[] modes = new int[0];
	private boolean disableRTCFullscreen;

	public KRTCSwitchControl() {
		super("KRTCSwitchControl");
	}

	/**
	 * @param modes the switch indices to offer, in this order
	 */
	public void setModes(int[] modes) {
		int selected = getSelectedMode();
		this.modes = modes == null ? new int[0] : (int[]) modes.clone();
		QPixmap[] icons = new QPixmap[this.modes.length];
		for (int i = 0; i < icons.length; i++) {
			int mode = this.modes[i];
			KMultipartImage image = mode >= 0 && mode < MODE_ICONS.length ? KSkinManager.getImage("03", MODE_ICONS[mode]) : null;
			icons[i] = image == null ? null : image.getFrame(0);
		}
		setSteps(icons);
		setSelectedMode(selected);
	}

	/**
	 * @return the switch index of the selected mode, -1 for none
	 */
	public int getSelectedMode() {
		int item = getSelectedItem();
		return item < 0 || item >= modes.length ? -1 : modes[item];
	}

	/**
	 * Selects the mode with the switch index; a mode not offered clears the selection.
	 */
	public void setSelectedMode(int mode) {
		int item = -1;
		for (int i = 0; i < modes.length && item < 0; i++) {
			if (modes[i] == mode) {
				item = i;
			}
		}
		setSelectedItem(item);
	}

	public void setExpanded(boolean expanded) {
		if (expanded) {
			expand();
		} else {
			collapse();
		}
	}

	public void setDisableRTCFullscreen(boolean disable) {
		disableRTCFullscreen = disable;
	}

	protected void performHeaderPress(QPointF pressPos, boolean isLeftHeaderPress) {
		if (!isLeftHeaderPress && disableRTCFullscreen) {
			return;
		}
		super.performHeaderPress(pressPos, isLeftHeaderPress);
	}
}
