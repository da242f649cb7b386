/*
 * Removes from an alarm application, as one undoable step, each input whose odd data point (15, 17
 * … 73) has no group address. execute first snapshots the node tree, the IPP properties, the
 * localized texts of each input and the addresses of every data point. It then drops the empty
 * inputs, closes the gaps in input nodes, texts and address pairs, and rebuilds the circuit
 * mapping. redo repeats only the clearing and reuses the first snapshot, while undo writes that
 * snapshot back through resetData.
 */
package com.zennotec.ipp.impl.alarm;

import static com.zennotec.ipp.impl.alarm.AlarmApplication.CIRCUIT;
import static com.zennotec.ipp.impl.alarm.AlarmApplication.INPUT;
import static com.zennotec.ipp.impl.alarm.AlarmApplication.IN_DSC;
import static com.zennotec.ipp.impl.alarm.AlarmApplication.IN_TXT_FAIL;
import static com.zennotec.ipp.impl.alarm.AlarmApplication.IN_TXT_FAILURE;
import static com.zennotec.ipp.impl.alarm.AlarmApplication.IN_TXT_ON;
import static com.zennotec.ipp.impl.alarm.AlarmApplication.IN_TXT_RELEASE;
import static com.zennotec.ipp.impl.alarm.AlarmApplication.MAPPING;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.IGenericContainer;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.IPanel;
import com.zennotec.ipp.core.properties.CPResourceManager;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.undo.DoManager;
import com.zennotec.ipp.core.undo.IDoManagerOperation;
import com.zennotec.ipp.editors.core.EditorArea;
import com.zennotec.ipp.library.core.LibraryView;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Undoable removal of alarm inputs that have no address on their odd data point, together with the
 * addresses on the following data point, their texts and circuit mapping. Undo restores a snapshot
 * of the node, properties, texts and addresses.
 */
public class RemoveOperation extends AbstractOperation implements IDoManagerOperation {

	private AlarmApplication application;
	private Properties ippProps;
	/**
	 * Deep copy of the application node taken on the first execute; being non-null also stops
	 * storeData from taking the snapshot again.
	 */
	private ConfigNode initialConfiguration;
	/**
	 * Localized texts keyed by full property name, such as INPUT + 3 + IN_TXT_ON; only texts that
	 * were non-null are kept.
	 */
	private Hashtable<String, String> localizedProps;
	/**
	 * Addresses per data point index, filled by copyToAddresses.
	 */
	private Hashtable<Integer, Vector<GroupAddress>> addresses;

	public RemoveOperation(String label, AlarmApplication appl) {
		super(label);
		this.application = appl;
		// Registers the operation in the DoManager default undo context, so it joins that history.
		addContext(DoManager.getDefaultContext());
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The snapshot must exist before clearGAs changes anything, because undo restores from it.
		storeData();
		clearGAs();
		return Status.OK_STATUS;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Only the clearing is repeated; the snapshot from the first execute still describes the
		// state before it.
		clearGAs();
		return Status.OK_STATUS;
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		resetData();
		return Status.OK_STATUS;
	}

	/**
	 * Neither a changed object nor a removed-object list is reported; both methods return null.
	 */
	public IObject getChangedIObject() {
		return null;
	}

	public List<IObject> getRemovedIObjects() {
		return null;
	}

	/**
	 * Recursively copies the name, properties and children of src into dst. A child is attached to
	 * dst only when its recursive copy set a name.
	 */
	private void copy(final ConfigNode src, final ConfigNode dst, boolean copyDPs) {

		//skip unnamed nodes and, unless requested, the data point node
		if (!copyDPs && (((src.getName() == null) || (src.getName().equals("DATA_POINTS"))))) return;
		// Reached with copyDPs true, where the first test lets unnamed nodes through.
		if (src.getName() == null) return;

		dst.setName(src.getName());
		Enumeration<String> sourceProps = src.propertyKeys();
		if (sourceProps != null) {

			while (sourceProps.hasMoreElements()) {
				String key = (String) sourceProps.nextElement();
				dst.setProperty(key, src.getProperty(key));
			}
		}

		int children = src.getChildrenCount();
		if (children > 0) {

			for (int i = 0; i < children; i++) {
				ConfigNode srcChild = src.getChildAt(i);
				ConfigNode dstChild = new ConfigNode();
				copy(srcChild, dstChild, copyDPs);
				if (dstChild.getName() != null)
					dst.addChild(dstChild);
			}
		}
	}

