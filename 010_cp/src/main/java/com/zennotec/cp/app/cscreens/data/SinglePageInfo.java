package com.zennotec.cp.app.cscreens.data;

/**
 * Interface for exposing information regarding a normal STANDARD
 * screen defined in the control screen application.
 */
public interface SinglePageInfo extends PageInfo {
    
    /**
     * Gets the path to the image to be used as the background for this page.
     * @return the background image path
     */
    public String getImagePath();
    
    /**
     * Gets the number of states to be displayed in the background image.  States are drawn sequentially along the x-axis
     * @return the number of states in the background image
     */
    public int getStates();
    
    /**
     * Gets the controls from this page
     * @return the controls
     */
    public ControlInfo[] getControls();
}
