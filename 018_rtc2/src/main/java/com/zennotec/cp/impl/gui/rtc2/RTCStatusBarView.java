/*
 * Status-bar panel that shows a status icon, a mode icon and a text label, with a transparent push
 * button over the whole panel that opens the controller's dialog on a short or a long release. All
 * sizes are picked once per instance for either the 9-inch or the other screen layout. Icon x
 * positions come from a slot width of icon size plus padding. After setTempDisplayMode,
 * setStateIcon and setCurrentMode return early, so both icons stay blank. Each click first passes
 * an access-level check, and the click is retried through AccessControl if the level is too low.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.gui.AccessControl;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.gui.util.AccessControlRunnable;
import com.zennotec.cp.app.guimodel.TemperaturePlugin;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QPixmap;

public class RTCStatusBarView extends KPanel implements RTCCompactView, TemperaturePlugin
{
	private final int BASE_WIDTH = KUtils.is9Inch() ? 73 : 98;
	private final int HEIGHT = KUtils.is9Inch() ? 41 : 58;
	
	private final int ICONS_BOTTOM_PADDING = KUtils.is9Inch() ? 10 : 13;
	private final int LEFT_PADDING = KUtils.is9Inch() ? 10 : 15;
	private final int TEXT_WIDTH = BASE_WIDTH - LEFT_PADDING;
	private final int ICON_PADDING = KUtils.is9Inch() ? 5 : 8;

	private final int ICON_SIZE = KUtils.is9Inch() ? 20 : 26;
	/**
	 * Icons sit ICONS_BOTTOM_PADDING above the bottom edge; on the larger layout, 58 - 13 - 26 =
	 * 19.
	 */
	private final int ICON_Y = HEIGHT - ICONS_BOTTOM_PADDING - ICON_SIZE;

	// indexed by mode number
	private final KMultipartImage[] MODE_ICONS = {
		KSkinManager.getImage("01", "030"),
		KSkinManager.getImage("01", "011"),
		KSkinManager.getImage("01", "031"),
		KSkinManager.getImage("01", "014"),
		KSkinManager.getImage("01", "010") };

	private final RTCController rtcController;

	private KLabel textLabel;

	private KLabel modeIcon;
	private KLabel statusIcon;
	private KPushButton button;

	private boolean tempDisplayMode;

	public RTCStatusBarView(RTCController rtcController, boolean isHeatingModeVisible)
	{
		this.rtcController = rtcController;
		// Reserves two icon slots beside BASE_WIDTH, which on the larger layout gives 98 + 2 * (26
		// + 8) = 166; initGUI reads getWidth for the button, so setSize must run first.
		setSize(calculatetWidth(2), HEIGHT);

		initGUI();
	}

	protected void release() {
		textLabel = null;
		modeIcon = null;
		statusIcon = null;
		button = null;

		super.release();
	}
	
	private void initGUI()
	{
		int position = 0;
		// add status icon
		statusIcon = new KLabel();
		statusIcon.setBounds(getIconX(position++), ICON_Y, ICON_SIZE, ICON_SIZE);
		add(statusIcon);

		// add mode icon
		modeIcon = new KLabel();
		modeIcon.setBounds(getIconX(position++), ICON_Y, ICON_SIZE, ICON_SIZE);
		add(modeIcon);

		// add text label
		textLabel = new KLabel();
		// The text starts at slot 2, right after both icons: 15 + 2 * 34 = 83 on the larger
		// layout, and TEXT_WIDTH 83 then ends exactly at the panel width of 166.
		textLabel.setBounds(getIconX(2), 0, TEXT_WIDTH, HEIGHT);
		textLabel.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
		textLabel.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
		textLabel.setFont(KSkinManager.getFont("StatusBar", "Font"));
		textLabel.setForeground(KSkinManager.getColor("StatusBar", "Foreground"));
		add(textLabel);

		// transparent button covering the whole status bar
		button = new KPushButton(null);
		// Sized to the full panel so a tap anywhere reaches handleClick.
		button.setBounds(0, 0, getWidth(), getHeight());
		add(button);
		button.addKActionListener(new KActionAdapter() {
			public void releasedShort(KAction e) {
				handleClick();
			}

			public void releasedLong(KAction e) {
				// A long press is treated the same as a short one.
				this.releasedShort(e);
			}
		});

	}

	public void setSizeChangeListener(KChangeListener listener)
	{
	}

	public KComponent getStatusComponent()
	{
		return this;
	}

	@Override
	public void handleClick() {
		// Below the required level, the check goes to AccessControl with a callback that calls
		// handleClick again only if the level has since risen; denial does nothing, and this call
		// never opens the dialog itself.
		if (!hasAccess()) {
			AccessControl.checkAccess(getAccessLevel(),
					new AccessControlRunnable() {
						public void safeRun() {
							if (hasAccess()) {
								handleClick();
							}
						}

						public void noAccess() {
						}
					});
			return;
		}

		// The button's enabled state comes from setDialogEnabled, so a disabled button also blocks
		// the dialog when handleClick is called directly.
		if (button.isEnabled()) {
			rtcController.showDialog();
		}
	}

	@Override
	public void setEnabled(boolean isCFEnabled) {
		//do nothing - just block setEnabled to be called
	}

	@Override
	public void setTemperatureVisible(boolean show) {
	}

	public void setText(String text)
	{
		textLabel.setText(text);
	}

	public void setStateIcon(QPixmap image)
	{
		if (tempDisplayMode) {
			return;
		}

		statusIcon.setIcon(image);
	}

	public void setCurrentMode(Integer mode)
	{
		if (tempDisplayMode) {
			return;
		}

		// Frost-protection mode shows no mode icon at all.
		if (mode == RTCModes.HEAT_FROST_PROTECTION_MODE)
		{
			modeIcon.setIcon((QPixmap) null);
		}
		else
		{
			QPixmap icon = getModeIcon(mode);
			modeIcon.setIcon(icon);
		}
	}

	@Override
	public void enabledModesChanged() {
		//do nothing
	}

	@Override
	public void setHeadlineText(String headlineText) {
		//do nothing
	}

	@Override
	public void setHeatingOperation(int mode) {
		//do nothing
	}

	public void setErrorState(boolean inError) {
		// Only clears the icon; passing false restores nothing until the next setCurrentMode call.
		if (inError) {
			modeIcon.setIcon( (QPixmap) null);
		}
	}

	public void setDialogEnabled(boolean isEnabled) {
		button.setEnabled(isEnabled);
	}
	
	@Override
	public void setTempDisplayMode() {
		// The flag is never cleared in this class, so icon updates stay blocked from here on, and
		// the setEnabled call below is the empty override.
		tempDisplayMode = true;
		statusIcon.setIcon( (QPixmap) null);
		modeIcon.setIcon( (QPixmap) null);
		setEnabled(false);
	}

	private int getIconX(int position) {
		// Position 1 on the larger layout: 15 + 1 * (26 + 8) = 49.
		return LEFT_PADDING + position * (ICON_SIZE + ICON_PADDING);
	}

	private int calculatetWidth(int iconsCount) {
		return BASE_WIDTH + (iconsCount * (ICON_SIZE + ICON_PADDING));
	}

	private QPixmap getModeIcon(Integer mode) {
		if (mode == null) {
			return null;
		}

		// The mode value is used directly as the array index, so it must lie from 0 to 4; frame 0
		// of that image is shown.
		KMultipartImage image = MODE_ICONS[mode.intValue()];
		return image.getFrame(0);
	}

	final boolean hasAccess() {
		// A higher current level meets any lower requirement.
		return AccessControl.getCurrentLevel() >= getAccessLevel();
	}
}
