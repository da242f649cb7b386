package com.zennotec.cp.app.cscreens.data;

/**
 * Interface for exposing information regarding a Swap based screen
 * defined in the control screen application.
 */
public interface MultiPageInfo extends PageInfo {
    
    /**
     * Gets the pages contained in this multi page.
     * @return the pages
     */
    public PageInfo[] getPages();
}
