/*
 * Shows the recipients list for one drawn message, lets the user tick recipients, and on save
 * writes the drawing and assigns it to them. The selection lives in the recipients list:
 * selectionChanged edits it, the list renderer is built with this panel, isAssign answers
 * membership, and open replaces the selection for each message. A separate control panel holding
 * back and save buttons and a thumbnail is added to the application's root panel, so setVisible
 * shows and hides it together with this panel. open must set the timestamp and image before save
 * writes the canvas to that message's file, calls assignMessage and returns to the overview.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.appmodel.ApplicationService;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.browser.BreadCrumb;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KPushButtonPanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.imagemsg.LocalizationConstants;
import com.zennotec.cp.app.imagemsg.Recipient;
import com.zennotec.cp.sys.utils.DateUtils;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QLine;
import com.trolltech.qt.gui.QPixmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Assign message to recipients panel.
 */
public class AssignPanel extends KControlPanel 
                         implements LocalizationConstants, 
                                    KListActionListener, KActionListener {
  private IMApplicationGUI          appGUI;
  private DrawCanvasPanel           drawCanvasPanel;
  
  private KControlPanel             controlPanel;
  private BreadCrumb                pathHeader;
  private KList                     recipientsList;
  private KPushButtonPanel          backSaveButton;
  
  private MessageThumbnail          messageThumbnail;
  
  /**
   * Holds the selected Recipient objects. After open it may be the very list the caller passed in,
   * so later selection changes also alter the caller's list.
   */
  private List                      recipients; /* List<Recipient> */
  /**
   * Set by open; it keys both the message file and the assignMessage call in save.
   */
  private long                      messageTimestamp;
  
  /**
   * Height of the function line at the top; the header, list and button positions are all offset
   * by it.
   */
  private final int                 FUNCTION_LINE_HEIGHT = 1;

  /**
   * Constructor of the assign panel. 
   * 
   * @param appGUI          reference to the image messaging application GUI
   * @param panelSize       size of the assign panel
   * @param drawCanvasPanel reference to the draw canvas panel
   */
  public AssignPanel(IMApplicationGUI appGUI, 
                     QSizeF panelSize, 
                     DrawCanvasPanel drawCanvasPanel) { 
    super("Image Messaging Panel");
    
    this.appGUI = appGUI; this.drawCanvasPanel = drawCanvasPanel; 

    recipients = new ArrayList();
    
    ApplicationLocalizer localizer = 
      (ApplicationLocalizer)((ApplicationService)appGUI.getApplication()).getLocalizer();

    setFunctionLineColor(KSkinManager.getColor("Flyout", "Separator 2"));
    setFunctionLineHeight(FUNCTION_LINE_HEIGHT);

    // The breadcrumb sits directly under the function line and holds a single overview element
    // with no parent.
    pathHeader = new BreadCrumb();
    pathHeader.setLocation(0.0, FUNCTION_LINE_HEIGHT);
    pathHeader.setWidth(panelSize.width());
    
    pathHeader.appendPathElement(
      new BreadCrumbItem(
        localizer.getLocalizedProperty(
          "HEADER.OVERVIEW"), 
          null
      )
    );

    add(pathHeader);

    final KListColumn column1 = new KListColumn(
      localizer.getLocalizedProperty(
        "HEADER.RECIPIENTS"), 250);
    column1.setMinWidth(250);
    column1.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
    // The sorter keeps the "all" entry apart from named recipients. With a sort direction above
    // zero it compares as -1 against any other entry, otherwise as +1; pairs without it compare by
    // name. Example: direction 1, r1 is all, r2 is named, so cat1 is 1, cat2 is 2 and the result
    // is -1.
    column1.setSorter(
      new Comparator() {
        public int compare(Object o1, Object o2) {
          Recipient r1 = (Recipient)o1;
          Recipient r2 = (Recipient)o2;
          
          int cat1 = 0;
          int cat2 = 0;
          if (r1.isAll()) { cat1 = 1; cat2 = 2; }
          else if (r2.isAll()) { cat1 = 2; cat2 = 1; }
          
          if (cat1 != cat2) {
            if (column1.getSortDirection() > 0) { return cat1 - cat2; }
            else return cat2 - cat1;
          }
          else { return r1.getName().compareTo(r2.getName()); }
        }
      }
    );
    
    final KListColumn column2 = new KListColumn(
      localizer.getLocalizedProperty(
        "HEADER.ASSIGN"), 50);
    column2.setMinWidth(50);
    column2.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
    
    recipientsList = new KList(new KListColumn[] { column1, column2 }, 
                               new RecipientsListRenderer(this, appGUI.getLocalizer()),
                               true);
    // The list fills the space below the header. With a panel height of 400 and a header height of
    // 30, it starts at y 31 and is 369 high.
    recipientsList.setBounds(
      0.0, 
      FUNCTION_LINE_HEIGHT + pathHeader.getHeight(), 
      panelSize.width(), 
      panelSize.height() - (FUNCTION_LINE_HEIGHT + pathHeader.getHeight()) 
    );
    recipientsList.addKListActionListener(this);
    // Elements come from appGUI.getRecipients(), the same array selectionChanged indexes, where
    // entry 0 is treated as the "all" entry.
    recipientsList.setElements(appGUI.getRecipients());
    recipientsList.setSortedColumn(0, 1);
    add(recipientsList);
    
    controlPanel = new KControlPanel("Message Assign Panel");
    // The control panel sits under the page title in the last cell column and is one application
    // button wide.
    double y = GUIConstants.getPageTitleSize().height() + FUNCTION_LINE_HEIGHT;
    double x = GUIConstants.getCellLocation(
      0, GUIConstants.getLastCellColumn()).x();
    controlPanel.setPos(x, y); 
    controlPanel.setSize(
      GUIConstants.getApplicationButtonSize().width(), panelSize.height());

    // Two-button panel. Button 1 starts disabled until a recipient is chosen, and its height is
    // trimmed by the function line.
    backSaveButton = new KPushButtonPanel(2);
    backSaveButton.setShadow(null);
    backSaveButton.setRounded(0);
    backSaveButton.setFunctionLineHeight(0);
    backSaveButton.setBackgroundBrush(QBrush.NoBrush);
    backSaveButton.setDisabledBackgroundBrush(QBrush.NoBrush);
    backSaveButton.setPressedBackgroundBrush(QBrush.NoBrush);
    backSaveButton.setPushButtonIcon(0, KSkinManager.getImage("06", "117"));
    backSaveButton.setPushButtonIcon(1, KSkinManager.getImage("06", "114"));
    backSaveButton.setPushButtonEnabled(1, false);
    backSaveButton.setPushButtonHighlighted(0, true);
    backSaveButton.setPushButtonHighlighted(1, true);
    backSaveButton.addKActionListener(this);
    backSaveButton.setHeight(backSaveButton.getHeight()-FUNCTION_LINE_HEIGHT); 
    backSaveButton.setY(GUIConstants.getCellLocation(
      GUIConstants.getLastCellRow(), 0).y() + FUNCTION_LINE_HEIGHT);
    backSaveButton.setSeparator(true);
    
    controlPanel.add(backSaveButton);
    // The separator is drawn two pixels above the buttons, across the full width of the control
    // panel.
    int v = (int)backSaveButton.y()-2;
    controlPanel.setSeparator(
      new QLine(0, v, (int)controlPanel.getWidth(), v));
    
    // Attached to the root panel rather than to this panel, which is why setVisible toggles it
    // explicitly.
    appGUI.getRootPanel().add(controlPanel);

    // Placeholder thumbnail with timestamp 0; open later fills in the image and the date text.
    messageThumbnail = new MessageThumbnail(new Long(0), false, null);
    // Subtracting IMAGE_PANEL_Y places the thumbnail's image area at y 40 on 9-inch screens and at
    // y 50 otherwise.
    int imageMsgY = KUtils.is9Inch() ? 40 : 50;
    messageThumbnail.setPos(
      KUtils.is9Inch() ? 13 : 14, 
      imageMsgY-messageThumbnail.compUI.IMAGE_PANEL_Y); 
    controlPanel.add(messageThumbnail);  
  }
  
  // KListActionListener

  public void highlightChanged(KList list, int row, Object element) {
  }
  
  public void selectionChanged(KList list, 
                               int row, int column, Object element, boolean value) {
    // Keeps the "all" entry (all[0]) in step with individual ticks. Ticking "all" selects every
    // entry and unticking it clears the selection. Example with 4 entries (all plus 3 named): with
    // two named entries ticked, ticking the third gives size 3 == 4-1, so all[0] is added.
    // Unticking a named entry at size 4 removes it and all[0], leaving 2.
    Recipient recipient = (Recipient)element;
    Recipient[] all = appGUI.getRecipients();
    
    if (recipient.isAll()) {
      recipients.clear();
      if (value) {
        for (int i=0;i<all.length;i++) { recipients.add(all[i]); }
      }
      recipientsList.repaintElements(true);
    }
    else {
      if (value) {
        recipients.add(element);
        if (!recipients.contains(all[0]) && recipients.size() == all.length-1) {
          recipients.add(all[0]);
          recipientsList.repaintElements(true);
        }
      }
      else {
        boolean isAll = recipients.size() == all.length;
        recipients.remove(element);
        if (isAll) {
          recipients.remove(all[0]);
          recipientsList.repaintElements(true);
        }
      }
    }
    // Back is highlighted only when nothing is selected, and save is enabled only when something
    // is.
    backSaveButton.setPushButtonHighlighted(0, (recipients.isEmpty() ? true : false));
    backSaveButton.setPushButtonEnabled(1, (recipients.isEmpty() ? false : true));
  }
  
  public void deactivate() { }

  /**
   * Drops the panel's references after the superclass release.
   */
  protected void release() { 
    super.release();
    
    appGUI = null;
    drawCanvasPanel = null;
    pathHeader = null;
    recipientsList = null;
    controlPanel = null;
    messageThumbnail = null;
    backSaveButton = null;
  }

  /**
   * Resets the buttons to back highlighted and save disabled; open restores them from the
   * selection afterwards.
   */
  public void setVisible(boolean visible) { 
    backSaveButton.setPushButtonHighlighted(0, true);
    backSaveButton.setPushButtonEnabled(1, false);
    
    controlPanel.setVisible(visible);
    super.setVisible(visible); 
  }
  
  public void open(QPixmap image, long timestamp, List recipients) { 
    messageTimestamp = timestamp;

    messageThumbnail.setRead(false);
    messageThumbnail.setMessage(
      String.valueOf(DateUtils.getDateTimeStamp(messageTimestamp, true)));
    messageThumbnail.setImage(image);

    // A null list clears the current selection; otherwise the given list is adopted by reference.
    if (recipients == null) { this.recipients.clear(); }
    else { this.recipients = recipients; }
    recipientsList.repaintElements(true);

    // setVisible resets the buttons, so the next two lines must follow it to reflect the loaded
    // selection.
    setVisible(true);
    backSaveButton.setPushButtonHighlighted(0, (this.recipients.isEmpty() ? true : false));
    backSaveButton.setPushButtonEnabled(1, (this.recipients.isEmpty() ? false : true));
  }
  
  public boolean isAssign(Recipient recipient) {
    return recipients.contains(recipient);
  }
    
  /**
   * Action type 6 returns to the overview without saving and type 7 saves; any other type is
   * ignored.
   */
  public void releasedShort(KAction action) {
    int button = action.getActionType();
    
    if (button == 6) { cancel(); } 
    else if (button == 7) { save(); }
  }
  
  /**
   * A long release acts the same as a short one.
   */
  public void releasedLong(KAction action) { releasedShort(action); }
  
  public void longPress(KAction action) { }
  
  public void risingEdge(KAction action) { }
  
  private void cancel() { appGUI.openOverviewPanel(); }
  
  /**
   * The image is written first, then the recipients are passed as an array copied from the list,
   * and finally the overview opens.
   */
  private void save() {
    drawCanvasPanel.saveImage(appGUI.getApplication().getMessageFile(messageTimestamp));
    
    appGUI.getApplication().assignMessage(
      new Long(messageTimestamp), 
      (Recipient[])recipients.toArray(new Recipient[recipients.size()]));
    appGUI.openOverviewPanel();
  }
}
