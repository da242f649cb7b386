/*
 * Implements the GUI for one control-screen application instance. It builds a panel with a
 * localized title, then asks the CScreensApp for its page info and chooses a standard, swap, room
 * or floor-plan view by the page type. The standard, swap and room views receive a shared buffer
 * for an OSGi OR filter and provide an application listener, which is registered through Activator
 * under this screen's id. The welcome instance defers building its view until its panel reports a
 * property change. Light and window updates from the app are posted to the Qt event thread, and
 * deactivate() clears the handler, releases every listener and view, and destroys the panel.
 */
package com.zennotec.cp.impl.gui.cscreens;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.cscreens.CScreensApp;
import com.zennotec.cp.app.cscreens.CScreensGUI;
import com.zennotec.cp.app.cscreens.data.MultiPageInfo;
import com.zennotec.cp.app.cscreens.data.PageInfo;
import com.zennotec.cp.app.cscreens.data.SinglePageInfo;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.KColors;
import com.zennotec.cp.app.gui.KImages;
import com.zennotec.cp.app.gui.KSections;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPropertyChangeEvent;
import com.zennotec.cp.app.gui.basic.KPropertyChangeListener;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.app.guimodel.CacheableGUI;
import com.zennotec.cp.impl.gui.cscreens.ui.ApplicationListenerImpl;
import com.zennotec.cp.impl.gui.cscreens.ui.FloorPlanView;
import com.zennotec.cp.impl.gui.cscreens.ui.RoomView;
import com.zennotec.cp.impl.gui.cscreens.ui.StandardView;
import com.zennotec.cp.impl.gui.cscreens.ui.SwapView;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;

import java.util.Dictionary;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;

public class ControlScreen implements ApplicationGUI, CScreensGUI, KImages, KSections, KColors, CacheableGUI {
    
    /**
     * These values are compared with PageInfo.getType() to choose the view.
     */
    private static final String STANDARD = "STANDARD";
    private static final String SWAP = "SWAP";
    private static final String ROOM = "ROOM";
    private static final String PLAN = "PLAN";
        
    /**
     * Config key for the title. Instances other than -1 use the id-prefixed form, and
     * DEFAULT_TITLE is the fallback when no value is configured.
     */
    private static final String TITLE = "TITLE";
    private static final String DEFAULT_TITLE = "<Title>";
    
    private KPageTitle pageTitle = null;
    private KPanel mainPanel = null;

    /**
     * Filled by init(): it starts with "(|", the standard, swap or room view receives it before
     * the closing ")" is appended, and the result is kept in filter.
     */
    private StringBuffer filterBuffer;
    private String filter;
    private final ApplicationService service;
    /**
     * This is set only after init() completes, so a second call returns at once.
     */
    private boolean isInitted;
    private RoomView roomView;
    FloorPlanView floorPlanView;
    SwapView swapView;
    private StandardView standardView;
    private ApplicationListenerImpl listener;
    /**
     * Key for this screen's ApplicationListener registration in Activator. The millisecond time
     * stamp keeps two screens of the same type and instance apart when they are created at
     * different times.
     */
    private final String appId;
    
    private Dictionary props;
    /**
     * the page info for the current page
     */
    private PageInfo controlScreen;

    public ControlScreen(BundleContext bc, ApplicationService service) {
        this.service = service;
        // Example: "CP-CS, 2, time: 1234567890".
        appId = service.getType() +
                ", " + service.getInstanceId() +
                ", time: " + System.currentTimeMillis();
       
        
        init();
    }

    /**
     * Returns a node named by the application type, holding the title text. A child with the view
     * state is added only for SWAP, ROOM and PLAN pages, so a STANDARD page or a missing page info
     * gives the title alone. It relies on init() having created pageTitle.
     */
    public StateNode getState() {
        StateNode csNode = new StateNode();
        csNode.setName(getType());
        csNode.setProperty("@DS_TITLE_TEXT", pageTitle.getText());
        if (controlScreen != null) {
            String screenType = controlScreen.getType();
            if (SWAP.equals(screenType)) {
                StateNode swapNode = swapView.getState();
                csNode.addChild(swapNode);
            } else if (ROOM.equals(screenType)) {
                StateNode roomNode = roomView.getState();
                csNode.addChild(roomNode);
            } else if (PLAN.equals(screenType)) {
                StateNode planNode = floorPlanView.getState();
                csNode.addChild(planNode);
            }
        }
        return csNode;
    }
    
