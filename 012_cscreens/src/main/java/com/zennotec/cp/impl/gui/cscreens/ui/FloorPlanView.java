/*
 * Builds a floor-plan screen with one swap-control button per floor and one KFloorLayout of
 * clickable room outlines per floor, all taken from the pages in pageInfo. Room ids are numbered
 * one after another across all floors in page order. getFloorIndex and getState depend on that
 * numbering to map a global room id back to its floor. The state-display, light and window setters
 * route each update to the layout that owns the room. They do nothing before initPlan or after
 * destroyComponents. Pressing a floor button animates the shown floor panel to the chosen layout
 * and rebuilds the page title.
 */
package com.zennotec.cp.impl.gui.cscreens.ui;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.cscreens.CScreensApp;
import com.zennotec.cp.app.cscreens.data.FloorInfo;
import com.zennotec.cp.app.cscreens.data.FloorRoomInfo;
import com.zennotec.cp.app.cscreens.data.MultiPageInfo;
import com.zennotec.cp.app.cscreens.data.PageInfo;
import com.zennotec.cp.app.gui.AccessControl;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.KSwapControl;
import com.zennotec.cp.app.gui.additional.KSwapControlItem;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KBrush;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KRoom;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.impl.gui.cscreens.Activator;
import com.zennotec.cp.impl.gui.cscreens.Logger;
import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPixmap;

public class FloorPlanView implements KActionListener {
	
	private static final String PLAN = "PLAN";
	
	private static final String FLOOR = "FLOOR";
	
	private static final String ROOM = "ROOM";
	
	/**
	 * This is zero on both screen sizes, so the MARGIN offsets added to room coordinates and label
	 * positions below change nothing.
	 */
	private final int MARGIN = KUtils.is9Inch() ? 0 : 0;
	
	private final KPanel parentPanel;
	
	private final KPageTitle pageTitle;
	
	private final String pageTitleText;
	
	private final ApplicationService service;
	
	private final MultiPageInfo pageInfo;
	
	private KSwapControl swapControl;
	
	/**
	 * There is one entry per floor, in page order. Entries are looked up by the same floor index
	 * that dbGetCurrentFloor returns and that each swap button reports as its child index.
	 */
	private KFloorLayout[] floorLayouts;
	
	private QPixmap[] floorViews;
	
	private KSwapControlItem[] swapControlItems;
	
	/**
	 * This holds the floor button whose layout is currently shown. releasedShort uses it to ignore
	 * a second press on the same floor.
	 */
	private KSwapControlItem selectedItem;
	
	public FloorPlanView(ApplicationService service, MultiPageInfo pageInfo, KPanel parentPanel, KPageTitle pageTitle) {
		this.pageInfo = pageInfo;
		this.parentPanel = parentPanel;
		this.pageTitle = pageTitle;
		// The title text is captured once so that each floor change can rebuild the title as base
		// text plus floor name instead of appending to a previous result.
		this.pageTitleText = ((KLabel) pageTitle).getText();
		this.service = service;
	}
	
	/**
	 * The arrays are nulled after release so that the status setters, which check floorLayouts for
	 * null, become no-ops until initPlan builds them again.
	 */
	public void destroyComponents() {
		if (swapControl != null) {
			((KComponent) swapControl).destroy();
			swapControl = null;
		}
		if (floorViews != null) {
			for (int i = 0; i < floorViews.length; i++) {
				if (floorViews[i] != null) {
					((QtJambiObject) floorViews[i]).dispose();
				}
			}
			floorViews = null;
		}
		if (floorLayouts != null) {
			for (int i = 0; i < floorLayouts.length; i++) {
				if (floorLayouts[i] != null) {
					((KComponent) floorLayouts[i]).destroy();
				}
			}
			floorLayouts = null;
		}
	}
	
