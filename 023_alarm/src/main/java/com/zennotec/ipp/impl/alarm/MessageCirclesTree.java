/*
 * Shows the alarm unit's eight circuit data points, descriptors 75 to 82, as rows of a tree item,
 * each followed by rows for its assigned group addresses. Rows sit in the inherited items list: a
 * data point row has level 0 and index -1, and an address row has level 1 and its position in that
 * data point's Vector from AlarmApplication.getObjectsGAs(). That Vector is keyed by the number
 * after "CP-ALCU.DATA_POINTS.DP" in the data point id. Delete, reset and drop change the Vector
 * first and then call propertyChange(null); dropAccept vets a drag before drop inserts it.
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

public class MessageCirclesTree extends ObjectTreeItem {

	private AlarmEditor	editor;
	private Listener delFilter; // added once, removed when the tree is gone

	public MessageCirclesTree(Composite main, Color bkColor, IObject obj, AlarmEditor editor) {
		super(main, bkColor, obj);
		this.editor = editor;
		initInnerComposite();
	}

	/**
	 * Builds nothing while editor is still null; the constructor calls this again once editor is
	 * assigned.
	 */
	@Override
	protected void initInnerComposite() {
		if (editor != null)
			super.initInnerComposite();
	}
	
	/**
	 * Descriptor i maps to circuit i-75, so descriptor 77 is the third circuit. The filter list
	 * only hides rows when treeHide is set.
	 */
	protected void generateTree(IObject obj, List<DataPointDescriptor> dps, String path) {
		if (path.length() != 0)
			path = getLocalized(path) + "\\";

		Hashtable<Integer, Vector<GroupAddress>> dpd2ga = ((AlarmApplication) obj).getObjectsGAs();
		Vector<String> filteredDPs = (Vector<String>) obj.getProperty("FILTERED_DPS");
		
		for (int i = 75; i < 83; i++) {
			DataPointDescriptor curr = dps.get(i);			
			Image imgIcon = null;
			if (treeHide != null && filteredDPs != null && filteredDPs.contains(curr.getId()))
				continue;
			
			// Hidden circuits get their address list emptied here, not just left out of the tree.
			if(!editor.getVisibleCircuits(i-75)) {
				// a hidden circuit loses all of its group addresses
				List<GroupAddress> gas = dpd2ga.get(i);
				while (gas.size() > 0) {
					GroupAddress fga = gas.get(0);
					gas.remove(fga);
				}
				continue;
			}

			// Only the transmit and write bits decide the icon: write alone gives the input icon,
			// transmit alone the output icon, and both or neither the two-way icon.
			int fl = curr.getObjectKnxFlags(obj);
			int m = DataPointDescriptor.KnxFlags.T_EN.mask | DataPointDescriptor.KnxFlags.W_EN.mask;
			if ((fl & m) == DataPointDescriptor.KnxFlags.W_EN.mask) {
				imgIcon = image_data_in_def;
			} else if ((fl & m) == DataPointDescriptor.KnxFlags.T_EN.mask) {
				imgIcon = image_out_def;
			} else {
				imgIcon = image_in_out_def;
			}

			items.add(new GAData(this, imgIcon, 0, path + getLocalized(curr.getDataPointNameKey(obj)), curr, -1));
			List<GroupAddress> gas = dpd2ga.get(i);

			int j = 0;
			while (j < gas.size()) {
				items.add(new GAData(this, image_ga_13, 1, GroupAddress.getAsLabel(gas.get(j)), curr, j));
				j++;
			}
		}
	}

	public void generateTree() {
		List<DataPointDescriptor> dps = obj.getPropertyDescriptors().getDps();
		generateTree(obj, dps, "");
	}

	/**
	 * Removes the selected address row's entry from its data point's Vector, e.g. id
	 * "CP-ALCU.DATA_POINTS.DP77" gives key 77. It then moves the selection one row up. Failures
	 * are logged, not thrown.
	 */
	public void delete(Control ctrl) {
		GAData ga = items.get(selection);
		int oldCheck = selection;

		try {

			EditorArea.getActiveEditorObject().setIppProperty("objectSelection", oldCheck-1);
			EditorArea.getActiveEditorObject().setIppProperty("objectSelectionObject", obj);

			String dstring = ga.getDpd().getId();
			String toCut = "CP-ALCU.DATA_POINTS.DP";
			String sNumDP = dstring.substring(toCut.length());
			int numDP = new Integer(sNumDP).intValue();

			Vector<GroupAddress> gas = ((AlarmApplication) obj).getObjectsGAs().get(numDP);
			GroupAddress fga = gas.get(ga.getIndex());
			gas.remove(fga);

			propertyChange(null);

			if (!content.isDisposed()) {
				content.forceFocus();
				selection = oldCheck-1;
				focusGained(null);
				content.setRedraw(false);
				content.setRedraw(true);
			}
		} catch (Throwable v) {
			Activator.log(4, this.getClass().getName() + " error deleting: " + ctrl, v);
		}
	}

	/**
	 * The row under the pointer is y / height. For a data point row the insertion point moves past
	 * all its address rows, e.g. data point at row 4 with two addresses gives 6. Because the
	 * offset is always at least 0 for level 0, it then becomes 7, so new rows follow the last
	 * address. On an address row, the lower half inserts after it and the upper half before it.
	 */
	public void drop(DropTargetEvent evt) {
		try {
			Point absPoint = content.toControl(evt.x, evt.y);
			int treeItemIdx = absPoint.y / height;
			if (treeItemIdx >= items.size()) {
				evt.detail = DND.DROP_NONE;
				return;
			}

			int rootIdx = treeItemIdx;
			while (items.get(rootIdx).level == 1) {
				rootIdx--;
			}
			int targetLevel = items.get(treeItemIdx).level;
			int deltaLevel = treeItemIdx - rootIdx;
			String outerGaText = ObjectsRegistry.getCurrentDragSource().toString();
			int rangeShifter = absPoint.y % height;
			if (targetLevel == 0) {
				DataPointDescriptor curr = items.get(treeItemIdx).getDpd();
				String dstring = curr.getId();
				String toCut = "CP-ALCU.DATA_POINTS.DP";
				String sNumDP = dstring.substring(toCut.length());
				int numDP = new Integer(sNumDP).intValue();
				Vector<GroupAddress> gas = ((AlarmApplication) obj).getObjectsGAs().get(numDP);
				deltaLevel = gas.size();
				treeItemIdx += deltaLevel;
			}
			if (rangeShifter >= (targetLevel == 0 ? 0 : height / 2)) {
				treeItemIdx++;
				deltaLevel++;
			}

			// The data point is fixed from the row above the first insertion, so every line in the
			// drag goes to the same data point.
			DataPointDescriptor curr = items.get(treeItemIdx - 1).getDpd();
			
			// The drag text may hold several addresses, one per line. Each becomes its own row and
			// is inserted into the data point's list at that row's index.
			String lines[] = outerGaText.split("\n");
			for(int j=0; j<lines.length; j++) {
				// The row before each insertion sets the list index: 0 after the data point row,
				// else that address's index plus one. Each new row becomes the predecessor of the
				// next, so the lines keep their order.
				GAData parentDPD = items.get(treeItemIdx - 1);
				GAData data = new GAData(this, image_ga_13, 1, lines[j], 
						parentDPD.getDpd(),  
						(parentDPD.level==0) ? 0 : parentDPD.getIndex() + 1);
				items.add(treeItemIdx, data);
				GroupAddress ga = Project.getActiveProject().getGroupAddress(lines[j]);
				String dstring = curr.getId();
				String toCut = "CP-ALCU.DATA_POINTS.DP";
				String sNumDP = dstring.substring(toCut.length());
				int numDP = new Integer(sNumDP).intValue();
				
				Vector<GroupAddress> gas = ((AlarmApplication) obj).getObjectsGAs().get(numDP);
				gas.add(data.getIndex(), ga);
				treeItemIdx ++;
			}
			
			propertyChange(null);

		} catch (Exception e) {
			Activator.log(4, this.getClass().getName() + " drop()", e);
		}
	}

	/**
	 * Rejects drags whose source is missing, an object or a tree, and drops on an empty tree or a
	 * template. It then takes the data point of the row just above the insertion point. Each
	 * dragged line must name a known group address that the data point does not already hold. The
	 * address type must also fit the data point's type unless it is typed automatically. Any
	 * exception also rejects the drop.
	 */
	public void dropAccept(DropTargetEvent evt) {
		if (ObjectsRegistry.getCurrentDragSource() == null) {
			evt.detail = DND.DROP_NONE;
			return;
		}

		if (ObjectsRegistry.getCurrentDragSource() instanceof IObject) {
			evt.detail = DND.DROP_NONE;
			return;
		}
		if (ObjectsRegistry.getCurrentDragSource() instanceof Tree) {
			evt.detail = DND.DROP_NONE;
			return;
		}
		if (items.size() == 0 || obj.isTemplate()) {
			evt.detail = DND.DROP_NONE;
			return;
		}
		try {
			Point absPoint = content.toControl(evt.x, evt.y);
			int treeItemIdx = (absPoint.y / height);
			if (treeItemIdx >= items.size()) {
				evt.detail = DND.DROP_NONE;
				return;
			}

			int rootIdx = treeItemIdx;
			int l = items.get(rootIdx).level;

			while (rootIdx >= 0 && l == 1) {
				rootIdx--;
			}

			int targetLevel = items.get(treeItemIdx).level;
			int deltaLevel = treeItemIdx - rootIdx;
			String outerGaText = ObjectsRegistry.getCurrentDragSource().toString();
			GroupAddress ga = Project.getActiveProject().getGroupAddress(outerGaText);
			int rangeShifter = absPoint.y % height;
			if (rangeShifter >= (targetLevel == 0 ? 0 : height / 2))
				treeItemIdx += 1;			
			
			if(treeItemIdx > 0) {
			DataPointDescriptor curr = items.get(treeItemIdx-1).getDpd();
			String dstring = curr.getId();
			String toCut = "CP-ALCU.DATA_POINTS.DP";
			String sNumDP = dstring.substring(toCut.length());
			int numDP = new Integer(sNumDP).intValue();
			
			Vector<GroupAddress> gas = ((AlarmApplication) obj).getObjectsGAs().get(numDP);
			String lines[] = outerGaText.split("\n");
			for(int j=0; j<lines.length; j++) {
				ga = Project.getActiveProject().getGroupAddress(lines[j]);
				// An unknown address stops the check at once, since the type test below would need
				// its type.
				if (ga == null) {
					evt.detail = DND.DROP_NONE;
					break;
				}
				
				if(gas.indexOf(ga) >= 0) {
					evt.detail = DND.DROP_NONE;
				}
			
				if (!curr.isAutoDataType() && !curr.getDataType(obj).getEibType().canBeAssigned(Type.EIBType.valueOf(ga.getType())))
					evt.detail = DND.DROP_NONE;}
			} else
				evt.detail = DND.DROP_NONE;
		} catch (Exception e) {
			evt.detail = DND.DROP_NONE;
			Activator.log(4, this.getClass().getName() + " dropAccept(): " + evt, e);
		}
	}

	/**
	 * Works in two stages. With addresses present, it only empties the data point's list. With the
	 * list already empty, it resets the store flag and KNX flags to the descriptor defaults. Both
	 * of these changes go inside one backward batch of DoManager.
	 */
	public void resetObject(Control ctrl) {
		GAData ga = items.get(selection);
		EditorArea.getActiveEditorObject().setIppProperty("objectSelection", selection);
		EditorArea.getActiveEditorObject().setIppProperty("objectSelectionObject", obj);
		
		boolean removed = false;

		String dstring = ga.getDpd().getId();
		String toCut = "CP-ALCU.DATA_POINTS.DP";
		String sNumDP = dstring.substring(toCut.length());
		int numDP = new Integer(sNumDP).intValue();

		Vector<GroupAddress> gas = ((AlarmApplication) obj).getObjectsGAs().get(numDP);
		while (gas.size()>0) {
			GroupAddress fga = gas.get(0);
			gas.remove(fga);
			removed = true;			
		}
		if (!removed) {
			// push main data into transaction
			DoManager.getInstance().startBackwardBatch();
			ga.getDpd().setStoreProperty(obj, false);
			ga.getDpd().setObjectKnxFlags(obj, ga.getDpd().getKnxFlags());
			DoManager.getInstance().stopBackwardBatch();
		}
		propertyChange(null);
	}

	/**
	 * The key filter is added once, guarded by delFilter. It removes itself on the first key press
	 * after content is disposed. Delete acts only on address rows, since data point rows have
	 * index -1.
	 */
	@Override
	public void focusGained(FocusEvent event) {
		super.focusGained(event);
		if (delFilter == null) editor.getDisplay().addFilter(SWT.KeyDown, delFilter = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (content.isDisposed()) { editor.getDisplay().removeFilter(SWT.KeyDown, this); return; }
				if (event.type == SWT.KeyDown && event.keyCode == SWT.DEL && content.isFocusControl()) {
					if(selection > -1 && items.size()>selection && items.get(selection).getIndex() != -1){
						delete(ActionRegistry.getFocusedControl());
					}
				}
			}
		});
	}
}
