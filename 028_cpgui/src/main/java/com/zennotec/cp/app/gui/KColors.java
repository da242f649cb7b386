package com.zennotec.cp.app.gui;

/**
 * Keys of the skin colors and gradients inside a section.
 */
public interface KColors {

	public static final String COLOR_BACKGROUND = "Background";
	public static final String COLOR_FOREGROUND = "Foreground";
	public static final String COLOR_DISABLED_BACKGROUND = "Disabled Background";
	public static final String COLOR_HIGHLIGHT_BACKGROUND = "Highlight Background";
	public static final String COLOR_HEADLINE_BACKGROUND = "Headline Background";
	public static final String COLOR_HEADLINE_ACTIVATED = "Headline Activated";
	public static final String COLOR_HEADER_FOREGROUND = "Header Foreground";
	public static final String COLOR_HEADER_FOREGROUND_NEUTRAL = "Header Foreground Neutral";
	public static final String COLOR_CONTENT_FOREGROUND_NEUTRAL = "Content Foreground Neutral";
	public static final String COLOR_SEPARATOR_1 = "Separator 1";
	public static final String COLOR_SEPARATOR_2 = "Separator 2";
	public static final String COLOR_FUNCTION_AREA_BACKGROUND = "Function Area Background";
	public static final String COLOR_DISABLED_FUNCTION_AREA_BACKGROUND = "Disabled Function Area Background";
	public static final String COLOR_FUNCTION_LINE_NEUTRAL = "Function Line Neutral";
	public static final String COLOR_FUNCTION_LINE_TEMPERATURE = "Function Line Temperature";
	public static final String COLOR_POSITIVE_BACKGROUND = "Positive background";
	public static final String COLOR_POSITIVE_PRESSED_BACKGROUND = "Positive pressed background";
	public static final String COLOR_NEGATIVE_BACKGROUND = "Negative background";
	public static final String COLOR_NEGATIVE_PRESSED_BACKGROUND = "Negative pressed background";
	public static final String COLOR_ROOM_PICTURE_OVERLAY = "Room Picture Overlay";
	public static final String COLOR_CLOSE_BUTTON_BACKGROUND = "Close Button Background";
	public static final String COLOR_CONTROLS_BACKGROUND = "Controls Background";
	public static final String COLOR_FILLED_SLIDER_AREA = "Filled Slider Area";
	public static final String COLOR_FOG = "Fog";
}
