package com.zennotec.cp.app.gui;

/**
 * Groups of the skin images.
 */
public interface KImages {

	public static final String IMAGES_STATUS_BAR = "01";
	public static final String IMAGES_CONTROL_FRAME = "03";
	public static final String IMAGES_STATE_DISPLAY = "04";
	public static final String IMAGES_NAVIGATION = "05";
	public static final String IMAGES_BUTTONS = "06";
	public static final String IMAGES_LIST_VIEW = "08";
	public static final String IMAGES_DIALOG = "11";
}
