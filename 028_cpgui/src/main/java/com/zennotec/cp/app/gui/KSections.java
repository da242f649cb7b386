package com.zennotec.cp.app.gui;

/**
 * Names of the skin sections that hold colors, fonts and gradients.
 */
public interface KSections {

	public static final String SECTION_DEFAULTS = "Defaults";
	public static final String SECTION_SCENE = "Scene";
	public static final String SECTION_PAGE_TITLE = "PageTitle";
	public static final String SECTION_STATUS_BAR = "StatusBar";
	public static final String SECTION_STATUS_BAR_FLAG = "StatusBarFlag";
	public static final String SECTION_CONTROL_SCREEN = "ControlScreen";
	public static final String SECTION_FLOORPLAN_VIEW = "Floorplan View";
	public static final String SECTION_CONTROL_FRAME = "ControlFrame";
	public static final String SECTION_PUSH_BUTTON = "PushButton";
	public static final String SECTION_SELECTION_LIST = "SelectionList";
	public static final String SECTION_DIALOG = "Dialog";
	public static final String SECTION_FLYOUT = "Flyout";
	public static final String SECTION_BROWSER = "Browser";
	public static final String SECTION_MEDIA = "Media";
	public static final String SECTION_IMAGE_MESSAGING = "ImageMessaging";
	public static final String SECTION_VOLUME_CONTROL = "VolumeControl";
}
