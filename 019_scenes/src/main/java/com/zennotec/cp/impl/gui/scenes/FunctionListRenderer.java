package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.gui.basic.KCheckBox;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;

/**
 * List cell renderer for a list of {@link ScenesCommandInfo}s. This renderer
 * presents two columns:
 * 
 * <ul>
 * <li>A {@link KPushButton} showing the command's display name</li>
 * <li>A {@link KCheckBox} to select the command</li>
 * </ul>
 * 
 */
public class FunctionListRenderer extends KListRenderer {

	/**
	 * Default constructor.
	 */
	public FunctionListRenderer() {
	}

	/**
	 * Returns a component to be used by the KList as the cell component of
	 * Column 0 and Column 1.
	 * <p>
	 * In the case of column 0, this is a {@link KPushButton}. In column 1, this
	 * is a {@link KCheckBox}. For any other column, null is returned.
	 * </p>
	 */
	public KScrollableComponent getCellComponent(KList list, Object value,
			int column) {
		// Every element of this list must be a ScenesCommandInfo, or the cast throws.
		ScenesCommandInfo command = (ScenesCommandInfo) value;
		KScrollableComponent component = null;

		if (column == 0) {
			KPushButton button = new KPushButton(command.getDisplayName(),
					null);

			// if not an action, set icon
			if (!ScenesApplicationGUI.isAction(command)) {
				// Only non-action commands get this icon, which sets them apart from actions.
				button.setIcon(KSkinManager.getImage("08", "053"));
			}

			button.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
			button.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);

			// add to components array
			component = button;
		} else if (column == 1) {
			KCheckBox box = null;
			// InsertFunctionPanel reads child 1 of each row as this KCheckBox. The check box must
			// therefore stay in column 1.
			box = new KCheckBox();
			// The check box spans its column. InsertFunctionPanel sets that column to the width of
			// an application button.
			box.setWidth(((KComponent) list.getColumn(column)).getWidth());
			box.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
			box.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);

			component = box;
		}
		return component;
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