    //------------------------------------------------------------------------------------------------------------------------------------------------
    //ApplicationGUI implementation
    //------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getType()
     */
    public String getType () {
        return service.getType();
    }
    
    /**
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getInstanceId()
     */
    public int getInstanceId () {
        return service.getInstanceId();
    }
    
    /**
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getUI()
     */
    public KComponent getUI () {
        return mainPanel;
    }

    /**
     * @see com.zennotec.cp.app.guimodel.ApplicationGUI#getChildren()
     */
    public ApplicationGUI[] getChildren () {
        // This is empty when no view supplied a listener, for example for a PLAN page or before
        // init() has built a view.
        if (listener != null) {
            return listener.getChildren();
        }
        return new ApplicationGUI[0];
    }
    
    public void accessLevelChanged(int newLevel) {
        // Only the floor-plan view reacts, and newLevel is not passed on.
        if (floorPlanView != null) {
            floorPlanView.accessLevelChanged();
        }
    }
    
    /**
     * The room view takes precedence over the swap view, and room navigation is hidden even when
     * no properties are given. Both IDs are 1-based: a ROOM_ID of 3 shows page index 2, and a
     * missing ID leaves the page unchanged.
     */
    public void showApplicationGUI(Dictionary props) {
        this.props = props;
        
        // RoomView
        if (roomView != null)
        {
            roomView.hideRoomNavigation();
            
            if (props != null)
            {
                Integer result = (Integer) props.get("ROOM_ID");
    
                if (result != null) 
                {
                    int index = result.intValue() - 1;
                    roomView.showPage(index);
                }
            }
        }
        // SwapView
        else if (swapView != null)
        {
            if (props != null)
            {
                Integer result = (Integer) props.get("PAGE_ID");
    
                if (result != null) 
                {
                    int index = result.intValue() - 1;
                    swapView.showPage(index);
                }
            }
        }
    }

    private boolean isWelcome() {
        // The welcome screen is the CP-WELCOME type with instance id -1.
        return "CP-WELCOME".equals(getType()) && getInstanceId() == -1;
    }
    
    /**
     * init the view<br>
     * Creates components and puts them into the backing panel
     */
    private void init() {
        if (isInitted) {
            return;
        }
        // The panel is created only once, so the deferred second call skips this block and
        // continues to the view setup.
        if (mainPanel == null) {
            createMainPanel();
            // For the welcome screen the rest of init() waits for the panel's first property
            // change registered with code 4. The listener removes itself before calling init()
            // again, so it fires once.
            if (isWelcome()) {
                ((KComponent) mainPanel).addPropertyChangeListener(new KPropertyChangeListener() {
                    public void propertyChange(KPropertyChangeEvent event) {
                        ((KComponent) mainPanel).removePropertyChangeListener(this);
                        init();
                    }
                    
                }, 4);
                return;
            }
        }
        // The service must be a CScreensApp, or this throws ClassCastException.
        controlScreen = ((CScreensApp) service).getControlScreen();
        
        if (Logger.isDebugOn()) {
            Logger.debug("control screen info: " + controlScreen);
        }
        
        // Without page info, init() returns before isInitted is set, and no view or listener
        // exists.
        if (controlScreen == null) return;

        filterBuffer = new StringBuffer();
        filterBuffer.append("(|");
        listener = null;
        String type = controlScreen.getType();
        if (STANDARD.equals(type)) {
            standardView = new StandardView((SinglePageInfo) controlScreen, mainPanel, filterBuffer);
    
            standardView.initStandard();
            listener = standardView.getApplicationListener();
            
        } else if (SWAP.equals(type)) {
            swapView = new SwapView(service, (MultiPageInfo) controlScreen, mainPanel, pageTitle, filterBuffer);
            int pageIndex = 0;
            // The activation properties replace this.props here. PAGE_ID is 1-based, so 1 selects
            // index 0, and a missing value also selects the first page.
            props = Activator.getActivationProps();
    
            if (props != null) {
                Integer result = (Integer) props.get("PAGE_ID");
    
                if (result != null) {
                    pageIndex = result.intValue() - 1;
                }
            }
            
            swapView.initSwap(pageIndex);
            listener = swapView.getApplicationListener();
            
        } else if (ROOM.equals(type)) {
            roomView = new RoomView((MultiPageInfo) controlScreen, mainPanel, pageTitle, filterBuffer);
            int roomIndex = 0;
            // ROOM_ID works the same way: a value of 4 selects room index 3, and a missing value
            // selects the first room.
            props = Activator.getActivationProps();
            
            if (props != null) {
                Integer result = (Integer) props.get("ROOM_ID");
    
                if (result != null) {
                    roomIndex = result.intValue() - 1;
                }
            }
    
            roomView.initRoomsWithImages(roomIndex);
            listener = roomView.getApplicationListener();
            
        } else if (PLAN.equals(type)) {
            // The floor-plan view gets no filter buffer and supplies no listener, so no
            // application listener is registered for a PLAN page.
            floorPlanView = new FloorPlanView(service, (MultiPageInfo) controlScreen, mainPanel, pageTitle);
            floorPlanView.initPlan();        
        }

        filterBuffer.append(")");

        filter = filterBuffer.toString();
        if (listener != null) {
            // Activator first removes any registration under this id. If the filter text does not
            // parse, getFilter() returns null, and nothing is registered.
            Activator.addApplicationListener(getAppId(), listener, getFilter());
        }
        isInitted = true;

    }
    
