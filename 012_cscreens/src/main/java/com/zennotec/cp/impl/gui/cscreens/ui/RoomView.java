/*
 * Builds a multi-room screen with one swipe page per room of a MultiPageInfo. Each page is an
 * ActiveLabel with an optional background image and with control-frame UIs placed at their
 * configured points, next to a room navigation with thumbnails and swipe dots beside the page
 * title. Rooms can be built all at once by initRoomOld, initRoomsWithImages or initRoomsNoImages,
 * or lazily, where initPages creates empty labels that addPage or addAllPages fill later. Every
 * built room appends one filter term per control frame to the shared filterBuffer and registers
 * that frame in the ApplicationListenerImpl cache. The titles, roomViews and roomViewImages arrays
 * are indexed by room and shared by all methods, so an init method must run before addPage,
 * showPage, loadImage or stateChanged.
 */
package com.zennotec.cp.impl.gui.cscreens.ui;

import com.zennotec.cp.app.cscreens.data.ControlInfo;
import com.zennotec.cp.app.cscreens.data.MultiPageInfo;
import com.zennotec.cp.app.cscreens.data.SinglePageInfo;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.KRoomNavigation;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPageTitle;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KSwipeNavigation;
import com.zennotec.cp.app.gui.basic.KSwipePanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.impl.gui.cscreens.Activator;
import com.zennotec.cp.impl.gui.cscreens.Logger;
import com.zennotec.cp.sys.config.StateNode;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QPixmap;

/**
 * Listens to both the swipe panel and the room navigation, so a swipe or a thumbnail pick keeps
 * the other control and the page title in step.
 */
public class RoomView implements KChangeListener, LazyPageView {

	/**
	 * Name given to the StateNode that getState returns.
	 */
	private static final String ROOM = "ROOM";

	/**
	 * Gap between the swipe navigation's dots: 3 on the 9-inch screen and 4 otherwise; updateSize
	 * uses it together with the page count.
	 */
	private final int DOT_SPACE = KUtils.is9Inch()?3:4;
	
	/**
	 * Source of the room list; each entry of getPages() is cast to SinglePageInfo, so every page
	 * must be one.
	 */
	MultiPageInfo pageInfo;
	private KPanel parentPanel;
	private KPageTitle pageTitle;
	/**
	 * Base title read once in the constructor; each page switch resets the title to it and then
	 * appends the room's name, so room names never pile up.
	 */
	private String pageTitleText;
	/**
	 * Belongs to the caller; each control frame of every built room appends one term, and building
	 * the same room twice appends its terms twice.
	 */
	private StringBuffer filterBuffer;
	/**
	 * Receives every control frame through addCFToCache and is also handed to Activator when a
	 * frame's application is looked up.
	 */
	private ApplicationListenerImpl applicationListener;
	/**
	 * Room names by page index, used as the suffix of the page title.
	 */
	private String[] titles;
	
	/**
	 * Background per room, null where a room has no image; the same array is handed to the room
	 * navigation as its thumbnails.
	 */
	QPixmap[] roomViewImages;
	ActiveLabel[] roomViews;
	/**
	 * Set by addPage so that addAllPages fills only rooms not yet built; only initPages allocates
	 * it.
	 */
	boolean[] createdRoomViews;
	KSwipePanel roomViewsSwipePanel;
	KRoomNavigation roomNavigation;

	/**
	 * Multiple pages 
	 * @param pageInfo
	 * @param parentPanel
	 * @param pageTitle
	 * @param filterBuffer
	 */
	public RoomView(MultiPageInfo pageInfo, KPanel parentPanel, KPageTitle pageTitle, StringBuffer filterBuffer){
		this.pageInfo = pageInfo;
		this.parentPanel = parentPanel;
		this.pageTitle = pageTitle;
		this.filterBuffer = filterBuffer;
		
		// The cast needs pageTitle to be a KLabel at runtime, otherwise construction fails with a
		// ClassCastException.
		pageTitleText = ((KLabel)pageTitle).getText();
		applicationListener = new ApplicationListenerImpl(pageInfo);
	}

	/**
	 * @return the parentPanel
	 */
	public KPanel getParentPanel() {
		return parentPanel;
	}

