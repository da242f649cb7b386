/*
 * Holds the string identifiers of the control-panel application types. The activator reports
 * CP_WELCOME and CP_CS as the types its factory builds, and ControlScreen compares the type
 * against the CP_WELCOME value to detect the welcome screen.
 */
package com.zennotec.cp.impl.gui.cscreens;

/**
 * Each value equals its constant name with the first underscore replaced by a hyphen, for example
 * CP_STEPSWITCH is "CP-STEPSWITCH".
 */
public class ApplicationTypes {

    public static final String CP_WELCOME = "CP-WELCOME";
    public static final String CP_CS = "CP-CS";
    public static final String CP_PB1 = "CP-PB1";
    public static final String CP_PB2 = "CP-PB2";
    public static final String CP_PB3 = "CP-PB3";
    public static final String CP_PB4 = "CP-PB4";
    public static final String CP_STEPSWITCH = "CP-STEPSWITCH";
    public static final String CP_VALTXT = "CP-VALTXT";
    public static final String CP_DIM = "CP-DIM";
    public static final String CP_BLINDS = "CP-BLINDS";
    public static final String CP_RTC = "CP-RTC";
    public static final String CP_LINK = "CP-LINK";
    public static final String CP_WEBLINK = "CP-WEBLINK";
    public static final String CP_BRANEMEX = "CP-BRANEMEX";
    
}
