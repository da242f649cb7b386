/*
 * Builds the cells of the recipient list: column 0 is a push button with the recipient's name and
 * an icon frame chosen by whether unread messages exist. Every other column shows an assignment
 * checkbox when an AssignPanel was given, or else a message counter. updateCellComponent refreshes
 * cells in place and casts the component by the same column and assignPanel rules, so both methods
 * must stay in step.
 */
package com.zennotec.cp.impl.gui.imagemsg;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.additional.FileNameComponent;
import com.zennotec.cp.app.gui.basic.KCheckBox;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.imagemsg.Recipient;

public class RecipientsListRenderer extends KListRenderer {
	/**
	 * Frame 1 marks a recipient with unread messages, frame 0 one without.
	 */
	public final KMultipartImage LIST_ICON = KSkinManager.getImage("08", "004");
	private AssignPanel assignPanel;
	private ApplicationLocalizer localizer;
	
	/**
	 * The superclass gets the count text only once at construction, so getTitle reads the field to
	 * reflect later updates.
	 */
	private static class RecipientMessagesCounter extends FileNameComponent {
		private int messagesCount;
		public RecipientMessagesCounter(int messagesCount) {
			super(String.valueOf(messagesCount), null, true, 100);
			this.messagesCount = messagesCount;
		}
	
		public String getTitle() {
			return String.valueOf(messagesCount);
		}
		
		public void setMessagesCount(int messagesCount) {
			this.messagesCount = messagesCount;
			repaint();
		}
		
		/**
		 * The arrow is drawn only when there is at least one message to open.
		 */
		public boolean shouldShowArrow() {
			return messagesCount > 0;
		}
	};
	
	public RecipientsListRenderer(AssignPanel assignPanel, ApplicationLocalizer localizer) {
		this.assignPanel = assignPanel;
		this.localizer = localizer;
	}	
	
	public KScrollableComponent getCellComponent(KList list, Object element, int column) {
		Recipient recipient = (Recipient) element;
		if (column == 0) {
			String name = recipient.getName();
			KPushButton button = new KPushButton(name, recipient.hasUnreadMessages() ? LIST_ICON.getFrame(1) : LIST_ICON.getFrame(0));
			button.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
			button.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);

			return button;
		}
		// A null assignPanel, as OverviewPanel passes, selects the counter cell instead of the
		// checkbox.
		if (assignPanel != null){
			KCheckBox assign = new KCheckBox();
			assign.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
			assign.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
			assign.setWidth(80d);
			assign.setChecked(assignPanel.isAssign((Recipient) element));
			return assign;
		}
		return new RecipientMessagesCounter(recipient.getMessagesCount());
	}
	
	public void updateCellComponent(KList list, Object element, int column, KScrollableComponent component) {
		Recipient recipient = (Recipient) element;
		if (column == 1) {
			if (assignPanel != null){
				((KCheckBox) component).setChecked(assignPanel.isAssign(recipient));
				return;
			}
			((RecipientMessagesCounter) component).setMessagesCount(recipient.getMessagesCount());
		} else {
			((KPushButton) component).setIcon(recipient.hasUnreadMessages() ? LIST_ICON.getFrame(1) : LIST_ICON.getFrame(0));
		}
	}

	public boolean hasShadowEffect() {
		return true;
	}
	
	public boolean hasRoundedEdges() {
		return false;
	}

	public boolean hasSize3() {
		return false;
	}

	public int getInsetBetweenColumns() {
		return COLUMN_INSETS.left;
	}
}