	/**
	 * Its body runs only on the first call, so redo cannot overwrite the snapshot with an already
	 * cleared state.
	 */
	private void storeData() {
		if (initialConfiguration == null) {
			initialConfiguration = new ConfigNode();
			copy(application.getNode(), initialConfiguration, true);
			// Cloned so that later puts and removes on the application's properties leave the
			// snapshot unchanged; null stays null.
			ippProps = application.getIppProperties() == null ? null : (Properties) application.getIppProperties().clone();
			localizedProps = new Hashtable<String, String>();

			// Walks up from oldParent to the nearest IPanel ancestor, whose resource manager holds
			// the localized texts.
			IGenericContainer parent = application.oldParent;
			while (parent != null) {
				if (parent instanceof IPanel)
					break;
				else
					parent = parent.getParent();
			}

			CPResourceManager manager = CPResourceManager.getInstance((IPanel) parent);
			int inputCount = application.getInputCount();
			// Five texts are saved per input. Missing ones are left out, so undo leaves those keys
			// cleared.
			for (int i = 0; i < inputCount; i++) {
				String prop = INPUT + i + IN_DSC;
				String manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);

				prop = INPUT + i + IN_TXT_ON;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);

				prop = INPUT + i + IN_TXT_FAIL;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);

				prop = INPUT + i + IN_TXT_RELEASE;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);

				prop = INPUT + i + IN_TXT_FAILURE;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);
			}
			addresses = new Hashtable<Integer, Vector<GroupAddress>>();
			copyToAddresses(addresses, application.getPropertyDescriptors().getDps());
		}
	}

	/**
	 * Adds each saved address back to the data point with the same index. src.get(i) autoboxes i
	 * to an Integer key, which relies on copyToAddresses having put every index. Recording is
	 * paused per data point and resumed in finally, even if an add throws.
	 */
	private void copyFromAddresses(Hashtable<Integer, Vector<GroupAddress>> src, List<DataPointDescriptor> dst) {
		for (int i = 0; i < src.size(); i++) {
			Vector<GroupAddress> srcAdresses = src.get(i);
			if (srcAdresses.size() > 0) {
				DoManager.getInstance().stopAddToHistoryState();
				try {
					for (GroupAddress ga : srcAdresses)
						dst.get(i).add(application, ga);
				} finally {
					DoManager.getInstance().startAddToHistoryState();
				}
			}
		}
	}

	/**
	 * Keeps every address of each data point. A data point without addresses maps to an
	 * empty vector, so every index from 0 to n-1 has a key.
	 */
	private void copyToAddresses(Hashtable<Integer, Vector<GroupAddress>> dst, List<DataPointDescriptor> src) {
		for (int i = 0; i < src.size(); i++) {
			List<GroupAddress> addresses = src.get(i).getAddresses(application);
			Vector<GroupAddress> addr = new Vector<GroupAddress>();
			if (addresses.size() > 0) {
				addr.addAll(addresses);
			}
			dst.put(new Integer(i), addr);
		}
	}

	/**
	 * Restores the snapshot: it empties every data point, rebuilds the node, re-adds the saved
	 * addresses, refills the IPP properties and rewrites the localized texts. setFlag(true) and
	 * setFlag(false) enclose the whole restore.
	 */
	private void resetData() {
		application.setFlag(true);
		List<DataPointDescriptor> dps = application.getPropertyDescriptors().getDps();
		for (int i = 0; i < dps.size(); i++) {
			List<GroupAddress> dpsAddresses = dps.get(i).getAddresses(application);
			for (int j = 0; j < dpsAddresses.size(); j++) {
				DoManager.getInstance().stopAddToHistoryState();
				try {
					// Always removes index 0, since each removal shifts the remaining addresses
					// down.
					dps.get(i).remove(application, 0);
				} finally {
					DoManager.getInstance().startAddToHistoryState();
				}
			}
		}

		application.getNode().clearAll();
		// With copyDPs false the snapshot's DATA_POINTS subtree is not copied back; addresses
		// return through the descriptors in the next step instead.
		copy(initialConfiguration, application.getNode(), false);
		copyFromAddresses(addresses, application.getPropertyDescriptors().getDps());
		Properties currentIpp = application.getIppProperties();
		// Refilled in place rather than replaced, so the application keeps the same Properties
		// object. If it has none, the saved properties are not restored.
		if (currentIpp != null) {
			currentIpp.clear();
			if (ippProps != null) {
				for (Iterator i = ippProps.keySet().iterator(); i.hasNext(); ) {
					Object key = i.next();
					currentIpp.put(key, ippProps.get(key));
				}
			}
		}

		IGenericContainer parent = application.oldParent;
		while (parent != null) {
			if (parent instanceof IPanel)
				break;
			else
				parent = parent.getParent();
		}

		CPResourceManager manager = CPResourceManager.getInstance((IPanel) parent);
		int inputCount = application.getInputCount();
		// All five text keys of each input are cleared first, so texts that were absent in the
		// snapshot do not survive from the removal.
		for (int i = 0; i < inputCount; i++) {
			manager.set(application, INPUT + i + IN_DSC, null);
			manager.set(application, INPUT + i + IN_TXT_ON, null);
			manager.set(application, INPUT + i + IN_TXT_FAIL, null);
			manager.set(application, INPUT + i + IN_TXT_RELEASE, null);
			manager.set(application, INPUT + i + IN_TXT_FAILURE, null);
		}

		if (localizedProps != null) {
			for (String key : localizedProps.keySet()) {
				manager.set(application, key, localizedProps.get(key));
			}
		}

		EditorArea.getTemplateEditor().refreshObjectTree();
		application.setFlag(false);
	}

	private void clearGAs() {
		List<DataPointDescriptor> dps = application.getPropertyDescriptors().getDps();
		clearExcessData(dps);
	}

	/**
	 * Data points 15 to 74 hold one pair per input: input n uses odd DP 15+2n and even DP 16+2n.
	 * The loop runs from the top down, so shifting later inputs down after a removal never touches
	 * an input still to be checked.
	 */
	private void clearExcessData(List<DataPointDescriptor> dps) {
		IGenericContainer parent = application.oldParent;
		while (parent != null) {
			if (parent instanceof IPanel)
				break;
			else
				parent = parent.getParent();
		}

		CPResourceManager manager = CPResourceManager.getInstance((IPanel) parent);
		int[] messCircuits = initCircuits();
		boolean isEnableGADeleted = false;
		for (int dpNumber = 74; dpNumber >= 15; dpNumber--) {
			DataPointDescriptor dpd = dps.get(dpNumber);
			int inputCount = application.getInputCount();
			// An input is removed when its odd data point has no address. The input number follows
			// from (dpNumber - 15) / 2, e.g. DP 21 gives input 3, and the even data point's
			// addresses go with it.
			if (dpNumber % 2 != 0 && dpd.getAddresses(application).size() == 0) {
				int inputNumber = (dpNumber - 15) / 2;
				if (inputNumber < inputCount) {

					// Removed inputs are marked with -1 here, and setMapping renumbers the
					// rest.
					messCircuits[inputNumber] = -1;

					ConfigNode input = application.getNode().getChild(INPUT + inputNumber);
					if (input != null)
						application.getNode().remove(input);
					manager.set(application, INPUT + inputNumber + IN_DSC, null);
					manager.set(application, INPUT + inputNumber + IN_TXT_ON, null);
					manager.set(application, INPUT + inputNumber + IN_TXT_FAIL, null);
					manager.set(application, INPUT + inputNumber + IN_TXT_RELEASE, null);
					manager.set(application, INPUT + inputNumber + IN_TXT_FAILURE, null);

					List<GroupAddress> addresses = dps.get(dpNumber + 1).getAddresses(application);
					for (int i = addresses.size() - 1; i >= 0; i--) {
						// Removes index 0 once for each address the list held at the start.
						dps.get(dpNumber + 1).remove(application, 0);
						isEnableGADeleted = true;
					}

					// Ascending order: input n+1 moves into the slot freed by n before n+2 moves
					// into n+1.
					for (int i = inputNumber + 1; i < inputCount; i++) {
						shiftInputNodes(manager, i);
					}
				}
			}
		}
		// adjustDPs compacts the address pairs to match the renumbered inputs; setMapping then
		// rewrites the circuits from the marks in messCircuits.
		adjustDPs(dps);
		setMapping(messCircuits);
		// $DP83_VALUE_FORMAT is set to byte 1 while DP 83 has addresses and to null otherwise.
		if (dps.get(83) != null && dps.get(83).getAddresses(application) != null) {
			if (dps.get(83).getAddresses(application).size() > 0) {
				application.setProperty("$DP83_VALUE_FORMAT", (byte) 1);
			} else {
				application.setProperty("$DP83_VALUE_FORMAT", null);
			}
		}
		// The library view refreshes only if an address was removed from an even data point above.
		if (isEnableGADeleted) {
			LibraryView.refreshGAs();
		}
	}

	/**
	 * Moves each remaining address pair down to the slot of its new input number. inputNumber
	 * counts the odd data points that still have addresses, so the k-th such pair belongs at
	 * 15+2k. Example: DP 15 and DP 19 have addresses but 17 does not, so DP 15 stays in place and
	 * the pair 19/20 moves to 17/18.
	 */
	private void adjustDPs(List<DataPointDescriptor> dps) {
		int inputNumber = 0;
		for (int i = 15; i < 75; i++) {
			DataPointDescriptor dp = dps.get(i);
			if (i % 2 != 0 && dp.getAddresses(application).size() != 0) {
				// The same descriptor means the pair is already in place.
				if (!dp.equals(dps.get(inputNumber * 2 + 15))) {
					DoManager.getInstance().stopAddToHistoryState();
					try {
						shiftDPs(dps, i, inputNumber * 2 + 15);
					} finally {
						DoManager.getInstance().startAddToHistoryState();
					}
				}
				inputNumber++;
			}
		}
	}

	/**
	 * Moves the addresses of source and source+1 to target and target+1, removing from the last
	 * index down so the indices still to be read stay valid. A target takes an address only while
	 * it has none, so an empty target first receives the source's last address.
	 */
	private void shiftDPs(List<DataPointDescriptor> dps, int sourceDPIndex, int targetDPIndex) {
		List<GroupAddress> addresses = dps.get(sourceDPIndex).getAddresses(application);
		for (int i = addresses.size() - 1; i >= 0; i--) {
			GroupAddress ga = addresses.get(i);
			dps.get(sourceDPIndex).remove(application, i);
			if (dps.get(targetDPIndex).getAddresses(application).size() == 0) {
				dps.get(targetDPIndex).add(application, ga);
			}
		}

		addresses = dps.get(sourceDPIndex + 1).getAddresses(application);
		for (int i = addresses.size() - 1; i >= 0; i--) {
			GroupAddress ga = addresses.get(i);
			dps.get(sourceDPIndex + 1).remove(application, i);
			if (dps.get(targetDPIndex + 1).getAddresses(application).size() == 0) {
				dps.get(targetDPIndex + 1).add(application, ga);
			}
		}
	}

	/**
	 * Builds a table indexed by input number that gives its circuit 1 to 8, or 0 for none, from
	 * the comma-separated CIRCUIT1 to CIRCUIT8 properties. Example: CIRCUIT2 "0,3" sets entries 0
	 * and 3 to 2. Without a MAPPING node all entries stay 0, and an input listed under two
	 * circuits keeps the higher one. A token that is not a number throws NumberFormatException,
	 * and a number of 30 or more falls outside the array.
	 */
	private int[] initCircuits() {
		int[] result = new int[30];
		ConfigNode mappingNode = application.getNode().getChild(MAPPING);
		if (mappingNode == null)
			return result;
		for (int i = 1; i <= 8; i++) {
			String inputsSequence = (String) mappingNode.getProperty(CIRCUIT + i);
			if (inputsSequence != null) {
				StringTokenizer st = new StringTokenizer(inputsSequence, ",");
				while (st.hasMoreTokens()) {
					String input = st.nextToken();
					result[new Integer(input).intValue()] = i;
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing without a MAPPING node. Otherwise it clears all eight circuits and rebuilds
	 * them from messCircuits. It then shows data point 75+i only while circuit i+1 lists an input,
	 * and removes the addresses of each hidden one.
	 */
	private void setMapping(int[] messCircuits) {

		if (application.getNode().getChild(MAPPING) == null) return;

		for (int i = 1; i <= 8; i++) {
			application.getNode().getChild(MAPPING).setProperty(CIRCUIT + i, "");
		}

		int circuitBits = 0;
		int inputNumber = 0;
		// New input numbers count every entry except removed inputs (-1), so removed inputs close up.
		// Example: entries [1,-1,0,2] give CIRCUIT1 "0" and CIRCUIT2 "2".
		for (int i = 0; i < 30; i++) {
			int circuit = messCircuits[i];
			if (circuit == -1) continue;
			if (circuit != 0) {
				circuitBits |= (2 << circuit);
				String oldValue = (String) application.getNode().getChild(MAPPING).getProperty(CIRCUIT + circuit);
				String newValue = oldValue + "," + (inputNumber);
				// Strips the leading comma left when the circuit's old value was empty, so ""
				// followed by input 0 gives "0".
				if (newValue.charAt(0) == ',') {
					newValue = newValue.substring(1);
				}
				application.getNode().getChild(MAPPING).setProperty(CIRCUIT + circuit, newValue);
			}
			inputNumber++;
		}
		boolean[] visibleToShow = new boolean[8];
		for (int i = 0; i < 8; i++) {
			String inputs = (String) application.getNode().getChild(MAPPING).getProperty(CIRCUIT + (i + 1));
			visibleToShow[i] = !inputs.equals("");
			// Visibility is stored as the text "true" or "false".
			application.setIppProperty("CP-ALCU.DATA_POINTS.DP" + (75 + i) + ".visible", "" + visibleToShow[i]);
			if (!visibleToShow[i]) {
				DataPointDescriptor dpd = (DataPointDescriptor) application.getPropertyDescriptors().getDps().get(75 + i);
				List<GroupAddress> addresses = dpd.getAddresses(application);
				DoManager.getInstance().stopAddToHistoryState();
				for (GroupAddress ga : addresses) {
					dpd.remove(application, 0);
				}
				DoManager.getInstance().startAddToHistoryState();
			}
		}
		EditorArea.getTemplateEditor().refreshObjectTree();
	}

	/**
	 * Moves input sourceIndex down to sourceIndex-1: its five texts are copied to the lower keys,
	 * its own keys are cleared and its node is renamed. The lower slot must already be free, which
	 * the caller's ascending order ensures. Without a node for sourceIndex nothing moves, texts
	 * included.
	 */
	private void shiftInputNodes(CPResourceManager manager, int sourceIndex) {
		ConfigNode sourceInput = application.getNode().getChild(INPUT + sourceIndex);
		if (sourceInput != null) {
			String dsc = manager.get(application, INPUT + sourceIndex + IN_DSC);
			String on = manager.get(application, INPUT + sourceIndex + IN_TXT_ON);
			String fail = manager.get(application, INPUT + sourceIndex + IN_TXT_FAIL);
			String release = manager.get(application, INPUT + sourceIndex + IN_TXT_RELEASE);
			String failure = manager.get(application, INPUT + sourceIndex + IN_TXT_FAILURE);

			manager.set(application, INPUT + (sourceIndex - 1) + IN_DSC, dsc);
			manager.set(application, INPUT + (sourceIndex - 1) + IN_TXT_ON, on);
			manager.set(application, INPUT + (sourceIndex - 1) + IN_TXT_FAIL, fail);
			manager.set(application, INPUT + (sourceIndex - 1) + IN_TXT_RELEASE, release);
			manager.set(application, INPUT + (sourceIndex - 1) + IN_TXT_FAILURE, failure);

			manager.set(application, INPUT + sourceIndex + IN_DSC, null);
			manager.set(application, INPUT + sourceIndex + IN_TXT_ON, null);
			manager.set(application, INPUT + sourceIndex + IN_TXT_FAIL, null);
			manager.set(application, INPUT + sourceIndex + IN_TXT_RELEASE, null);
			manager.set(application, INPUT + sourceIndex + IN_TXT_FAILURE, null);

			sourceInput.setName(INPUT + (sourceIndex - 1));
		}
	}

	public String toString() {
		return super.toString();
	}
}
