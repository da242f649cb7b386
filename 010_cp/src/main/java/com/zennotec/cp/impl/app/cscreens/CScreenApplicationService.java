package com.zennotec.cp.impl.app.cscreens;

import com.zennotec.cp.app.appmodel.ApplicationFactory;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.cscreens.CScreensApp;
import com.zennotec.cp.app.cscreens.CScreensGUI;
import com.zennotec.cp.app.cscreens.data.PageInfo;
import com.zennotec.cp.impl.app.cscreens.data.MultiPageInfoImpl;
import com.zennotec.cp.impl.app.cscreens.data.SinglePageInfoImpl;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.DefaultCPConfigurable;
import com.zennotec.cp.sys.config.StateNode;
import com.zalnoren.mbs.services.db.DB;

import java.io.IOException;

/**
 * The implementation of the control screen app's application
 * service.  Responsible for the creation of the MultiPageInfo
 * and SinglePageInfo class implementations based on the
 * configuration of the app.
 */
public class CScreenApplicationService extends ApplicationService implements CScreensApp{
    
    /**static final strings used for the various screen types*/
    private static final String STANDARD = "STANDARD";
    private static final String SWAP = "SWAP";
    private static final String ROOM = "ROOM";
    private static final String PLAN = "PLAN";
    
    //DB key of the current floor; the last element is replaced with the app type and instance id
    private final String[] floor = new String[] {"CScreens", "Floor", ""};
    
    /**gui handler for event notifications*/
    private CScreensGUI guiHandler;
    
    /**the page for the app layer configuration*/
    private PageInfo pageInfo;
    
    
    public CScreenApplicationService(String appType, int appId, ApplicationFactory factory) {
        super(appType, appId, factory);
        
        //force creation of a 'null' root node for CP-WELCOME applications
        if((this.root == null) && "CP-WELCOME".equals(getType())) {
            this.root = new ConfigNode();
            this.root.setName("CP-WELCOME");
        }
        
        // Makes the DB key per instance: type CP-CS with id 3 gives CScreens/Floor/CP-CS3, and the
        // shared welcome service gives CP-WELCOME-1.
        floor[2] = appType + appId;
    }
    
    //returns the groupids for this app
    protected String[] getDataTypesPath() {
        ConfigNode screenConfigNode = getScreenConfigNode();
        if(screenConfigNode == null) {
            return super.getDataTypesPath();
        }
        String type = screenConfigNode.getName();
        // SWAP and PLAN screens keep their data types under their own node, e.g. {"PLAN"}; other
        // modes use the inherited path.
        if(SWAP.equals(type) || PLAN.equals(type)) {
            return new String[]{type};
        } else {
            return super.getDataTypesPath();
        }
    }
    
    //returns the datapoint ids for this app
    protected String[] getDataPointsPath() {
        ConfigNode screenConfigNode = getScreenConfigNode();
        if(screenConfigNode == null) {
            return super.getDataPointsPath();
        }
        String type = screenConfigNode.getName();
        // Likewise a PLAN screen reads its data points from {"PLAN", "DATA_POINTS"}.
        if(SWAP.equals(type) || PLAN.equals(type)) {
            return new String[]{type, "DATA_POINTS"};
        } else {
            return super.getDataPointsPath();
        }
    }
    
    //any cleanup that needs to take place if the app is uninstalled
    public void deleteApp() {
        super.deleteApp();
        pageInfo = null;
    }
    
    protected void configurationInitted() {
        super.configurationInitted();
        //Clear the DB !
        DB db = Activator.getDB();
        if(db != null) {
            try {
                db.delete(floor);
            }catch(IOException ioe) {
            }
        }
        Activator.ungetDB();
        
        pageInfo = readConfig();
    }
    
    public void initDefaultConfiguration() {
        super.initDefaultConfiguration();
        pageInfo = readConfig();
    }
    
    /**
     * Gets the ConfigNode instance for the configuration item that determines the
     * screen mode being used
     * @return the config node for the screebn mode
     */
    private ConfigNode getScreenConfigNode() {
        ConfigNode config = super.getConfig();
        if(config == null) {
            return null;
        }
        // The first child names the screen mode (STANDARD, SWAP, ROOM or PLAN).
        return config.getChildAt(0);
    }
    
