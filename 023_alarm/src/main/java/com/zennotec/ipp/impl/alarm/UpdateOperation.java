/*
 * Applies an edited set of alarm inputs, circuit names and object group addresses to an
 * AlarmApplication as one undoable operation. On the first execute, storeData snapshots the
 * application's configuration tree, IPP properties, input texts, data point addresses and circuit
 * names. update then rewrites input nodes, input data points, the circuit mapping and object
 * addresses from the values captured at construction; redo repeats update alone. undo runs
 * resetData, which clears the current state and writes the snapshot back, then fires a GA refresh
 * event. toString compares the snapshot with the current state to describe what changed.
 */
package com.zennotec.ipp.impl.alarm;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.IGenericContainer;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.IPanel;
import com.zennotec.ipp.core.properties.CPResourceManager;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.properties.MetaDataEvent;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.undo.DoManager;
import com.zennotec.ipp.core.undo.IDoManagerOperation;
import com.zennotec.ipp.core.util.ObjectUtil;
import com.zennotec.ipp.editors.core.EditorArea;
import com.zennotec.ipp.editors.core.app.EditorUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * 
 * <code>UpdateOperation</code> class keeps state of changed inputs, GAs and localized properties.
 * Also it overrides <code>toString()</code> to describe the changes made.
 *
 */
public class UpdateOperation extends AbstractOperation implements IDoManagerOperation {
	/**
	 * Inputs to apply, cloned at construction. update uses them in order, and their position
	 * becomes the input index.
	 */
	private Vector<Input> newInputs;
	/**
	 * Data point index mapped to the group addresses update assigns to it. Cloned from the
	 * application when the operation is built.
	 */
	private Hashtable<Integer, Vector<GroupAddress>> objectsGAs;
	/**
	 * Data point index mapped to the addresses it held at snapshot time. copyToAddresses fills
	 * every index from 0 up, so copyFromAddresses can walk it by position.
	 */
	private Hashtable<Integer, Vector<GroupAddress>> addresses;
	/**
	 * Input texts at snapshot time, keyed by their localized property name. Only names that had a
	 * value are stored.
	 */
	private Hashtable<String, String> localizedProps;
	private AlarmApplication application;
	private AlarmEditor editor;
	/**
	 * Full copy of the application's node tree, including data points, taken once by storeData.
	 */
	private ConfigNode initialConfiguration;
	private Properties ippProps;
	private String[] messCircuitNames; // Circuit?.Name of Localized properties
	private String[] appliedCircuitNames; // circuit names written by the first update

