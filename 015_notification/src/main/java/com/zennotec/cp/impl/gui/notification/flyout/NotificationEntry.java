/*
 * Builds one row of the notification center flyout. The row has a title area with a read/unread
 * bullet, a description area and a right-aligned time area, side by side at fixed pixel widths
 * that depend on the 9-inch check. The constructor creates the labels and then covers the whole
 * row with a push button. Releasing that button hands the notification to its parent category,
 * closing the flyout first when the category asks for that. markAsRead and refreshTexts later
 * update the same labels from the NotificationData, and release drops all widget references.
 */
package com.zennotec.cp.impl.gui.notification.flyout;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.app.notification.data.NotificationData;
import com.zennotec.cp.sys.utils.DateUtils;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QLine;
import com.trolltech.qt.gui.QPixmap;

public class NotificationEntry extends KControlPanel {
	
	private static final String BULLET_POINT_IMAGE = "004";

	/**
	 * Instance fields are initialised in textual order, so every derived size below must stay
	 * declared after the values it uses; one moved above its inputs would read 0 for them.
	 */
	private final int ICON_TOP_PADDING = (KUtils.is9Inch()) ? 20 : 30;
	private final int ICON_BOTTOM_PADDING = (KUtils.is9Inch()) ? 20 : 31;
	private final int ICONS_SIZE = (KUtils.is9Inch()) ? 6 : 9;
	private final int TEXT_H_PADDING = 12;

	private final int ICON_LEFT_PADDING = 12;
	private final int ICON_RIGHT_PADDING = 8;

	private final int ENTRY_WIDTH = (KUtils.is9Inch()) ? 788 : 1260;
	private final int SEPARATOR_WIDTH = 2;
	private final int TITLE_PANEL_WIDTH = (KUtils.is9Inch()) ? 218 : 375;
	private final int TIME_PANEL_WIDTH = 200;
	/**
	 * This is the width left after the title, two separators and the time area: 788 - (218 + 4 +
	 * 200) = 366 on 9-inch, and 1260 - (375 + 4 + 200) = 681 otherwise.
	 */
	private final int DESCRIPTION__PANEL_WIDTH = ENTRY_WIDTH - (TITLE_PANEL_WIDTH + SEPARATOR_WIDTH * 2 + TIME_PANEL_WIDTH);

	/**
	 * The row is 20 + 6 + 20 = 46 pixels high on 9-inch and 30 + 9 + 31 = 70 otherwise, and every
	 * area and label uses this full height.
	 */
	private final int ENTRY_HEIGHT = ICON_TOP_PADDING + ICONS_SIZE + ICON_BOTTOM_PADDING;
	private final int DESCRIPTION_PANEL_X = TITLE_PANEL_WIDTH + SEPARATOR_WIDTH;
	/**
	 * The areas start at 0, 220 and 588 on 9-inch (0, 377 and 1060 otherwise), and each separator
	 * takes the two pixels before the next area.
	 */
	private final int TIME_PANEL_X = DESCRIPTION_PANEL_X + DESCRIPTION__PANEL_WIDTH + SEPARATOR_WIDTH;
	
	/**
	 * Frames 0 and 1 of the same skin image serve as the read and unread bullets.
	 */
	private QPixmap ICON_READ = KSkinManager.getImage("08",BULLET_POINT_IMAGE).getFrame(0);
	private QPixmap ICON_UNDREAD = KSkinManager.getImage("08",BULLET_POINT_IMAGE).getFrame(1);
	
	private final CategoryData parentCategory;
	private final NotificationData notification;

	private NotificationCenterFlyout notificationCenter;
	
	private NPanel bottomLine;
	private KLabel timeLabel;
	private KLabel icon;
	private KLabel title;
	private KLabel description;
	
	public NotificationEntry(NotificationCenterFlyout notificationCenter, CategoryData parentCategory, NotificationData notification) {
		super("NotificationCenterEntry",false);
		setPropagateMouseEvents(true);
		this.parentCategory = parentCategory;
		this.notification = notification;
		this.notificationCenter = notificationCenter;
		setBounds(0, 0, ENTRY_WIDTH, ENTRY_HEIGHT);
		addTitlePanel(notification.getTitle());
		addDescriptionPanel(notification.getDescription());
		addTimePanel(notification.getTime());
		
		// These are full-height vertical lines just left of the description and time areas, stored
		// in the inherited separators array, for example at x = 218 and x = 586 on 9-inch.
		separators = new QLine [] { 
				new QLine(DESCRIPTION_PANEL_X - SEPARATOR_WIDTH,0,DESCRIPTION_PANEL_X - SEPARATOR_WIDTH,ENTRY_HEIGHT),
				new QLine(TIME_PANEL_X - SEPARATOR_WIDTH,0,TIME_PANEL_X - SEPARATOR_WIDTH,ENTRY_HEIGHT),
		};

		// The click area spans the whole row, and the labels over it also pass mouse events on.
		addClickListener();
		setBackgroundBrush(new QBrush(KSkinManager.getColor("SelectionList", "Highlight Background")));
		
		// Every new entry starts with a bottom line, and setIsLast(false) removes it again.
		setIsLast(true);
		
		KUtils.updateOrderForRTL(this);
	}

	public int getNotificationID() {
		return notification.getId();
	}
	
	public String getNotificationTitle() {
		return notification.getTitle();
	}

	/**
	 * Switches the bullet and the notification data to read, then resets the text colour of all
	 * three labels through the setForeground override.
	 */
	public void markAsRead() {
		icon.setIcon(ICON_READ);
		notification.markAsRead();
		setForeground(KSkinManager.getColor("SelectionList","Foreground"));
	}
	
