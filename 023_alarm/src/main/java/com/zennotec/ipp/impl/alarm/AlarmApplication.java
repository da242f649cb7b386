/*
 * Holds the configuration of an alarm application: a list of Input elements edited in a custom
 * editor, a cache of group addresses per data point, and metadata loaded when the class
 * initialises. Its methods share a fixed data point layout: indexes 0 to 14 are general objects,
 * 15 to 74 hold a sensor and an enable data point for each of 30 inputs, 75 to 82 belong to the 8
 * circuits, and 83 carries a value format. createComponent fills the address cache before opening
 * the editor, and the metadata listener then empties cached entries, or removes the application,
 * when properties or group addresses change. readFromConfig, called only from printing when the
 * list is empty, rebuilds the inputs from the configuration node and resource strings and always
 * ends the list with a default input that has no addresses. resetConfiguration clears the inputs
 * and the configuration through undoable DoManager operations.
 */
package com.zennotec.ipp.impl.alarm;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.IGenericContainer;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.IObjectEvent;
import com.zennotec.ipp.core.objects.IObjectListener;
import com.zennotec.ipp.core.objects.IPPObjectOperationException;
import com.zennotec.ipp.core.objects.IPanel;
import com.zennotec.ipp.core.objects.Status;
import com.zennotec.ipp.core.properties.CPResourceManager;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.properties.MetaDataEvent;
import com.zennotec.ipp.core.properties.MetaDataListener;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.properties.PropertyDescriptor;
import com.zennotec.ipp.core.properties.PropertyDescriptorGroup;
import com.zennotec.ipp.core.properties.PropertyDescriptorImpl;
import com.zennotec.ipp.core.undo.DoManager;
import com.zennotec.ipp.core.undo.IDoManagerOperation;
import com.zennotec.ipp.core.undo.impl.ConfigurationUpdateOperation;
import com.zennotec.ipp.core.util.ObjectUtil;
import com.zennotec.ipp.gui.print.IPrintData;
import com.zennotec.ipp.gui.print.PrintTableData;
import com.zennotec.ipp.gui.print.PrintTableRowData;
import com.zennotec.ipp.objects.applications.BasicApplication;
import com.zennotec.ipp.objects.panels.Panel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

/**
 * Application that holds the Alarm Application internal configuration and opens the editor for the edited properties. 
 */
public class AlarmApplication extends BasicApplication implements MetaDataListener, IObjectListener{
	
	/**
	 * Inputs as edited in the editor or rebuilt by readFromConfig; getCount, getPrintInfo and
	 * readFromConfig expect the last entry to be the default input with no sensor address.
	 */
	private Vector<Input> elements;
	
    /** 
     * Hashtable with the dp as the key and a vector with the group addresses as value
     */
    private Hashtable<Integer,Vector<GroupAddress>> objectsGAs;
    
	/** Package path where the resource are stored for this application */
	static final String PKG_PATH = "/com/zennotec/ipp/impl/editors/app/alarm";

	/** Id for application meta-data */
	private static final String 	XML_ID = "AlarmCU";
	
	/** Name of the configuration. */
	static final String CONFIG_NAME = "CP-ALCU";
	/** Path to save the application. */
	static final String SAVE_PATH = "singletons";
	
	/** Additional configuration names */
	private static final String ADD_CFGS[] = { "alarmcu" };

	/**
	 * Prefix of the input child node names; getInputCount counts children whose names start with
	 * it, and readFromConfig looks up nodes "INPUT0", "INPUT1" and so on.
	 */
	protected static String INPUT = "INPUT";
	/**
	 * The IN_* constants are suffixes appended to "INPUT" plus the input index to build resource
	 * keys, for example "INPUT2.IN_TXT_ON" for the on text of the third input.
	 */
	protected static String IN_DSC = ".IN_DSC";
	protected static String IN_TXT_ON = ".IN_TXT_ON";
	protected static String IN_TXT_FAIL = ".IN_TXT_FAIL";
	protected static String IN_TXT_RELEASE = ".IN_TXT_RELEASE";
	protected static String IN_TXT_FAILURE = ".IN_TXT_FAILURE";
	
	/**
	 * Name of the child node whose "$CIRCUIT1" to "$CIRCUIT8" properties list, comma separated,
	 * the input indexes assigned to each circuit.
	 */
	protected static String MAPPING = "MAPPING";
	protected static String CIRCUIT = "$CIRCUIT";

	/**
	 * Values used when an input node has no stored IN_TYPE or IN_MON_CYC property, and for the
	 * default input; both are set to 0 in a static block further down.
	 */
	public static Hashtable<String, Integer> DEFAULT_VALUES = new Hashtable<String, Integer>();

	/**
	 * Create a new Alarm application instance
	 * @param parent the parent container
	 */
	public AlarmApplication(IGenericContainer parent) throws IPPObjectOperationException {
        // Passes false to the base constructor, and the element vector must exist before
        // defaultConfig runs.
        super(parent, false);
       this.elements = new Vector<Input>();
        defaultConfig();
	}