	/**
	 * The clones are shallow, so the Input and GroupAddress objects are still shared with the
	 * caller. Later changes to the caller's vector or to the application's table do not change
	 * what this operation applies.
	 */
	public UpdateOperation(String label, AlarmApplication appl, AlarmEditor editor, Vector<Input> newInputs){
		super(label);
		this.application = appl;
		this.editor = editor;
		this.newInputs = (Vector<Input>)newInputs.clone();
		this.objectsGAs = (Hashtable<Integer, Vector<GroupAddress>>)application.getObjectsGAs().clone();
		addContext(DoManager.getDefaultContext());
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// storeData only snapshots while initialConfiguration is null, so the state saved is the
		// one before the first apply.
		storeData();
		update();
		return Status.OK_STATUS;
	}
	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The snapshot from the first execute is kept, so redo only reapplies the changes.
		update();
		return Status.OK_STATUS;
	}
	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// After restoring, a GA_REFRESHED_EVENT is passed through a start/end property update
		// pair.
		resetData();
		MetaDataEvent evt = new MetaDataEvent(null, MetaDataEvent.Type.GA_REFRESHED_EVENT);
		MetaDataManager.startPropertyUpdate(evt);
		MetaDataManager.endPropertyUpdate();
		return Status.OK_STATUS;
	}
	@Override
	public IObject getChangedIObject() {
		return null;
	}
	@Override
	public List<IObject> getRemovedIObjects() {
		return null;
	}
	/**
	 * Recursively copies the node name, properties and children from src into dst. When copyDPs is
	 * false, a node with no name or named DATA_POINTS is skipped along with its subtree. Because
	 * such a skipped child keeps a null name, the name check below keeps it out of dst.
	 */
	private void copy(ConfigNode src, ConfigNode dst, boolean copyDPs) {
		String key;
		ConfigNode srcChild, dstChild;
		Enumeration<String> sourceProps;
		int children;
		if (!copyDPs && (src.getName() == null || src.getName().equals("DATA_POINTS")))
			return;
		dst.setName(src.getName());
		sourceProps = src.propertyKeys();
		if (sourceProps != null){
			while (sourceProps.hasMoreElements()) {
				key = sourceProps.nextElement();
				dst.setProperty(key, src.getProperty(key));
			}
		}
		children = src.getChildrenCount();
		if (children > 0){
			for (int i = 0; i<children; i++){
				srcChild = src.getChildAt(i);
				dstChild = new ConfigNode();
				copy(srcChild, dstChild, copyDPs);
				if (dstChild.getName() != null)
					dst.addChild(dstChild);
			}
		}
	}
	/**
	 * Runs at most once for the lifetime of the operation. It finds the enclosing IPanel by
	 * walking up from oldParent, because the localized texts are read through that panel's
	 * resource manager.
	 */
	private void storeData(){
		if (initialConfiguration == null) {
			IGenericContainer parent;
			CPResourceManager manager;
			String prop, manProp;
			int inputCount;
			
			initialConfiguration = new ConfigNode();
			copy(application.getNode(), initialConfiguration, true);
			ippProps = application.getIppProperties() == null ? null : (Properties)application.getIppProperties().clone();
			localizedProps = new Hashtable<String, String>();
			for (parent = application.oldParent; parent != null && !(parent instanceof IPanel); parent=parent.getParent());
			manager = CPResourceManager.getInstance((IPanel)parent);
			inputCount = application.getInputCount();
			// Reads each input's five texts. For example, with 2 inputs up to 10 entries are
			// stored, and texts that return null are left out.
			for (int i = 0; i < inputCount; i++) {
				prop = AlarmApplication.INPUT + i + AlarmApplication.IN_DSC;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);
				prop = AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_ON;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);
				prop = AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAIL;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);
				prop = AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_RELEASE;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);
				prop = AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAILURE;
				manProp = manager.get(application, prop);
				if (manProp != null) localizedProps.put(prop, manProp);
			}
			addresses = new Hashtable<Integer, Vector<GroupAddress>>();
			// All group addresses of each data point are kept.
			copyToAddresses(addresses, application.getPropertyDescriptors().getDps());
			// Eight circuit names are kept. A missing name becomes "", so resetData writes an
			// empty string back.
			messCircuitNames = new String[8];
			for (int i = 0; i < 8; i++) {
				manProp = manager.get(application, "Circuit" + (i+1) + ".Name");
				messCircuitNames[i] = manProp == null ? "" : manProp;
			}				
		}
	}
	/**
	 * Adds each stored address list back to the data point at the same index, walking keys 0 to
	 * size-1. Empty lists are skipped. History recording is stopped around the adds, and the
	 * finally block restarts it even if an add throws.
	 */
	private void copyFromAddresses(Hashtable<Integer, Vector<GroupAddress>> src, List<DataPointDescriptor> dst) {
		Vector<GroupAddress> srcAddresses;
		
		for (int i = 0; i < src.size(); i++) {
			srcAddresses = src.get(i);
			if (srcAddresses.size() > 0){
				DoManager.getInstance().stopAddToHistoryState();
				try {
					for (GroupAddress addr : srcAddresses)
						dst.get(i).add(application, addr);
				}
				finally {
					DoManager.getInstance().startAddToHistoryState();
				}
			}
		}
	}
	/**
	 * Copies each data point's addresses into a new vector under its index. Empty lists are still
	 * stored, which keeps the keys contiguous.
	 */
	private void copyToAddresses(Hashtable<Integer, Vector<GroupAddress>> dst, List<DataPointDescriptor> src) {
		List<GroupAddress> addresses;
		Vector<GroupAddress> addr;
		
		for (int i = 0; i < src.size(); i++) {
			addresses = src.get(i).getAddresses(application);
			addr = new Vector<GroupAddress>();
			if (addresses.size() > 0){
				addr.addAll(addresses);
			}
			dst.put(i, addr);
		}
	}
	/**
	 * Restores the snapshot in this order: data point addresses, node tree, addresses again, IPP
	 * properties, input texts, circuit names, then a refresh of the object tree.
	 */
	private void resetData() {
		IGenericContainer parent;
		CPResourceManager manager;
		int inputCount;
		Properties currentIpp;
		Object key;
		List<DataPointDescriptor> dps;
		List<GroupAddress> dpsAddresses;

		application.setFlag(true);
		dps = application.getPropertyDescriptors().getDps();
		// The removal count is the size of the list fetched before any removal, and each pass
		// removes index 0. For example, 3 addresses lead to three removals of the first entry.
		for (int i = 0; i < dps.size(); i++){
			dpsAddresses = dps.get(i).getAddresses(application);
			for (int j = 0; j < dpsAddresses.size(); j++){
				DoManager.getInstance().stopAddToHistoryState();
				try	{
					dps.get(i).remove(application, 0);
				}
				finally {
					DoManager.getInstance().startAddToHistoryState();
				}
			}
		}
		inputCount = application.getInputCount(); // counted before the restore, so inputs added since lose their texts
		// The node is cleared and then refilled without DATA_POINTS. Data point addresses come
		// back through copyFromAddresses instead.
		application.getNode().clearAll();
		copy(initialConfiguration, application.getNode(), false);
		
		copyFromAddresses(addresses, application.getPropertyDescriptors().getDps());
		
		// Properties are only restored into an existing IPP table. When no snapshot was taken, the
		// table is left cleared.
		currentIpp = application.getIppProperties();
		if (currentIpp != null) {
			currentIpp.clear();
			if (ippProps != null) {
				for (Object object : ippProps.keySet()) {
					key = object;
					currentIpp.put(key, ippProps.get(key));
				}
			}
		}
		// Set localized properties
		for (parent = application.oldParent; parent != null && !(parent instanceof IPanel); parent = parent.getParent());
		manager = CPResourceManager.getInstance((IPanel)parent);
		// Every current input text is set to null first, so texts the snapshot did not hold stay
		// unset after the snapshot values are written.
		for (int i = 0; i < inputCount; i++) {
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_DSC, null);
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_ON, null);
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAIL, null);
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_RELEASE, null);
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAILURE, null);
		}

		if (localizedProps != null)
			for (String lKey: localizedProps.keySet()) {
				manager.set(application, lKey, localizedProps.get(lKey));
			}
		for (int i = 0; i < 8; i++) {
			manager.set(application, "Circuit" + (i+1) + ".Name", messCircuitNames[i]);
		}
		
		// update circuit names in Objects' tree
		EditorArea.getTemplateEditor().refreshObjectTree();
		application.setFlag(false);
	}
	@SuppressWarnings("unused")
	private void update() {
		int inputCount;
		int childrenNumber;
		List<DataPointDescriptor> dps;
		List<GroupAddress> addresses;
		ConfigNode rootNode;
		ConfigNode mappingNode;
		ConfigNode inputNode;
		String circuits[];
		IGenericContainer parent;
		CPResourceManager manager;
		// for new Inputs
		Vector<Input> children;
		Input child;
		Byte tempValue;
		int circuitBits, circuit;
		String oldValue, newValue, inputs;
		boolean[] visibleToShow;
		DataPointDescriptor dpd;
		List<GroupAddress> dpdAddrs;
		Vector<GroupAddress> objAddrs;
		
		application.setFlag(true);
		for (parent = application.getParent(); parent != null && !(parent instanceof IPanel); parent = parent.getParent());
		manager = CPResourceManager.getInstance((IPanel)parent);
		children = newInputs;
		childrenNumber = 0;
		// A last input without a sensor GA is left out, and more than 30 inputs are capped at 30.
		// For example, 5 inputs whose last one lacks a sensor give 4.
		if (children.size() > 0 && children.size() <= 30){
			if (children.get(children.size()-1).getGAsensor() == null)
				childrenNumber = children.size()-1;
			else
				childrenNumber = children.size();
		}
		else
			childrenNumber = 30;
		// An empty list is caught by the else branch above, which yields 30, so it is reset to 0
		// here.
		if (children.size() == 0)
			childrenNumber = 0;
		inputCount = application. getInputCount();
		dps = application.getPropertyDescriptors().getDps();
		addresses = null;
		rootNode = application.getNode();
		mappingNode = rootNode.getChild(AlarmApplication.MAPPING);
		
		// Input i uses two data points: index 15+2i for the sensor and 16+2i for enable. For
		// example, input 2 uses 19 and 20. Old inputs are cleared up to the application's current
		// input count.
		for (int i = 0; i < inputCount; i++) {
			addresses = dps.get(15 + 2*i).getAddresses(application);
			for (int j = 0; j < addresses.size(); j++){
				DoManager.getInstance().stopAddToHistoryState();
				try	{
					dps.get(15 + 2*i).remove(application, 0);
				}
				finally {
					DoManager.getInstance().startAddToHistoryState();
				}
			}
			addresses = dps.get(15 + 2*i + 1).getAddresses(application);
			for (int j = 0; j < addresses.size(); j++){
				DoManager.getInstance().stopAddToHistoryState();
				try	{
					dps.get(15 + 2*i + 1).remove(application, 0);
				}
				finally {
					DoManager.getInstance().startAddToHistoryState();
				}
			}
			inputNode = rootNode.getChild(AlarmApplication.INPUT + i);
			rootNode.remove(inputNode);
			// Set localized properties
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_DSC, null);
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_ON, null);
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAIL, null);
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_RELEASE, null);
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAILURE, null);
		}
		// With at least one input, the MAPPING node gets CIRCUIT1 to CIRCUIT8 reset to "" so the
		// loop below can append to them. With none, the node is removed.
		if (childrenNumber > 0) {
			if (mappingNode == null) {
				mappingNode = new ConfigNode();
				mappingNode.setName(AlarmApplication.MAPPING);
				rootNode.addChild(mappingNode);
			}
			for (int j = 0; j < 8; j++)
				mappingNode.setProperty(AlarmApplication.CIRCUIT + (j+1), "");
		}
		else{
			if (mappingNode != null) {
				rootNode.remove(mappingNode);
				mappingNode = null;
			}
		}
		// Add new Inputs
		circuitBits = 0;
		for (int i = 0; i < childrenNumber; i++) {
			child = children.get(i);
			if (child.getGAsensor() != null) {
				DoManager.getInstance().stopAddToHistoryState();
				try	{
					dps.get(15 + 2*i).add(application, child.getGAsensor());
				}
				finally {
					DoManager.getInstance().startAddToHistoryState();
				}
			}
			if (child.getGAenable() != null) {
				DoManager.getInstance().stopAddToHistoryState();
				try	{
					dps.get(15 + 2*i + 1).add(application, child.getGAenable());
				}
				finally {
					DoManager.getInstance().startAddToHistoryState();
				}
			}
			// The INPUTi nodes for old indexes were removed above, so this usually creates a new
			// node.
			inputNode = rootNode.getChild(AlarmApplication.INPUT+i);
			if (inputNode == null) {
				inputNode = new ConfigNode();
				inputNode.setName(AlarmApplication.INPUT + i);
				rootNode.addChild(inputNode);
			}
			// Set localized properties
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_DSC, child.getDescr());
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_ON, child.getOn());
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAIL, child.getFailure());
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_RELEASE, child.getAtReleasing());
			manager.set(application, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAILURE, child.getAtFailure());
			//set non - localized meta properties
			// IN_TYPE
			tempValue = new Byte((byte) (child.getTypeEntry() + 1));
			// The type is stored as the entry index plus one, and only when it differs from the
			// default plus one. A default selection leaves the property unset.
			if (tempValue.compareTo(Byte.valueOf((byte) (AlarmApplication.DEFAULT_VALUES.get("IN_TYPE").intValue() + 1))) != 0)
				inputNode.setProperty("IN_TYPE", tempValue);
			// IN_MON_CYC
			if (child.getMonitoring() != AlarmApplication.DEFAULT_VALUES.get("IN_MON_CYC").intValue()) {
				// значение поля ввода отличается от значения по умолчанию
				inputNode.setProperty("IN_MON_CYC", editor.getMonitorValues()[child.getMonitoring()].equals(MetaDataManager.getLocalizedString("CP-ALCU.IN_MON_CYC.allowed2")));
			}
			// The circuit selection is zero-based and the mapping keys are one-based.
			circuit = child.getCircuit() + 1;
			circuitBits |= (1<<1) << circuit;
			oldValue = (String)mappingNode.getProperty(AlarmApplication.CIRCUIT + circuit);
			// Appends the input index to the circuit's comma list. For example, "" becomes ",3",
			// which the leading-comma strip makes "3". Adding index 5 later gives "3,5".
			newValue = oldValue + "," + i;
			if (newValue.charAt(0) == ',')
				newValue = newValue.substring(1);
			mappingNode.setProperty(AlarmApplication.CIRCUIT + circuit, newValue);
		}
		// set circuit bits visibility
		if (childrenNumber > 0) {
			// Circuit i+1 drives data point 75+i, so circuit 1 maps to DP75 and circuit 8 to DP82.
			// A circuit with no inputs is hidden, and its mapping entry is set to null.
			visibleToShow = new boolean[8];
			for (int i = 0; i < 8; i++) {
				inputs = (String)mappingNode.getProperty(AlarmApplication.CIRCUIT + (i+1));
				visibleToShow[i] = !inputs.equals("");
				application.setIppProperty("CP-ALCU.DATA_POINTS.DP" + (75 + i) + ".visible", "" + visibleToShow[i]);
				if (!visibleToShow[i])
					mappingNode.setProperty(AlarmApplication.CIRCUIT + (i+1), null);
			}
		}
		else {
			for (int i = 0; i < 8; i++)
				application.setIppProperty("CP-ALCU.DATA_POINTS.DP" + (75 + i) + ".visible", "" + false);
		}
		//update tree for refreshing circuit bits visibility
		EditorArea.getTemplateEditor().refreshObjectTree();
		
		// Object properties
		for (Integer i:objectsGAs.keySet()) {
			dpd = dps.get(i);
			dpdAddrs = null;
			if (dpd != null)
				dpdAddrs = dps.get(i).getAddresses(application);
			else
				dpd = new DataPointDescriptor();
			if (dpdAddrs != null){
				DoManager.getInstance().stopAddToHistoryState();
				try	{
					// Index 0 is removed once per address in the list fetched before the loop.
					for (GroupAddress groupAddress : dpdAddrs) {
						dpd.remove(application, 0); 
					}
				}
				finally {
					DoManager.getInstance().startAddToHistoryState();
				}
				if (i == 83) 
					application.setProperty("$DP83_VALUE_FORMAT", null);
			}
			objAddrs = objectsGAs.get(i);
			if (objAddrs != null){
				DoManager.getInstance().stopAddToHistoryState();
				try	{
					for (GroupAddress groupAddress : objAddrs) {
						dpd.add(application, groupAddress);
					}
				}
				finally {
					DoManager.getInstance().startAddToHistoryState();
				}
				// DP83 gets a value format while it has addresses
				if (i == 83 && dpd.getAddresses(application).size() > 0)
					application.setProperty("$DP83_VALUE_FORMAT", new Byte((byte) 1));
			}
		}
		
		// update circuits names in localized properties
		if (appliedCircuitNames == null)
			appliedCircuitNames = editor.getOverviewComposite().getCircuitNames().clone();
		circuits = appliedCircuitNames;
		// Circuit names are read from the editor on the first call only, so redo writes the names
		// seen at execute.
		for (int i = 0; i < 8; i++) {
			manager.set(application, "Circuit" + (i+1) + ".Name", circuits[i]);
		}

		application.setFlag(false);
	}
	@Override
	public String toString(){
		String result = new String();
		Vector<String> changes;
		Vector<String> localChanges;
		IGenericContainer parent;
		CPResourceManager manager;
		Hashtable<String, String> names; // array for circuit names
		String value;
		
		changes = EditorUtils.compareConfigs(initialConfiguration, application.getNode());
		for (parent = application.oldParent; parent != null && !(parent instanceof IPanel); parent = parent.getParent());
		manager = CPResourceManager.getInstance((IPanel)parent);
		// The snapshot circuit names are added to localizedProps only for the comparison, so
		// circuit renames are reported as well. They are removed again right after, leaving the
		// stored input texts as they were before.
		names = new Hashtable<String, String>();
		for (int i = 0; i < messCircuitNames.length; i++) {
			String key = "Circuit" + (i+1) + ".Name";
			value = messCircuitNames[i];
			names.put(key, value);
		}
		addToProps(names);
		localChanges = EditorUtils.compareLocalizedProps(localizedProps, manager, application);
		removeFromProps(names);
		if ((changes.size() + localChanges.size()) != 0) {
			result = "["+application.getCfgName()+"]" + "["+ObjectUtil.getPath(application, '>')+"]";
			for (String string : changes)
				result += "\t" + string + '\n';
			for (String string : localChanges)
				result += "\t" + string + '\n';
			result +="["+"END OF "+application.getCfgName()+"]";
		}
		return result;
	}
	/**
	 * Adds or overwrites each entry of names in localizedProps.
	 */
	private void addToProps(Hashtable<String, String> names) {
		String value;
		for (String key : names.keySet()) {
			value = names.get(key);
			localizedProps.put(key, value);
		}
	}
	/**
	 * Removes every key of names from localizedProps, including any that held a value before
	 * addToProps ran.
	 */
	private void removeFromProps(Hashtable<String, String> names) {
		for (String key : names.keySet())
			if (localizedProps.containsKey(key))
				localizedProps.remove(key);
	}
}
