package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;

/**
 * List cell renderer which shows each element of the list as a left aligned
 * text label.
 * 
 */
public class LanguageCountryRenderer extends KListRenderer {

	/**
	 * Default constructor.
	 */
	public LanguageCountryRenderer() {
	}

	/**
	 * Returns a new cell component which shows the given item.
	 */
	public KScrollableComponent getCellComponent(KList list, Object item,
			int column) {
		// Items must be strings, or this cast throws ClassCastException.
		KLabel label = new KLabel((String) item);
		// Each label spans the full list width, whatever the column.
		label.setWidth(((KComponent) list).getWidth());
		label.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
		label.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
		return label;
	}

	/**
	 * Overridden to return the left value of the standard column insets.
	 * 
	 * @see com.zennotec.cp.app.gui.basic.KListRenderer#getInsetBetweenColumns()
	 */
	public int getInsetBetweenColumns() {
		return super.COLUMN_INSETS.left;
	}

}
