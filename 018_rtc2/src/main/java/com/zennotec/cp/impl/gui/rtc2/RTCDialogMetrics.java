/*
 * Holds pixel sizes and positions for the room-temperature dialog, picking values for the 9-inch
 * or larger screen, and uses the fan flag to choose the dialog size and main-area height. The
 * constructor derives the other right-aligned x positions and the fan-coil y from these choices.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.gui.basic.KUtils;
import com.trolltech.qt.core.QSizeF;

public class RTCDialogMetrics {

	public static final int SEPARATOR_SIZE = 2;
	
	private final int RTC_DIALOG_WIDTH_WITH_FAN = KUtils.is9Inch() ? 700 : 960;
	private final int RTC_DIALOG_WIDTH_WITHOUT_FAN = KUtils.is9Inch() ? 700 : 880;
	private final int RTC_DIALOG_HEIGHT_WITHOUT_FAN = KUtils.is9Inch() ? 310 : 435;
	private final int RTC_DIALOG_HEIGHT_WITH_FAN = KUtils.is9Inch() ? 380 : 525;

	final int RTC_DIALOG_WIDTH;
	final int RTC_DIALOG_HEIGHT;
	final int STATUS_ICON_Y = KUtils.is9Inch() ? 1 : 3;
	final QSizeF RTC_DIALOG_SIZE;
	final int RTC_HEADER_TITLE_MAX_WIDTH;
	final int RTC_HEADER_INFO_MAX_WIDTH = KUtils.is9Inch() ? 214 : 280;
	final int HEADER_HEIGHT = KUtils.is9Inch() ? 22 : 32;
	
	final int MAIN_AREA_HEIGHT;
	private final int MAIN_AREA_HEIGHT_WITHOUT_FAN = KUtils.is9Inch() ? 240 : 336;
	private final int MAIN_AREA_HEIGHT_WITH_FAN = KUtils.is9Inch() ? 310 : 426;

	final int MODES_AREA_HEIGHT = KUtils.is9Inch() ? 58 : 84;
	final int MODES_AREA_X = KUtils.is9Inch() ? 23 : 19;
	
	final int BUTTONS_ICON_SIZE = KUtils.is9Inch() ? 40 : 56;
	
	final int MODE_BUTTONS_PADDING = KUtils.is9Inch() ? 28 : 38;
	final int HEATING_MODES_RIGHT_PADDING = KUtils.is9Inch() ? 33 : 47;
	final int HEATING_ICONS_PADDING = KUtils.is9Inch() ? 28 : 47;
	final int HEATING_MODES_X;
	
	final int FAN_MANUAL_BUTTON_RIGHT_PADDING = KUtils.is9Inch() ? 40 : 110;
	final int FAN_MANUAL_BUTTON_X;
	final int FAN_AUTOMATIC_BUTTON_X;
	final int FAN_BUTTONS_SEPARATOR_X;
	
	final int FAN_COIL_LEFT_PADDING = KUtils.is9Inch() ? 80 : 110;
	final int FAN_COIL_RIGHT_PADDING = KUtils.is9Inch() ? 28 : 36;
	final int FAN_COIL_BUTTON_WIDTH = FAN_COIL_LEFT_PADDING + BUTTONS_ICON_SIZE + FAN_COIL_RIGHT_PADDING;
	final int FAN_COIL_X = FAN_COIL_BUTTON_WIDTH;
	
	final int FAN_COIL_Y;
	final int FAN_COIL_HEIGHT = KUtils.is9Inch() ? 44 : 62;
	final int FAN_COIL_WIDTH = KUtils.is9Inch() ? 390 : 534;
	final int FAN_COIL_BOTTOM_PADDING = KUtils.is9Inch() ? 46 : 58;
	
	final int FAN_COIL_SEPARATOR_HEIGHT = KUtils.is9Inch() ? 36 : 50;
	
	private final boolean hasFanControl;

	public RTCDialogMetrics(boolean hasFanControl) {
		this.hasFanControl = hasFanControl;
		// Without fan control, the larger screen gives an 880 by 435 dialog; with it, 960 by 525.
		// The 9-inch screen stays 700 wide in both cases.
		RTC_DIALOG_WIDTH = hasFanControl? RTC_DIALOG_WIDTH_WITH_FAN : RTC_DIALOG_WIDTH_WITHOUT_FAN;
		RTC_DIALOG_HEIGHT = hasFanControl? RTC_DIALOG_HEIGHT_WITH_FAN : RTC_DIALOG_HEIGHT_WITHOUT_FAN;
		RTC_DIALOG_SIZE = new QSizeF(RTC_DIALOG_WIDTH, RTC_DIALOG_HEIGHT);
		RTC_HEADER_TITLE_MAX_WIDTH = RTC_DIALOG_WIDTH - (KUtils.is9Inch() ? 270 : 351);
		// Places two icons and three paddings from the right edge; on the larger screen without
		// fan control, this is 880 - (47 + 141 + 112 + 2) = 578.
		HEATING_MODES_X = RTC_DIALOG_WIDTH - (HEATING_MODES_RIGHT_PADDING + 3 * HEATING_ICONS_PADDING + 2 * BUTTONS_ICON_SIZE + 2);
		// On the larger screen with fan control, the manual button is at 960 - (110 + 56) = 794,
		// with the separator at 792 and the automatic button at 736.
		FAN_MANUAL_BUTTON_X = RTC_DIALOG_WIDTH - (FAN_MANUAL_BUTTON_RIGHT_PADDING + BUTTONS_ICON_SIZE);
		FAN_BUTTONS_SEPARATOR_X = FAN_MANUAL_BUTTON_X - 2;
		FAN_AUTOMATIC_BUTTON_X = FAN_BUTTONS_SEPARATOR_X - BUTTONS_ICON_SIZE;
		MAIN_AREA_HEIGHT = hasFanControl? MAIN_AREA_HEIGHT_WITH_FAN : MAIN_AREA_HEIGHT_WITHOUT_FAN;
		// Bottom-anchored inside the main area, so with fan control on the larger screen it is 426
		// - (62 + 58) = 306.
		FAN_COIL_Y = MAIN_AREA_HEIGHT - (FAN_COIL_HEIGHT + FAN_COIL_BOTTOM_PADDING);
	}
	
}
