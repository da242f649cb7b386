/*
 * Builds one panel per page of a multi-page description plus a swap control with one item per
 * page, and switching items animates from the shown panel to the chosen one while rewriting the
 * page title. Either initSwap builds and fills every page at once and shows the given one, or
 * initPages creates empty panels and items first, after which addPage fills single pages and
 * addAllPages queues the unfilled rest on the Qt event loop. Each control frame placed registers
 * itself in the listener cache and appends a filter clause to the caller's buffer. Per-page light
 * and blind states are read from the service at setup, changed through setLightStatus and
 * setWindowStatus, and saved by getState.
 */
package com.zennotec.cp.impl.gui.cscreens.ui;

import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.cscreens.CScreensApp;
import com.zennotec.cp.app.cscreens.data.ControlInfo;
import com.zennotec.cp.app.cscreens.data.MultiPageInfo;
import com.zennotec.cp.app.cscreens.data.SinglePageInfo;
import com.zennotec.cp.app.gui.AccessControl;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.KSwapControl;
import com.zennotec.cp.app.gui.additional.KSwapControlItem;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.control.KControlFrame;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.impl.gui.cscreens.Activator;
import com.zennotec.cp.impl.gui.cscreens.Logger;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;

public class SwapView implements KActionListener, LazyPageView {
	
	// swap, room state node names
	private static final String SWAP = "SWAP";
	private static final String ROOM = "ROOM";

	private final ApplicationService service;
	private final MultiPageInfo pageInfo;
	private final KPanel parentPanel;
	private final KPageTitle pageTitle;
	private final String pageTitleText;
	/**
	 * Owned by the caller; every control frame processed appends one (&(appType=..)(appId=..))
	 * clause, and nothing here clears it.
	 */
	private final StringBuffer filterBuffer;
	private final ApplicationListenerImpl applicationListener;
	
	private KPanel[] panels;
	/**
	 * Only initPages allocates this and only addPage sets entries, so addAllPages can skip pages
	 * that are already filled.
	 */
	boolean[] createdPages;
	private String[] titles;
	private int[] accessLevels;
	
	private KSwapControl swapControl;
	// slots for swapControl
	private KSwapControlItem[] swapControlItems;// actual slots
	private KSwapControlItem selectedItem;

	/**
	 * Construct a new swap view.
	 *
	 * @param service
	 * @param pageInfo
	 * @param parentPanel
	 * @param pageTitle
	 * @param filterBuffer
	 */
	public SwapView(final ApplicationService service, 
				final MultiPageInfo pageInfo, 
				final KPanel parentPanel, 
				final KPageTitle pageTitle,
				final StringBuffer filterBuffer) {
		this.service = service;
		this.pageInfo = pageInfo;
		this.parentPanel = parentPanel;
		this.pageTitle = pageTitle;
		this.filterBuffer = filterBuffer;
		// Read before any appendTitle call, so each page switch can restore this base text and
		// then add one page title instead of piling titles up.
		this.pageTitleText = pageTitle.getText();
		this.applicationListener = new ApplicationListenerImpl(pageInfo);
	}

	/**
	 * Destroy all components.
	 */
	public void destroyComponents() {
		// The null checks let this run before any init method or a second time without failing.
		if (swapControl != null) {
			swapControl.destroy();
			swapControl = null;
		}
		if (panels!= null) {
			for (int i = 0; i < panels.length; i++) {
				if (panels[i] != null) {
					panels[i].destroy();
				}
			}
			panels = null;
		}
	}
	
	public ApplicationListenerImpl getApplicationListener() {
		return applicationListener;
	}

