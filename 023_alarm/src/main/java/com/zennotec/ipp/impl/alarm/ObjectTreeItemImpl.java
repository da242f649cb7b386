/*
 * Shows an alarm application's data points as level-0 rows, each followed by its assigned group
 * addresses as level-1 rows, and edits those assignments in the per-data-point vectors held by
 * AlarmApplication.getObjectsGAs(). generateTree builds the rows, drop and dropAccept insert
 * dragged group addresses at the row under the pointer, and delete, the Del key filter and
 * resetObject remove them. Before calling propertyChange(null), the editing methods store the
 * selection in the active editor's "objectSelection" properties, and generateTree reads it back
 * when the stored object is this one. The row list (items), selection index, content control and
 * row height come from ObjectTreeItem.
 */
package com.zennotec.ipp.impl.alarm;

import com.zennotec.ipp.core.Project;
import com.zennotec.ipp.core.actions.ActionRegistry;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.ObjectsRegistry;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.properties.Type;
import com.zennotec.ipp.core.undo.DoManager;
import com.zennotec.ipp.editors.core.EditorArea;
import com.zennotec.ipp.editors.core.screen.ObjectTreeItem;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;

public class ObjectTreeItemImpl extends ObjectTreeItem {

	/**
	 * Supplies the Display on which focusGained installs the Del key filter.
	 */
	private AlarmEditor editor;
	private Listener delFilter; // added once, removed when the tree is gone

	public ObjectTreeItemImpl(Composite main, Color objectDefaultFGColor, IObject obj, boolean singleRow) {
		super(main, objectDefaultFGColor, obj, singleRow);
	}

	/**
	 * Builds a multi-row tree (singleRow false) bound to the alarm editor.
	 */
	public ObjectTreeItemImpl(Composite main, Color objectDefaultFGColor, IObject obj, AlarmEditor editor) {
		this(main, objectDefaultFGColor, obj, false);
		this.editor = editor;
	}

	/**
	 * Removes the group address on the selected row from its data point's vector, then rebuilds
	 * and refocuses with the row above selected.
	 */
	public void delete(Control c) {
		GAData current = items.get(selection);

		int oldSel = selection;
		try {
			// Stored before the rebuild so that generateTree restores the selection to the row
			// above the deleted one.
			EditorArea.getActiveEditorObject().setIppProperty("objectSelection", oldSel - 1);
			EditorArea.getActiveEditorObject().setIppProperty("objectSelectionObject", obj);

			// the data point number follows the id prefix
			String id = current.getDpd().getId();
			// The data point number is the id's suffix, so "CP-ALCU.DATA_POINTS.DP12" gives 12; it
			// is the key into getObjectsGAs().
			int dpNumber = new Integer(id.substring("CP-ALCU.DATA_POINTS.DP".length()));

			Vector<GroupAddress> dpdGAs = ((AlarmApplication) obj).getObjectsGAs().get(dpNumber);
			// GAData index is the group address's position in the vector; data point rows carry -1
			// and are never deleted here.
			GroupAddress ga = dpdGAs.get(current.getIndex());

			// Vector.remove(Object) drops the first equal entry, which is the one at that position
			// unless the address appears twice.
			dpdGAs.remove(ga);

			propertyChange(null);
			if (!content.isDisposed()) {
				content.forceFocus();
				selection = oldSel - 1;
				focusGained(null);
				// Toggling redraw forces the control to repaint after the rows change.
				content.setRedraw(false);
				content.setRedraw(true);
			}
		} catch (Throwable t) {
			Activator.log(IStatus.ERROR, this.getClass().getName() + " error deleting: " + c, t);
		}
	}