	/**
	 * Dispose all UI components.
	 */
	public void destroyComponents(){
		// Each field is nulled after destroy, so a second call skips it.
		if (roomViewsSwipePanel != null){
			roomViewsSwipePanel.destroy();
			roomViewsSwipePanel = null;
		}
		
		if (roomNavigation != null){
			roomNavigation.destroy();
			roomNavigation = null;
		}
		
		// Each non-null pixmap is disposed before the array is dropped; roomViews itself is left
		// as it is.
		if (roomViewImages != null){
			for (int i=0; i<roomViewImages.length; i++){
				if (roomViewImages[i] != null){
					roomViewImages[i].dispose();
				}
			}
			
			roomViewImages = null;
		}
	}


	/**
	 * @return the applicationListener
	 */
	public ApplicationListenerImpl getApplicationListener() {
		return applicationListener;
	}

	public void hideRoomNavigation()
	{
		// Does nothing until an init method has created the navigation.
		if(parentPanel != null && roomNavigation != null){
			parentPanel.remove(roomNavigation);
		}
	}

	/**
	 * Initialize room pages sizes
	 */
	public void initPages(){
		//Init UI components.
		int rooms = pageInfo.getPages().length;
		// Creates only empty pages so the swipe panel and its dots know the room count; addPage
		// supplies the content later.
		titles = new String[rooms];
		roomViewImages = new QPixmap[rooms];

		
		boolean is9Inch = KUtils.is9Inch();
		// Room area size in pixels by screen type; the rectangle starts one pixel below the page
		// title height, so a 60-pixel title gives y = 61.
		QSizeF size = is9Inch?new QSizeF(788, 318):new QSizeF(1260, 562);
		QRectF roomViewRect = new QRectF(0,
				GUIConstants.getPageTitleSize().height()+1,
				size.width(), size.height());
		
		// The wrapper sits at the room rectangle, so the swipe panel and each page inside it use a
		// local 0,0 origin.
		KControlPanel panel = new KControlPanel("wrapper", true);
		panel.setBounds(roomViewRect);

		roomViewsSwipePanel = new KSwipePanel();
		roomViewsSwipePanel.setBounds(0,0,size.width(),size.height());
		roomViewsSwipePanel.addKChangeListener(this);
		
		//Prepare all swipe pages
		roomViews = new ActiveLabel[rooms];
		createdRoomViews = new boolean[rooms];
		for (int i=0; i < rooms; i++){
			roomViews[i] = new ActiveLabel(this);
			roomViews[i].setBounds(0,0,size.width(),size.height());
			
			roomViewsSwipePanel.add(roomViews[i]);
		}	
		
		roomNavigation = new KRoomNavigation();
		roomNavigation.setLocation(roomViewRect.topLeft());
		// The array is still all null here; addPage fills entries and pushes the array to the
		// navigation again.
		roomNavigation.setThumbnailViews(roomViewImages);
		roomNavigation.addKChangeListener(this);
		
		// The swipe panel supplies the dot navigation placed on parentPanel; frame 0 of the skin
		// image is the normal dot and frame 1 the selected one.
		KSwipeNavigation swipeNavigation = roomViewsSwipePanel.getSwipeNavigation(parentPanel);
		KMultipartImage icons = KSkinManager.getImage("05", "102");
		swipeNavigation.setIcon(icons.getFrame(0));
		swipeNavigation.setIconSelected(icons.getFrame(1));
		swipeNavigation.setDotSpace(DOT_SPACE);
		swipeNavigation.updateSize(); // according to dot space and number of pages
		// With right-to-left layout the dots align to the title's left edge, otherwise to its
		// right edge; vertically they are centered, so a 60-high title and 20-high dots give an
		// offset of 20.
		swipeNavigation.setLocation(swipeNavigation.isRTL()?pageTitle.getX():
			pageTitle.getX()+pageTitle.getWidth()-swipeNavigation.getWidth(),
			pageTitle.getY()+(pageTitle.getHeight()-swipeNavigation.getHeight())/2);
		
		panel.add(roomViewsSwipePanel);
		// Only the wrapper goes onto parentPanel; roomNavigation is not added here.
		parentPanel.add(panel);
	}

	
	/**
	 * Add single page to set of pages 
	 * @param index
	 * @param select
	 */
	public void addPage(int index, boolean select){
		if (Logger.isDebugOn()){
			Logger.debug("add page: " + index + ", select: " + select);
		}
		
		// index must be below the room count, and initPages must have run so that roomViews holds
		// the empty label to fill.
		ActiveLabel roomView = roomViews[index];
		SinglePageInfo roomInfo = (SinglePageInfo)pageInfo.getPages()[index];

		roomView.setAccessLevel(roomInfo.getAccessLevel());
		
		//Check for image
		String imagePath = roomInfo.getImagePath();
		// A null or empty path leaves the page without a background and its thumbnail entry null;
		// the image is used unscaled here, unlike in loadImage.
		if (imagePath != null && imagePath.length() > 0){
			roomViewImages[index] = KSkinManager.loadUserImage(imagePath);
			
			roomView.setBackground(roomViewImages[index]);
		}
		
		//Set room name to page title
		titles[index] = roomInfo.getTitle();
		
		//Place all control frames in room view
		ControlInfo[] controls = roomInfo.getControls();
		for (int j=0; j < controls.length; j++) { 
			ControlInfo frame = controls[j];
			String type = frame.getApplicationType();
			int id = frame.getInstanceId();
			
			// Looks up the frame's application, passing applicationListener along with the type
			// and id.
			ApplicationGUI application = Activator.getApplicationGUI(type, id, 3, applicationListener);

			// For type lamp and id 7 this appends (&(appType=lamp)(appId=7)); the term is added
			// whether or not the application is found.
			filterBuffer.append("(&")
				.append("(").append("appType").append("=").append(type).append(")")
				.append("(").append("appId").append("=").append(id).append(")")
				.append(")");
			
			// A missing application is cached against the room view with false, and no UI is
			// placed for it.
			if (application == null) {
				if (Logger.isDebugOn()){
					Logger.debug("Control Screen CP-CS," +
							"  cannot find control frame application: " + type+" "+id);
				}
				applicationListener.addCFToCache(type, id, roomView, false);
				continue;
			}
			applicationListener.addCFToCache(type, id, application, true);
			
			int x = frame.getX();
			int y = frame.getY();
				
			try {
				KComponent ui = application.getUI();
				QSizeF bubbleSize = ui.getSize();
				// Frame coordinates give the center of the control: a 100x40 UI at 300,200 is
				// placed at 250,180.
				ui.setLocation(x-bubbleSize.width()/2, y-bubbleSize.height()/2);
				roomView.add(ui);
			} catch (Throwable t){
				Logger.error("Cannot add cf " + type + "," + id + " at "+x+","+y, t);
			}
		}
		// Sent again after each room so the navigation picks up the image just loaded.
		roomNavigation.setThumbnailViews(roomViewImages);
		
		// addAllPages checks this flag to skip the room.
		createdRoomViews[index] = true;
		
		// Only a selecting call moves the swipe panel, the navigation and the title; addAllPages
		// passes false so the visible room stays put.
		if (select){
			roomViewsSwipePanel.setCurrentPage(index);
			roomNavigation.setSelected(index);
	    	pageTitle.setText(pageTitleText);
	    	pageTitle.appendTitle(titles[index]);
	    }
	}	

