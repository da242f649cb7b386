package com.zennotec.cp.app.cscreens;

import com.zennotec.cp.app.cscreens.data.PageInfo;

/**
 * Interface for the Control Screen's application service
 */
public interface CScreensApp {
    /**
     * Sets the gui handler to be used in handling system events.
     * @param guiHandler the gui handler
     */
    public void setGUIHandler(CScreensGUI guiHandler);

    /**
     * Gets the pageinfo instance representing the page information of the data.
     * @return the pageinfo of the data
     */
    public PageInfo getControlScreen();

    /**
     * Writes the current floor to the database
     */
    public void dbSaveCurrentFloor(int currentFloor);

    /**
     * Gets the last saved floor from the database
     * @return the last saved floor
     */
    public int dbGetCurrentFloor();

    /**
     * Reads the light status from the data points.
     * @param roomID the room ID of the room whose light status is to be fetched
     * @return the status of the light
     */
    public boolean readLightStatus(int roomID);

    /**
     * Reads the window status from the data point.
     * @param roomID the room ID of the room whose window status is to be fetched
     * @return the status of the window
     */
    public boolean readWindowStatus(int roomID);
}
