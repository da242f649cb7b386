package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ScenesAndSequencesProvider;
import com.zennotec.cp.app.gui.additional.FileNameComponent;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.scenes.ScenesApplication;

/**
 * List cell renderer for a list of categories, which, in Scene Editor, are
 * scene and sequence providers.
 * 
 */
public class CategoryListRenderer extends KListRenderer {

	// reference to parent application
	private ScenesApplication application;

	/**
	 * Default constructor.
	 * 
	 * @param application
	 *            reference to parent application
	 */
	public CategoryListRenderer(ScenesApplication application) {
		this.application = application;
	}

	/**
	 * Returns a new cell component which shows the given category item.
	 */
	public KScrollableComponent getCellComponent(KList list, Object item,
			int column) {
		// get the name of the item to display
		String name;
		// Plain string items are shown as they are, with no provider lookup.
		if (item instanceof String) {
			name = (String) item;
		} else {
			// Any item that is not a string must be a ScenesAndSequencesProvider, or this cast
			// throws ClassCastException.
			name = application.getSceneProviderName((ScenesAndSequencesProvider) item);
		}
		// create the cell component for the scene or sequence provider
		FileNameComponent cellComponent = new FileNameComponent(name, // display
																			// name
				null, // no icon
				true,
				((int) ((KComponent) list).getWidth())); // width
		// set the final display width of the cell
		cellComponent.setWidth(((KComponent) list).getWidth());
		// return component for display
		return cellComponent;
	}

	/**
	 * Overridden to disallow the general {@link KListRenderer} shadow effect.
	 * 
	 * @see com.zennotec.cp.app.gui.basic.KListRenderer#hasShadowEffect()
	 */
	public boolean hasShadowEffect() {
		// Category cells are drawn flat, without the shadow the base renderer would add.
		return false;
	}

	/**
	 * Overridden to disallow rounded edges
	 * 
	 * @see com.zennotec.cp.app.gui.basic.KListRenderer#hasRoundedEdges()
	 */
	public boolean hasRoundedEdges() {
		return false;
	}

	/**
	 * Overridden to return the left value of the standard column insets.
	 * 
	 * @see com.zennotec.cp.app.gui.basic.KListRenderer#getInsetBetweenColumns()
	 */
	public int getInsetBetweenColumns() {
		// The gap between columns is the left value of the base renderer's column insets.
		return super.COLUMN_INSETS.left;
	}

}