	/**
	 * Add all pages without selection
	 */
	public void addAllPages(){
        // Deferred to the Qt event loop, so the remaining rooms are filled after the caller
        // returns; initPages must have run first because only it allocates createdRoomViews.
        QCoreApplication.invokeLater(new QTRunnable(){
			@Override
			public void safeRun() {
				for (int i=0; i < createdRoomViews.length; i++){
					//Create initial room views;
					if (createdRoomViews[i] == false){
						addPage(i, false);
					}
				}
			}
        });
	}
	
	/**
	 * Builds all room views at once.
	 */
	public void initRoomOld() {
		//Init UI components.
		int rooms = pageInfo.getPages().length;
		// Builds every room fully in one pass, including unscaled images, and always opens on room
		// 0.
		titles = new String[rooms];
		roomViewImages = new QPixmap[rooms];
		roomViews = new ActiveLabel[rooms];

		
		boolean is9Inch = KUtils.is9Inch();
		QSizeF size = is9Inch?new QSizeF(788, 318):new QSizeF(1260, 562);
		QRectF roomViewRect = new QRectF(0,
				GUIConstants.getPageTitleSize().height()+1,
				size.width(), size.height());
		
		KControlPanel panel = new KControlPanel("wrapper", true);
		panel.setBounds(roomViewRect);

		roomViewsSwipePanel = new KSwipePanel();
		roomViewsSwipePanel.setBounds(0,0,size.width(),size.height());
		roomViewsSwipePanel.addKChangeListener(this);
		
		//Prepare all swipe pages
		for (int i=0; i < rooms; i++){
			SinglePageInfo roomInfo = (SinglePageInfo)pageInfo.getPages()[i];
			ActiveLabel roomView = new ActiveLabel(this);
			roomViews[i] = roomView;
			roomView.setBounds(0,0,size.width(),size.height());

			roomView.setAccessLevel(roomInfo.getAccessLevel());
			
			//Check for image
			String imagePath = roomInfo.getImagePath();
			if (imagePath != null && imagePath.length() > 0){
				roomViewImages[i] = KSkinManager.loadUserImage(imagePath);
				
				roomView.setBackground(roomViewImages[i]);
			}
			
			
			roomViewsSwipePanel.add(roomView);
			
			//Set room name to page title
			titles[i] = roomInfo.getTitle();
			
			
			//Place all control frames in room view
			ControlInfo[] controls = roomInfo.getControls();
			for (int j=0; j < controls.length; j++) { 
				ControlInfo frame = controls[j];
				String type = frame.getApplicationType();
				int id = frame.getInstanceId();
				
				ApplicationGUI application = Activator.getApplicationGUI(type, id, 3, applicationListener);

				filterBuffer.append("(&")
					.append("(").append("appType").append("=").append(type).append(")")
					.append("(").append("appId").append("=").append(id).append(")")
					.append(")");
					
				if (application == null) {
					if (Logger.isDebugOn()){
						Logger.debug("Control Screen CP-CS," +
								"  cannot find control frame application: " + type+" "+id);
					}
					applicationListener.addCFToCache(type, id, roomView, false);
					continue;
				}
				applicationListener.addCFToCache(type, id, application, true);
				
				int x = frame.getX();
				int y = frame.getY();
					
				try {
					KComponent ui = application.getUI();
					QSizeF bubbleSize = ui.getSize();
					ui.setLocation(x-bubbleSize.width()/2, y-bubbleSize.height()/2);
					roomView.add(ui);
				} catch (Throwable t){
					Logger.error("Cannot add cf " + type + "," + id + " at "+x+","+y, t);
				}
			}
		}	

		roomNavigation = new KRoomNavigation();
		roomNavigation.setLocation(roomViewRect.topLeft());
		roomNavigation.setThumbnailViews(roomViewImages);
		roomNavigation.addKChangeListener(this);
		// Room 0 is selected, and the title below also reads titles[0], so at least one room is
		// needed.
		roomViewsSwipePanel.setCurrentPage(0);
		
		KSwipeNavigation swipeNavigation = roomViewsSwipePanel.getSwipeNavigation(parentPanel);
		KMultipartImage icons = KSkinManager.getImage("05", "102");
		swipeNavigation.setIcon(icons.getFrame(0));
		swipeNavigation.setIconSelected(icons.getFrame(1));
		swipeNavigation.setDotSpace(DOT_SPACE);
		swipeNavigation.updateSize(); // according to dot space and number of pages
		// The dots are always right-aligned to the title here; there is no right-to-left case.
		swipeNavigation.setLocation(pageTitle.getX() + pageTitle.getWidth() - swipeNavigation.getWidth(), 
			pageTitle.getY()+(pageTitle.getHeight()-swipeNavigation.getHeight())/2);
		
		panel.add(roomViewsSwipePanel);
		parentPanel.add(panel);
		
    	pageTitle.setText(pageTitleText);
    	pageTitle.appendTitle(titles[0]);
	}

