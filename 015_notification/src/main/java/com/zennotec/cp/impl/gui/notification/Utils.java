package com.zennotec.cp.impl.gui.notification;

import com.trolltech.qt.gui.QPixmap;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.notification.data.CategoryData;

/**
 * Helpers of the notification GUI.
 */
public class Utils {

	private static final String ICONS_GROUP = "01";

	/**
	 * @return the skin image of the category's icon key
	 */
	public static QPixmap getIcon(CategoryData category) {
		return KSkinManager.getImage(ICONS_GROUP, category.getIconKey()).getFrame(0);
	}
}