	/**
	 * The swap control is added to parentPanel before the floor panel. accessLevelChanged and
	 * releasedShort later treat parentPanel's child at index 2 as the floor panel currently shown.
	 */
	public void initPlan() {
		// Create outline control
		swapControl = new KSwapControl();
		((KComponent) swapControl).setLocation(GUIConstants.getControlFrameLocation(0, GUIConstants.getLastControlFrameColumn()).x(),
				GUIConstants.getPageTitleSize().height() + 1.0);
		((KComponent) parentPanel).add(swapControl);
		
		// Create empty arrays based on number of floors
		int floors = pageInfo.getPages().length;
		String[] titles = new String[floors];
		floorViews = new QPixmap[floors];
		floorLayouts = new KFloorLayout[floors];
		// This counter is not reset per floor. If the first floor has 3 rooms, they get ids 0 to 2
		// and the next floor starts at 3.
		int roomID = 0;
		
		swapControlItems = new KSwapControlItem[floors];
		
		// Cycle floors
		for (int i = 0; i < floors; i++) {
			FloorInfo floor = (FloorInfo) pageInfo.getPages()[i];
			titles[i] = ((PageInfo) floor).getTitle();
			
			// Initialise outline view components for floor
			KFloorLayout floorLayout = new KFloorLayout((CScreensApp) service, i);
			floorLayouts[i] = floorLayout;
			String imagePath = floor.getOutlinePath();
			// An empty or missing path, or an image that fails to load, leaves a null entry, and
			// the layout keeps the gradient background set by KFloorLayout.
			if (imagePath != null && imagePath.length() > 0) {
				floorViews[i] = KSkinManager.loadUserImage(imagePath);
				if (floorViews[i] != null) {
					((KComponent) floorLayout).setBackgroundBrush(new KBrush(floorViews[i]));
				}
			}
			((KComponent) floorLayout).setLocation(0, GUIConstants.getPageTitleSize().height() + 1.0);
			QSizeF applicationPageWithSwapSize = GUIConstants.getApplicationPageWithSwapSize();
			((KComponent) floorLayout).setSize(applicationPageWithSwapSize.width(), applicationPageWithSwapSize.height()
					- GUIConstants.getPageTitleSize().height() - GUIConstants.getFrameVerticalGap()-1);
			swapControlItems[i] = new KSwapControlItem(titles[i]);
			((KPushButton) swapControlItems[i]).setAccessLevel(((PageInfo) floor).getAccessLevel());
			((KActionComponent) swapControlItems[i]).addKActionListener(this);
			swapControl.add(swapControlItems[i]);
			
			// Loop through defined rooms
			FloorRoomInfo[] floorRooms = floor.getFloorRooms();
			for (int j = 0; j < floorRooms.length; j++) {
				FloorRoomInfo roomConfig = floorRooms[j];
				
				// Get basic info
				String name = roomConfig.getName();
				int[] xValues = roomConfig.getXCoordinates();
				int[] yValues = roomConfig.getYCoordinates();
				for (int k = 0; k < xValues.length; k++) {
					xValues[k] += MARGIN;
				}
				for (int k = 0; k < yValues.length; k++) {
					yValues[k] += MARGIN;
				}
				// Unpaired coordinates are dropped. For example, 5 x values and 4 y values give a
				// 4-point outline.
				QPointF[] points = new QPointF[Math.min(xValues.length, yValues.length)];
				for (int k = 0; k < points.length; k++) {
					points[k] = new QPointF(xValues[k], yValues[k]);
				}
				int linkID = roomConfig.getRoomLinkId();
				
				// Text details
				int fontSize = roomConfig.getFontSize();
				QColor textColor = Util.parseColor(roomConfig.getForeground());
				// Only the text colour falls back to the skin. The state display colours are
				// passed on as parsed, even when null.
				if (textColor == null) {
					textColor = KSkinManager.getColor("Floorplan View", "Foreground");
				}
				
				// Get state display settings
				int stateDisplaySize = roomConfig.getStateDisplaySize();
				QColor stateDisplayLeftColor = Util.parseColor(roomConfig.getStateDisplayLeftColor());
				QColor stateDisplayRightColor = Util.parseColor(roomConfig.getStateDisplayRightColor());
				
				// Get room name label position if it's defined
				int roomNameX = roomConfig.getRoomNameX();
				int roomNameY = roomConfig.getRoomNameY();
				QPointF roomNamePos = null;
				// A coordinate of -1 marks the position as unset. Both coordinates must be set, or
				// the room receives a null position.
				if (roomNameX != -1 && roomNameY != -1) {
					roomNamePos = new QPointF(roomNameX+MARGIN, roomNameY+MARGIN);
				}
				
				// Get room state display position if it's defined
				int stateDisplayX = roomConfig.getRoomStateX();
				int stateDisplayY = roomConfig.getRoomStateY();
				QPointF stateDisplayPos = null;
				if (stateDisplayX != -1 && stateDisplayY != -1) {
					stateDisplayPos = new QPointF(stateDisplayX+MARGIN, stateDisplayY+MARGIN);
				}
				
				// Create kroom with details found in db
				ApplicationService appService = Activator.getApplicationService("CP-CS", linkID);
				// The room takes its access level from the application its link id refers to, or 0
				// when no such application is found.
				int roomAccessLevel = (appService != null ? appService.getAccessLevel() : 0);
				KRoom room = new KRoom(roomID, linkID, name);
				((KComponent) room).setFontSize(fontSize);
				((KComponent) room).setForeground(textColor);
				room.setStateDisplaySize(stateDisplaySize);
				room.setStateLeftColor(stateDisplayLeftColor);
				room.setStateRightColor(stateDisplayRightColor);
				((KPushButton) room).setAccessLevel(roomAccessLevel);
				room.setRoomNamePos(roomNamePos);
				room.setStateDisplayPos(stateDisplayPos);
				room.setRoomCoordinates(points);
				
				// Set room state
				byte states = roomConfig.getRoomState();
				room.setStateDisplay(states);
				// Light and window status are read by the same global room id that getState uses
				// later.
				room.setLightOn(Activator.readLightStatus((CScreensApp) service, roomID));
				room.setWindowOpen(Activator.readWindowStatus((CScreensApp) service, roomID));
				
				floorLayout.addRoom(room);
				roomID++;
			}
			((KComponent) floorLayout).setAccessLevel(((PageInfo) floor).getAccessLevel());
		}
		
		// This is the floor index that KFloorLayout.releasedShort saved when a room was last
		// opened, so the screen reopens on that floor.
		int currentFloorNumber = Activator.dbGetCurrentFloor((CScreensApp) service);
		if (floors > 0) {
			swapControl.setSelected(currentFloorNumber);
			selectedItem = swapControlItems[currentFloorNumber];
			// The title is reset to its base text before the floor name is appended, so names
			// never pile up.
			pageTitle.setText(pageTitleText);
			pageTitle.appendTitle(((KPushButton) swapControl.getSelected()).getText());
		}
		
		// Add the current floor's floor-plan to the screen
		if (floors > 0 && ((KComponent) swapControl.getSelected()).getAccessLevel() <= AccessControl.getCurrentLevel()) {
			((KComponent) parentPanel).add(floorLayouts[currentFloorNumber]);
		} else {
			((KComponent) parentPanel).add(Util.getEmptyPanel());
		}
	}
	
