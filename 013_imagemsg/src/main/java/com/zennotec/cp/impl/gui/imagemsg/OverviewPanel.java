/*
 * Shows a recipient list and, for one chosen recipient, a thumbnail view of their messages, inside
 * a breadcrumb header. Highlighting a recipient that has messages hides the list and the
 * new-message button, appends the recipient's breadcrumb, widens the panel by one cell column and
 * opens the thumbnail panel. Clicking the overview breadcrumb calls showRecipents(null), which
 * closes the thumbnails, narrows the panel again and shows the list. The constructor's order
 * matters: the header must exist before the list, whose bounds use its height, and the list must
 * exist before the thumbnail panel, which takes the list's column-header height.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.browser.BreadCrumb;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.dialogs.DialogManager;
import com.zennotec.cp.app.gui.dialogs.info.WarningInfo;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.guimodel.ApplicationContext;
import com.zennotec.cp.app.imagemsg.IMApplication;
import com.zennotec.cp.app.imagemsg.LocalizationConstants;
import com.zennotec.cp.app.imagemsg.Recipient;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QPixmap;

import java.util.Comparator;

public class OverviewPanel extends KControlPanel implements LocalizationConstants, KListActionListener {
	public static final int FUNCTION_LINE_HEIGHT = 1;
	private KList recipientsList;
	private BreadCrumb pathHeader;
	final IMApplicationGUI appGUI;
	final ApplicationContext appCtx;
	final ApplicationLocalizer localizer;
	/**
	 * Two-level breadcrumb path: overviewItem is the root and recipientItem its single child,
	 * renamed in showImages for each recipient opened.
	 */
	private BreadCrumbItem overviewItem;
	private BreadCrumbItem recipientItem;
	private MessageThumbnailList imagesScrollPanel;
	private KPushButton newMessagesBtn;
	
	public OverviewPanel(IMApplicationGUI appGUI, ApplicationContext appCtx,
			 ApplicationLocalizer localizer, QSizeF parentSize) {
		super("Image Messaging Panel");
		this.appGUI = appGUI;
		this.appCtx = appCtx;
		this.localizer = localizer;
		overviewItem = new BreadCrumbItem(localizer.getLocalizedProperty("HEADER.OVERVIEW"), null);
		recipientItem = new BreadCrumbItem(null, overviewItem);
		overviewItem.setSubItems(new BreadCrumbItem[] {recipientItem});
		setFunctionLineColor(KSkinManager.getColor("Flyout", "Separator 2"));
		setFunctionLineHeight(FUNCTION_LINE_HEIGHT);
        pathHeader = new BreadCrumb();
        // The header starts just below the function line, so its y offset equals the line's
        // height.
        pathHeader.setLocation(0d, FUNCTION_LINE_HEIGHT);
        pathHeader.setWidth(parentSize.width());
        pathHeader.setKChangeListener(new KChangeListener() {
        	public void stateChanged(KChangeEvent event) {
        		BreadCrumbItem currentPath = (BreadCrumbItem) event.getSource();
        		// Only a click on the root item is handled here, which returns from the thumbnails
        		// to the list.
        		if (overviewItem == currentPath) {
        			showRecipents(null);
        		}
        	}
        });
        pathHeader.appendPathElement(overviewItem);
        add(pathHeader);
        
		createRecipientsList(parentSize);
		createImagesList();

		// The button is added to the root panel rather than to this panel, so setVisible below has
		// to show and hide it by hand.
		newMessagesBtn = new KPushButton(localizer.getLocalizedProperty("BUTTON.NEWMEMO"), false, true);
		newMessagesBtn.setSizeInCells(1, 1);
		QPointF pos = GUIConstants.getCellLocation(GUIConstants.getLastCellRow(), GUIConstants.getLastCellColumn()); 
		newMessagesBtn.setPos(pos.x(), GUIConstants.getPageTitleSize().height() + pos.y());
		newMessagesBtn.addKActionListener(new KActionAdapter() {
			// A long press does the same as a short one.
			public void releasedLong(KAction action) {
				releasedShort(action);
			}
			
			public void releasedShort(KAction action) {
				newMessage();
			}
		});
		appGUI.getRootPanel().add(newMessagesBtn);
	}
	
	void newMessage() {
		// A new drawing starts only if the application allows it; otherwise a localized warning
		// dialog is shown and no canvas opens.
		if(appGUI.getApplication().canDraw()) {
			appGUI.openDrawCanvas((QPixmap) null);
		} else {
			WarningInfo warningDialogInfo = new WarningInfo("CP-MSGCNTR");
			warningDialogInfo.setTitle(localizer.getLocalizedProperty("DIALOG.TITLE.WARNING"));
			warningDialogInfo.setButtonText(localizer.getLocalizedProperty("DIALOG.BUTTON.OK"));
			warningDialogInfo.setTimestamp(System.currentTimeMillis());
			warningDialogInfo.setMessage(localizer.getLocalizedProperty("DIALOG.MESSAGE.LIMIT"));
			DialogManager.getInstance().showDialog(warningDialogInfo, false, false);
		}
	}
	
	private void createRecipientsList(QSizeF parentSize) {
		final KListColumn column1 = new KListColumn(localizer.getLocalizedProperty("HEADER.RECIPIENTS"), 200);
		column1.setMinWidth(200);
		column1.setHorizontalAlignment(ALIGNMENT_LEFT);
		// Sorts by name but keeps the "all" recipient apart: if r1 is "all" it gets category 1
		// against 2, so with a positive sort direction it returns 1-2 = -1 and comes first; with
		// any other direction the sign flips to +1. Only r1 is tested first, so two "all" entries
		// compare as -1 or +1, never 0.
		column1.setSorter(new Comparator() {
			public int compare(Object o1, Object o2) {
				Recipient r1 = (Recipient) o1;
				Recipient r2 = (Recipient) o2;
				int cat1 = 0, cat2 = 0;
				if (r1.isAll()) {
					cat1 = 1; cat2 = 2;
				}
				else if (r2.isAll()) {
					cat1 = 2; cat2 = 1;
				}
				if (cat1 != cat2) {
					return column1.getSortDirection() > 0 ? cat1 - cat2 : cat2 - cat1;
				}
				return r1.getName().compareTo(r2.getName());
			}
		});

		final KListColumn column2 = new KListColumn(localizer.getLocalizedProperty("HEADER.COUNT"), 50);
		column2.setMinWidth(100);
		column2.setHorizontalAlignment(ALIGNMENT_LEFT);
		// Same "all" rule as the name column, then ascending message count; equal counts return 0
		// with no name tiebreak.
		column2.setSorter(new Comparator() {
			public int compare(Object o1, Object o2) {
				Recipient r1 = (Recipient) o1;
				Recipient r2 = (Recipient) o2;
				int cat1 = 0, cat2 = 0;
				if (r1.isAll()) {
					cat1 = 1; cat2 = 2;
				}
				else if (r2.isAll()) {
					cat1 = 2; cat2 = 1;
				}
				if (cat1 != cat2) {
					return column2.getSortDirection() > 0 ? cat1 - cat2 : cat2 - cat1;
				}
				int c1 = r1.getMessagesCount();
				int c2 = r2.getMessagesCount();
				return c1 < c2 ? -1 : c1 > c2 ? 1 : 0;
			}
		});
		recipientsList = new KList(new KListColumn[] {column1, column2}, new RecipientsListRenderer(null, localizer), true);
		// The list fills the rest of the parent below the one-pixel function line and the
		// breadcrumb header.
		recipientsList.setBounds(0, 1 + pathHeader.getHeight(), parentSize.width(), parentSize.height() - (1 + pathHeader.getHeight()));
		recipientsList.setElements(((IMApplication) appCtx.getApplicationService()).getRecipients());
		recipientsList.addKListActionListener(this);
		// Sorts by the name column with direction 1 on start, and again each time the list is
		// shown.
		recipientsList.setSortedColumn(0, 1);
		add(recipientsList);
	}
	
	private void createImagesList() {
		imagesScrollPanel = new MessageThumbnailList(this, pathHeader.getHeight(), recipientsList.getColumnsHeight());
		imagesScrollPanel.setVisible(false);
		add(imagesScrollPanel);
	}
	
	public void showRecipents(Recipient[] recipients) {
		// Leaving the thumbnail view undoes the widening done in showImages.
		if (imagesScrollPanel.isVisible()) {
			imagesScrollPanel.close();
			double width = GUIConstants.getCellWidth(GUIConstants.getLastCellColumn());
			setWidth(width);
			pathHeader.setWidth(width);
		}
		// A null argument keeps the current elements and only repaints them, e.g. to refresh
		// unread icons and counts.
		if (recipients != null) {
			recipientsList.setElements(recipients);
		} else {
			recipientsList.repaintElements(true);
		}
		recipientsList.setSortedColumn(0, 1);
		recipientsList.setVisible(true);
		newMessagesBtn.setVisible(true);
	}
	
	public void showImages(Recipient recipient, Long readMessage, boolean runInJob) {
		String name = recipient.getName();
		recipientItem.setAccount(recipient, name);
		// If this recipient item is already the last crumb it is removed first, so appending it
		// does not show it twice.
		if (recipientItem.equals(pathHeader.getLastElement())) {
			pathHeader.removeFrom(recipientItem, true);
		}
		pathHeader.appendPathElement(recipientItem);
		recipientsList.setVisible(false);
		newMessagesBtn.setVisible(false);
		// The thumbnail view needs one cell column more than the list view.
		double width = GUIConstants.getCellWidth(GUIConstants.getLastCellColumn() + 1);
		setWidth(width);
		pathHeader.setWidth(width);
		imagesScrollPanel.open(recipient, readMessage, runInJob);
	}
	
	//KListActionListener
	public void highlightChanged(KList list, int row, Object element) {
		// Only recipients with at least one message open the thumbnail view, with no message
		// pre-selected and the loading run as a job.
		if (list == recipientsList) {
			Recipient recipient = (Recipient) element;
			if (recipient.getMessagesCount() > 0) {
				showImages(recipient, null, true);
			}
		}
	}

	public void selectionChanged(KList source, int row, int column, Object element, boolean value) {
	}
	
	public void setVisible(boolean visible) {
		recipientsList.repaintElements(true);
		super.setVisible(visible);
		// The button is on the root panel, so it has to follow this panel's visibility here; it
		// stays hidden over the thumbnail view, as showImages left it.
		newMessagesBtn.setVisible(visible && !imagesScrollPanel.isVisible());
	}

	public void deactivate() {
	}

	protected void release() {
		// References are dropped before the superclass releases the panel; no method may be called
		// on this panel afterwards, since each would hit a null field.
		newMessagesBtn = null;
		recipientsList = null;
		pathHeader = null;
		recipientItem = null;
		overviewItem = null;
		imagesScrollPanel = null;
		super.release();
	}
}