    /**
     * Read the configuration of the defined application, using the
     * data read to create the respective PageInfo base on the screen
     * type defined.
     * @return the created pageinfo from this apps config
     */
    private PageInfo readConfig() {
        ConfigNode currentNode = getScreenConfigNode();
        if(currentNode == null) {
            return null;
        }
        
        //Determine the mode we're in
        String type = currentNode.getName();
        
        //create the config info type based on what mode we're in
        PageInfo pageInfo = null;        
        // Any other mode name leaves the page null, so getControlScreen rereads the config on each
        // call.
        if(STANDARD.equals(type)) {
            pageInfo = new SinglePageInfoImpl(this, currentNode, null);
        } else if(SWAP.equals(type) || ROOM.equals(type) || PLAN.equals(type)) {
            pageInfo = new MultiPageInfoImpl(this, currentNode);
        }
        
        return pageInfo;
    }
    
    /**
     * The application service's inherited handle request method.
     * Called when a data point requests a change to be made.
     * @param dpID the id of the datapoint that has changed
     * @param newData the objectified change to be made
     */
    public void handleRequest(int dpID, Object newData) {
        // Data points come in pairs per room, even for the light and odd for the window: dpID 6 is
        // room 3's light, dpID 7 room 3's window. newData must be a Boolean.
        int roomID = dpID/2; //Calculate the roomID
        boolean value = ((Boolean)newData).booleanValue();
        if((dpID % 2) == 0) { //check for even (ie: light)
            if(this.guiHandler != null) {
                this.guiHandler.setLightStatus(roomID, value);
            }
        } else { //odd is for window
            if(this.guiHandler != null) {
                this.guiHandler.setWindowStatus(roomID, value);
            }
        }
    }
    
    /**
     * Unsupported.  Control screen application does not return state information
     * @return null always
     */
    public StateNode getState() {
        return null;
    }
    
    public void setGUIHandler(CScreensGUI guiHandler) {
        this.guiHandler = guiHandler;
    }
    
    public void dbSaveCurrentFloor(int currentFloor) {
        DB db = Activator.getDB();
        if(db != null) {
            try {
                // Stored as a decimal string so dbGetCurrentFloor can parse it back with
                // Integer.parseInt.
                db.setValue(floor, String.valueOf(currentFloor), (byte)2);
            } catch(IOException ioe) {
            }
        }
        Activator.ungetDB();
    }
    
    public int dbGetCurrentFloor() {
        // Stays 0 when there is no DB, no saved value, or the read fails.
        int currentFloor = 0;
        DB db = Activator.getDB();
        if(db != null) {
            try {
                String temp = (String)db.getValue(floor);
                if(temp != null) {
                    currentFloor = Integer.parseInt(temp);
                }
            } catch(IOException ioe) {
            }
        }
        Activator.ungetDB();
        return currentFloor;
    }
    
    /**
     * Gets the boolean status from the passed in ID through the app layer.
     * @param dpID the datapoint id to get the status of
     * @param roomID the roomID to be used
     * @return the boolean status of the reading
     */
    private boolean getStatusDP(int dpID, int roomID) {
        // An unset data point reads as false.
        Boolean b = (Boolean)(getDataPointValue(dpID, Boolean.FALSE));
        return b.booleanValue();
    }
    
    public boolean readLightStatus(int roomID) {
        // Inverse of the pairing in handleRequest: room 3 maps to dpID 6 here and 7 for its
        // window.
        int dpID = (roomID)*2;
        return getStatusDP(dpID, roomID);
    }
    
    public boolean readWindowStatus(int roomID) {
        int dpID = ((roomID)*2)+1;
        return getStatusDP(dpID, roomID);
    }
    
    public PageInfo getControlScreen() {
        // Read lazily when the config has not been read yet or after deleteApp cleared it.
        if(pageInfo == null) {
            pageInfo = readConfig();
        }
        return pageInfo;
    }
}