	public void initPages() {
		final int pages = pageInfo.getPages().length;
		panels = new KPanel[pages];
		createdPages = new boolean[pages];
		accessLevels = new int[pages];
		titles = new String[pages];
		final int[] states = new int[pages];
		for (int i = 0; i < pages; i++) {
			// Each page must be a SinglePageInfo, otherwise the cast throws ClassCastException.
			SinglePageInfo page = (SinglePageInfo) pageInfo.getPages()[i];
			accessLevels[i] = page.getAccessLevel();
			states[i] = page.getStates();
			titles[i] = page.getTitle();
			KPanel currentPanel = new KPanel("cf swap panel");
			// Panels sit one pixel below the title, and their height is the page-with-swap height
			// minus the title height minus one; with 400 and 40, a panel is 359 high at y 41.
			currentPanel.setLocation(0, GUIConstants.getPageTitleSize().height() + 1);
			QSizeF applicationPageWithSwapSize = GUIConstants.getApplicationPageWithSwapSize();
			currentPanel.setSize(applicationPageWithSwapSize.width(), applicationPageWithSwapSize.height() - GUIConstants.getPageTitleSize().height() - 1);
			panels[i] = currentPanel;
		}
		swapControl = new KSwapControl();
		// The x comes from the frame cell in row 0 of the last column, so the swap control lines
		// up with the rightmost frame column, level with the panels.
		swapControl.setLocation(GUIConstants.getControlFrameLocation(0, GUIConstants.getLastControlFrameColumn()).x(), GUIConstants.getPageTitleSize().height() + 1);
		parentPanel.add(swapControl);
		
		swapControlItems = new KSwapControlItem[pages];
		for (int i = 0; i < pages; i++) {
			swapControlItems[i] = new KSwapControlItem(titles[i]);
			swapControlItems[i].addKActionListener(this);
			swapControlItems[i].setAccessLevel(accessLevels[i]);
			swapControlItems[i].setDisplayStates(states[i]);
			// add initial light and blind status
			swapControlItems[i].setLightState(Activator.readLightStatus((CScreensApp) service, i) ? 1 : 0);
			swapControlItems[i].setBlindState(Activator.readWindowStatus((CScreensApp) service, i) ? 1 : 0);
			swapControl.add(swapControlItems[i]);
		}
	}

	/**
	 * Requires initPages first, because the panels, access levels, titles and items arrays are
	 * allocated there; index is zero based.
	 */
	public void addPage(final int index, final boolean select) {
		if (Logger.isDebugOn()) {
			Logger.debug("add page: " + index + ", select: " + select);
		}
		final KPanel currentPanel = panels[index];
		SinglePageInfo page = (SinglePageInfo) pageInfo.getPages()[index];
		currentPanel.setAccessLevel(accessLevels[index]);
		ControlInfo[] controls = page.getControls();
		for (int j = 0; j < controls.length; j++) {
			ControlInfo frame = controls[j];
			final String type = frame.getApplicationType();
			final int id = frame.getInstanceId();
			// The third argument is 2 when the instance id is -1 and 1 otherwise.
			ApplicationGUI application = Activator.getApplicationGUI(type, id, (id == -1 ? 2 : 1), applicationListener);
			filterBuffer.append("(&")
					.append("(").append("appType").append("=").append(type).append(")")
					.append("(").append("appId").append("=").append(id).append(")")
					.append(")");

			if (application == null) {
				if (Logger.isDebugOn()) {
					Logger.debug("Control Screen CP-CS, " + " cannot find control frame application: " + type + " " + id);
				}
				// An unresolved frame is still cached, keyed by type and id, with the page panel
				// and a false flag in place of the application.
				applicationListener.addCFToCache(type, id, currentPanel, false);
			} else {
				applicationListener.addCFToCache(type, id, application, true);
				final int xCell = frame.getX();
				final int yCell = frame.getY();
				try {
					KControlFrame ui = (KControlFrame) application.getUI();
					// Cell coordinates are one based and the row goes first; a frame at x=3, y=1
					// is placed with getControlFrameLocation(0, 2).
					ui.setLocation(GUIConstants.getControlFrameLocation(yCell - 1, xCell - 1));
					currentPanel.add(ui);
				} catch (Throwable t) {
					Logger.error("Cannot add cf " + type + "," + id + " at" + xCell + "," + yCell, t);
				}
			}
		}
		// Marked as created even if some frames failed, so addAllPages will not retry this page.
		createdPages[index] = true;
		// select initial panel
		if (select) {
			selectedItem = swapControlItems[index];
			swapControl.setSelected(index);
			// The page is built regardless, but a user whose level is below the page level sees an
			// empty placeholder panel instead.
			if (AccessControl.getCurrentLevel() >= accessLevels[index]) {
				parentPanel.add(panels[index]);
			} else {
				parentPanel.add(Util.getEmptyPanel());
			}
			
			pageTitle.appendTitle(titles[index]); 
		}
	}
	
	public void addAllPages() {
		// Deferred to the Qt event loop so the selected page can appear before the remaining pages
		// are filled with select set to false.
		QCoreApplication.invokeLater(new QTRunnable() {
			public void safeRun() {
				for (int i = 0; i < createdPages.length; i++) {
					if (!createdPages[i]) {
						addPage(i, false);
					}
				}
			}
		});
	}