	/**
	 * Init multiple room views: sizes, images, click listeners, position.
	 */
	public void initRoomsWithImages(final int current)
	{
		//Init UI components.
		int rooms = pageInfo.getPages().length;
		// Builds the rooms the same way as initRoomOld but opens on room current, which must be a
		// valid index.
		titles = new String[rooms];
		
		roomViewImages = new QPixmap[rooms];
		roomViews = new ActiveLabel[rooms];
		
		boolean is9Inch = KUtils.is9Inch();
		QSizeF size = is9Inch ? new QSizeF(788, 318) : new QSizeF(1260, 562);
		QRectF roomViewRect = new QRectF(0,
				GUIConstants.getPageTitleSize().height() + 1, size.width(), size.height());
		
		KControlPanel panel = new KControlPanel("wrapper", true);
		panel.setBounds(roomViewRect);

		roomViewsSwipePanel = new KSwipePanel();
		roomViewsSwipePanel.setBounds(0, 0, size.width(), size.height());
		roomViewsSwipePanel.addKChangeListener(this);
		
		//Prepare all swipe pages
		for (int i = 0; i < rooms; i++){
			SinglePageInfo roomInfo = (SinglePageInfo)pageInfo.getPages()[i];
			roomViews[i] = new ActiveLabel(this);
			roomViews[i].setBounds(0,0,size.width(),size.height());

			roomViews[i].setAccessLevel(roomInfo.getAccessLevel());
			
			//Check for image
			String imagePath = roomInfo.getImagePath();
			if (imagePath != null && imagePath.length() > 0){
				roomViewImages[i] = KSkinManager.loadUserImage(imagePath);
				roomViews[i].setBackground(roomViewImages[i]);
			}
			
			roomViewsSwipePanel.add(roomViews[i]);
			
			//Set room name to page title
			titles[i] = roomInfo.getTitle();
			
			//Place all control frames in room view
			ControlInfo[] controls = roomInfo.getControls();
			for (int j=0; j < controls.length; j++) { 
				ControlInfo frame = controls[j];
				String type = frame.getApplicationType();
				int id = frame.getInstanceId();
				
				ApplicationGUI application = Activator.getApplicationGUI(type, id, 3, applicationListener);

				filterBuffer.append("(&")
					.append("(").append("appType").append("=").append(type).append(")")
					.append("(").append("appId").append("=").append(id).append(")")
					.append(")");
					
				if (application == null) {
					if (Logger.isDebugOn()){
						Logger.debug("Control Screen CP-CS," +
								"  cannot find control frame application: " + type+" "+id);
					}
					applicationListener.addCFToCache(type, id, roomViews[i], false);
					continue;
				}
				applicationListener.addCFToCache(type, id, application, true);
				
				int x = frame.getX();
				int y = frame.getY();
					
				try {
					KComponent ui = application.getUI();
					QSizeF bubbleSize = ui.getSize();
					ui.setLocation(x - bubbleSize.width() / 2, y - bubbleSize.height() / 2);
					roomViews[i].add(ui);
				} catch (Throwable t){
					Logger.error("Cannot add cf " + type + "," + id + " at "+ x + "," + y, t);
				}
			}
		}	

		roomNavigation = new KRoomNavigation();
		roomNavigation.setLocation(roomViewRect.topLeft());
		roomNavigation.addKChangeListener(this);
		
		KSwipeNavigation swipeNavigation = roomViewsSwipePanel.getSwipeNavigation(parentPanel);
		KMultipartImage icons = KSkinManager.getImage("05", "102"); 
		swipeNavigation.setIcon(icons.getFrame(0));
		swipeNavigation.setIconSelected(icons.getFrame(1));
		swipeNavigation.setDotSpace(DOT_SPACE);
		swipeNavigation.updateSize(); // according to dot space and number of pages
		swipeNavigation.setLocation(pageTitle.getX() + pageTitle.getWidth() - swipeNavigation.getWidth(), 
			pageTitle.getY()+(pageTitle.getHeight()-swipeNavigation.getHeight())/2);
		
		panel.add(roomViewsSwipePanel);
		parentPanel.add(panel);
		
		// The page and the title are switched before the navigation receives any thumbnails.
		roomViewsSwipePanel.setCurrentPage(current);
    	pageTitle.setText(pageTitleText);
    	pageTitle.appendTitle(titles[current]);
    	
    	//Set thumbnails after the current room is displayed
    	roomNavigation.setThumbnailViews(roomViewImages);
		roomNavigation.setSelected(current);
	}
	
	
	/**
	 * Init multiple room views without loading their images
	 */
	public void initRoomsNoImages(final int current){
		//Init UI components.
		int rooms = pageInfo.getPages().length;
		// Builds the rooms and controls without reading image files; roomViewImages stays all null
		// and the navigation gets no thumbnails until initImages runs.
		titles = new String[rooms];
		
		roomViewImages = new QPixmap[rooms];
		roomViews = new ActiveLabel[rooms];
		
		boolean is9Inch = KUtils.is9Inch();
		QSizeF size = is9Inch ? new QSizeF(788, 318) : new QSizeF(1260, 562);
		QRectF roomViewRect = new QRectF(0,
				GUIConstants.getPageTitleSize().height() + 1, size.width(), size.height());
		
		KControlPanel panel = new KControlPanel("wrapper", true);
		panel.setBounds(roomViewRect);

		roomViewsSwipePanel = new KSwipePanel();
		roomViewsSwipePanel.setBounds(0, 0, size.width(), size.height());
		roomViewsSwipePanel.addKChangeListener(this);
		
		//Prepare all swipe pages
		for (int i = 0; i < rooms; i++){
			SinglePageInfo roomInfo = (SinglePageInfo)pageInfo.getPages()[i];
			roomViews[i] = new ActiveLabel(this);
			roomViews[i].setBounds(0,0,size.width(),size.height());

			roomViews[i].setAccessLevel(roomInfo.getAccessLevel());
			
			//Add current room label
			roomViewsSwipePanel.add(roomViews[i]);
			
			//Set room name to page title
			titles[i] = roomInfo.getTitle();
			
			//Place all control frames in room view
			ControlInfo[] controls = roomInfo.getControls();
			for (int j=0; j < controls.length; j++) { 
				ControlInfo frame = controls[j];
				String type = frame.getApplicationType();
				int id = frame.getInstanceId();
				
				ApplicationGUI application = Activator.getApplicationGUI(type, id, 3, applicationListener);

				filterBuffer.append("(&")
					.append("(").append("appType").append("=").append(type).append(")")
					.append("(").append("appId").append("=").append(id).append(")")
					.append(")");
					
				if (application == null) {
					if (Logger.isDebugOn()){
						Logger.debug("Control Screen CP-CS," +
								"  cannot find control frame application: " + type+" "+id);
					}
					applicationListener.addCFToCache(type, id, roomViews[i], false);
					continue;
				}
				applicationListener.addCFToCache(type, id, application, true);
				
				int x = frame.getX();
				int y = frame.getY();
					
				try {
					KComponent ui = application.getUI();
					QSizeF bubbleSize = ui.getSize();
					ui.setLocation(x - bubbleSize.width() / 2, y - bubbleSize.height() / 2);
					roomViews[i].add(ui);
				} catch (Throwable t){
					Logger.error("Cannot add cf " + type + "," + id + " at "+ x + "," + y, t);
				}
			}
		}	

		roomNavigation = new KRoomNavigation();
		roomNavigation.setLocation(roomViewRect.topLeft());
		roomNavigation.addKChangeListener(this);
		
		KSwipeNavigation swipeNavigation = roomViewsSwipePanel.getSwipeNavigation(parentPanel);
		KMultipartImage icons = KSkinManager.getImage("05", "102"); 
		swipeNavigation.setIcon(icons.getFrame(0));
		swipeNavigation.setIconSelected(icons.getFrame(1));
		swipeNavigation.setDotSpace(DOT_SPACE);
		swipeNavigation.updateSize(); // according to dot space and number of pages
		swipeNavigation.setLocation(pageTitle.getX() + pageTitle.getWidth() - swipeNavigation.getWidth(), 
			pageTitle.getY()+(pageTitle.getHeight()-swipeNavigation.getHeight())/2);
		
		panel.add(roomViewsSwipePanel);
		parentPanel.add(panel);
		
		// current must be a valid index; it is also the room that initImages loads first, because
		// it reads the panel's current page.
		roomViewsSwipePanel.setCurrentPage(current);
    	pageTitle.setText(pageTitleText);
    	pageTitle.appendTitle(titles[current]);
	}	