	public AlarmApplication() throws IPPObjectOperationException {
	   this(null);
    }

    /**
     * Runs from the constructor and again inside the reset operation. It relies on hiddenDPs being
     * filled already: static initialisers run in source order when the class loads, so the block
     * that fills it has run before any constructor.
     */
    private void defaultConfig() {
        /*
         *  This method reserves the 75 to the 82 data points for the circuits.
		 *  So, it does not make it possible the user to associate group 
		 *  addresses or set a value (visible, default value) for these data
		 *  points.
		 *  Note that there is one data point (75-82) for each of the 8 circuits.  
		 */
        setIppProperty("FILTERED_DPS", hiddenDPs);
        for(int i = 0; i < 8; ++i) {
            setIppProperty("CP-ALCU.DATA_POINTS.DP" + (75+i) + ".visible", "false");
        }

        // set correct default ringtone
        PropertyDescriptor ringtonePD = (PropertyDescriptor) MetaDataManager.get("CP-ALCU.RINGTONE");
        // The ringtone is written to the node only when the metadata gives a non-empty default, so
        // an empty default leaves any existing RINGTONE value unchanged.
        String value = (String) ringtonePD.getDefaultValue(null);
        if (value != null && !"".equals(value)) {
            getNode().setProperty("RINGTONE", value);
        }
    }
    
    /**
     * Appends without a limit; getCount caps what it reports at 30.
     */
    public void addElement(Input element) {
        elements.add(element);
    }

    /**
     * Returns the live vector, not a copy, so callers that add or remove entries change this
     * application's inputs directly.
     */
    public Vector<Input> getElements() {
        return this.elements;
    }
    
	public int getCount() {
		int childrenNumber = 0;
		if(elements.size() == 0)
			return childrenNumber;
		// The result is capped at 30 inputs. Up to 30 elements, a last element without a sensor address
		// is the default input and is not counted: 5 elements, the last without a sensor, gives 4.
		if(elements.size() <= 30) {
			if(((Input)elements.get(elements.size()-1)).getGAsensor()==null)
				childrenNumber = (elements.size() - 1);
			else 
				childrenNumber = elements.size();
		}
		else {
			childrenNumber = 30;
		}

		return childrenNumber;	
	}
	
	/**
	 * Replaces the vector instead of emptying it, so a vector obtained earlier from getElements
	 * keeps its contents.
	 */
	public void clear() {
		this.elements = new Vector<Input>();
	}
	
	
	/**
	 * Ids of the eight circuit data points, DP75 to DP82, handed to the FILTERED_DPS property by
	 * defaultConfig.
	 */
	private static Vector<String> hiddenDPs = new Vector<String>();
	
	static {
		for(int i = 75; i < 83; ++i) {
			hiddenDPs.add("CP-ALCU.DATA_POINTS.DP" + i);
		}
	}

	protected PropertyDescriptor getNamePD() {
		return (PropertyDescriptor)MetaDataManager.get(cfgName+"."+"TITLE");
	}

	protected String getGenericID() {
		return AlarmApplication.CONFIG_NAME;
	}

	protected String getCfgName() {
		return AlarmApplication.CONFIG_NAME;
	}

	protected String getAppSavePath() {
		return AlarmApplication.SAVE_PATH;
	}

	public String getGroup() {
		return "app.group.safety";
	}

	public boolean hasCustomEditor() {
		return true;
	}

	public boolean isCompact() {
		return false;
	}

	public Status isValid() {
		return Status.OK_STATUS;
	}

	/**
	 * The address cache is loaded before the editor is built so the editor starts from the data
	 * points' current addresses. The finally block runs the gathered DoManager operations for this
	 * application whenever an editor with a property manager was created, even if opening it
	 * throws.
	 */
	public void createComponent(Composite parent) {
		AlarmEditor editor = null;
		try {
			loadObjectGAs();
			editor = new AlarmEditor(parent.getShell(), this);
			editor.open();
		} finally {
			if (editor != null && editor.getPropMngr()!=null)
				DoManager.getInstance().executeGatheredOperations(this);
		}
	}
	
	/**
	 * Load the group addresses from this applications
	 */
	private void loadObjectGAs() {
        // Reuses the existing table when there is one, so a reference obtained earlier through
        // getObjectsGAs sees the reloaded contents.
        if (objectsGAs != null) {
            objectsGAs.clear();
        } else {
            objectsGAs = new Hashtable<Integer,Vector<GroupAddress>>();
        }
		// Keys are data point indexes; indexes 15 to 74, the input pairs, are left out. With 84
		// data points the table holds keys 0 to 14 and 75 to 83.
		List<DataPointDescriptor> dps = getPropertyDescriptors().getDps();
		for (int i = 0; i < dps.size(); i++) {
		    // skip DPs from 15 to 74 (for the editor)
		    if (!(i>14 && i<75)) {
		        DataPointDescriptor dpd = dps.get(i);
		        // Each entry is a new Vector, so disconnectGAs empties only this cached copy and
		        // not the list returned by getAddresses.
		        Vector<GroupAddress> addresses = convertListToVector(dpd.getAddresses(this));
		        objectsGAs.put(i, addresses);	
		    }
		}
	}
	
