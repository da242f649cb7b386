package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KCellPanel;
import com.zennotec.cp.app.gui.basic.KCheckBox;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KListRow;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.trolltech.qt.core.QSizeF;

import java.util.Comparator;

/**
 * This panel displays a list of functions and allows users to select the
 * functions to insert.
 * 
 */
public class InsertFunctionPanel extends KPanel implements KListActionListener,
		KActionListener {

	/** top level parent panel */
	private ScenesApplicationGUI parent;

	/** list to show the functions to choose from */
	KList list;

	/** button to save the selected functions */
	private KPushButton saveButton;
	/** button to backup to function list */
	private KPushButton backButton;

	/**
	 * Default constructor.
	 * 
	 * @param parent
	 *            parent panel
	 * @param parentSize
	 *            size of parent panel
	 */
	public InsertFunctionPanel(ScenesApplicationGUI parent, QSizeF parentSize) {
		super("Insert Function Panel", true);
		this.parent = parent;

		// create list
		createList(parentSize, parent.appService.getLocalizer());
	}

	/**
	 * Release local resources and resources of this panel.
	 */
	protected void release() {

		// References to the child components are dropped before the base class releases the panel.
		saveButton = null;
		backButton = null;
		list = null;
		parent = null;

		super.release();
	}

	/**
	 * Shows the functions in the given array in the function list. Non-action
	 * functions are placed at the top of the list and actions below them.
	 * Unreleased and UINT4 functions are not shown in the list.
	 * 
	 * @param sceneCommandInfos
	 *            array of commands to put in the list
	 */
	public void showFunctions(ScenesCommandInfo[] sceneCommandInfos) {
		// shows functions in sorted order
		ScenesCommandInfo[] data = null;

		// reset the save button to disabled
		setModified(false);

		// A null or empty input, or one where every entry is filtered out, leaves data null.
		// setElements then receives null.
		if (sceneCommandInfos != null && sceneCommandInfos.length > 0) {
			int count = sceneCommandInfos.length;
			// This first pass only counts the entries to show, so data can be allocated at its
			// exact size. This filter must match the two fill loops below. Otherwise index runs
			// past the end, or slots are left null.
			for (int i = 0; i < sceneCommandInfos.length; i++) {
				if (isUINT4(sceneCommandInfos[i])
						|| !(sceneCommandInfos[i]).isReleased()) {
					count--;
					continue;
				}
			}
			// allocate new array, fill with sorted list
			if (count > 0) {
				// For example, with 5 commands of which 1 is UINT4 and 1 is unreleased, count is 3
				// and data holds 3 entries.
				data = new ScenesCommandInfo[count];
				int index = 0;
				// fill array with non-action functions
				for (int i = 0; i < sceneCommandInfos.length; i++) {
					// Non-actions are copied first and actions after them, each group in input
					// order.
					if (!ScenesApplicationGUI.isAction(sceneCommandInfos[i])
							&& !isUINT4(sceneCommandInfos[i])
							&& sceneCommandInfos[i].isReleased()) {
						data[index++] = sceneCommandInfos[i];
					}
				}
				// fill array with actions
				for (int i = 0; i < sceneCommandInfos.length; i++) {
					if (ScenesApplicationGUI.isAction(sceneCommandInfos[i])
							&& !isUINT4(sceneCommandInfos[i])
							&& sceneCommandInfos[i].isReleased()) {
						data[index++] = sceneCommandInfos[i];
					}
				}
			}
		}

		// set the list elements
		list.setElements(data);
		// sort list, should presort
		list.setSortedColumn(0, 1);
	}

	/**
	 * Returns whether the given function is a 4 bit UINT function. These are
	 * not displayed in the list.
	 * 
	 * @param info
	 *            info to check for
	 * @return true if the info represents a UINT4 function
	 */
	private static boolean isUINT4(ScenesCommandInfo info) {
		// filter out U4 bit functions
		return (info.getDPFunction() != null && info.getDPFunction()
				.getDataType() == 3);
	}

	/************************************************************************
	 * Private methods
	 ************************************************************************/

	/**
	 * Create choice list and add necessary listeners etc.
	 * 
	 * @param parentSize
	 *            size of parent panel
	 */
	private void createList(QSizeF parentSize, ApplicationLocalizer localizer) {

		// width of the list
		int width = (int) parentSize.width();

		// create list
		KListColumn[] headers = new KListColumn[2];
		// calculate column size: the second column is as wide as an application
		// button, the first fills the rest of the list
		int applicationButtonWidth = (int) GUIConstants
				.getApplicationButtonSize().width();
		// The function column gets the width left over after the button-sized column. For example,
		// a 480-wide list with 80-wide buttons gives columns of 400 and 80.
		int functionColumnWidth = width - applicationButtonWidth;

		// set header text and default width
		headers[0] = new KListColumn(localizer.getLocalizedProperty(
				"List.InsertFunction.Header.Function"), functionColumnWidth);
		// The minimum width equals the default width, which keeps the computed split between the
		// columns.
		headers[0].setMinWidth(functionColumnWidth);
		headers[0].setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
		// Non-actions sort before actions. Within each group, names are sorted with
		// String.compareTo, which is case-sensitive. A null display name throws
		// NullPointerException.
		headers[0].setSorter(new Comparator() {
			public int compare(Object o1, Object o2) {
				boolean action1 = ScenesApplicationGUI.isAction((ScenesCommandInfo) o1);
				boolean action2 = ScenesApplicationGUI.isAction((ScenesCommandInfo) o2);
				if (action1 != action2) {
					return action1 ? 1 : -1;
				}
				String string1 = ((ScenesCommandInfo) o1).getDisplayName();
				String string2 = ((ScenesCommandInfo) o2).getDisplayName();
				return string1.compareTo(string2);
			}
		});

		headers[1] = new KListColumn(localizer.getLocalizedProperty(
				"List.InsertFunction.Header.Use"), applicationButtonWidth);
		headers[1].setMinWidth(applicationButtonWidth);
		headers[1].setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);

		// FunctionListRenderer fills these two columns, putting the button in column 0 and the
		// check box in column 1.
		list = new KList(headers, new FunctionListRenderer(), true);
		list.addKListActionListener(this);

		list.setBounds(0, 0, width, parentSize.height());
		this.add(list);

		// create buttons to save the selection and to go back
		saveButton = new KPushButton((String) null, false);
		saveButton.setIcon(KSkinManager.getImage("08", "002"));
		saveButton.addKActionListener(this);

		backButton = new KPushButton((String) null, false);
		backButton.setIcon(KSkinManager.getImage("08", "005"));
		backButton.addKActionListener(this);

		list.setHeaderButtons(new KPushButton[] { backButton, saveButton });

		// configure save button - start as disabled
		saveButton.setDisabledBackgroundBrush(saveButton.getBackgroundBrush());
		// setDisabledBackgroundBrush must run first, because it captures the background that this
		// call replaces.
		saveButton.setBackgroundBrush(headers[0].getPressedBackgroundBrush());
	}

	/************************************************************************
	 * Event handling.
	 ************************************************************************/

	/** does nothing */
	public void risingEdge(KAction action) {
		// do nothing
	}

	/** does nothing */
	public void longPress(KAction action) {
		// do nothing
	}

	/**
	 * Performs the action of the button or in the view.
	 * 
	 * @see com.zennotec.cp.app.gui.basic.KActionListener#releasedLong(KAction)
	 */
	public void releasedLong(KAction action) {
		// A long release acts the same as a short one.
		releasedShort(action);
	}

	/**
	 * Performs the action of the button or in the view.
	 * 
	 * @see com.zennotec.cp.app.gui.basic.KActionListener#releasedShort(KAction)
	 */
	public void releasedShort(KAction action) {
		Object source = action.getSource();

		if (source == saveButton) {
			// get the list row elements and find all the selected entries
			// hold selected entries in collection
			int count = 0;
			// The first pass only counts the checked rows. Each row's child 1 must be the
			// KCheckBox from FunctionListRenderer, or the cast fails.
			KListRow[] rows = list.getSortedRows();
			for (int i = 0; i < rows.length; i++) {
				if (((KCheckBox) ((KCellPanel) rows[i]).getChild(1))
						.isChecked()) {
					// row is selected
					count++;
				}
			}
			// resize array and fill with selected elements
			ScenesCommandInfo[] selectedCommands = new ScenesCommandInfo[count];
			// This pass fills the array in sorted row order. If no row is checked, an empty array
			// is passed to insertFunction.
			int index = 0;
			for (int i = 0; i < rows.length; i++) {
				// check if functions are selected
				if (((KCheckBox) ((KCellPanel) rows[i]).getChild(1))
						.isChecked()) {
					// add to selected scene collection
					selectedCommands[index++] = (ScenesCommandInfo) rows[i]
							.getRowElement();
				}
			}

			// copies the selected items
			parent.insertFunction(selectedCommands);
		} else if (source == backButton) {
			// restore function list
			parent.hideInsertFunctionList();
		}
	}

	/**
	 * Does nothing.
	 * 
	 * @see com.zennotec.cp.app.gui.basic.KListActionListener#highlightChanged(com.zennotec.cp.app.gui.basic.KList,
	 *      int, java.lang.Object)
	 */
	public void highlightChanged(KList source, int row, Object value) {
		// do nothing - selection changes are handled instead
	}

	/**
	 * Disables the save button if no row is selected
	 * 
	 * @see com.zennotec.cp.app.gui.basic.KListActionListener#selectionChanged(com.zennotec.cp.app.gui.basic.KList,
	 *      int, int, java.lang.Object, boolean)
	 */
	public void selectionChanged(KList source, int row, int column,
			Object value, boolean isSelected) {

		// Checking a row always enables save. Unchecking one rescans all rows, since other rows
		// may still be checked.
		if (isSelected) {
			// enable the save button
			setModified(true);
		} else {
			// search for any selected rows in the list
			KListRow[] rows = list.getSortedRows();
			for (int i = 0; i < rows.length; i++) {
				if (((KCheckBox) ((KCellPanel) rows[i]).getChild(1))
						.isChecked()) {
					// one of the rows is still selected, enable the save button
					setModified(true);
					return;
				}
			}
			// no rows are selected, disabled the save button
			setModified(false);
		}
	}

	/**
	 * Sets this function manager in modified state. This state is reflected in
	 * the UI by either enabling, or disabling the save button.
	 * 
	 * @param modified
	 *            true if this panel has been modified, false otherwise
	 */
	private void setModified(boolean modified) {
		// enable/disable save button
		saveButton.setEnabled(modified);
		// change back button color to indicate pending actions
		KListColumn colNavigate = list.getColumn(0); // use the same color as
														// the list headers
		backButton
				.setBackgroundBrush(modified ? colNavigate
						.getBackgroundBrush() : colNavigate
						.getPressedBackgroundBrush());

	}

}
