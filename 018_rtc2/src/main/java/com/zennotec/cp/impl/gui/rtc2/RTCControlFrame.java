/*
 * Shows the compact room-temperature control as a swipe panel with one icon page per enabled mode,
 * above a button that shows text and opens the controller's dialog. Swiping reports the mode of
 * the new page through RTCController.changeMode, and setCurrentMode moves the page the other way
 * without animation. Frost protection is shown as an extra icon-less page appended after the
 * enabled modes. Error state and temperature-display mode clear the pages. Temperature-display
 * mode, once set, also blocks further mode and state-icon updates.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KActionPanel;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollPanel;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KSwipeNavigation;
import com.zennotec.cp.app.gui.basic.KSwipePanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.control.KControlFrame;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.rtc2.RTCApplication;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QLine;
import com.trolltech.qt.gui.QPixmap;

import java.util.Iterator;

public class RTCControlFrame extends KControlFrame implements RTCCompactView {

	private final int RTC_CF_WIDTH = KUtils.is9Inch() ? 191 : 244;
	private final int RTC_CF_HEIGHT = KUtils.is9Inch() ? 156 : 220;
	private final int MAIN_AREA_HEIGHT = KUtils.is9Inch() ? 81 : 119;
	private final int HEADER_HEIGHT = KUtils.is9Inch() ? 26 : 35;
	
	/**
	 * Leaves two pixels under the separator line; on the larger screen the separator sits at 35 +
	 * 119 = 154, so the sub area spans 156 to 220, the frame's full height.
	 */
	private final int SUB_AREA_Y = HEADER_HEIGHT + MAIN_AREA_HEIGHT + 2;
	private final int MAIN_ICON_SIZE = KUtils.is9Inch() ? 60 : 80;
	private final int SWIPE_NAVIGATION_Y = KUtils.is9Inch() ? 70 : 99;
	private final int SUB_AREA_HEIGHT = KUtils.is9Inch() ? 48 : 64;	
	
	private final QLine SEPARATOR = new QLine(0, HEADER_HEIGHT + MAIN_AREA_HEIGHT, RTC_CF_WIDTH, HEADER_HEIGHT + MAIN_AREA_HEIGHT);
	
	private final int SWIPE_DOT_SPACE = KUtils.is9Inch() ? 6 : 8;
	private final int SWIPE_DOT_SIZE = KUtils.is9Inch() ? 3 : 4;
	
	/**
	 * Indexed by a mode's integer value, so these five keys cover values 0 to 4 (OFF_MODE through
	 * STANDBY_MODE).
	 */
	private final String[] CF_MODE_ICONS = { "058", "061", "057", "059", "060" };
	
	private static final String ECO_MODE_IMAGE = "057";

	private final RTCController controller;
	private final RTCModes enabledModes;
	
	protected KSwipePanel mainArea = null;
	protected KSubAreaButton subArea = null;
	private KLabel heatFrostModeComponent;
	/**
	 * Set only by setTempDisplayMode and never cleared here; while true, mode and state-icon
	 * updates are ignored.
	 */
	private boolean tempDisplayMode;
	private RTCApplication rtc;	
		
	public RTCControlFrame(RTCController controller, RTCApplication rtc, RTCModes enabledModes, String buttonIconPath) {
		super(1, true);
		this.controller = controller;
		this.rtc = rtc;
		this.enabledModes = enabledModes;
		// Built once without an icon and reused, because isHeatFrostModeSelected detects the frost
		// page by comparing against this exact object.
		heatFrostModeComponent = getHeatingModeImage(null);
		setSize(RTC_CF_WIDTH, RTC_CF_HEIGHT);
		setFunctionLineColor(KSkinManager.getColor("ControlFrame", "Function Line Temperature"));
	
		mainArea = new KSwipePanel(false);
		mainArea.setBounds(0, HEADER_HEIGHT, RTC_CF_WIDTH, MAIN_AREA_HEIGHT);
		// Needs mainArea to exist, since initModes reads and fills it; the change listener is
		// attached only later, so building the first pages does not reach the controller.
		enabledModesChanged();	

		subArea = new KSubAreaButton("", buttonIconPath);
		subArea.setBounds(0, SUB_AREA_Y, RTC_CF_WIDTH, SUB_AREA_HEIGHT);			
		subArea.setBackground(KSkinManager.getLinearGradient("ControlFrame",
				"Function Area Background", 0, 0, 0, SUB_AREA_HEIGHT));
		subArea.setTransparent(false);
		
		QFont font = KSkinManager.getFont("ControlFrame", "Information Font").clone();
		font.setPixelSize(17);
		subArea.setFont(font);
		subArea.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
		subArea.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
		
		add(mainArea);
		add(subArea);

		// The click listener needs subArea, and the change listener needs mainArea, so both are
		// attached after the children are built and added.
		addClickListener();
		addChangeListener();
	}

	/**
	 * After release, any setter that touches subArea or mainArea would hit null, so this must be
	 * the last call on the frame.
	 */
	public void release() {
		subArea = null;		
		mainArea = null;
		heatFrostModeComponent = null;		
		super.release();
	}

	public void setAccessLevel(final int newLevel){
		subArea.setAccessLevel(newLevel);
		mainArea.setAccessLevel(newLevel);
		super.setAccessLevel(newLevel);
	}

	public void setEnabled(boolean enabled) {
		// Disabled parts fade to 20% opacity, while the sub area is disabled rather than faded.
		double opacity = enabled ? 1.0 : 0.2;
		mainArea.setOpacity(opacity);
		stateDisplay.setOpacity(opacity);
		subArea.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public QLine getSeparator() {
		return SEPARATOR;
	}

	/**
	 * Maps a mode to its page index in the sorted enabled set; for example, with OFF, COMFORT and
	 * MANUAL enabled, MANUAL_MODE selects page 2.
	 */
	public void setCurrentMode(Integer mode) {
		if(tempDisplayMode) return;
		
		// Compared by reference, so only the HEAT_FROST_PROTECTION_MODE object itself, as returned
		// by RTCModes.fromHeatingMode(4), rebuilds the pages with the frost page appended and
		// shown.
		if(mode == RTCModes.HEAT_FROST_PROTECTION_MODE) {
			initModes(true);
			return;			
		}
		// Leaving frost protection removes the extra page by rebuilding the normal pages before
		// choosing one.
		if (isHeatFrostModeSelected())
			enabledModesChanged();		
		int page = enabledModes.getModeIndex(mode);
		// A disabled mode gives -1 and is skipped, and the current page is not set again when it
		// is already shown.
		if (page != mainArea.getCurrentPage() && 0 <= page && page < mainArea.getChildrenCount()) {
			mainArea.setCurrentPage(page, false);
		}
	}
	
	private boolean isHeatFrostModeSelected(){
		int lastPage = mainArea.getChildrenCount() - 1;		
		return mainArea.getChild(lastPage) == heatFrostModeComponent;
	}

	public int getType() {
		return 11;
	}

	public void setTemperatureVisible(boolean visible) {
		subArea.setVisible(visible);
	}

	public void setText(String text){
		subArea.setText(text);
	}

	/**
	 * An error empties the swipe panel and shows the placeholder text; clearing the error rebuilds
	 * the pages from the enabled modes.
	 */
	public void setErrorState(boolean inError) {
		if (inError) {
			mainArea.removeAll();
		} else {
			enabledModesChanged();
		}
		// The swipe panel accepts input only when there is no error and the application allows
		// control-frame use.
		mainArea.setEnabled(!inError && rtc.isControlFrameEnabled());
		if (inError) {
			this.setText(RTCController.TEMPERATURE_NA);			
		}
	}

	public void setDialogEnabled(boolean isEnabled){
		subArea.setEnabled(isEnabled && rtc.isControlFrameEnabled());
	}
	
	public void setStateIcon(QPixmap icon) {
		if(!tempDisplayMode)
			super.setStateIcon(icon);		
	}
			
	/**
	 * One-way switch with no reset here: it removes all mode pages, hides and disables the
	 * sub-area icon, and clears the state icon through super, because the overridden setStateIcon
	 * would now ignore it.
	 */
	public void setTempDisplayMode() {		
		tempDisplayMode = true;
		mainArea.removeAll();
		subArea.setEnabled(false);
		subArea.hideIcon();
		super.setStateIcon(null);
		setEnabled(false);		
	}

	public void enabledModesChanged() {
		if(tempDisplayMode) return;		
		initModes(false);
	}
	
	private void initModes(boolean addHeatFrostProtection) {
		// The selected mode is read before removeAll, because it is derived from the current page
		// index.
		final Integer selectedMode = addHeatFrostProtection ? null : getCurrentMode();
		mainArea.removeAll();		
		for (Iterator i = this.enabledModes.iterator(); i.hasNext();) {
			final Integer mode = (Integer)i.next();
			mainArea.add(getHeatingModeImage(mode));
		}
		if(addHeatFrostProtection) mainArea.add(heatFrostModeComponent);		

		updateNavigation();
		
		if(addHeatFrostProtection){
			mainArea.setCurrentPage(mainArea.getChildrenCount() - 1, false);
		} else {
			// Restores the previous page only if its mode is still enabled. setCurrentMode does
			// not recurse back here, because the rebuilt pages no longer end with the frost page.
			if (this.enabledModes.isEnabled(selectedMode)) {
				setCurrentMode(selectedMode);
			}
		}
	}
	
	private void updateNavigation() {
		KSwipeNavigation navigation = mainArea.getSwipeNavigation(mainArea);
		navigation.setDotSpace(SWIPE_DOT_SPACE);
		int itemsCount = mainArea.getChildrenCount();
		// Dots and gaps are centered in the frame; with four pages on the larger screen the width
		// is 4*4 + 8*3 = 40 and x is (244 - 40) / 2 = 102.
		int navigationWidth = SWIPE_DOT_SIZE * itemsCount + SWIPE_DOT_SPACE * (itemsCount -1);
		int navigationX = (RTC_CF_WIDTH - navigationWidth) / 2;
		navigation.setBounds(navigationX, SWIPE_NAVIGATION_Y, navigationWidth, SWIPE_DOT_SIZE);
	}
	
	public String getText(){
		return subArea.getText();
	}

	private void addClickListener(){

		subArea.addKActionListener(new KActionListener(){
			public void releasedShort(KAction action) {
				controller.showDialog();
				// The button is made opaque again after the dialog is requested.
				subArea.setTransparent(false);
			}
			public void risingEdge(KAction action) {
			}
			// A long release acts exactly like a short one.
			public void releasedLong(KAction action) {			
				releasedShort(action);	
			}
			public void longPress(KAction action) {
			}
		});

	}

	private void addChangeListener(){
		mainArea.addKChangeListener(new KChangeListener(){
			public void stateChanged(KChangeEvent evt) {
				controller.changeMode(getCurrentMode());
			}
		});
	}
	
	/**
	 * Page index goes through RTCModes.getMode, which returns the last enabled mode for an index
	 * past the end; on the frost page with all four modes enabled, index 4 yields MANUAL_MODE. It
	 * returns null when there are no enabled modes.
	 */
	public Integer getCurrentMode() {
		return enabledModes.getMode(mainArea.getCurrentPage());
	}

	public void setHeatingOperation(int mode) {
	}
	
	/**
	 * Every mapped action becomes ACTION_PUSH with this frame as source.
	 */
	protected KAction mapActionEvent(int kType, KAction event) {
		return new KAction(this, KAction.ACTION_PUSH);
	}

	private KLabel getHeatingModeImage(Integer mode) {
		KLabel imageLabel = new KLabel();
		imageLabel.setHorizontalAlignment(2);
		imageLabel.setBounds(65, 3, RTC_CF_WIDTH, MAIN_ICON_SIZE);
		imageLabel.setPropagateMouseEvents(true);
		// A null mode, used for the frost page, gives an empty label; a missing skin image also
		// leaves the icon null.
		if(mode != null) {
			KMultipartImage spriteSheet = KSkinManager.getImage("03", CF_MODE_ICONS[mode.intValue()]);
			QPixmap icon = spriteSheet != null ? spriteSheet.getFrame(0) : null;
			imageLabel.setIcon(icon);
		}
		return imageLabel;
	}
	
}
