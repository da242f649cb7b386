/*
 * Holds the rooms of one floor as KRoom widgets in the order they were added, and lets at most one
 * room appear pressed at a time. When a pressed room is released, it records this floor as the
 * current one and opens the application linked to that room. FloorPlanView creates one instance
 * per floor and sends per-room status updates to it by room id.
 */
package com.zennotec.cp.impl.gui.cscreens.ui;

import com.zennotec.cp.app.cscreens.CScreensApp;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KRoom;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.impl.gui.cscreens.Activator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class KFloorLayout extends KControlPanel implements KActionListener {
	
	private List rooms;
	private KRoom pressedRoom;
	private final CScreensApp csApp;
	private final int floor;
	
	public KFloorLayout(CScreensApp csApp, int floor) {
		super("floor layout", true);
		this.csApp = csApp;
		this.floor = floor;
		
		pressedRoom = null;
		rooms = new LinkedList();
		((KComponent) this).setBackground(KSkinManager.getLinearGradient("ControlFrame", "Background",
				0, 0, 0, (int) (GUIConstants.getApplicationPageWithSwapSize().height() - GUIConstants.getPageTitleSize().height() - 1)));
	}
	
	public void addRoom(KRoom room) {
		((KActionComponent) room).addKActionListener(this);
		((KComponent) room).setBounds(((KComponent) this).boundingRect());
		rooms.add(room);
		((KComponent) this).add(room);
	}
	
	/**
	 * This is a linear search that stops at the first room with the id. An id that belongs to
	 * another floor leaves every room unchanged.
	 */
	public void setRoomStateDisplay(int roomID, int stateDisplay) {
		for (int i = 0; i < rooms.size(); i++) {
			KRoom room = (KRoom) rooms.get(i);
			if (room.getRoomId() == roomID) {
				room.setStateDisplay(stateDisplay);
				break;
			}
		}
	}
	
	public void setRoomLight(int roomID, boolean isLightOn) {
		for (int i = 0; i < rooms.size(); i++) {
			KRoom room = (KRoom) rooms.get(i);
			if (room.getRoomId() == roomID) {
				room.setLightOn(isLightOn);
				break;
			}
		}
	}
	
	public void setRoomWindow(int roomID, boolean isWindowOpen) {
		for (int i = 0; i < rooms.size(); i++) {
			KRoom room = (KRoom) rooms.get(i);
			if (room.getRoomId() == roomID) {
				room.setWindowOpen(isWindowOpen);
				break;
			}
		}
	}
	
	public void setRoomAccessLevel(int roomID, int accessLevel) {
		for (int i = 0; i < rooms.size(); i++) {
			KRoom room = (KRoom) rooms.get(i);
			if (room.getRoomId() == roomID) {
				((KPushButton) room).setAccessLevel(accessLevel);
				break;
			}
		}
	}
	
	public int getRoomsCount() {
		return rooms.size();
	}
	
	/*** KActionListener methods ***/
	
	public void risingEdge(KAction action) {
		// Pressing the room that is already pressed does nothing. Otherwise the previous room is
		// unpressed and repainted before the new one is marked pressed.
		KRoom selectedRoom = (KRoom) action.getSource();
		if (selectedRoom == pressedRoom) {
			return;
		}
		
		KRoom oldPressedRoom = pressedRoom;
		pressedRoom = selectedRoom;
		if (oldPressedRoom != null) {
			oldPressedRoom.setPressed(false);
			((KComponent) oldPressedRoom).repaint();
		}
		pressedRoom.setPressed(true);
		((KComponent) pressedRoom).repaint();
	}
	
	public void longPress(KAction action) {
		// not used
	}
	
	public void releasedLong(KAction action) {
		this.releasedShort(action);
	}
	
	public void releasedShort(KAction action) {
		// The floor is saved first, so that FloorPlanView.initPlan reopens this floor next time.
		Activator.dbSaveCurrentFloor(csApp, floor);
		// This relies on risingEdge having set pressedRoom for the same touch, and it clears it
		// again afterwards.
		int linkID = pressedRoom.getLinkID();
		pressedRoom.setPressed(false);
		((KComponent) pressedRoom).repaint();
		pressedRoom = null;
		
		Activator.showApplication("CP-CS", linkID, null);
	}
	
	/**
	 * An access change only repaints the rooms. No room's stored level is changed here.
	 */
	public void accessLevelChanged() {
		if (rooms != null) {
			Iterator iterator = rooms.iterator();
			
			while (iterator.hasNext()) {
				KRoom room = (KRoom) iterator.next();
				((KComponent) room).repaint();
			}
		}
	}
	
}
