package com.zennotec.cp.app.cscreens.data;

/**
 * Interface for the control information for the Control Screen application.
 */
public interface ControlInfo {
    
    /**
     * Gets the x co-ordinate of the control
     * @return the x co-ordinate
     */
    public int getX();
    
    /**
     * Gets the y co-ordinate of the control
     * @return the y co-ordinate
     */
    public int getY();
    
    /**
     * Gets the application type's this control controls
     * @return the application type
     */
    public String getApplicationType();
    
    /**
     * Gets the application instance's this control controls
     * @return the application instance id
     */
    public int getInstanceId();
}