	public void setStateDisplay(int roomID, int stateDisplay) {
		if (Logger.isDebugOn()) {
			Logger.debug("State Display for room " + roomID +
					" = " + stateDisplay);
		}
		
		if (floorLayouts != null) {
			// The room id is global, so it is first mapped to its floor, and that floor's layout
			// then searches its own rooms.
			int floorIndex = getFloorIndex(roomID);
			floorLayouts[floorIndex].setRoomStateDisplay(roomID, stateDisplay);
		}
	}
	
	public void setLightStatus(int roomID, boolean isOn) {
		if (Logger.isDebugOn()) {
			Logger.debug("LightStatus for room " + roomID +
					" = " + isOn);
		}
		
		if (floorLayouts != null) {
			int floorIndex = getFloorIndex(roomID);
			floorLayouts[floorIndex].setRoomLight(roomID, isOn);
		}
	}
	
	public void setWindowStatus(int roomID, boolean isOpen) {
		if (Logger.isDebugOn()) {
			Logger.debug("WindowStatus for room " + roomID +
					" = " + isOpen);
		}
		
		if (floorLayouts != null) {
			int floorIndex = getFloorIndex(roomID);
			floorLayouts[floorIndex].setRoomWindow(roomID, isOpen);
		}
	}
	
	/**
	 * This walks the cumulative room counts until they exceed the id. With floors of 3, 2 and 4
	 * rooms, id 4 passes 3 (not above 4) and then 5, so it returns floor 1.
	 */
	public int getFloorIndex(int roomID) {
		int foundRooms = 0;
		for (int floorIndex = 0; floorIndex < floorLayouts.length; floorIndex++) {
			foundRooms += floorLayouts[floorIndex].getRoomsCount();
			if (foundRooms > roomID) {
				return floorIndex;
			}
		}
		// An id at or beyond the total room count falls through to the last floor.
		return floorLayouts.length - 1;
	}
	
