package com.zennotec.cp.app.cscreens.data;

/**
 * Exposes a representation of the data for a specific floor in the Control Screen.
 */
public interface FloorInfo extends PageInfo {
    
    /**
     * Gets the path to the outline of the floor as specified in the settings.
     * @return the outline path
     */
    public String getOutlinePath();
    
    /**
     * Funcion to get the rooms on this floor
     * @return the rooms on this floor
     */
    public FloorRoomInfo[] getFloorRooms();
}