	/**
	 * Initialize.
	 *
	 * @param current
	 */
	public void initSwap(final int current) {
		// Fills every page immediately and does not allocate createdPages or the accessLevels
		// field; the local titles array shadows the field, which keeps whatever initPages left in
		// it.
		final int pageCount = pageInfo.getPages().length;
		panels = new KPanel[pageCount];
		final int[] swapAccessLevels = new int[pageCount];
		final String[] titles = new String[pageCount];
		for (int i = 0; i < pageCount; i++) {
			SinglePageInfo page = (SinglePageInfo) pageInfo.getPages()[i];
			swapAccessLevels[i] = page.getAccessLevel();
			
			KPanel currentPanel = new KPanel("cf swap panel");
			currentPanel.setLocation(0, GUIConstants.getPageTitleSize().height() + 1);
			QSizeF applicationPageWithSwapSize = GUIConstants.getApplicationPageWithSwapSize();
			currentPanel.setSize(applicationPageWithSwapSize.width(), applicationPageWithSwapSize.height() - GUIConstants.getPageTitleSize().height() - 1);
			currentPanel.setAccessLevel(swapAccessLevels[i]);
			panels[i] = currentPanel;
			titles[i] = page.getTitle();
			
			ControlInfo[] controls = page.getControls();

			for (int j = 0; j < controls.length; j++) {
				ControlInfo frame = controls[j];
				final String type = frame.getApplicationType();
				final int id = frame.getInstanceId();
				ApplicationGUI application = Activator.getApplicationGUI(type, id, (id == -1 ? 2 : 1), applicationListener);
				filterBuffer.append("(&")
						.append("(").append("appType").append("=").append(type).append(")")
						.append("(").append("appId").append("=").append(id).append(")")
						.append(")");

				if (application == null) {
					if (Logger.isDebugOn()) {
						Logger.debug("Control Screen CP-CS, " + " cannot find control frame application: " + type + " " + id);
					}
					applicationListener.addCFToCache(type, id, currentPanel, false);
				} else {
					applicationListener.addCFToCache(type, id, application, true);
					final int xCell = frame.getX();
					final int yCell = frame.getY();
					try {
						KControlFrame ui = (KControlFrame) application.getUI();
						ui.setLocation(GUIConstants.getControlFrameLocation(yCell - 1, xCell - 1));
						currentPanel.add(ui);
					} catch (Throwable t) {
						Logger.error("Cannot add cf " + type + "," + id + " at" + xCell + "," + yCell, t);
					}
				}
			}
		}
		swapControl = new KSwapControl();
		swapControl.setLocation(GUIConstants.getControlFrameLocation(0, GUIConstants.getLastControlFrameColumn()).x(), GUIConstants.getPageTitleSize().height() + 1);
		parentPanel.add(swapControl);
		
		// current must be a valid page index, as it indexes the access levels, panels, items and
		// titles.
		if (AccessControl.getCurrentLevel() >= swapAccessLevels[current]) {
			parentPanel.add(panels[current]);
		} else {
			parentPanel.add(Util.getEmptyPanel());
		}
		
		swapControlItems = new KSwapControlItem[pageCount];
		for (int i = 0; i < pageCount; i++) {
			swapControlItems[i] = new KSwapControlItem(titles[i]);
			swapControlItems[i].addKActionListener(this);
			swapControlItems[i].setAccessLevel(swapAccessLevels[i]);
			swapControlItems[i].setDisplayStates(((SinglePageInfo) pageInfo.getPages()[i]).getStates());
			// add initial light and blind status
			swapControlItems[i].setLightState(Activator.readLightStatus((CScreensApp) service, i) ? 1 : 0);
			swapControlItems[i].setBlindState(Activator.readWindowStatus((CScreensApp) service, i) ? 1 : 0);
			swapControl.add(swapControlItems[i]);
		}
		
		selectedItem = swapControlItems[current];
		swapControl.setSelected(current);
		// update page title, now with current title
		pageTitle.appendTitle(titles[current]);
	}