	/**
	 * The floor panel at child index 2 is swapped for the selected floor's layout or an empty
	 * panel, depending on the new level. Every layout then repaints its rooms.
	 */
	public void accessLevelChanged() {
		if (floorLayouts != null && floorLayouts.length > 0) {
			((KComponent) parentPanel).remove(2);
			if (((KComponent) swapControl.getSelected()).getAccessLevel() <= AccessControl.getCurrentLevel()) {
				((KComponent) parentPanel).add(floorLayouts[((KComponent) swapControl.getSelected()).getChildIndex()]);
			} else {
				((KComponent) parentPanel).add(Util.getEmptyPanel());
			}
			for (int i = 0; i < floorLayouts.length; i++) {
				floorLayouts[i].accessLevelChanged();
			}
		}
	}
	
	/** KActionListener implementation */
	public void risingEdge(KAction action) {
		// not used
	}
	
	public void longPress(KAction action) {
		// not used
	}
	
	/**
	 * A long release is handled exactly like a short one.
	 */
	public void releasedLong(KAction action) {
		this.releasedShort(action);
	}
	
	public void releasedShort(KAction action) {
		// Presses are ignored while an animation runs or when the already shown floor is pressed
		// again.
		if (swapControl.isTransitioning() || action.getSource() == selectedItem) {
			return;
		}
		selectedItem = (KSwapControlItem)action.getSource();
		int number = ((KComponent) selectedItem).getChildIndex();
		KPanel current = null;
		KComponent emptyPanel;
		// A button index with no matching layout animates to an empty panel instead.
		if (floorLayouts.length < number+1) {
			emptyPanel = Util.getEmptyPanel();
		} else {
			emptyPanel = floorLayouts[number];
		}
		// The flag stays set until the completion callback clears it, which blocks further floor
		// changes during the animation.
		swapControl.setTransitioning(true);
		Util.performTransitionAnimation(parentPanel, ((KComponent) parentPanel).getChild(2), emptyPanel, new Runnable() {
			public void run() {
				pageTitle.setText(pageTitleText);
				pageTitle.appendTitle(((KPushButton) selectedItem).getText());
				swapControl.setTransitioning(false);
			}
		});
	}
	
	/**
	 * This requires initPlan to have built floorLayouts. Rooms are visited in the same global
	 * order in which initPlan numbered them.
	 */
	public StateNode getState() {
		StateNode plan = new StateNode();
		((ConfigNode) plan).setName(PLAN);
		
		int roomGlobalIndex = 0;
		
		for (int floorIndex = 0; floorIndex < floorLayouts.length; floorIndex++) {
			int floorRooms = floorLayouts[floorIndex].getRoomsCount();
			StateNode floor = new StateNode();
			((ConfigNode) floor).setName(FLOOR + (floorIndex + 1));
			for (int roomIndex = 0; roomIndex < floorRooms; roomIndex++) {
				boolean light = Activator.readLightStatus((CScreensApp) service, roomGlobalIndex);
				boolean window = Activator.readWindowStatus((CScreensApp) service, roomGlobalIndex);
				
				StateNode room = new StateNode();
				((ConfigNode) room).setName(ROOM + (roomIndex + 1));
				// Bit 0: light on, bit 1: window open
				((ConfigNode) room).setProperty("@DS_STATE", new Byte((byte) (0 + (light ? 1 : 0) + (window ? 2 : 0))));
				roomGlobalIndex++;
				((ConfigNode) floor).addChild(room);
			}
			((ConfigNode) plan).addChild(floor);
		}
		return plan;
	}
	
}
