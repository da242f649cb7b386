package com.zalnoren.mbs.services.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Aspect ratio values run from 0 to ASPECT_NUM_RATIOS - 1. A new ratio needs the next free value
 * and a larger ASPECT_NUM_RATIOS.
 */
public interface AdvancedVideoControl extends Control {

    /**
     * Enables/disables deinterlacing filter.
     *
     * @param deinterlace - if true apply deinterlace filter
     */
    public void setDeinterlace(boolean deinterlace) throws MediaException;

    /**
     * Returns whether deinterlacing filter is applied or not.
     */
    public boolean isDeinterlace() throws MediaException;

	/**
	 * Names a change of the deinterlace setting, alongside ASPECT_CHANGED and PAN_SCAN_CHANGED.
	 */
	String DEINTERLACE_CHANGED = "deinterlaceChanged";

    /**
     * Sets aspect ratio to one of the predefined ASPECT_* values.
	 */
    public void setAspectRatio(int aspectRatio) throws MediaException;
    
    /**
     * Returns current aspect ratio.
     */
    public int getAspectRatio() throws MediaException;
    
     /**
     * Auto aspect ratio: depends on video stream.
     */
    public final static int ASPECT_AUTO = 0;
    /**
     * Square aspect ratio: 1:1.
     */
    public final static int ASPECT_SQUARE = 1;
    /**
     * 4:3 aspect ratio.
     */
    public final static int ASPECT_4_3 = 2;
    /**
     * Anamorphic aspect ratio.
     */
    public final static int ASPECT_ANAMORPHIC = 3;
    /**
     * DVB aspect ratio.
     */
    public final static int ASPECT_DVB = 4;
    /**
     * Number of aspect ratio values.
     */
    public final static int ASPECT_NUM_RATIOS = 5;
    
    public final static String ASPECT_CHANGED = "aspectChanged";

    /**
     * Uses pan-scan video.
     */
	public void setPanScan(boolean panScan) throws MediaException;

	public boolean isPanScan() throws MediaException;
    
    public final static String PAN_SCAN_CHANGED = "panScanChanged";
    
}
