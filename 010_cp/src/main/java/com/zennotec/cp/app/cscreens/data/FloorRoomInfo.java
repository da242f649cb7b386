package com.zennotec.cp.app.cscreens.data;

/**
 * Interface for exposing a representative of the data for a particular room for a Floorplan.
 */
public interface FloorRoomInfo {
    
    /**
     * Gets the name of this room
     * @return the name of this room
     */
    public String getName();
    
    /**
     * Gets the x co-ordinates making up the area of this room in the floor plan
     * @return the x co-ordinates
     */
    public int[] getXCoordinates();
    
    /**
     * Gets the y co-ordinates making up the area of this room in the floor plan
     * @return the y co-ordinates
     */
    public int[] getYCoordinates();
    
    /**
     * Gets the data point id of the room link dp.
     * @return the id of the room link dp
     */
    public int getRoomLinkId();
    
    /**
     * Gets the fontsize to be used in representing this room on the floor plan
     * @return the font size to be used
     */
    public int getFontSize();
    
    /**
     * Gets the foreground color to be used in representing this room on the floor plan
     * @return the foreground color
     */
    public String getForeground();
    
    /**
     * The font size to be used in displaying the rooms state in the floor screen
     * @return the display font size
     */
    public int getStateDisplaySize();
    
    /**
     * Gets the left side state display color.
     * @return the name of the left side state display color
     */
    public String getStateDisplayLeftColor();
    
    /**
     * Gets the right side state display color.
     * @return the name of the right side state display color
     */
    public String getStateDisplayRightColor();
    
    /**
     * Gets the x co-ordinate to be used with the room name when displaying the floor
     * @return the x coordinate to be used for the room name display
     */
    public int getRoomNameX();
    
    /**
     * Gets the y co-ordinate to be used with the room name when displaying the floor
     * @return the y coordinate for displaying the rooms name
     */
    public int getRoomNameY();
    
    /**
     * Gets the x co-ordinate to be used with the room status when displaying the floor
     * @return the x coordinate of the rooms state display
     */
    public int getRoomStateX();
    
    /**
     * Gets the y co-ordinate to be used with the room status when displaying the floor
     * @return the y coordinate of the rooms state display
     */
    public int getRoomStateY();
    
    /**
     * Gets the current state to be drawn for this floor room.
     * @return the current state code
     */
    public byte getRoomState();
}