	/**
	 * Inserts the dragged group addresses into the data point under the pointer, in both the row
	 * list and the application's vector.
	 */
	public void drop(DropTargetEvent event) {
		try {
			Point location = content.toControl(event.x, event.y);

			// calculate index of current object
			int i = location.y / height;

			// check that we are not dropping beyond available dps/ga's
			if (i >= items.size()) {
				event.detail = DND.DROP_NONE;
				return;
			}

			int index = i;
			int level;
			// Walks up to the nearest level-0 row, so index ends at that data point's row.
			while ((level = items.get(index).level) == 1) {
				index--;
			}

			level = items.get(i).level;
			// index becomes the row's offset below its data point: 0 on the data point itself, k+1
			// on its group address k.
			index = i - index;

			// get the dragged group addresses
			String data = ObjectsRegistry.getCurrentDragSource().toString();

			int relativeY = (location.y % height);

			// dropping on a data point appends after its last group address
			if (level == 0) {
				DataPointDescriptor targetDPD = items.get(i).getDpd();
				String id = targetDPD.getId();
				int dpNumber = new Integer(id.substring("CP-ALCU.DATA_POINTS.DP".length()));

				Vector<GroupAddress> gas = ((AlarmApplication) obj).getObjectsGAs().get(dpNumber);
				// Dropping on a data point appends after its last address: with 3 addresses, index
				// is 3 and i moves to the last address row.
				index = gas.size();
				i += index;
			}

			// Data point drops always pass, and address drops pass only in the lower half of the
			// row, so they insert after that row rather than before it. Example: lower half of the
			// address at offset 2 gives index 3, and the vector insert at index - 1 = 2 places it
			// after address 1.
			if (relativeY >= (level == 0 ? 0 : height / 2)) {
				i++;
				index++;
			}

			// The row above the insertion point always belongs to the target data point.
			DataPointDescriptor actualDPD = items.get(i - 1).getDpd();

			// dragged group addresses are separated by newlines;
			// add each as a sub item of the data point
			String[] gaStrings = data.split("\n");
			for (int k = 0; k < gaStrings.length; k++) {
				GAData parentDPD = items.get(i - 1);
				GAData item = new GAData(this, image_ga_13, 1, gaStrings[k], parentDPD.getDpd(),
						(parentDPD.level == 0 ? 0 : parentDPD.getIndex() + 1));
				items.add(i, item);

				GroupAddress ga = Project.getActiveProject().getGroupAddress(gaStrings[k]);
				String id = actualDPD.getId();
				int dpNumber = new Integer(id.substring("CP-ALCU.DATA_POINTS.DP".length()));

				Vector<GroupAddress> dpdGAs = ((AlarmApplication) obj).getObjectsGAs().get(dpNumber);
				dpdGAs.add(index - 1 + k, ga);

				// get ready to add next item
				i++;
			}

			// rebuild the rows, so those below the drop get their new indices
			propertyChange(null);
		} catch (Exception e) {
			Activator.log(IStatus.ERROR, this.getClass().getName() + " drop(): " + event, e);
		}
	}

	/**
	 * Sets DROP_NONE unless every dragged group address exists in the project, is not already
	 * assigned to the target data point and has a type the data point accepts.
	 */
	public void dropAccept(DropTargetEvent event) {
		// reject unsupported drag sources, empty trees and templates
		if (ObjectsRegistry.getCurrentDragSource() == null) {
			event.detail = DND.DROP_NONE;
			return;

		} else if (ObjectsRegistry.getCurrentDragSource() instanceof IObject) {
			event.detail = DND.DROP_NONE;
			return;

		} else if (ObjectsRegistry.getCurrentDragSource() instanceof Tree) {
			event.detail = DND.DROP_NONE;
			return;

		} else if (items.size() == 0) {
			event.detail = DND.DROP_NONE;
			return;
		} else if (obj.isTemplate()) {
			event.detail = DND.DROP_NONE;
			return;
		}

		try {
			Point location = content.toControl(event.x, event.y);

			// calculate index of current object
			int i = location.y / height;

			// check that we are not dropping beyond available dps/ga's
			if (i >= items.size()) {
				event.detail = DND.DROP_NONE;
				return;
			}

			int index = i;
			int level = items.get(index).level;
			while (index >= 0 && level == 1) {
				index--;
			}
			index = i - index;

			// get the dragged group addresses
			String data = ObjectsRegistry.getCurrentDragSource().toString();
			Project.getActiveProject().getGroupAddress(data);

			int relativeY = (location.y % height);
			// Uses the same half-row rule as drop to find the insertion point.
			if (relativeY >= (level == 0 ? 0 : height / 2)) {
				i++;
			}

			if (i > 0) {
				DataPointDescriptor actualDPD = items.get(i - 1).getDpd();

				int dpNumber = new Integer(actualDPD.getId().substring("CP-ALCU.DATA_POINTS.DP".length()));

				Vector<GroupAddress> dpdGAs = ((AlarmApplication) obj).getObjectsGAs().get(dpNumber);

				String[] gaStrings = data.split("\n");
				for (int k = 0; k < gaStrings.length; k++) {
					GroupAddress ga = Project.getActiveProject().getGroupAddress(gaStrings[k]);
					// An unknown address stops the check at once, while later checks keep looping
					// but leave DROP_NONE in place.
					if (ga == null) {
						event.detail = DND.DROP_NONE;
						break;
					}

					// already assigned to this data point
					if (dpdGAs.indexOf(ga) >= 0) {
						event.detail = DND.DROP_NONE;
					}

					// Auto-typed data points accept any address type.
					if (!actualDPD.isAutoDataType()) {
						// reject group addresses whose type does not fit the data point
						Type.EIBType dpType = actualDPD.getDataType(obj).getEibType();
						// An unknown type name makes valueOf throw, which is logged and rejects
						// the drop.
						Type.EIBType gaType = Type.EIBType.valueOf(ga.getType());

						if (!dpType.canBeAssigned(gaType)) {
							event.detail = DND.DROP_NONE;
						}
					}
				}

			} else {
				event.detail = DND.DROP_NONE;
			}

		} catch (Exception e) {
			event.detail = DND.DROP_NONE;
			Activator.log(IStatus.ERROR, this.getClass().getName() + " dropAccept(): " + event, e);
		}
	}

