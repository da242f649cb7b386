package com.zennotec.cp.impl.gui.notification.compact;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.control.KControlFrame;
import com.zennotec.cp.app.notification.data.CategoryData;
import com.zennotec.cp.impl.gui.notification.NotificationController;

import java.util.Vector;

/**
 * The compact tile of the notification center: a row per category with its unread count; a row
 * opens the flyout on its category.
 */
public class NotificationCompactApplication extends KControlFrame {

	private static final int ROW_HEIGHT = KUtils.is9Inch() ? 30 : 40;

	private final NotificationController controller;
	/** the rows' buttons, and their categories at the same index */
	private final Vector rows = new Vector();
	private final Vector categories = new Vector();

	public NotificationCompactApplication(NotificationController controller, int rowsCount) {
		super(rowsCount, true);
		this.controller = controller;
	}

	public void addCategory(final CategoryData category, int unreadCount) {
		KPushButton row = new KPushButton((String) null, true);
		row.addKActionListener(new KActionAdapter() {
			public void releasedShort(KAction action) {
				if (controller != null) {
					controller.openFlyoutOnCategory(category);
				}
			}

			public void releasedLong(KAction action) {
				releasedShort(action);
			}
		});
		row.setHorizontalAlignment(ALIGNMENT_LEFT);
		add(row);
		rows.addElement(row);
		categories.addElement(category);
		row.setText(category.getName() + "  " + unreadCount);
		layoutRows();
	}

	public void removeCategory(int categoryId) {
		int index = find(categoryId);
		if (index >= 0) {
			categories.removeElementAt(index);
			remove((KComponent) rows.elementAt(index), true);
			rows.removeElementAt(index);
			layoutRows();
		}
	}

	public void updateUnreadCount(int categoryId, int count) {
		int index = find(categoryId);
		if (index >= 0) {
			((KPushButton) rows.elementAt(index)).setText(((CategoryData) categories.elementAt(index)).getName() + "  " + count);
		}
	}

	private int find(int categoryId) {
		for (int i = 0; i < categories.size(); i++) {
			if (((CategoryData) categories.elementAt(i)).getID() == categoryId) {
				return i;
			}
		}
		return -1;
	}

	private void layoutRows() {
		for (int i = 0; i < rows.size(); i++) {
			KComponent row = (KComponent) rows.elementAt(i);
			double y = HEADER_HEIGHT + i * ROW_HEIGHT;
			row.setBounds(0, y, getWidth(), ROW_HEIGHT);
			row.setVisible(y + ROW_HEIGHT <= getHeight());
		}
	}
}
