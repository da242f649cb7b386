package com.zennotec.cp.app.cscreens;

/**
 * Interface for the Control Screen's GUI layer handler
 */
public interface CScreensGUI {
    
    /**
     * Handles a change from the application service which requires a GUI update
     * @param roomID the roomID of the room whose light the application service has changed the status of.
     * @param status the status of the light being changed to
     */
    public void setLightStatus(int roomID, boolean status);
    
    /**
     * Handles a change from the application service which requires a GUI update
     * @param roomID the roomID of the room whose window the application service has changed the status of.
     * @param status the status of the window being changed to
     */
    public void setWindowStatus(int roomID, boolean status);
}