    private Vector<GroupAddress> convertListToVector(List<GroupAddress> addresses){
        Vector<GroupAddress> result = new Vector<GroupAddress>();
        for (GroupAddress groupAddress : addresses) {
            result.add(groupAddress);
        }
        return result;
    }
    
	

	/**
	 * Remembers the last non-null parent; a later setParent(null) leaves it set, and getMCs uses
	 * it to find the panel for circuit names.
	 */
	public IGenericContainer oldParent =null;
	@Override
	public void setParent(IGenericContainer parent) {
		super.setParent(parent);
		if(parent!=null){
			this.oldParent = parent;
			// Registering with the parent is what delivers IObjectEvents to
			// iObjectStateChanged(IObjectEvent), which clears the deleted flag when this
			// application is added again.
			parent.addIObjectChangeListener(this);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zennotec.ipp.core.properties.MetaDataListener#iObjectStateChanged(com.zennotec.ipp.core.properties.MetaDataEvent)
	 */
	public void iObjectStateChanged(MetaDataEvent evt) {		
		// deleted is set by resetConfiguration, and until an add event for this application clears
		// it, metadata events are ignored.
		if(this.deleted) return;
		// The flag stops re-entry: setProperty and the DoManager operations run here can raise
		// further metadata events that come back into this method, and those nested calls return
		// at once.
		if(getFlag()) return;
		setFlag(true);
		
		try {
			// While DoManager replays undo or redo, the removal and disconnect steps below are not
			// triggered again; the data point 83 handling further down still runs in that case.
			if(!DoManager.getInstance().isPerformingRedo() && !DoManager.getInstance().isPerformingUndo()) {
				/*
				 * Treatment of the event that a GA bound to an application is deleted.
				 */
				if(evt.getType() == MetaDataEvent.Type.GA_REMOVED_EVENT && 
						evt.getSourceType() == MetaDataEvent.Source.GROUP_ADDRESS &&
						(this.getParent() instanceof Panel || this.getParent() == null) && foundGroupAddress((ArrayList<IObject>) evt.getOldValue())){
					DoManager.getInstance().execute(new RemoveOperation(
							com.zennotec.ipp.editors.core.Messages.getString("editors.removeOp")
				   			+ " in " + Messages.getString("editors.alarm.titleBarName"),this));
				}

				/*
				 * Treatment of the event that a property is modified.
				 */
				if(evt.getType() == MetaDataEvent.Type.PROPERTY_EVENT &&
						evt.getSourceType() == MetaDataEvent.Source.PD &&
						(this.getParent() instanceof Panel || this.getParent() == null)) {
					if(this.equals(evt.getUpdated()))
						if(evt.getSource() instanceof PropertyDescriptorImpl){
							PropertyDescriptorImpl pd = (PropertyDescriptorImpl)evt.getSource();
							// For the doors property the new byte value selects which cached
							// address entries to empty: 0 falls through into case 1 and empties
							// data points 0, 1 and 2; 1 empties 1 and 2; 2 empties only 2; any
							// other value changes nothing.
							if(pd.getId().equals("CP-ALCU.DOORS")) {
								int value = (evt.getNewValue() == null) ? 0 : ((Byte)evt.getNewValue()).byteValue();
								switch(value) {
									case 0: disconnectGAs(0);
									case 1: disconnectGAs(1); disconnectGAs(2); break;
									case 2: disconnectGAs(2); break;
									default: break;
								}
							}
							else if(pd.getId().equals("CP-ALCU.ARM_OBJ")){
								// Turning the ARM_OBJ property off empties data point 3, and
								// turning MES_CTS_EN off empties data point 83; turning either on
								// keeps the cached addresses.
								if(Boolean.FALSE.equals(evt.getNewValue())) 
									disconnectGAs(3);
							}
							else if(pd.getId().equals("CP-ALCU.MES_CTS_EN")){
								if(Boolean.FALSE.equals(evt.getNewValue())) 
									disconnectGAs(83);
							}

						}
				}	
			}
			/* 
			 * Treatment of the case when a group address is added to an object.
			 */
			if(evt.getType() == MetaDataEvent.Type.GA_ADDED_EVENT &&
					evt.getSourceType() == MetaDataEvent.Source.DATAPOINT &&
					(this.getParent() instanceof Panel || this.getParent() == null)) {
				if(this.equals(evt.getUpdated())){
					if(evt.getSource() != null) {
						if(evt.getSource() instanceof DataPointDescriptor){
							DataPointDescriptor dpd = (DataPointDescriptor)evt.getSource();
							List<DataPointDescriptor> dps = getPropertyDescriptors().getDps();
							// Adding an address to data point 83 sets its value format to 1; the
							// size check keeps indexOf from being used when the list has no index
							// 83.
							if(dps != null && dps.size() > 83 && dps.indexOf(dpd) == 83) {
								setProperty("$DP83_VALUE_FORMAT",(byte)1);
							}
						}
					}
				}
			}

			/*
			 * Treatment of the case when a group address is removed from an object.
			 */
			else if(evt.getType() == MetaDataEvent.Type.GA_REMOVED_EVENT &&
					evt.getSourceType() == MetaDataEvent.Source.DATAPOINT &&
					(this.getParent() instanceof Panel || this.getParent() == null)) {
				if(this.equals(evt.getUpdated())){
					if(evt.getSource() != null) {
						if(evt.getSource() instanceof DataPointDescriptor){
							DataPointDescriptor dpd = (DataPointDescriptor)evt.getSource();
							List<DataPointDescriptor> dps = getPropertyDescriptors().getDps();
							// The format is cleared only when data point 83 has no addresses left,
							// so removing one of two addresses keeps it.
							if(dps != null && dps.size() > 83 && dps.indexOf(dpd) == 83 &&
									dps.get(83).getAddresses(this).size() == 0) {
								setProperty("$DP83_VALUE_FORMAT",null);
							}
						}	
					}
				}
			}
			
		} finally {
			// Reset in finally so that an exception does not leave the flag set, which would make
			// every later event return early.
			setFlag(false);
		}
	}



	/**
	 * Empties the cached address vector for one data point index by removing its first entry until
	 * none remain. Returns at once when the cache has not been loaded, that is before
	 * createComponent first runs.
	 */
	private void disconnectGAs(int dpdIndex) {
		if (objectsGAs == null) return; // nothing cached before the editor was first opened
		Vector<GroupAddress> addresses = objectsGAs.get(dpdIndex);
		while(addresses.size() > 0) {
		    GroupAddress ga = addresses.get(0);
		    addresses.remove(ga);
		}
	}

	/**
	 * Verifies if this Application is the parent of the GA which has been deleted. 
	 * @param appls  
	 * @return <true> if its the parent of the GA , <false> otherwise.
	 */
	private boolean foundGroupAddress(ArrayList<IObject> appls) {
		// Compares by identity, not equals, so only this exact instance matches.
		if(appls == null) {
			return false;
		}
		for(int i = 0; i < appls.size(); ++i ) {
			if(appls.get(i) == this)
				return true;
		}
		return false;
	}

	/**
	 * Returns the number of inputs for this application
	 * @return  number of inputs for this application
	 */
	public int getInputCount() {
		// Counts every child node whose name begins with "INPUT", whatever follows the prefix;
		// readFromConfig uses the count to decide how many inputs to rebuild.
		int count = 0;
		ConfigNode node = this.getNode();
		int nodeChildrenCount = node.getChildrenCount();
		for (int i = 0; i < nodeChildrenCount; i++){
			ConfigNode childNode = node.getChildAt(i);
			if (childNode.getName()!=null && childNode.getName().startsWith(INPUT)) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Re-entry guard for iObjectStateChanged(MetaDataEvent); setFlag is public, so callers outside
	 * can also suppress event handling.
	 */
	private boolean flag = false;
	public void setFlag(boolean flag) {this.flag = flag;}
	private boolean getFlag() {return this.flag;}


    @Override
    public void resetConfiguration() {
        // Marking the application deleted makes iObjectStateChanged(MetaDataEvent) ignore the
        // events raised while the configuration is rewritten.
        deleted = true;
        
        // clear the resource manager for strings
        CPResourceManager.delete(this);
        
        // Runs inside ConfigurationUpdateOperation: it empties the configuration and the ippProps
        // table, then reapplies defaultConfig so the circuit data points stay hidden and the
        // ringtone default is restored.
        Runnable op = new Runnable() {
            @Override
            public void run() {
                AlarmApplication.this.configuration.clearAll();
                if (AlarmApplication.this.ippProps != null) {
                    AlarmApplication.this.ippProps.clear();
                }
                // default value and filtered properties
                AlarmApplication.this.defaultConfig();
            }
        };
        
        // Both operations are executed between startBackwardBatch and stopBackwardBatch, so
        // clearing the elements and rewriting the configuration are grouped together in DoManager.
        DoManager.getInstance().startBackwardBatch();
        DoManager.getInstance().execute(new ClearElementsOperation());
        DoManager.getInstance().execute(new ConfigurationUpdateOperation(this,op,true));
        DoManager.getInstance().stopBackwardBatch();
        
    }
    
    /**
     * Operation to save and restore the elements of Alarm when config is reseted
     */
    private class ClearElementsOperation extends AbstractOperation implements IDoManagerOperation {
        
        /**
         * Snapshot of the elements taken on the first execute only, so after an undo and a redo
         * the undo restores the list as it was before the reset.
         */
        private Vector<Input> initialElements;
        
        /**
         * Construct the operation
         */
        ClearElementsOperation() {
            super(com.zennotec.ipp.editors.core.Messages.getString("editors.weekly.updateElements"));
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.commands.operations.AbstractOperation#execute(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
         */
        @Override
        public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            if (initialElements == null) {
                // Vector.clone makes a shallow copy: the snapshot holds the same Input objects,
                // but later clears of the live vector do not touch it.
                initialElements = (elements == null ? null : (Vector<Input>)elements.clone());
            }
            if (elements != null) {
                elements.clear();
            }
            
            return Status.OK_STATUS;
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.core.commands.operations.AbstractOperation#redo(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
         */
        @Override
        public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            // Redo clears the vector in place again and keeps the snapshot from the first execute.
            if (elements != null) {
                elements.clear();
            }
            return Status.OK_STATUS;
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.core.commands.operations.AbstractOperation#undo(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
         */
        @Override
        public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            // Restores in place, so holders of the vector returned by getElements see the restored
            // inputs.
            if (elements != null) {
                elements.clear();
                
                // restore previous data
                if (initialElements != null) {
                    elements.addAll(initialElements);
                }
            }
            return Status.OK_STATUS;
        }
        
        /* (non-Javadoc)
         * @see com.zennotec.ipp.core.undo.IDoManagerOperation#getChangedIObject()
         */
        public IObject getChangedIObject() {
            // Reports the application as the changed object; the operation removes no IObjects,
            // hence null from getRemovedIObjects.
            return AlarmApplication.this;
        }

        /* (non-Javadoc)
         * @see com.zennotec.ipp.core.undo.IDoManagerOperation#getRemovedIObjects()
         */
        public List<IObject> getRemovedIObjects() {
            // do nothing in this operation
            return null;
        }
        
    }

	
	/**
	 * Set by resetConfiguration and cleared when an IOBJECT_ADD event names this instance.
	 */
	private boolean deleted = false;

    static {
        try {
            // Loads the metadata once when the class initialises, from "AlarmCU_properties.xml"
            // and the localised "AlarmCU_<language>.properties" next to this class. A
            // RuntimeException is logged rather than thrown, so the class still loads without its
            // metadata.
            MetaDataManager.load(XML_ID,
                    AlarmApplication.class.getResourceAsStream(XML_ID + "_properties.xml"),
                    AlarmApplication.class.getResourceAsStream(XML_ID + '_'
                            + MetaDataManager.getLocalizationLanguage()
                            + ".properties"));
        } catch (RuntimeException e) {
            Activator.log(IStatus.ERROR, AlarmApplication.class.getName() + " error parsing metadata", e);
        }
    }

    /* (non-Javadoc)
     * @see com.zennotec.ipp.core.objects.IObjectListener#iObjectStateChanged(com.zennotec.ipp.core.objects.IObjectEvent)
     */
    public void iObjectStateChanged(IObjectEvent evt) {
        // Only add events for this exact instance clear the deleted flag; events for other objects
        // in the parent are ignored.
        if (evt.getElement() == this) {
            if (evt.getType() == IObjectEvent.Type.IOBJECT_ADD) {
                deleted = false;
            }
        }
    }

	/**
	 * Returns the live table, or null before createComponent first ran.
	 */
	public Hashtable<Integer,Vector<GroupAddress>> getObjectsGAs() {
		return objectsGAs;
	}

	static {
	    DEFAULT_VALUES.put("IN_TYPE", new Integer(0));
	    DEFAULT_VALUES.put("IN_MON_CYC", new Integer(0));
	}

    public List<IPrintData> getPrintInfo(boolean printChildrenInfo, int infoToPrint) {
        // Printing runs only when bit 0x80 of infoToPrint is set; otherwise null is returned
        // rather than an empty list.
        if ((infoToPrint & 0x80) < 1) {            
            return null;
        }

        List<IPrintData> printableTables = new ArrayList<IPrintData>();

        // get the header of this table
        String tableHeader = this.getSubType() + " : " + ObjectUtil.getPath(this, '/');

        // One table with a property column and a value column weighted 70 to 30; rows with level 2
        // open the sections (settings, objects, circuits, inputs) and level 1 rows open
        // sub-sections.
        PrintTableData result = new PrintTableData(tableHeader, new String[] {
                com.zennotec.ipp.core.Messages.getString("printAll.property"),
                com.zennotec.ipp.core.Messages.getString("printAll.value") });
        
        // set column weights for table
        result.setColWidths(new byte[] { 70, 30 });

        result.addRowData(new PrintTableRowData((byte) 2,
                com.zennotec.ipp.editors.core.Messages.getString("editors.GeneralSettings")));

        PropertyDescriptorGroup propDscrs = getPropertyDescriptors();
        ObjectUtil.getGroupsData(this, propDscrs.getDialogSubGroups(), result,
                (byte) 1);
        
        result.addRowData(new PrintTableRowData((byte) 2,
                com.zennotec.ipp.editors.core.Messages.getString("editors.Objects")));

        getObjects(result);
        
        result.addRowData(new PrintTableRowData((byte) 2,
                com.zennotec.ipp.editors.core.Messages.getString("editors.alarm.circle")));

        for(int i = 0 ; i < 8 ; ++i) {
            getMCs(result, i);
        }
        
        // Inputs information
        result.addRowData(new PrintTableRowData((byte) 2,
                Messages.getString("editors.alarm.contacts")));
        // When the editor has not filled the element list, it is rebuilt from the stored
        // configuration, which also appends the default input.
        if (elements.size() == 0) {
            this.readFromConfig();
        }
        // Prints every element except the last one; with 4 stored inputs plus the default input
        // the loop prints inputs 1 to 4.
        for(int i = 0; i < elements.size() - 1; ++i) { // size -1 because the last element is the default (empty) input
            getInputs(result,i);
        }
        
        printableTables.add(result);
        return printableTables;
    }

    /**
     * @param result
     */
    private void getObjects(PrintTableData result) {
        // Lists data points 0 to 14 and skips any with no addresses; the input and circuit data
        // points are printed in their own sections.
        List<DataPointDescriptor> dps = getPropertyDescriptors().getDps();
        // skip the circuit data points
        for(int i = 0 ; i < 15 ; ++i) {
            List<GroupAddress> dpAddresses = dps.get(i).getAddresses(this);
            if (dpAddresses == null  || dpAddresses.size() == 0) {
                continue;
            }
            getDPs(result, (dps.get(i)).getDataPointNameKey(this), dpAddresses);
        }
        
    }

    /**
     * @param result
     * @param i
     */
    private void getMCs(PrintTableData result, int i) {
        // Prints circuit i as number i + 1, its name taken from the resource key
        // "Circuit<n>.Name", and the addresses of data point 75 + i; circuit 0 uses
        // "Circuit1.Name" and data point 75.
        result.addRowData(new PrintTableRowData((byte) 1,
                com.zennotec.ipp.editors.core.Messages.getString("editors.alarm.circle") + " " + (i + 1)));
        
        // Walks up from the remembered parent to the nearest IPanel to pick the resource manager;
        // a null ancestor is passed on when no panel is found.
        IGenericContainer ancestor = this.oldParent;
        while (ancestor != null && !(ancestor instanceof IPanel)) {
            ancestor = ancestor.getParent();
        }
        CPResourceManager manager = CPResourceManager.getInstance((IPanel) ancestor);
        String manProp = manager.get(this, "Circuit" + (i + 1) + ".Name"); 
        result.addRow(com.zennotec.ipp.core.Messages.getString("dialog.listObjects.name"), manProp);    
        
        List<DataPointDescriptor> dps = getPropertyDescriptors().getDps();
        List<GroupAddress> addresses = dps.get(75+i).getAddresses(this);
        if (addresses == null || addresses.size() == 0) {
            return;
        }
        getDPs(result, (dps.get(75+i)).getDataPointNameKey(this), addresses);
    }

    /**
     * @param result
     * @param property
     * @param addresses
     */
    private void getDPs(PrintTableData result, String property, List<GroupAddress> addresses){
        // The data point name appears only on the first address row; further addresses get rows
        // with an empty label, one per address. Callers pass only non-empty lists.
        result.addRow(property, GroupAddress.getAsLabel(addresses.get(0)));
        for (int i = 1; i < addresses.size(); ++i) {
            result.addRow("",GroupAddress.getAsLabel(addresses.get(i)));
        } 
    }
    
    /**
     * @param result
     * @param i
     */
    private void getInputs(PrintTableData result, int i) {
        // Input i uses data point 15 + 2i for the sensor and 16 + 2i for the enable address; input
        // 3 maps to data points 21 and 22.
        Input input = elements.get(i);
        result.addRowData(new PrintTableRowData((byte) 2,
                com.zennotec.ipp.editors.core.Messages.getString("editors.alarm.input") + " " + (i + 1)));
        
        // Datapoints submenu.
        result.addRowData(new PrintTableRowData((byte) 1,
                com.zennotec.ipp.editors.core.Messages.getString("editors.common.datapoints")));
        GroupAddress ga = input.getGAsensor();
        String property;
        
        List<DataPointDescriptor> dps = getPropertyDescriptors().getDps();
        int sensorDpNo = 15 + i*2;
        DataPointDescriptor dp = dps.get(sensorDpNo);
        
        property = dp.getDataPointNameKey(this);            
        // The sensor row is always written, while the enable row is added only when the input has
        // an enable address.
        result.addRow(property,GroupAddress.getAsLabel(ga));
        
        ga = input.getGAenable();
        if(ga != null){
            int enableDpNo = 16 + i*2;
            dp = dps.get(enableDpNo);
            property = dp.getDataPointNameKey(this);            
            result.addRow(property,GroupAddress.getAsLabel(ga));
        }
        
        result.addRowData(new PrintTableRowData((byte) 1,
                com.zennotec.ipp.parameters.Messages.getString("ApplicationsSettingsDialog.Parameters")));

        // The circuit is stored from 0 to 7 and printed from 1 to 8.
        result.addRow(com.zennotec.ipp.editors.core.Messages.getString("editors.alarm.circle"), "" + (input.getCircuit() + 1));
    
        PropertyDescriptor pd = getPropertyDescriptors().findGroup("CP-ALCU.editor.properties").getProperty("CP-ALCU.IN_TYPE");
        // Type and monitoring entries are indexes into the allowed values of the IN_TYPE and
        // IN_MON_CYC descriptors, so the stored index selects the label that gets printed.
        result.addRow(Messages.getString("editors.alarm.TypeLabel"), (String)pd.getAllowedValues().get(input.getTypeEntry()));

        pd = getPropertyDescriptors().findGroup("CP-ALCU.editor.properties").getProperty("CP-ALCU.IN_MON_CYC");
        result.addRow(Messages.getString("editors.alarm.monitorLabel"), (String)pd.getAllowedValues().get(input.getMonitoring()));
        
        result.addRow(Messages.getString("editors.alarm.descriptionLabel"), input.getDescr());
        result.addRow(Messages.getString("editors.alarm.onLabel"), input.getOn());
        result.addRow(Messages.getString("editors.alarm.failLabel"), input.getFailure());
        result.addRow(Messages.getString("editors.alarm.msg1Label"), input.getAtReleasing());
        result.addRow(Messages.getString("editors.alarm.msg2Label"), input.getAtFailure());
    }

    private void readFromConfig() {
        int inputsCount = this.getInputCount();
        List<DataPointDescriptor> dps = getPropertyDescriptors().getDps();
        
        // Hides every input data point, 15 to 74, that is currently visible.
        for (int i = 15; i < 75; i++) {
            if (((dps.get(i)).isVisible(this))) {
                (dps.get(i)).setVisibleCondition("false");
            }
        }
        
        IGenericContainer ancestor = this.getParent();
        while (ancestor != null && !(ancestor instanceof IPanel)) {
            ancestor = ancestor.getParent();
        }
        CPResourceManager manager = CPResourceManager.getInstance((IPanel) ancestor);
        
        // Circuit index per input, read from the MAPPING node; inputs not listed there stay on
        // circuit 0.
        int[] circuits = this.loadCircuitsInfo(inputsCount);
        
        // Holds the allowed monitoring values in order; the loop below expects at most two of
        // them.
        String[] monitorValues = new String[2];
        int j = 0;
        PropertyDescriptor pd = getPropertyDescriptors().findGroup("CP-ALCU.editor.properties").getProperty("CP-ALCU.IN_MON_CYC");
        List<Object> values = pd.getAllowedValues(this);
        for (Object element : values) {
            monitorValues[j++] = (String)element;
        }
        
        int i = 0;
        // k walks the 30 sensor and enable data point pairs while i counts the inputs built. A
        // pair without a sensor address, or without a matching input node, is skipped and k
        // advances while i does not: if pairs 0 and 2 have sensors and pair 1 has none, INPUT0
        // comes from pair 0 and INPUT1 from pair 2.
        for (int k = 0; i < inputsCount && k < 30; k++) {
                
            GroupAddress sensorContact = null;
            List<GroupAddress> addresses = dps.get(15 + 2 * k).getAddresses(this);
            if (addresses != null && addresses.size() > 0) {
                // Only the first address of each data point is kept as the input's sensor or
                // enable address.
                sensorContact = addresses.get(0);
            }
            GroupAddress enableContact = null;
            addresses = dps.get(16 + 2 * k).getAddresses(this);
            if (addresses != null && addresses.size() > 0) {
                enableContact = addresses.get(0);
            }
            
            ConfigNode inputNode = this.getNode().getChild(INPUT + i);
            if (inputNode == null || sensorContact == null) {
                continue; // no such input
            }
            
            Input info = new Input();
            
            info.setGA1(sensorContact);
            info.setGA2(enableContact);
            // All eight circuit flags are cleared before setValue marks the one circuit read from
            // the mapping.
            info.setCircuit1(false);
            info.setCircuit2(false);
            info.setCircuit3(false);
            info.setCircuit4(false);
            info.setCircuit5(false);
            info.setCircuit6(false);
            info.setCircuit7(false);
            info.setCircuit8(false);
            int monitoringIndex = -1;
            if (inputNode.getProperty("IN_MON_CYC") == null) {
                monitoringIndex = DEFAULT_VALUES.get("IN_MON_CYC").intValue();
            } else {
                // The stored flag maps to an index depending on the order of the allowed values:
                // if the first one is the localised "allowed2" string, true gives 0 and false
                // gives 1; otherwise true gives 1 and false gives 0.
                boolean value = ((Boolean)inputNode.getProperty("IN_MON_CYC")).booleanValue();
                // map the stored flag to the index of the allowed values, depending on their order
                if(monitorValues[0].equals(MetaDataManager.getLocalizedString("CP-ALCU.IN_MON_CYC.allowed2"))) {
                    monitoringIndex = value ? 0 : 1;
                } else {
                    monitoringIndex = !value ? 0 : 1;
                }
            }
            info.setMonitoring(monitoringIndex);
            int circuitNumber = circuits[i];
            info.setValue(circuitNumber, true);
            if (inputNode.getProperty("IN_TYPE") != null) {
                // IN_TYPE is stored from 1 while the type entry is an index from 0, so a stored 3
                // becomes entry 2.
                info.setTypeEntry(((Byte)inputNode.getProperty("IN_TYPE")).byteValue() - 1); 
            } else {
                info.setTypeEntry(DEFAULT_VALUES.get("IN_TYPE").intValue());
            }
            // Texts are looked up under keys built from the input counter i, not the data point
            // pair k.
            info.setDescr(manager.get(this, INPUT + i + IN_DSC));
            info.setOn(manager.get(this, INPUT + i + IN_TXT_ON));
            info.setFailure(manager.get(this, INPUT + i + IN_TXT_FAIL));
            info.setAtReleasing(manager.get(this, INPUT + i + IN_TXT_RELEASE));
            info.setAtFailure(manager.get(this, INPUT + i + IN_TXT_FAILURE));
            this.elements.add(info);
            ++i;
        }
        
        // The trailing default input has no addresses, sits on circuit 1, uses the default values
        // and takes the "Default" resource text for each of its five texts; getCount and the
        // printing loop treat this last entry as the default.
        String defaultText = manager.get(this, "Default");
        Input info = new Input();
        info.setGA1(null);  
        info.setGA2(null);
        info.setCircuit1(true);
        info.setCircuit2(false);
        info.setCircuit3(false);
        info.setCircuit4(false);
        info.setCircuit5(false);
        info.setCircuit6(false);
        info.setCircuit7(false);
        info.setCircuit8(false);
        info.setMonitoring(DEFAULT_VALUES.get("IN_MON_CYC").intValue());
        info.setTypeEntry(DEFAULT_VALUES.get("IN_TYPE").intValue());
        info.setDescr(defaultText);
        info.setOn(defaultText);
        info.setFailure(defaultText);
        info.setAtReleasing(defaultText);
        info.setAtFailure(defaultText);
        this.elements.add(info);
      
    }

    /**
     * Returns one circuit index per input, each from 0 to 7. For each circuit n from 1 to 8,
     * "$CIRCUITn" lists input indexes: "$CIRCUIT3" = "0,2" sets inputs 0 and 2 to circuit index 2.
     * Each token must parse as an integer from 0 to numberInputs - 1, and an input listed under
     * two circuits ends with the later one.
     */
    private int[] loadCircuitsInfo(int numberInputs) {
        ConfigNode mappingNode = this.getNode().getChild(MAPPING);
        // Without a mapping node every input stays on circuit 1 (index 0).
        if (mappingNode == null || numberInputs == 0) {
            // With no inputs an empty array is returned, and with no mapping node every input
            // stays on circuit index 0.
            return new int[numberInputs];
        }
        int[] circuits = new int[numberInputs];
        for (int i = 1; i <= 8; ++i) {
          String inputsSequence = (String)mappingNode.getProperty(CIRCUIT + i); 
          if (inputsSequence == null) {
              inputsSequence = "";
          }
          StringTokenizer st = new StringTokenizer(inputsSequence, ",");
          while(st.hasMoreTokens()) {
              String input = st.nextToken();
              circuits[new Integer(input).intValue()] = i - 1; // Internal value for Circuit goes from 0 to 7
          }
        }
        return circuits;
    }
    
    /**
     * Returns the extra configuration names, here only "alarmcu", as a fixed-size list backed by
     * the constant array.
     */
    public List<String> getAdditionalConfigurations() {
        return Arrays.asList(AlarmApplication.ADD_CFGS);
    }

	/**
	 * Get the plugin id for this object (in the case of an application it will be an objectId like com.zennotec.cp.obj.xyz)
	 * used to locate resources to display this object (icons, resourceManager etc.)
	 * @return the plugin id for the object
	 */
    public String getPluginId() {
        return "com.zennotec.ipp.alarm";
    }
}
