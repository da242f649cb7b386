package com.zennotec.cp.impl.gui.mplayer2;

/**
 * Static Utility methods, not directly bound to the FileBrowser or the 
 * MediaPlayer widget.
 */
public class MediaUtils {

    /**
     * Duration in seconds. Minutes are not capped at 59: 125 gives "02:05", 3725 gives "62:05".
     */
    public static String formatTime(long duration) {
	long minutes = duration / 60;
	long seconds = duration % 60;

	return formatTimeComponent(minutes) + ":" + formatTimeComponent(seconds);
    }

    private static String formatTimeComponent(long value) {
	return (value < 10) ? "0" + value : String.valueOf(value);
    }
    
    /**
     * Only the file name is lowercased, so extensions must be given in lower case to match.
     */
    public static boolean checkForExtension(String fileName, String[] extensions) {
	fileName = fileName.toLowerCase();
	for (int i = 0; i < extensions.length; i++) {
	    if (fileName.endsWith(extensions[i]))
		return true;
	}
	return false;
    }
    
    public static boolean isLoopAllowed(int mode) {
	// Only mode 8 allows looping.
	return mode == 8;
    }
    
    // maps a play mode to the file browser mode
    public static int getBrowserMode(int mode) {
	// Mode 2 maps to 4; every other mode maps to 1.
	switch (mode) {
	case 2:
	    return 4;
	default:
	    return 1;
	}
    }

}
