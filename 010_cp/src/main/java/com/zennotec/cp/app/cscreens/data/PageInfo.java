package com.zennotec.cp.app.cscreens.data;

/**
 * Interface for exposing basic information from a configured page
 */
public interface PageInfo {
    
    /**
     * Gets the type of this page as defined in the configuration of the app
     * @return the type of the page (i.e. STANDARD, SWAP, ROOM, PLAN)
     */
    public String getType();
    
    /**
     * Gets the title to be used for this page as specified in the app config
     * @return the page title
     */
    public String getTitle();
    
    /**
     * Gets the access level required to access this page
     * @return the access level required for this page
     */
    public int getAccessLevel();
}