    /**
     * releases the listeners, the views and the main panel
     */
    public void deactivate() {
        ((CScreensApp) service).setGUIHandler(null);
        // The GUI handler is cleared first, so the app stops pushing updates. Then the listener's
        // service registration and its configuration-listener records are removed before the
        // listener is disposed.
        Activator.removeApplicationListener(getAppId());
        if (listener != null) {
            Activator.removeConfigurationListener(listener);
            listener.dispose();
            listener = null;
        }
        if (standardView != null) {
            standardView.destroyComponents();
            standardView = null;
        }
        if (roomView != null) {
            roomView.destroyComponents();
            roomView = null;
        }
        if (floorPlanView != null) {
            floorPlanView.destroyComponents();
            floorPlanView = null;
        }
        if (swapView != null) {
            swapView.destroyComponents();
            swapView = null;
        }
        // The panel is destroyed last, after the views built on it. Afterwards getUI() returns
        // null, and status updates still queued find no view and do nothing.
        if (mainPanel != null) {
            mainPanel.destroy();
            mainPanel = null;
        }
    }

    private String getAppId() {
        return appId;
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    //Private methods
    //------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * creates the main panel with the page title
     */
    private void createMainPanel() {
        // The panel name carries the type and instance, for example "ControlScreen CP-CS, 2".
        mainPanel = new KPanel("ControlScreen " + service.getType() + ", " + service.getInstanceId(), true);
        mainPanel.setSize(GUIConstants.getApplicationPageSize());
        // The title shows the localized name in upper case.
        pageTitle = new KPageTitle(getName().toUpperCase());
        mainPanel.add(pageTitle);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    //Config methods
    //------------------------------------------------------------------------------------------------------------------------------------------------

    public String getName() {
        // Instance -1 reads the key "TITLE", and any other instance reads "<id>.TITLE", so id 5
        // reads "5.TITLE". DEFAULT_TITLE is used when neither key is set.
        int id = getInstanceId(); 
        return service.getLocalizer().getLocalizedConfigProperty(id == -1 ? TITLE : (id + "." + TITLE), DEFAULT_TITLE);
    }
    
    /**
     * Method updates the light status of a room
     * @param roomID
     * @param isOn
     */
    public void setLightStatus(final int roomID, final boolean isOn) {
        // The update is posted to the Qt event thread instead of running on the caller's thread.
        // The floor-plan view is preferred over the swap view, and the other views ignore the
        // update.
        QCoreApplication.invokeLater(new QTRunnable() {

            public void safeRun() {
                if (floorPlanView != null)
                    floorPlanView.setLightStatus(roomID, isOn);
                else if (swapView != null)
                    swapView.setLightStatus(roomID, isOn);
            }
        });
    }

    /**
     * Method updates the window status of a room
     * @param roomID
     * @param isOpen
     */
    public void setWindowStatus(final int roomID, final boolean isOpen) {
        // Same dispatch as setLightStatus: it runs on the Qt event thread and goes to the
        // floor-plan view first, then to the swap view.
        QCoreApplication.invokeLater(new QTRunnable() {

            public void safeRun() {
                if (floorPlanView != null)
                    floorPlanView.setWindowStatus(roomID, isOpen);
                else if (swapView != null)
                    swapView.setWindowStatus(roomID, isOpen);
            }
        });
    }

    public Filter getFilter() {
        // The stored filter text is parsed again on each call, and invalid syntax gives null.
        return Activator.getFilter(filter);
    }
}