	/**
	 * Load all room images, current room first
	 */
	public void initImages(){
        // invokeAndWait blocks the caller until every image has been loaded on the Qt thread, so
        // the room views must already exist.
        QCoreApplication.invokeAndWait(new QTRunnable(){
		    @Override
			public void safeRun() {
		    	int rooms = pageInfo.getPages().length;
		    	// Reads the panel's page rather than taking a parameter, so it follows any swipe
		    	// made since init.
		    	int current = roomViewsSwipePanel.getCurrentPage();
		    	
		    	//load current view first
		    	loadImage(current);
		    	
			    //Prepare all swipe pages
				for (int i=0; i < rooms; i++){
					if (i == current){
						continue;//already loaded image
					}
					
					loadImage(i);
				}	
						    	
		    	//Set thumbnails once all images are loaded
		    	roomNavigation.setThumbnailViews(roomViewImages);
				roomNavigation.setSelected(current);
			}
        });
	}

	/**
	 * Load single image from file
	 * @param index
	 */
    final void loadImage(int index){
    	// index must be a valid room, and its label must already be sized, since the image is
    	// scaled to it.
    	SinglePageInfo room = (SinglePageInfo)pageInfo.getPages()[index];
    	
		//Check for image
		String imagePath = room.getImagePath();
		if (imagePath != null && imagePath.length() > 0){
			// The image is scaled to the label's size, 1260x562 on the large screen, so the
			// background and the thumbnail are both stored at display size.
			QSizeF size = roomViews[index].getSize();
			int ww = (int)size.width();
			int hh = (int)size.height();
			QPixmap loaded = KSkinManager.loadUserImage(imagePath);
			// The old pixmap is kept until the label has been switched to the new one, and only
			// then disposed.
			QPixmap previous = roomViewImages[index];
			roomViewImages[index] = loaded.scaled(ww, hh);
			
			roomViews[index].setBackground(roomViewImages[index]);
			// The unscaled original is disposed once its scaled copy exists.
			loaded.dispose();
			if (previous != null){
				previous.dispose();
			}
		}    	
    }