	/**
	 * Select and display page.
	 * Page numbering starts at 0.
	 * 
	 * @param index
	 */
	public void showPage(final int index) {
		// Requests are dropped while an animation runs, and selecting the item already shown does
		// nothing.
		if (!swapControl.isTransitioning()) {
			if (selectedItem == null || selectedItem.getChildIndex() != index) {
				selectedItem = swapControlItems[index];
				int number = index;
				KPanel current = null;
				// An index past the end of panels falls back to a new empty panel.
				if(panels.length < number+1) {	// panel is unavailable for whatever reason.
					current = Util.getEmptyPanel();
				} else {
					current = panels[number];
				}
				swapControl.setSelected(index);
				swapControl.setTransitioning(true);
				// The page being replaced is taken as child 2 of the parent panel, which depends
				// on the order in which children were added to it.
				Util.performTransitionAnimation(parentPanel, parentPanel.getChild(2), current, new Runnable() {
					// Runs when the animation ends or after the five second wait in Util times
					// out, and only then clears the transitioning flag, so switches cannot
					// overlap.
					public void run() {
						// first clear any existing title
						pageTitle.setText(pageTitleText);
						// then update page title, now with current title
						pageTitle.appendTitle(selectedItem.getText());
						swapControl.setTransitioning(false);
					}
				});
			}
		}
	}

	/**
	 * pageID is the zero-based page index; calls that arrive before any init method are ignored.
	 */
	public void setLightStatus(int pageID, boolean isOn) {
		if (Logger.isDebugOn()) {
			Logger.debug("LightStatus for room " + pageID + " = " + isOn);
		}
		if (swapControlItems != null) {
			swapControlItems[pageID].setLightState(isOn ? 1 : 0);
		}
	}

	public void setWindowStatus(int pageID, boolean isOpen) {
		if (Logger.isDebugOn()) {
			Logger.debug("WindowStatus for room " + pageID + " = " + isOpen);
		}
		if (swapControlItems != null) {
			swapControlItems[pageID].setBlindState(isOpen ? 1 : 0);
		}
	}

	// KActionListener interface
	public void risingEdge(final KAction action) {
		// not used
	}

	// KActionListener interface
	public void longPress(final KAction action) {
		// not used
	}

	// KActionListener interface
	public void releasedLong(final KAction action) {
		// A long release switches pages exactly like a short one.
		releasedShort(action);
	}

	// KActionListener interface
	public void releasedShort(final KAction action) {
		// The source is cast to KSwapControlItem, and its child index within the swap control
		// selects the panel.
		if (!swapControl.isTransitioning() && action.getSource() != selectedItem) {
			selectedItem = (KSwapControlItem) action.getSource();
			int number = selectedItem.getChildIndex();
			KPanel current = null;
			if(panels.length < number+1) {	// panel is unavailable for whatever reason.
				current = Util.getEmptyPanel();
			} else {
				current = panels[number];
			}
			swapControl.setTransitioning(true);
			Util.performTransitionAnimation(parentPanel, parentPanel.getChild(2), current, new Runnable() {
				public void run() {
					// first clear any existing title
					pageTitle.setText(pageTitleText);
					// then update page title, now with current title
					pageTitle.appendTitle(selectedItem.getText());
					swapControl.setTransitioning(false);
				}
			});
		}
	}

	/**
	 * Gets the state of this view
	 */
	public StateNode getState() {
		// Produces a SWAP node holding the selected index and one child per item named ROOM1,
		// ROOM2 and so on, with lights counting 1 and open windows 2; a lit room with closed
		// blinds stores 1, and both stores 3.
		StateNode swapNode = new StateNode();
		swapNode.setName(SWAP);
		int index = getSelectedIndex();
		swapNode.setProperty("@DS_SELECTED_SWAP", new Integer(index));
		// store all room statuses
		for (int i = 0; i < swapControlItems.length; i++) {
			boolean light = Activator.readLightStatus((CScreensApp) service, i);
			boolean window = Activator.readWindowStatus((CScreensApp) service, i);
			StateNode roomNode = new StateNode();
			roomNode.setName(ROOM + (i + 1));
			roomNode.setProperty("@DS_STATE", new Byte((byte) ((light ? 1 : 0) + (window ? 2 : 0))));
			swapNode.addChild(roomNode);
		}
		return swapNode;
	}

	/**
	 * Gets the index of the currently selected swap item.
	 * 
	 * @return zero based index
	 */
	private int getSelectedIndex() {
		// With nothing selected yet, index 0 is reported.
		if (selectedItem== null) {
			return 0;
		}
		for (int i = 0; i < swapControlItems.length; i++) {
			if (swapControlItems[i] == selectedItem) {
				return i;
			}
		}
		// should never get here
		throw new IllegalStateException();
	}

}
