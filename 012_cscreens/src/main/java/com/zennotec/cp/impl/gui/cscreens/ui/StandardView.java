/*
 * Builds one standard control screen: a page panel below the title with an optional room picture
 * and control frames placed on a grid of cells. Each configured control is looked up by
 * application type and instance id. It is recorded in the application listener's cache whether it
 * was found or not, and a matching filter clause is appended to the shared filterBuffer. The page
 * panel is shown only when the current access level reaches the page's level.
 */
package com.zennotec.cp.impl.gui.cscreens.ui;

import com.zennotec.cp.app.cscreens.data.ControlInfo;
import com.zennotec.cp.app.cscreens.data.PageInfo;
import com.zennotec.cp.app.cscreens.data.SinglePageInfo;
import com.zennotec.cp.app.gui.AccessControl;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.guimodel.ApplicationGUI;
import com.zennotec.cp.impl.gui.cscreens.Activator;
import com.zennotec.cp.impl.gui.cscreens.Logger;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPixmap;

/**
 * Class for presenting control frames in "Standard" pages mode.
 */
public class StandardView {
	
	private final boolean is9Inch = KUtils.is9Inch();
	
	/**
	 * The picture's size and top offset depend on the screen size.
	 */
	private final QSizeF IMAGE_SIZE = is9Inch ? new QSizeF(210.0, 206.0) : new QSizeF(526.0, 402.0);
	
	private final int IMAGE_TOP_OFFSET = is9Inch ? 26 : 38;
	
	private final KPanel parentPanel;
	
	private final StringBuffer filterBuffer;
	
	private final ApplicationListenerImpl applicationListener;
	
	private final SinglePageInfo pageInfo;
	
	public StandardView(SinglePageInfo pageInfo, KPanel parentPanel, StringBuffer filterBuffer) {
		this.pageInfo = pageInfo;
		this.parentPanel = parentPanel;
		this.filterBuffer = filterBuffer;
		this.applicationListener = new ApplicationListenerImpl(pageInfo);
	}
	
	public void destroyComponents() {
		// not used
	}
	
	public ApplicationListenerImpl getApplicationListener() {
		return applicationListener;
	}
	
	public void initStandard() {
		int accessLevel = ((PageInfo) pageInfo).getAccessLevel();
		KPanel currentPanel = new KPanel("standard control screen", true);
		((KComponent) currentPanel).setLocation(0, GUIConstants.getPageTitleSize().height() + 1.0);
		((KComponent) currentPanel).setSize(GUIConstants.getApplicationPageSize());
		((KComponent) currentPanel).setAccessLevel(accessLevel);
		
		// The page panel is filled with controls even when an empty panel is shown in its place.
		if (AccessControl.getCurrentLevel() >= ((PageInfo) pageInfo).getAccessLevel()) {
			((KComponent) parentPanel).add(currentPanel);
		} else {
			((KComponent) parentPanel).add(Util.getEmptyPanel());
		}
		
		String roomPicName = pageInfo.getImagePath();
		QPixmap roomPicture = null;
		// The picture is optional. Its label sits flush with the panel's right edge and
		// IMAGE_TOP_OFFSET below its top.
		if (roomPicName != null) {
			roomPicture = KSkinManager.loadUserImage(roomPicName);
			applyOverlay(roomPicture);
			KLabel imageLabel = new KLabel();
			((KScrollableComponent) imageLabel).setBounds(((KComponent) currentPanel).getWidth() - IMAGE_SIZE.width(),
					IMAGE_TOP_OFFSET, IMAGE_SIZE.width(), IMAGE_SIZE.height());
			((KComponent) imageLabel).setBackground(roomPicture);
			((KComponent) currentPanel).add(imageLabel);
		}
		
		ControlInfo[] controls = pageInfo.getControls();
		for (int i = 0; i < controls.length; i++) {
			ControlInfo controlInfo = controls[i];
			// Cell coordinates are 1-based and passed as row then column. For example, x=2, y=1
			// gives row 0, column 1.
			int xCell = controlInfo.getX();
			int yCell = controlInfo.getY();
			String type = controlInfo.getApplicationType();
			int id = controlInfo.getInstanceId();
			ApplicationGUI application = Activator.getApplicationGUI(
					type, id, (id == -1 ? 2 : 1), applicationListener);
			
			// The clauses are appended back to back with no separator. Type T with id 3 adds
			// (&(appType=T)(appId=3)).
			filterBuffer.append("(&")
						.append("(")
						.append("appType").append("=").append(type).append(")")
						.append("(")
						.append("appId").append("=").append(id).append(")")
						.append(")");
			
			if (application == null) {
				if (Logger.isDebugOn()) {
					Logger.debug("Control Screen CP-CS cannot find control frame application: " + type + " " + id);
				}
				// A missing application is still cached, marked as absent, against the page panel.
				applicationListener.addCFToCache(type, id, currentPanel, false);
			} else {
				// Add control frame to cache so we know when it disappears
				applicationListener.addCFToCache(type, id, application, true);

				// A failure while getting or placing one control frame is logged, and the loop
				// continues with the next control.
				try {
					KComponent ui = application.getUI();
					if (Logger.isDebugOn()) {
						Logger.debug("-> " + ui);
					}
					ui.setLocation(GUIConstants.getControlFrameLocation(yCell - 1, xCell - 1));
					((KComponent) currentPanel).add(ui);
				} catch (Throwable t) {
					Logger.error("Cannot add cf " + type + "," + id + " at" + xCell + "," + yCell, t);
				}
			}
		}
	}
	
	/**
	 * Paints the skin's overlay colour over the whole pixmap in place, so the label background
	 * becomes the tinted picture.
	 */
	private static void applyOverlay(QPixmap pixmap) {
		QPainter painter = new QPainter(pixmap);
		QColor color = KSkinManager.getColor("ControlScreen", "Room Picture Overlay");
		painter.fillRect(0, 0, pixmap.width(), pixmap.height(), color);
		painter.end();
		KUtils.refQObject(color);
	}
	
}