    /**
     * Dispose all room view images
     */
	public void disposeImages(){
        // Runs later on the Qt event loop; an init method must have run, because roomViews and
        // roomViewImages are indexed for every room.
        QCoreApplication.invokeLater(new QTRunnable(){
			@Override
			public void safeRun() {
		    	// Thumbnails and backgrounds are detached before the pixmaps are disposed, so
		    	// neither control keeps a disposed image.
		    	roomNavigation.setThumbnailViews(new QPixmap[0]);
		    	
				int rooms = pageInfo.getPages().length;
				for (int i=0; i < rooms; i++){
					if (roomViews[i] != null){
						roomViews[i].setBackground((QPixmap)null);
					}
					
					if (roomViewImages[i] != null){
						roomViewImages[i].dispose();
					}
				}
				
				// With the array nulled, a later destroyComponents finds no images to release.
				roomViewImages = null;
			}
        });
	}
	
	/**
	 * Switches to room index from code rather than from a swipe; every room's expanded control
	 * frame is closed first, so roomViews must hold a label for every room.
	 */
	public void showPage(int index){
		//Hide all expand CF
		for (int i=0; i < roomViews.length; i++){
			roomViews[i].removeExpandedCF();
		}
    	pageTitle.setText(pageTitleText);
    	pageTitle.appendTitle(titles[index]);
    	roomViewsSwipePanel.setCurrentPage(index);
        roomNavigation.setSelected(index);
	}
	
	public void stateChanged(KChangeEvent e) {
		// A swipe sets the title and the navigation's selection from the event's page value.
		if (e.getSource() == roomViewsSwipePanel){
	    	pageTitle.setText(pageTitleText);
	    	pageTitle.appendTitle(titles[e.getValue()]);
	        roomNavigation.setSelected(e.getValue());
		} else if (e.getSource() == roomNavigation){
			// Type 1 carries the chosen room in getValue(); any other navigation event only closes
			// the navigation.
			if (e.getType() == 1){
				int value = e.getValue();
				
				roomViewsSwipePanel.setCurrentPage(value);
			}
			
			//Remove the room navigation control:
			parentPanel.remove(roomNavigation);
		}
	}

	/**
	 * Get saved State node
	 * @return
	 */
	public StateNode getState(){
		StateNode roomNode = new StateNode();
		roomNode.setName(ROOM);
		// The selected room is saved 1-based, so page 0 is stored as 1.
		roomNode.setProperty("@DS_SELECTED_ROOM", new Integer(roomViewsSwipePanel.getCurrentPage()+1));
		
		return roomNode;
	}

}