	/**
	 * Forwards the colour to the title, description and time labels, so these labels must already
	 * exist when it runs.
	 */
	@Override
	public void setForeground(QColor foreground) {
		super.setForeground(foreground);
		title.setForeground(foreground);
		description.setForeground(foreground);
		timeLabel.setForeground(foreground);
	}

	/**
	 * Works the same when repeated: the one-pixel line in the row's last pixel row is created at
	 * most once and removed only if present.
	 */
	public void setIsLast(boolean isLast) {
		if(isLast && bottomLine == null) {
			bottomLine = new NPanel();
			bottomLine.setBounds(0, ENTRY_HEIGHT -1, ENTRY_WIDTH, 1);
			bottomLine.setBackground(KSkinManager.getColor("ControlFrame","Separator 1"));
			add(bottomLine);
		} else if(!isLast && bottomLine != null){
			remove(bottomLine);
			bottomLine = null;
		}
	}
	
	private void addTitlePanel(String titleText) {
		NPanel titlePanel = new NPanel();
		titlePanel.setBounds(0, 0, TITLE_PANEL_WIDTH, ENTRY_HEIGHT);
	
		icon = new KLabel();
		icon.setBounds(ICON_LEFT_PADDING, ICON_TOP_PADDING, ICONS_SIZE, ICONS_SIZE);
		
		// The bullet reflects the read state at construction, and within this class only
		// markAsRead changes it later.
		icon.setIcon((notification.isUnread()) ? ICON_UNDREAD : ICON_READ);
		icon.setPropagateMouseEvents(true);
		titlePanel.add(icon);
		
		// The title text starts after the bullet and its padding at 12 + 9 + 8 = 29, leaving 375 -
		// 29 = 346 pixels of title width (26 and 192 on 9-inch).
		int titleX = ICON_LEFT_PADDING + ICONS_SIZE + ICON_RIGHT_PADDING;
		title = getLabel(titleText, titleX, 0, TITLE_PANEL_WIDTH - titleX);
		titlePanel.add(title);
		
		add(titlePanel);
	}

	private void addDescriptionPanel(String descriptionText) {
		int x = DESCRIPTION_PANEL_X + TEXT_H_PADDING;
		// Only the left padding is subtracted, so the text may run right up to the separator
		// before the time area.
		int width = DESCRIPTION__PANEL_WIDTH - (TEXT_H_PADDING);
		description = getLabel(descriptionText, x, 0, width);
		add(description);
	}

	private void addTimePanel(long timestamp) {		
		String text = DateUtils.getDateTimeStamp(timestamp, true);
		
		int x = TIME_PANEL_X + TEXT_H_PADDING;
		// The time area is padded on both sides, giving 200 - 24 = 176 pixels, and the text is
		// right-aligned inside them.
		int width = TIME_PANEL_WIDTH - (TEXT_H_PADDING + TEXT_H_PADDING);
		timeLabel = getLabel(text, x, 0, width);
		timeLabel.setHorizontalAlignment(KComponent.ALIGNMENT_RIGHT);
		add(timeLabel);
	}
	
	/**
	 * Rebuilds all three texts from the notification and reformats the time; each label is checked
	 * for null because release clears them.
	 */
	@Override
	protected void refreshTexts() {
		if(timeLabel != null ) {
			timeLabel.setText(DateUtils.getDateTimeStamp(notification.getTime(), true));
		}
		if(title != null ) {
			title.setText(notification.getTitle());
		}
		if(description != null ) {
			description.setText(notification.getDescription());
		}
	}
	
	/**
	 * Every label gets the full row height and vertical centring, so all texts line up, and each
	 * label passes mouse events on to the row.
	 */
	private KLabel getLabel(String text, int x, int y, int width) {
		KLabel label = new KLabel(text);
		label.setBounds(x, y, width, ENTRY_HEIGHT);
		label.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
		label.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
		label.setFont(KSkinManager.getFont("Defaults", "Font"));
		label.setForeground(KSkinManager.getColor("SelectionList","Foreground"));
		label.setPropagateMouseEvents(true);
		return label;
	}
	
	private void addClickListener() {
		// A push button without text, covering the whole row, serves as the click target.
		KPushButton button = new KPushButton(null);
		button.setBounds(0, 0, ENTRY_WIDTH, ENTRY_HEIGHT);
		button.setPropagateMouseEvents(true);
		add(button);
		button.addKActionListener(new KActionListener() {
			@Override
			public void risingEdge(KAction action) {
			}
			
			@Override
			public void releasedShort(KAction action) {
				// When the category wants the flyout closed, the click is handled in the close
				// callback once closing is done; otherwise it is handled at once.
				if (parentCategory.autoCloseNotificatioCenter()) {
					notificationCenter.close(new KChangeListener() {
						
						@Override
						public void stateChanged(KChangeEvent event) {
							parentCategory.handleEntryClicked(notification);
							
						}
					});
					
				} else {
					parentCategory.handleEntryClicked(notification);
				}
				
			}
			
			@Override
			public void releasedLong(KAction action) {
				// A long release behaves like a short one, while rising edge and long press do
				// nothing.
				releasedShort(action);
			}
			
			@Override
			public void longPress(KAction action) {
			}
		});
	}
	
	/**
	 * Drops the widget, pixmap and flyout references before the superclass release; refreshTexts
	 * tolerates the nulled labels afterwards.
	 */
	@Override
	protected void release() {
		bottomLine = null;
		timeLabel = null;
		icon = null;
		title = null;
		description = null;
		ICON_READ = null;
		ICON_UNDREAD = null;
		notificationCenter=null;
		super.release();
	}
}