	/**
	 * Clears every group address of the selected row's data point. If it already had none, it
	 * instead resets its store property and KNX flags to the descriptor defaults, so a second
	 * reset restores the flags.
	 */
	public void resetObject(Control c) {
		GAData current = items.get(selection);

		EditorArea.getActiveEditorObject().setIppProperty("objectSelection", selection);
		EditorArea.getActiveEditorObject().setIppProperty("objectSelectionObject", obj);

		boolean removed = false;
		String id = current.getDpd().getId();
		int dpNumber = new Integer(id.substring("CP-ALCU.DATA_POINTS.DP".length()));

		Vector<GroupAddress> dpdGAs = ((AlarmApplication) obj).getObjectsGAs().get(dpNumber);
		while (dpdGAs.size() > 0) {

			GroupAddress ga = dpdGAs.get(0);
			dpdGAs.remove(ga);

			removed = true;
		}

		if (!removed) {
			// Both property changes are bracketed as one backward batch in DoManager.
			DoManager.getInstance().startBackwardBatch();

			current.getDpd().setStoreProperty(obj, false);
			current.getDpd().setObjectKnxFlags(obj, current.getDpd().getKnxFlags());

			DoManager.getInstance().stopBackwardBatch();
		}

		propertyChange(null);
	}

	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);

		// The filter is display-wide and installed only once, and it removes itself once the tree
		// control is disposed.
		if (delFilter == null) editor.getDisplay().addFilter(SWT.KeyDown, delFilter = new Listener() {
			public void handleEvent(Event event) {
				if (content.isDisposed()) { editor.getDisplay().removeFilter(SWT.KeyDown, this); return; }
				if (event.type == SWT.KeyDown && event.keyCode == SWT.DEL && content.isFocusControl()) {
					// Only a valid selection on a group address row (index not -1) is deleted.
					if (selection > -1 && items.size() > selection && items.get(selection).getIndex() != -1) {
						delete(ActionRegistry.getFocusedControl());
					}
				}
			}
		});
	}

	/**
	 * Appends a data point row per descriptor position that has a vector in getObjectsGAs(), keyed
	 * by that position, followed by one row per assigned address.
	 */
	protected void generateTree(IObject obj, List<DataPointDescriptor> descriptors, String parent) {

		if (parent.length() != 0) {
			// The localized parent name with a backslash prefixes each data point label.
			parent = getLocalized(parent) + "\\";
		}

		// list each shown data point of this object with its group addresses
		Hashtable<Integer, Vector<GroupAddress>> dpdGAs = ((AlarmApplication) obj).getObjectsGAs();
		Vector<String> filteredDPs = (Vector<String>) obj.getProperty("FILTERED_DPS");
		for (int i = 0; i < descriptors.size(); i++) {
			if (dpdGAs.get(i) != null) {
				DataPointDescriptor current = descriptors.get(i);
				Image icon = null;

				// Filtered data points are hidden only while treeHide is set.
				if (treeHide != null && filteredDPs != null && filteredDPs.contains(current.getId())) {
					continue;
				}

				if (!current.isEditable(obj) || !current.isVisible(obj)) {
					continue;
				}

				// Positions 75 to 82 are never listed.
				if (i < 75 || i > 82) {
					int flags = current.getObjectKnxFlags(obj);
					int rwFlags = DataPointDescriptor.KnxFlags.T_EN.mask | DataPointDescriptor.KnxFlags.W_EN.mask;

					// The icon follows the T_EN/W_EN pair: W_EN alone gives the input icon, T_EN
					// alone the output icon, and both or neither the in/out icon.
					if ((flags & rwFlags) == DataPointDescriptor.KnxFlags.W_EN.mask) {
						icon = image_data_in_def;
					} else if ((flags & rwFlags) == DataPointDescriptor.KnxFlags.T_EN.mask) {
						icon = image_out_def;
					} else {
						icon = image_in_out_def;
					}

					items.add(new GAData(this, icon, 0, parent + getLocalized(current.getDataPointNameKey(obj)), current, -1));

					// add the group addresses of this data point
					List<GroupAddress> addresses = dpdGAs.get(i);
					for (int k = 0; k < addresses.size(); k++) {
						items.add(new GAData(this, image_ga_13, 1, GroupAddress.getAsLabel(addresses.get(k)), current, k));
					}
				}
			}
		}

		if (EditorArea.getActiveEditorObject().getIppProperty("objectSelectionObject") == obj) {
			// Restores the selection saved by delete or resetObject.
			this.selection = (Integer) EditorArea.getActiveEditorObject().getIppProperty("objectSelection");
		}
	}
}
