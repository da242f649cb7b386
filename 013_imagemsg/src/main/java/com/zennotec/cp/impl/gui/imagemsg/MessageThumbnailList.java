/*
 * Shows a recipient's image messages as a scrollable grid of thumbnails below a header column, and
 * supports deleting them in an edit mode. open stores the recipient, clears old content and builds
 * the grid on the Qt GUI thread; the message matching readMessage is then opened in the draw
 * canvas. In edit mode, thumbnails passed to removeThumbnail are hidden and queued in
 * deletedMessages, and the grid is compacted. The accept button removes the queued thumbnails and
 * deletes their messages from the recipient. Leaving edit mode without accepting drops the queue
 * and shows every thumbnail again.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KCellPanel;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollPanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.imagemsg.IMApplication;
import com.zennotec.cp.app.imagemsg.Recipient;
import com.zennotec.cp.sys.utils.DateUtils;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QPixmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageThumbnailList extends KScrollPanel
{
	/**
	 * These are set once in the constructor from the screen size: 4 columns on a 9-inch screen, 5
	 * otherwise. All grid maths in openMessages and layoutThumbnails depends on them.
	 */
	private final int HORIZONTAL_INSETS, HORIZONTAL_SPACES, VERTICAL_SPACES, MESSAGES_COLUMNS;
	
	// Messages Thumbnails.
	
	final private KMultipartImage EDIT_ICON = KSkinManager.getImage("08","006");
	final KMultipartImage BACK_ICON = KSkinManager.getImage("08","005");
	private final KMultipartImage ACCEPT_ICON = KSkinManager.getImage("08","002");
	
	/**
	 * The header column is added to the parent panel, not to this scroll panel, so setVisible has
	 * to show and hide it explicitly.
	 */
	KListColumn imagesScrollColumn;
	KPushButton editBtn; boolean isEditToggled;
	/**
	 * Holds the MessageThumbnail objects queued for deletion; it is cleared on every edit toggle
	 * and on close.
	 */
	KPushButton acceptBtn; ArrayList deletedMessages;
	KCellPanel buttonsPanel; int headerButtonWidth;
	private KPanel innerThumbnailPanel;
	
	private IMApplication app;    
	private IMApplicationGUI gui; 
	private ApplicationContext ctx;
	
	/**
	 * open sets these fields before openMessages runs, which may happen later on the Qt thread, so
	 * the no-argument openMessages reads them from here.
	 */
	Recipient recipient; Long readMessage;
	
	public MessageThumbnailList(OverviewPanel parent, double top, double height)
	{
		super(2, true);
		if(KUtils.is9Inch()) { HORIZONTAL_SPACES = 26; HORIZONTAL_INSETS = 12; VERTICAL_SPACES = 40; MESSAGES_COLUMNS = 4; }
		else { HORIZONTAL_SPACES = 30; HORIZONTAL_INSETS = 15; VERTICAL_SPACES = 50; MESSAGES_COLUMNS = 5; }
		
		gui = parent.appGUI;
		ctx = parent.appCtx;
		app = parent.appGUI.getApplication();

		deletedMessages   = new ArrayList();
		// The area of the whole cell grid (last row + 1 by last column + 1); it is used as the
		// full width and height to lay out within.
		QSizeF parentSize = GUIConstants.getCellSize(GUIConstants.getLastCellRow()+1, GUIConstants.getLastCellColumn()+1);
		
		imagesScrollColumn = new KListColumn(parent.localizer.getLocalizedProperty("HEADER.MEMOS"));
		imagesScrollColumn.setBounds(0, top+1, parentSize.width(), height);
		imagesScrollColumn.setVisible(false); imagesScrollColumn.setVisibleSeparator(false);
		imagesScrollColumn.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
		parent.add(imagesScrollColumn);
		
		headerButtonWidth = imagesScrollColumn.getHeaderButtonWidth();
		
		buttonsPanel = new KCellPanel(1, false); buttonsPanel.setSeparatorsVisible(true);
		buttonsPanel.setCellInsets(new KInsets(0, 2, 0, 0));
		// The buttons panel is anchored to the right edge of the header: x = column width - one
		// button width - 1.
		buttonsPanel.setBounds(imagesScrollColumn.getWidth()-headerButtonWidth-1, 0, headerButtonWidth, height);
		imagesScrollColumn.add(buttonsPanel);
		
		editBtn = new KPushButton(null, EDIT_ICON.getFrame(0), false);
		editBtn.addKActionListener(new KActionAdapter() {
			// A long press behaves the same as a short one.
			public void releasedLong(KAction e) { releasedShort(e); }
			public void releasedShort(KAction e)
			{
				isEditToggled = !isEditToggled;
				// Pending deletions are dropped on every toggle, so leaving edit mode with the
				// back icon discards them.
				deletedMessages.clear();
				
				if(isEditToggled)
				{
					buttonsPanel.removeAll();
					buttonsPanel.add(editBtn);
					buttonsPanel.add(acceptBtn);
					// With two buttons showing, the panel moves left by one more button width and
					// 2 pixels more (width - 2*buttonWidth - 3).
					buttonsPanel.setPositionX(imagesScrollColumn.getWidth()-headerButtonWidth*2-3);
					editBtn.setBackgroundBrush(imagesScrollColumn.getPressedBackgroundBrush());
					acceptBtn.setEnabled(false); editBtn.setIcon(BACK_ICON.getFrame(0));
				}
				else 
				{ 
					editBack();
					// With a null argument, layoutThumbnails shows the thumbnails hidden by
					// removeThumbnail again and puts them all back in the grid.
					layoutThumbnails();
				}
				// This runs after isEditToggled has flipped, so every thumbnail picks up the new
				// mode.
				editModeThumbnails();
			}
		});
		editBtn.setBounds(0,0,headerButtonWidth,height);
		editBtn.setBackgroundBrush(imagesScrollColumn.getBackgroundBrush());
		editBtn.setDisabledBackgroundBrush(imagesScrollColumn.getBackgroundBrush());
		buttonsPanel.add(editBtn);		
		
		acceptBtn = new KPushButton(null, ACCEPT_ICON.getFrame(2), false);
		acceptBtn.setBackgroundBrush(imagesScrollColumn.getBackgroundBrush());
		acceptBtn.setDisabledBackgroundBrush(imagesScrollColumn.getBackgroundBrush());
		acceptBtn.setBounds(0,0,headerButtonWidth,height);
		acceptBtn.setEnabled(false); acceptBtn.setIcon(ACCEPT_ICON);
		acceptBtn.addKActionListener(new KActionAdapter() {
			public void releasedLong(KAction e) { releasedShort(e); }
			// editBack runs first so isEditToggled is false when acceptEditMessages calls
			// editModeThumbnails, and the remaining thumbnails leave edit mode.
			public void releasedShort(KAction e) { editBack(); acceptEditMessages(); }
		});
		
		// The scroll area sits right under the header (top + 1 + header height) and fills the rest
		// of the parent's height.
		this.setBounds(0,top+1+imagesScrollColumn.getHeight(),parentSize.width(),parentSize.height()-(top+1+imagesScrollColumn.getHeight()));
	}
	
	void editBack()
	{
		isEditToggled = false;
		buttonsPanel.removeAll();
		buttonsPanel.add(editBtn);
		buttonsPanel.setPositionX(imagesScrollColumn.getWidth()-headerButtonWidth-1);
		editBtn.setBackgroundBrush(null);
		editBtn.setIcon(EDIT_ICON.getFrame(0));
	}
	
	protected void acceptEditMessages()
	{
		// For each queued thumbnail, its image panel, delete button and the thumbnail itself are
		// removed from the grid panel, and its message is deleted from the recipient by timestamp.
		for(int i=0;i<deletedMessages.size();i++)
		{
			MessageThumbnail thumbnail = (MessageThumbnail)deletedMessages.get(i);
			innerThumbnailPanel.remove(thumbnail.getImagePanel());
			innerThumbnailPanel.remove(thumbnail.getDeleteButton());
			innerThumbnailPanel.remove(thumbnail);
			recipient.deleteMessage(thumbnail.getTimestamp());
		}
		editModeThumbnails();
	}
	
	protected void editModeThumbnails()
	{
		// innerThumbnailPanel is null after open clears it and when the recipient has no messages.
		if(innerThumbnailPanel == null) return;
		List children = innerThumbnailPanel.getChildren();
		for(int i=0;i<children.size();i++)
		{
			Object component = children.get(i);
			if(component instanceof MessageThumbnail) 
				((MessageThumbnail)component).setEditMode(isEditToggled);
		}
	}
	
	public void open(Recipient recipient, Long readMessage, boolean createdFromMessageNotification)
	{
		this.recipient  = recipient; 
		this.readMessage = readMessage;
		// Setting innerThumbnailPanel to null makes editModeThumbnails and layoutThumbnails do
		// nothing until openMessages builds a new grid.
		this.removeAll(true); innerThumbnailPanel = null; this.setVisible(true);

		if(createdFromMessageNotification)
		{
			// When opened from a message notification, loading runs under a wait dialog; interrupt
			// is empty, so loading cannot be cancelled.
			ctx.jobWaitDialog(new InterruptableJob(){
				public void run()       { openMessages(); }
				public void interrupt() { }
			}, 0, "Open Messages List", "Images list is loading...", this);
		}
		else openMessages();
	}
	
	void openMessages()
	{
		// Builds the thumbnails on the Qt GUI thread and waits for it.
		QCoreApplication.invokeAndWait(new QTRunnable(){
			public void safeRun()
			{
				MessageThumbnail thumbnail = 
					openMessages(recipient,readMessage);
				
				// The draw canvas opens only when readMessage matched one of the built thumbnails.
				if(thumbnail != null) openDrawCanvas(thumbnail); 
			}
		});
	}
	
	protected MessageThumbnail openMessages(Recipient recipient, Long readMessage)
	{
		MessageThumbnail readMessageThumbnail = null;
		Long[] messagesTimestamp = recipient.getMessages();
		// With no messages, no grid panel is created and innerThumbnailPanel stays null.
		if(messagesTimestamp.length == 0) return null;
		
		// panelY is VERTICAL_SPACES minus the height of the text strip above each image; it serves
		// as the top margin and as the extra gap between rows.
		int panelY = VERTICAL_SPACES-new MessageThumbnailUI().IMAGE_PANEL_Y;
		// This is ceiling division: 7 messages in 5 columns gives 1 + 1 = 2 rows, and 10 messages
		// give exactly 2.
		int rows = messagesTimestamp.length/MESSAGES_COLUMNS + ((messagesTimestamp.length % MESSAGES_COLUMNS == 0) ? 0 : 1);
		int innerPanelHeight = ((VERTICAL_SPACES+MessageThumbnailUI.getImagePanelSize().height()) * rows) + panelY;
		innerThumbnailPanel = new KPanel("Inner Thumbnail Panel", true);
		innerThumbnailPanel.setSize(this.getWidth(), innerPanelHeight);
		this.add(innerThumbnailPanel);
		
		// The timestamps are sorted ascending and the loop runs from the end, so the newest
		// message fills the first cell. For example, [30,10,20] becomes [10,20,30], then 30 goes
		// to row 0 column 0 and 20 to column 1.
		Arrays.sort(messagesTimestamp);
		
		int x = 0, y = 0;
		for(int ndx = messagesTimestamp.length-1, idx = 0; ndx >= 0; ndx--)
		{
			// idx counts the cells filled so far, separately from ndx, which walks the sorted
			// array backwards.
			int row = idx / MESSAGES_COLUMNS, column = idx%MESSAGES_COLUMNS; idx++;
			MessageThumbnail thumbnail = new MessageThumbnail(messagesTimestamp[ndx], true, this);
			if(column == 0) 
			{ 
				x = HORIZONTAL_INSETS; 
				if(row == 0) y = panelY; 
				else         y += thumbnail.getHeight()+panelY;
			}
			else x += thumbnail.getWidth()+HORIZONTAL_SPACES;
			thumbnail.setPos(x, y);
			innerThumbnailPanel.add(thumbnail); QPixmap pixmap = new QPixmap();
			String messageFilePath = app.getMessageFile(messagesTimestamp[ndx]);
			thumbnail.setRead(recipient.isReadMessage(messagesTimestamp[ndx]));
			thumbnail.setMessage(String.valueOf(DateUtils.getDateTimeStamp(messagesTimestamp[ndx].longValue(), true)));
			// If the file fails to load, the thumbnail stays in the grid with no image.
			if(pixmap.load(messageFilePath)) thumbnail.setImage(pixmap);
			// equals compares the Long values; a null readMessage matches nothing, and the method
			// returns null.
			if(messagesTimestamp[ndx].equals(readMessage))
				readMessageThumbnail = thumbnail;
		}
		return readMessageThumbnail;
	}
	
	/**
	 * Closing hides the grid and header, leaves edit mode, drops pending deletions and removes the
	 * grid panel.
	 */
	public void close() { this.setVisible(false); editBack(); deletedMessages.clear(); if(innerThumbnailPanel != null) this.remove(innerThumbnailPanel,true); }
	
	public void setVisible(boolean state) { imagesScrollColumn.setVisible(state); super.setVisible(state); }
	
	public void removeThumbnail(MessageThumbnail thumbnail)
	{
		// The thumbnail is only queued and hidden here; nothing is deleted until the accept button
		// is pressed.
		deletedMessages.add(thumbnail); 
		acceptBtn.setEnabled(true);
		acceptBtn.setBackgroundBrush(imagesScrollColumn.getPressedBackgroundBrush());
		editBtn.setBackgroundBrush(imagesScrollColumn.getBackgroundBrush());
		layoutThumbnails(thumbnail);
	}
	
	public void layoutThumbnails() { layoutThumbnails(null); }
	
	/**
	 * With a null argument every thumbnail is shown and repositioned. Otherwise only the given
	 * thumbnail is hidden, and only the thumbnails after it in child order are moved up.
	 */
	private void layoutThumbnails(MessageThumbnail deleteThumbnail)
	{
		if(innerThumbnailPanel == null) return;
		List children = innerThumbnailPanel.getChildren(); 
		int x = 0, y = 0; int count = 0; boolean followingComponents = false;
		int panelY = VERTICAL_SPACES-new MessageThumbnailUI().IMAGE_PANEL_Y;
		for(int i=0;i<children.size();i++)
		{
			Object component = children.get(i);
			if(!(component instanceof MessageThumbnail)) { continue; }
			MessageThumbnail mThumbnail = (MessageThumbnail)component;
			if(deleteThumbnail == null) { followingComponents = true; if(!mThumbnail.isVisible()) mThumbnail.setVisible(true); }
			else if(mThumbnail.isVisible())
			{
				// The removed thumbnail is hidden; the ones after it get moved up.
				if(mThumbnail.equals(deleteThumbnail))
				{ followingComponents = true; mThumbnail.setVisible(false); continue; }
			}
			else continue; // Hidden thumbnails take no place in the grid.
			
			// count covers only visible thumbnails, so later ones shift to fill the gap. Deleting
			// the 3rd of 7 thumbnails in 5 columns moves the old 4th into index 2 and the old 6th
			// into row 0, column 4.
			int row = count / MESSAGES_COLUMNS, column = count%MESSAGES_COLUMNS; count++;
			if(column == 0) 
			{ 
				x = HORIZONTAL_INSETS;
				if(row == 0) y = panelY;
				else         y += mThumbnail.getHeight()+panelY;
			}
			else x += mThumbnail.getWidth()+HORIZONTAL_SPACES;
			// Thumbnails before the deleted one keep their place; their coordinates are still
			// computed so that x and y run on correctly.
			if(followingComponents) mThumbnail.setPosition(x, y);
		}
		
		// The panel height is recomputed from the visible count, so it shrinks when a row empties.
		int rows = count/MESSAGES_COLUMNS + ((count % MESSAGES_COLUMNS == 0) ? 0 : 1);
		int innerPanelHeight = ((VERTICAL_SPACES+MessageThumbnailUI.getImagePanelSize().height()) * rows) + panelY;
		innerThumbnailPanel.setHeight(innerPanelHeight);
		
		QPointF intPoint = innerThumbnailPanel.pos();
		double thumbX = intPoint.x(), thumbY = intPoint.y();
		QPointF position = innerThumbnailPanel.mapToItem(this, thumbX, thumbY);
		double panelPosition = position.y();
		// If the shorter content now ends above the view's bottom, the view scrolls back so the
		// content's end meets the bottom, clamped at 0 when the content is shorter than the view.
		if(innerPanelHeight < this.getHeight()-panelPosition) 
		{
			panelPosition = innerPanelHeight-this.getHeight();
			scrollTo(0, (panelPosition<0) ? 0 : panelPosition);
		}
		
		this.resize();
	}
	
	protected void openDrawCanvas(MessageThumbnail activeThumbnail)
	{
		// The message is marked read both in the recipient and on the thumbnail before its image
		// goes to the canvas.
		recipient.setReadMessage(activeThumbnail.getTimestamp());
		activeThumbnail.setRead(true);
		gui.openDrawCanvas(activeThumbnail.getImage());
	}
	
	protected void release()
	{
		acceptBtn=null; editBtn = null;
		imagesScrollColumn = null;
		gui = null; super.release();
	}
}
