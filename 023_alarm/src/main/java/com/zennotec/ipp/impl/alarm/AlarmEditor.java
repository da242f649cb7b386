/*
 * Provides the modal editor for an alarm application object, with three views chosen through the
 * overview in the library bar: a general settings tab, a contacts table with one row per input
 * plus a parameter area for the selected row, and an objects view with two trees. The constructor
 * takes a snapshot of the application's config node, texts, circuit names and object group
 * addresses into the temp fields, and opens a DoManager gathering session. Edits go straight into
 * the application's elements. On Apply or OK, anyChanges compares them with the snapshot; only
 * when they differ does storeData commit the gathered operations, after which reloadTempData
 * retakes the snapshot. atClose cancels whatever is still gathered.
 */
package com.zennotec.ipp.impl.alarm;

import com.zennotec.cp.sys.config.ConfigNode;
import com.zennotec.ipp.core.gui.expand.IPExpandBar;
import com.zennotec.ipp.core.objects.GroupAddress;
import com.zennotec.ipp.core.objects.IGenericContainer;
import com.zennotec.ipp.core.objects.IObject;
import com.zennotec.ipp.core.objects.IPanel;
import com.zennotec.ipp.core.properties.CPResourceManager;
import com.zennotec.ipp.core.properties.DataPointDescriptor;
import com.zennotec.ipp.core.properties.MetaDataManager;
import com.zennotec.ipp.core.properties.PropertyDescriptor;
import com.zennotec.ipp.core.resources.ColorHolder;
import com.zennotec.ipp.core.resources.FontsHolder;
import com.zennotec.ipp.core.undo.DoManager;
import com.zennotec.ipp.core.undo.IDoManagerOperation;
import com.zennotec.ipp.core.util.HelpUtil;
import com.zennotec.ipp.editors.core.EditorArea;
import com.zennotec.ipp.editors.core.app.DefaultEditorDialog;
import com.zennotec.ipp.library.actions.ActionsViewComposite;
import com.zennotec.ipp.library.core.LibraryView;
import com.zennotec.ipp.parameters.common.PropertiesControlsManager;
import com.zennotec.ipp.widgets.custom.CLabel;

import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as its own listener for focus, resize, mouse, widget selection and the display-wide key
 * filter, so every handler branches on the widget that raised the event.
 */
public class AlarmEditor extends DefaultEditorDialog implements FocusListener, ControlListener, MouseListener, Listener {
    /**
     * Placeholder used wherever no localized text exists: for defaultText when the resource
     * manager has no "Default" entry, and for each missing circuit name.
     */
    public static String DEFAULT_TEXT = "<Text>";
    private static String OVERVIEW_TITLE = com.zennotec.ipp.editors.core.Messages.getString("editors.OverviewTitle");
    private static String ACTIONS_TITLE = com.zennotec.ipp.editors.core.Messages.getString("editors.ActionsTitle");
    /**
     * Two row backgrounds that addElement alternates. Both are created against the dialog's
     * display and disposed in atClose.
     */
    private Color backgroundOne = new Color(display, 0xAF, 0xCF, 0xFB);
    private Color backgroundTwo = new Color(display, 0xDA, 0xE9, 0xFE);

    private AlarmApplication appl;
    private Composite table;
    private ScrolledComposite tableScroll;
    private PropertiesControlsManager propMngr;
    private CPResourceManager manager;
    private OverviewComposite overviewComposite;

    private Composite disposalParent;
    private Composite disposalComposite;
    private Composite disposalComposite2;
    private Composite disposalComposite3;
    private Combo monitorCombo;
    private Combo typeCombo;
    private Text descrText, onText, failText, msg1Text, msg2Text;
    private String defaultText;
    
    /**
     * Index of the contacts row currently selected, set by markGroup. It stays -1 until then, and
     * focusLost, mouseDown and handleEvent skip their row work while it is -1.
     */
    private int lastMarked = -1;
    
    /**
     * Row composites in table order, so getIndex turns a row composite into its position. delete
     * removes entries to keep this list aligned with appl.getElements() and the table's children.
     */
    private Vector<Composite> groups = new Vector<Composite>();
    
    private Color tabContentsBackground;
    private Composite objects;
    private ScrolledComposite scrolledObjects;
    private Composite objectsContent;
    private Composite treeComposite2;
    private ActionsViewComposite actionsComposite = null;
    
    /**
     * Filled in the constructor from the allowed values of the IN_MON_CYC property. The array
     * length of two means the property may offer at most two values; a third would overflow the
     * array.
     */
    private String[] monitorValues = new String[2];
    /**
     * Circuit index 0 to 7 for each stored input, built by loadCircuitsInfo and read in loadInputs
     * as circuits[i].
     */
    private int[] circuits = null;
    /**
     * Which of the eight circuits have at least one contact. loadInputs sets entries true,
     * setVisibleCircuits also writes them, and disconnectGAs and getVisibleDPs read them.
     */
    private boolean[] visibleCircuits = new boolean[8];
    /**
     * Copy of visibleCircuits taken by updateVisibles.
     */
    private boolean[] visibleToShow = new boolean[8];
    
    /**
     * Snapshot fields: the baseline that anyChanges compares the live application against. They
     * are taken in the constructor (tempInputs in loadInputs) and retaken by reloadTempData after
     * each successful store.
     */
    private ConfigNode tempNode;
    private Vector<Input> tempInputs;
    private String[] tempCircuitNames;
    private Hashtable<Integer,Vector<GroupAddress>> tempObjectGAs;
    private Hashtable<String,String> tempLocal;
    
    public AlarmEditor(Shell parent, AlarmApplication appl) {
        super(parent);
        setTitleBarName(Messages.getString("editors.alarm.titleBarName"));
        setWorkspaceTitle(Messages.getString("editors.alarm.contacts"));
        setWithParamArea(true);
        this.appl = appl;
        // Property controls for the general settings tab; their tab pane is only created later, by
        // createTabPane in setGeneralSettings.
        propMngr = new PropertiesControlsManager(shell, appl.getPropertyDescriptors().getDialogSubGroups(), appl, ColorHolder.emptyColor);
        //handle texts
        IGenericContainer container;
        // Walks up the container chain and stops at the first IPanel; the resource manager of that
        // panel supplies every localized text this editor reads.
        for (container = appl.getParent(); container != null; container = container.getParent()) {
            if (container instanceof IPanel) {
                break;
            }
        }
        manager = CPResourceManager.getInstance((IPanel)container);
        defaultText = manager.get(appl, "Default");
        if (defaultText == null) {
            defaultText = DEFAULT_TEXT;
        }
        // The node's content goes into a separate ConfigNode, so anyChanges has a before state to
        // set against appl's node.
        tempNode = new ConfigNode();
        appl.getNode().copyTo(tempNode);
        tempInputs = new Vector<Input>();
        tempLocal = new Hashtable<String,String>();
        String manProp = manager.get(appl, "DEL_TXT_MSG");
        if (manProp != null) {
            tempLocal.put("DEL_TXT_MSG", manProp);
        }
        // Keys run from Circuit1.Name to Circuit8.Name. A missing name becomes DEFAULT_TEXT, and
        // that is the baseline anyChanges later compares with the overview's names.
        tempCircuitNames = new String[8];
        for (int i = 0; i < 8; i++) {
            manProp = manager.get(appl, "Circuit" + (i + 1) + ".Name");
            if (manProp == null) {
                manProp = DEFAULT_TEXT;
            }
            tempCircuitNames[i] = (manProp == null) ? "" : manProp;
        }
        
        // Each address vector is cloned so that adding or removing addresses in appl's vectors
        // leaves the baseline as it was. Vector.clone is shallow, so the GroupAddress objects
        // themselves are shared.
        tempObjectGAs = new Hashtable<Integer, Vector<GroupAddress>>();
        Hashtable<Integer, Vector<GroupAddress>> objectsGAs = appl.getObjectsGAs();
        for (Integer index : objectsGAs.keySet()) {
            Vector<GroupAddress> addresses = (Vector<GroupAddress>)objectsGAs.get(index).clone();
            tempObjectGAs.put(index, addresses);
        }
        
        // Opens a gathering session for appl: later DoManager operations are held until storeData
        // commits them or atClose cancels them. The empty operation is executed first in that
        // session, and it only does something when undone, where it refreshes the object tree.
        DoManager.getInstance().startGatherOperations(appl);
        EmptyOperation op = new EmptyOperation("test");
        DoManager.getInstance().execute(op);
        //handle monitoring values
        PropertyDescriptor pd = appl.getPropertyDescriptors().findGroup("CP-ALCU.editor.properties").getProperty("CP-ALCU.IN_MON_CYC");
        int i = 0;
        List<Object> values = pd.getAllowedValues(appl);
        for (Object element : values) {
            monitorValues[i++] = (String)element;
        }
        //init visible circuits
        for (i = 0; i < 8; i++) {
            visibleCircuits[i] = false;
        }
        updateVisibles();
    }
    
    /**
     * Builds the left library bar with two collapsible sections, overview and actions. It must run
     * before insertIntoWorkspace, which calls setInitTab on the overviewComposite created here.
     */
    public void insertIntoLibrary(Composite parent) {
        IPExpandBar bar = new IPExpandBar(parent, SWT.V_SCROLL);
        bar.createHeaderComposite(OVERVIEW_TITLE,true);
        bar.setLayoutData(new GridData(GridData.FILL_BOTH));
        bar.getControlComposite().setLayoutData(new GridData(GridData.FILL_BOTH));
        overviewComposite = new OverviewComposite(bar.getControlComposite(),this);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 0;
        overviewComposite.getControl().setLayoutData(gridData);
        bar.addTitleControl(OVERVIEW_TITLE, overviewComposite.getControl());
        bar.createHeaderComposite(ACTIONS_TITLE,true);
        bar.setLayoutData(new GridData(GridData.FILL_BOTH));
        bar.getControlComposite().setLayoutData(new GridData(GridData.FILL_BOTH));
        actionsComposite = new ActionsViewComposite(false, bar.getControlComposite(), false);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 0;
        actionsComposite.getControl().setLayoutData(gridData);
        bar.addTitleControl(ACTIONS_TITLE, actionsComposite.getControl());
        // setGAModel is called twice, once with each value of the flag, each time with the
        // LibraryView model for that same flag.
        actionsComposite.setGAModel(LibraryView.getGAModel(false), false);
        actionsComposite.setGAModel(LibraryView.getGAModel(true), true);
    }
    
    /**
     * Only records the parent that the three lazily built views attach to; the first view itself
     * is opened through the overview's setInitTab.
     */
    public void insertIntoWorkspace(Composite parent) {
        disposalParent = parent;
        overviewComposite.setInitTab();
    }
    
    /**
     * Shows the contacts view: it shows the parameter area and hides the general settings and
     * objects views. The first call builds the header row and the scrolling table and loads the
     * inputs. Later calls only show the existing composite again, so rows are not rebuilt and
     * edits made in them survive view switches.
     */
    private void loadAssignments() {
        setWorkspaceTitle(com.zennotec.ipp.editors.core.Messages.getString("editors.fault.sensors"));
        if (parameterArea != null) {
            GridData paramGD = (GridData)parameterArea.getLayoutData();
            paramGD.exclude = false;
            parameterArea.setLayoutData(paramGD);
            parameterArea.setVisible(true);
            parameterArea.getParent().layout(true);
        }
        headerComposite.redraw();
        headerComposite.update();
        // Hiding sets exclude as well as setVisible(false), so GridLayout gives the hidden view no
        // space. Every view switcher uses the same pattern, and showing a view reverses both.
        if (disposalComposite != null) {
            GridData paramGD = (GridData)disposalComposite.getLayoutData();
            paramGD.exclude = true;
            disposalComposite.setLayoutData(paramGD);
            disposalComposite.setVisible(false);
            disposalComposite.getParent().layout(true);
        }
        if (disposalComposite3 != null) {
            GridData paramGD = (GridData)disposalComposite3.getLayoutData();
            paramGD.exclude = true;
            disposalComposite3.setLayoutData(paramGD);
            disposalComposite3.setVisible(false);
            disposalComposite3.getParent().layout(true);
        }
        if (disposalComposite2 == null) {
        //initialize
            disposalComposite2 = new Composite(disposalParent, SWT.NONE);
            GridLayout gl = new GridLayout(1, false);
            gl.marginBottom = 1;
            gl.marginHeight = 0;
            gl.marginTop = 0;
            gl.marginLeft = 0;
            gl.marginWidth = 0;
            gl.marginRight = 0;
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            disposalComposite2.setLayout(gl);
            GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            disposalComposite2.setLayoutData(gd);
            disposalComposite2.setBackground(ColorHolder.backgroundPageColor);
           
            Composite labels = new Composite(disposalComposite2, SWT.NONE);
            // Twelve columns. The contacts label, a separator, the GA enable label and another
            // separator each span two rows, and the circuit label spans eight columns after them.
            // The eight number labels therefore fill the second row under the circuit label.
            gl = new GridLayout(12, false);
            gl.marginBottom = 0;
            gl.marginHeight = 0;
            gl.marginTop = 0;
            gl.marginLeft = 0;
            gl.marginWidth = 0;
            gl.marginRight = 30;
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            labels.setLayout(gl);
            gd = new GridData(GridData.FILL, GridData.FILL, true, false);
            labels.setLayoutData(gd);
            labels.setBackground(ColorHolder.backgroundPageColor);
            //comp contacts
            GridData sepData = new GridData();
            sepData.horizontalIndent = 0;
            sepData.heightHint = 19;
            sepData.widthHint = 1;
            sepData.verticalSpan = 2;
            sepData.verticalAlignment = GridData.FILL;
            Label contactsLabel = new Label(labels, SWT.NONE);
            contactsLabel.setFont(FontsHolder.BASIC_GROUP_FONT);
            contactsLabel.setText(com.zennotec.ipp.editors.core.Messages.getString("editors.alarm.contacts"));
            contactsLabel.setBackground(ColorHolder.backgroundPageColor);
            contactsLabel.setForeground(headerTableColor);
            GridData contactsData = new GridData();
            contactsData.widthHint = 162;
            contactsData.heightHint = 19;
            contactsData.verticalAlignment = GridData.BEGINNING;
            contactsData.verticalSpan = 2;
            contactsData.horizontalIndent = 5;
            contactsLabel.setLayoutData(contactsData);
            Label sep = new Label(labels, SWT.SEPARATOR | SWT.VERTICAL);
            sep.setLayoutData(sepData);
            
            //GA Enable
            Label GAEnable = new Label(labels, SWT.NONE);
            GAEnable.setFont(FontsHolder.BASIC_GROUP_FONT);
            GAEnable.setText(com.zennotec.ipp.editors.core.Messages.getString("editors.alarm.GAEnableLabel"));
            GAEnable.setBackground(ColorHolder.backgroundPageColor);
            GAEnable.setForeground(headerTableColor);
            // Reuses contactsData, so this header gets the same 162 pixel width and two-row span
            // as the contacts label.
            GAEnable.setLayoutData(contactsData);
            sep = new Label(labels, SWT.SEPARATOR | SWT.VERTICAL);
            sep.setLayoutData(sepData);
            //comp circuit
            Label circuit = new Label(labels, SWT.NONE);
            circuit.setFont(FontsHolder.BASIC_GROUP_FONT);
            circuit.setText(com.zennotec.ipp.editors.core.Messages.getString("editors.alarm.circle"));
            circuit.setBackground(ColorHolder.backgroundPageColor);
            circuit.setForeground(headerTableColor);
            GridData l4Data = new GridData();
            l4Data.heightHint = 19;
            l4Data.horizontalIndent = 5;
            l4Data.horizontalSpan = 8;
            circuit.setLayoutData(l4Data);
            GridData numLabelData = null;
            Label numLabel = null;
            for (int i = 0; i < 8; i++) {
                numLabel = new Label(labels, SWT.NONE);
                numLabel.setFont(FontsHolder.BASIC_GROUP_FONT);
                numLabel.setText(""+(i+1));
                numLabel.setBackground(ColorHolder.backgroundPageColor);
                numLabel.setForeground(headerTableColor);
                numLabelData = new GridData();
                numLabelData.heightHint = 19;
                numLabelData.verticalIndent = 2;
                numLabelData.horizontalIndent = 5;
                numLabelData.widthHint = 22;
                numLabel.setLayoutData(numLabelData);
            }
            // Full-width line closing the header; with a span of 12 it takes a row of its own.
            Label line = new Label(labels, SWT.HORIZONTAL | SWT.SEPARATOR);
            GridData lineData = new GridData(GridData.FILL, GridData.CENTER, true, false);
            lineData.horizontalSpan = 12;
            lineData.verticalIndent = 1;
            line.setLayoutData(lineData);
            
            //table
            tableScroll = new ScrolledComposite(disposalComposite2, SWT.V_SCROLL);
            gl = new GridLayout(1, true);
            gl.marginBottom = 0;
            gl.marginHeight = 0;
            gl.marginTop = 0;
            gl.marginLeft = 0;
            gl.marginWidth = 0;
            gl.marginRight = 30;
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            tableScroll.setLayout(gl);
            gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            tableScroll.setLayoutData(gd);
            tableScroll.setExpandVertical(true);
            tableScroll.setExpandHorizontal(true);
            tableScroll.setBackground(ColorHolder.backgroundPageColor);
            table = new Composite(tableScroll, SWT.NONE);
            tableScroll.setContent(table);
            tableScroll.getVerticalBar().setIncrement(20);
            table.setBackground(ColorHolder.backgroundPageColor);
            
            gl = new GridLayout(1, true);
            gl.marginBottom = 0;
            gl.marginHeight = 0;
            gl.marginTop = 5;
            gl.marginLeft = 0;
            gl.marginWidth = 0;
            gl.marginRight = 13;
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            table.setLayout(gl);
            GridData rightData = new GridData(GridData.FILL, GridData.FILL, true, true);
            table.setLayoutData(rightData);
            table.setBackground(ColorHolder.backgroundPageColor);

            // loadInputs must run after table and tableScroll exist, because each addElement call
            // lays them out.
            loadInputs();
            //add an empty row for a new contact while there is still room
            if (groups.size() < 30) {
                addElement(null);
            }
            // addElement scrolls to the bottom after each row; this returns the view to the first
            // row once loading is done.
            tableScroll.getVerticalBar().setSelection(tableScroll.getVerticalBar().getMinimum());
            tableScroll.setMinSize(table.computeSize(-1, -1));
            tableScroll.layout(true, true);
            table.layout(true);
            updateVisibles();
            // Registers the Delete key filter on the whole display, only once with the first build
            // of the table; atClose removes it.
            display.addFilter(SWT.KeyDown, this);
        }
        else {
            GridData paramGD = (GridData)disposalComposite2.getLayoutData();
            paramGD.exclude = false;
            disposalComposite2.setLayoutData(paramGD);
            disposalComposite2.setVisible(true);
            disposalComposite2.getParent().layout(true);
        }
    }
    
    /**
     * Rebuilds the rows from the application's stored data. It resets appl and AlarmElement
     * through their clear methods, sets the row default text, reads the circuit mapping, then
     * walks the sensor and enable data point pairs to create one row per stored input.
     */
    private void loadInputs() {
        appl.clear();
        AlarmElement.clear();
        AlarmElement.setDefault(defaultText);
        int inputsCount = appl.getInputCount();
        loadCircuitsInfo(inputsCount);
        List<DataPointDescriptor> dps = appl.getPropertyDescriptors().getDps();
        // Indices 15 to 74 hold 30 pairs, with the sensor at 15 + 2k and the enable at 16 + 2k.
        // Any of them that is visible gets the visibility condition "false".
        for (int i = 15; i < 75; i++) { //sensor and enable GAs of all the inputs
            if (dps.get(i).isVisible(appl)) {
                dps.get(i).setVisibleCondition("false");
            }
        }
        // i counts inputs found and k counts data point pairs. i only advances when pair k has a
        // sensor GA and the node INPUT + i exists. Example: if pair 1 has no sensor GA, input 1 is
        // matched with pair 2 instead. At most 30 pairs are read, whatever inputsCount is.
        for (int i = 0, k = 0; i < inputsCount && k < 30; k++) {
            //get GAs
            List<GroupAddress> addresses = dps.get(15 + 2 * k).getAddresses(appl);
            GroupAddress contact = null;
            if (addresses != null && addresses.size() > 0) {
                contact = addresses.get(0);
            }
            addresses = dps.get(16 + 2 * k).getAddresses(appl);
            GroupAddress contact2 = null;
            if (addresses != null && addresses.size() > 0) {
                contact2 = addresses.get(0);
            }
            ConfigNode inputNode = appl.getNode().getChild(AlarmApplication.INPUT + i);
            if (inputNode != null && contact != null) {
                Input info = new Input();
                info.setGA1(contact);
                info.setGA2(contact2);
                info.setCircuit1(false);
                info.setCircuit2(false);
                info.setCircuit3(false);
                info.setCircuit4(false);
                info.setCircuit5(false);
                info.setCircuit6(false);
                info.setCircuit7(false);
                info.setCircuit8(false);
                //monitoring
                int monitoringIndex = -1;
                if (inputNode.getProperty("IN_MON_CYC") == null) {
                    monitoringIndex = AlarmApplication.DEFAULT_VALUES.get("IN_MON_CYC").intValue();
                }
                else {
                    boolean value = (Boolean)inputNode.getProperty("IN_MON_CYC");
                    if (monitorValues[0].equals(MetaDataManager.getLocalizedString("CP-ALCU.IN_MON_CYC.allowed2"))) {
                        monitoringIndex = (value == true) ? 0 : 1;
                    }
                    else {
                        monitoringIndex = (value == false) ? 0 : 1;
                    }
                }
                info.setMonitoring(monitoringIndex);
                // circuits holds 0-based circuit numbers. setValue marks this input's circuit, and
                // that circuit is flagged as having a contact.
                int circuitNumber = circuits[i];
                info.setValue(circuitNumber, true);
                visibleCircuits[circuitNumber] = true;
                //type
                if (inputNode.getProperty("IN_TYPE") != null) {
                    // IN_TYPE is stored 1-based while the type combo is 0-based, so a stored 3
                    // selects entry 2.
                    info.setTypeEntry(((Byte)inputNode.getProperty("IN_TYPE")).byteValue() - 1);
                }
                else {
                    info.setTypeEntry(AlarmApplication.DEFAULT_VALUES.get("IN_TYPE").intValue());
                }
                //localized texts
                info.setDescr(manager.get(appl, AlarmApplication.INPUT + i + AlarmApplication.IN_DSC));
                info.setOn(manager.get(appl, AlarmApplication.INPUT  + i + AlarmApplication.IN_TXT_ON));
                info.setFailure(manager.get(appl, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAIL));
                info.setAtReleasing(manager.get(appl, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_RELEASE));
                info.setAtFailure(manager.get(appl, AlarmApplication.INPUT + i + AlarmApplication.IN_TXT_FAILURE));
                addElement(info);
                //also for temp
                tempInputs.add(info.clone());
                i++;
            }
        }
    }
    
    /**
     * Fills circuits from the mapping node, whose properties CIRCUIT + 1 to CIRCUIT + 8 hold
     * comma-separated input numbers. Example: a value "0,4" under CIRCUIT + 3 sets circuits[0] and
     * circuits[4] to 2. Each token must parse as an integer below numberInputs.
     */
    private void loadCircuitsInfo(int numberInputs) {
        ConfigNode mappingNode = appl.getNode().getChild(AlarmApplication.MAPPING);
        // Without a mapping node every input stays on circuit 1 (index 0).
        circuits = new int[numberInputs];
        if (mappingNode != null && numberInputs != 0) {
            for (int i = 1; i <= 8; i++) {
                String inputsSequence = (String)mappingNode.getProperty(AlarmApplication.CIRCUIT + i);
                if (inputsSequence == null) {
                    inputsSequence = "";
                }
                StringTokenizer st = new StringTokenizer(inputsSequence, ",");
                while (st.hasMoreTokens()) {
                    String input = st.nextToken();
                    circuits[new Integer(input).intValue()] = i - 1;
                }
            }
        }
    }
    
    /**
     * Adds one row for info, or a blank row when info is null. The row colour depends on the
     * current element count: an odd count gives backgroundOne and an even count backgroundTwo. The
     * row label carries count + 1. Afterwards the scroll area is resized and scrolled to the
     * bottom so the new row is in view.
     */
    public void addElement(Input info) {
        @SuppressWarnings("unused")
        AlarmElement element = new AlarmElement(this, table,(getContactsCount() % 2 != 0) ? backgroundOne : backgroundTwo, Messages.getString("editors.alarm.presence")+" "+(getContactsCount() + 1), null,info);
        tableScroll.setMinSize(table.computeSize(-1, -1));
        tableScroll.getVerticalBar().setSelection(tableScroll.getVerticalBar().getMaximum());
        tableScroll.layout(true, true);
        table.layout(true);
    }
    
    /**
     * Builds the four-column parameter area for the selected contact: the type and monitoring
     * combos in one nested row, then the description, on, failure and two message texts. Every
     * control starts disabled and showing defaultText until markGroup enables them for a row that
     * has a sensor GA.
     */
    public void insertIntoParameterArea(Composite parent) {
        // This local shadows the inherited parameterArea field that the view switchers show and
        // hide.
        Composite parameterArea = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(4, false);
        gl.marginBottom = 6;
        gl.marginHeight = 0;
        gl.marginTop = 0;
        gl.marginLeft = 0;
        gl.marginWidth = 0;
        gl.marginRight = 14;
        gl.verticalSpacing = 5;
        gl.horizontalSpacing = 0;
        parameterArea.setLayout(gl);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalAlignment = SWT.FILL;
        parameterArea.setLayoutData(gd);
        parameterArea.setBackground(ColorHolder.parametersBackgroundColor);
        CLabel typeLabel = new CLabel(parameterArea, SWT.NONE);
        typeLabel.setText(Messages.getString("editors.alarm.TypeLabel"));
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalIndent = 10;
        typeLabel.setLayoutData(gd);
        typeLabel.setBottomMargin(7);
        typeLabel.setBackground(ColorHolder.parametersBackgroundColor);
        typeLabel.setFont(FontsHolder.BOLD_8_FONT);
        Composite topComposite = new Composite(parameterArea, SWT.NONE);
        gl = new GridLayout(4, false);
        gl.marginBottom = 0;
        gl.marginHeight = 0;
        gl.marginTop = 0;
        gl.marginLeft = 0;
        gl.marginWidth = 0;
        gl.marginRight = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        topComposite.setLayout(gl);
        gd = new GridData();
        gd.horizontalSpan = 3;
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        topComposite.setLayoutData(gd);
        topComposite.setBackground(ColorHolder.parametersBackgroundColor);
        typeCombo = new Combo(topComposite, SWT.READ_ONLY);
        PropertyDescriptor pd = appl.getPropertyDescriptors().findGroup("CP-ALCU.editor.properties").getProperty("CP-ALCU.IN_TYPE");
        @SuppressWarnings("unchecked")
        String[] comboValues = new String[pd.getAllowedValues().size()];
        for (int i = 0; i < comboValues.length; i++) {
            comboValues[i] = (String)pd.getAllowedValues().get(i);
        }
        typeCombo.setItems(comboValues);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalIndent = 6;
        typeCombo.setLayoutData(gd);
        typeCombo.addSelectionListener(this);
        typeCombo.setEnabled(false);
        typeCombo.select(0);
        CLabel monitorLabel = new CLabel(topComposite, SWT.NONE);
        monitorLabel.setText(Messages.getString("editors.alarm.monitorLabel"));
        gd = new GridData();
        gd.horizontalIndent = 6;
        gd.heightHint = 21;
        monitorLabel.setLayoutData(gd);
        monitorLabel.setBottomMargin(7);
        monitorLabel.setBackground(ColorHolder.parametersBackgroundColor);
        monitorLabel.setFont(FontsHolder.BOLD_8_FONT);
        monitorCombo = new Combo(topComposite, SWT.READ_ONLY);
        // monitorValues was filled in the constructor, so the item order matches the monitoring
        // index computed in loadInputs.
        monitorCombo.setItems(monitorValues);
        gd = new GridData();
        gd.horizontalIndent = 6;
        monitorCombo.setLayoutData(gd);
        monitorCombo.addSelectionListener(this);
        monitorCombo.setEnabled(false);
        monitorCombo.select(0);
        CLabel descrLabel = new CLabel(parameterArea, SWT.NONE);
        descrLabel.setText(Messages.getString("editors.alarm.descriptionLabel"));
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalIndent = 10;
        gd.heightHint = 21;
        descrLabel.setLayoutData(gd);
        descrLabel.setBottomMargin(7);
        descrLabel.setBackground(ColorHolder.parametersBackgroundColor);
        descrLabel.setFont(FontsHolder.BOLD_8_FONT);
        descrText = new Text(parameterArea, SWT.SINGLE | SWT.BORDER);
        descrText.setText(defaultText);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalSpan = 3;
        gd.horizontalIndent = 6;
        gd.horizontalAlignment = SWT.FILL;
        descrText.setLayoutData(gd);
        descrText.setFont(FontsHolder.BASIC_CONTROLS_FONT);
        descrText.setEnabled(false);
        CLabel onLabel = new CLabel(parameterArea, SWT.NONE);
        onLabel.setText(Messages.getString("editors.alarm.onLabel"));
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalIndent = 10;
        gd.heightHint = 21;
        onLabel.setLayoutData(gd);
        onLabel.setBottomMargin(7);
        onLabel.setBackground(ColorHolder.parametersBackgroundColor);
        onLabel.setFont(FontsHolder.BOLD_8_FONT);
        onText = new Text(parameterArea, SWT.SINGLE | SWT.BORDER);
        onText.setText(defaultText);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalIndent = 6;
        gd.horizontalAlignment = SWT.FILL;
        onText.setLayoutData(gd);
        onText.setFont(FontsHolder.BASIC_CONTROLS_FONT);
        onText.setEnabled(false);
        CLabel failLabel = new CLabel(parameterArea, SWT.NONE);
        failLabel.setText(Messages.getString("editors.alarm.failLabel"));
        gd = new GridData();
        gd.horizontalIndent = 10;
        gd.heightHint = 21;
        failLabel.setLayoutData(gd);
        failLabel.setBottomMargin(7);
        failLabel.setBackground(ColorHolder.parametersBackgroundColor);
        failLabel.setFont(FontsHolder.BOLD_8_FONT);
        failText = new Text(parameterArea, SWT.SINGLE | SWT.BORDER);
        failText.setText(defaultText);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalIndent = 6;
        gd.horizontalAlignment = SWT.FILL;
        failText.setLayoutData(gd);
        failText.setFont(FontsHolder.BASIC_CONTROLS_FONT);
        failText.setEnabled(false);
        CLabel msg1Label = new CLabel(parameterArea, SWT.NONE);
        msg1Label.setText(Messages.getString("editors.alarm.msg1Label"));
        gd = new GridData();
        gd.horizontalIndent = 10;
        gd.heightHint = 21;
        msg1Label.setLayoutData(gd);
        msg1Label.setBottomMargin(7);
        msg1Label.setBackground(ColorHolder.parametersBackgroundColor);
        msg1Label.setFont(FontsHolder.BOLD_8_FONT);
        msg1Text = new Text(parameterArea, SWT.SINGLE | SWT.BORDER);
        msg1Text.setText(defaultText);
        // The two message texts accept at most 14 characters each.
        msg1Text.setTextLimit(14);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalIndent = 6;
        gd.horizontalAlignment = SWT.FILL;
        msg1Text.setLayoutData(gd);
        msg1Text.setFont(FontsHolder.BASIC_CONTROLS_FONT);
        msg1Text.setEnabled(false);
        CLabel msg2Label = new CLabel(parameterArea, SWT.NONE);
        msg2Label.setText(Messages.getString("editors.alarm.msg2Label"));
        gd = new GridData();
        gd.horizontalIndent = 10;
        gd.heightHint = 21;
        msg2Label.setLayoutData(gd);
        msg2Label.setBottomMargin(7);
        msg2Label.setBackground(ColorHolder.parametersBackgroundColor);
        msg2Label.setFont(FontsHolder.BOLD_8_FONT);
        msg2Text = new Text(parameterArea, SWT.SINGLE | SWT.BORDER);
        msg2Text.setText(defaultText);
        msg2Text.setTextLimit(14);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.horizontalAlignment = SWT.FILL;
        gd.horizontalIndent = 6;
        msg2Text.setLayoutData(gd);
        msg2Text.setFont(FontsHolder.BASIC_CONTROLS_FONT);
        msg2Text.setEnabled(false);
        // Registered on every descendant, so any click or focus change in the parameter area
        // reaches mouseDown, focusGained and focusLost.
        addMouseListeners(parameterArea);
        
    }
    
    /**
     * The recursion adds both listeners to element and to every nested child that exists at call
     * time; controls added later get neither.
     */
    private void addMouseListeners(Control element) {
        element.addMouseListener(this);
        element.addFocusListener(this);
        if (element instanceof Composite) {
            Control[] children = ((Composite)element).getChildren();
            for (Control child : children) {
                addMouseListeners(child);
            }
        }
        
    }

    /**
     * Compares the live state with the snapshot in a fixed order and returns true at the first
     * difference. The order is: input count, each input through equalInputs, config node
     * properties, the eight circuit names from the overview, the DEL_TXT_MSG text, then each
     * object's group addresses. It returns false only when every check passes.
     */
    private boolean anyChanges() {
        boolean changed = false;
        //change in inputs
        int inputCountBefore = tempInputs.size();
        int inputCountAfter = appl.getCount();
        if (inputCountAfter != inputCountBefore) {
            return true; //count of inputs changed
        }
        for (int i = 0; i < inputCountAfter; i++) {
            if (!equalInputs(tempInputs.get(i), (Input)appl.getElements().get(i))) {
                return true;
            }
        }
        
        //change in config node
        Hashtable<String, Object> beforeProperties = tempNode.getProperties();
        Hashtable<String, Object> afterProperties = appl.getNode().getProperties();
        if (beforeProperties == null) {
            beforeProperties = new Hashtable<String, Object>();
        }
        if (afterProperties == null) {
            afterProperties = new Hashtable<String, Object>();
        }
        if (beforeProperties.size() != afterProperties.size()) {
            return true;
        }
        for (String key : beforeProperties.keySet()) {
            if (!afterProperties.containsKey(key)) {
                return true; // key removed
            }
            Object oldValue = beforeProperties.get(key);
            Object newValue = afterProperties.get(key);
            if (oldValue != newValue) {
                return true;
            }
        }
        for (String key : afterProperties.keySet()) {
            if (!beforeProperties.containsKey(key)) {
                return true; // key added
            }
        }
        
        //circuit names
        String[] circuitNamesAfter = overviewComposite.getCircuitNames();
        for (int i = 0; i < 8; i++) {
            if (!circuitNamesAfter[i].equals(tempCircuitNames[i])) {
                return true;
            }
        }
        
        //text delete
        String manProp = manager.get(appl, "DEL_TXT_MSG");
        String localProp = tempLocal.get("DEL_TXT_MSG");
        // Both null means no text on either side and so no change. One null, or two strings that
        // differ, counts as a change.
        if (manProp != null || localProp != null) {
            if (manProp == null || localProp == null) {
                return true;
            }
            if (!manProp.equals(localProp)) {
                return true;
            }
        }
        
        //changes in GAs
        Hashtable<Integer, Vector<GroupAddress>> changes = appl.getObjectsGAs();
        // Only object indices present in the baseline are checked. For each one, the sizes must
        // match and every address must appear on the other side, so order does not matter.
        // Example: [a, b] against [b, a] is equal, while [a, b] against [a, c] is a change.
        for (Integer index : tempObjectGAs.keySet()) {
            Vector<GroupAddress> tempAddresses = tempObjectGAs.get(index);
            Vector<GroupAddress> changedAddresses = changes.get(index);
            if (tempAddresses.size() != changedAddresses.size()) {
                return true;
            }
            for (int i = 0; i < tempAddresses.size(); i++) {
                GroupAddress ga = tempAddresses.get(i);
                if (!changedAddresses.contains(ga)) {
                    return true;
                }
            }
            for (int i = 0; i < changedAddresses.size(); i++) {
                GroupAddress ga = changedAddresses.get(i);
                if (!tempAddresses.contains(ga)) {
                    return true;
                }
            }
        }
        return changed;
    }
    
    /**
     * GAs and texts may be null on either side, and a null on only one side counts as a change.
     */
    private boolean equalInputs(Input first, Input second) {
        // Checks fields in order and returns false at the first difference: sensor GA, enable GA,
        // circuit, monitoring, type entry, then the five texts. The texts use Objects.equals, so
        // two nulls count as equal.
        GroupAddress ga1 = first.getGAsensor();
        GroupAddress ga2 = second.getGAsensor();
        if (ga1 != null || ga2 != null) {
            if (ga1 == null || ga2 == null) {
                return false; //changes in GA set
            }
            else {
                if (!ga1.equals(ga2)) {
                    return false;
                }
            }
        }
        ga1 = first.getGAenable();
        ga2 = second.getGAenable();
        if (ga1 != null || ga2 != null) {
            if (ga1 == null || ga2 == null) {
                return false; //changes in GA set
            }
            else {
                if (!ga1.equals(ga2)) {
                    return false;
                }
            }
        }
        //circuit
        if (first.getCircuit() != second.getCircuit()) {
            return false;
        }
        //monitoring
        if (first.getMonitoring() != second.getMonitoring()) {
            return false;
        }
        //type entry
        if (first.getTypeEntry() != second.getTypeEntry()) {
            return false;
        }
        //Description
        if (!java.util.Objects.equals(first.getDescr(), second.getDescr())) {
            return false;
        }
        //On
        if (!java.util.Objects.equals(first.getOn(), second.getOn())) {
            return false;
        }
        //Failure
        if (!java.util.Objects.equals(first.getFailure(), second.getFailure())) {
            return false;
        }        //Message 1
        if (!java.util.Objects.equals(first.getAtReleasing(), second.getAtReleasing())) {
            return false;
        }        //Message 2
        if (!java.util.Objects.equals(first.getAtFailure(), second.getAtFailure())) {
            return false;
        }                                        
        return true;
    }
    
    /**
     * Retakes the snapshot after a successful store, so the next Apply compares against what was
     * just saved. It mirrors the constructor, except that tempInputs is cloned from appl's current
     * elements instead of during loading.
     */
    private void reloadTempData() {
        tempNode.clearAll();
        appl.getNode().copyTo(tempNode);
        tempInputs.clear();
        Vector<Input> elems = appl.getElements();
        for (Input i: elems) {
            tempInputs.add(i.clone());
        }
        // Trims or pads the list to appl.getCount(), the count that anyChanges compares the list
        // size with.
        tempInputs.setSize(appl.getCount());
        
        tempLocal.clear();
        String manProp = manager.get(appl, "DEL_TXT_MSG");
        if (manProp != null) {
            tempLocal.put("DEL_TXT_MSG", manProp);
        }
        tempCircuitNames = new String[8];
        for (int i = 0; i < 8; i++) {
            manProp = manager.get(appl, "Circuit" + (i + 1) + ".Name");
            if (manProp == null) {
                manProp = DEFAULT_TEXT;
            }
            tempCircuitNames[i] = (manProp == null) ? "" : manProp;
        }
        
        tempObjectGAs.clear();
        Hashtable<Integer, Vector<GroupAddress>> objectsGAs = appl.getObjectsGAs();
        for (Integer index : objectsGAs.keySet()) {
            Vector<GroupAddress> addresses = (Vector<GroupAddress>)objectsGAs.get(index).clone();
            tempObjectGAs.put(index, addresses);
        }
    }
    
    /**
     * Dispatches the dialog buttons and the two parameter combos. Apply rebuilds the message tree
     * before checking for changes. Apply and OK store only when anyChanges finds a difference,
     * then refresh the template editor's object tree and retake the snapshot. OK and Cancel
     * dispose the shell; gathered operations that were never stored are cancelled in atClose.
     */
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == helpButton) {
            HelpUtil.openHelp("modal_alarmcu"); //$NON-NLS-1$
        } else if (e.widget instanceof Button) {
            Button button = (Button)e.widget;
            if (button == applyButton) {
                refreshMessageTree();
            }
            if ((button == applyButton) ||(button == okButton)) {
                if (anyChanges()) {
                    updateVisibles();
                    storeData();
                    EditorArea.getTemplateEditor().refreshObjectTree();
                    reloadTempData();
                }
            }
            if (button == okButton) {
                shell.dispose();
                return;
            } else if (button == cancelButton) {
                shell.dispose();
            }
        }
        else if (e.widget instanceof Combo) {
            Combo combo = (Combo)e.widget;
            // Combo changes are written straight into the element at lastMarked without waiting
            // for Apply; anyChanges later finds them against the snapshot.
            if (combo == monitorCombo) {
                ((Input)appl.getElements().get(lastMarked)).setMonitoring(monitorCombo.getSelectionIndex());
            }
            else if (combo == typeCombo) {
                ((Input)appl.getElements().get(lastMarked)).setTypeEntry(typeCombo.getSelectionIndex());
            }
        }

    }
    
    /**
     * Executes one UpdateOperation covering all elements and commits every gathered operation for
     * appl. It then opens a new gathering session at once, so later edits are gathered again and
     * can still be cancelled on close.
     */
    private void storeData() {
        DoManager.getInstance().execute(
            new UpdateOperation(com.zennotec.ipp.editors.core.Messages.getString("editors.writeDataOp") + " " + Messages.getString("editors.alarm.titleBarName"),
            appl, this, appl.getElements()));
        DoManager.getInstance().executeGatheredOperations(appl);
        DoManager.getInstance().startGatherOperations(appl);
    }
    
    /**
     * Number of elements in appl; addElement uses it for the row colour and the row label number.
     */
    public int getContactsCount() {
        return appl.getElements().size();
    }

    public void addDataElement(Input info) {
        appl.addElement(info);
    }
    
    public AlarmApplication getApplication() {
        return appl;
    }
    
    /**
     * Releases what the editor owns: the actions and overview composites, the key filter and the
     * two row colours. Any operations gathered since the last store are cancelled here rather than
     * committed.
     */
    @Override
    public void atClose() {
        super.atClose();
        if (actionsComposite != null) {
            actionsComposite.removeMetaDataListeners();
            actionsComposite.dispose();
        }
        if (overviewComposite != null) {
            overviewComposite.dispose();
        }
        display.removeFilter(SWT.KeyDown, this);
        backgroundOne.dispose();
        backgroundTwo.dispose();
        DoManager.getInstance().cancelGatheredOperations(appl);
    }
    
    /**
     * The three open methods are the entry points for the overview's tabs; each one switches the
     * view and then lays out the shared parent again.
     */
    public void openGeneralSettings() {
        setGeneralSettings();
        disposalParent.layout(true, true);
    }

    public void openObjectsOverview() {
        setObjects();
        disposalParent.layout(true, true);
    }
    
    public void openContactsOverview() {
        loadAssignments();
        disposalParent.layout(true, true);
    }

    /**
     * Shows the objects view and hides the parameter area and the other views. The first call
     * builds the tree area. Later calls show it again and rebuild its trees through
     * refreshMessageTree, so the trees reflect edits made in the contacts view.
     */
    private void setObjects() {
        setWorkspaceTitle(com.zennotec.ipp.editors.core.Messages.getString("editors.Objects"));
        if (parameterArea != null) {
            GridData paramGD = (GridData)parameterArea.getLayoutData();
            paramGD.exclude = true;
            parameterArea.setLayoutData(paramGD);
            parameterArea.setVisible(false);
            parameterArea.getParent().layout(true);
        }
        headerComposite.redraw();
        headerComposite.update();
        if (disposalComposite2 != null) {
            GridData paramGD = (GridData)disposalComposite2.getLayoutData();
            paramGD.exclude = true;
            disposalComposite2.setLayoutData(paramGD);
            disposalComposite2.setVisible(false);
            disposalComposite2.getParent().layout(true);
        }
        if (disposalComposite != null) {
            GridData paramGD = (GridData)disposalComposite.getLayoutData();
            paramGD.exclude = true;
            disposalComposite.setLayoutData(paramGD);
            disposalComposite.setVisible(false);
            disposalComposite.getParent().layout(true);
        }
        if (disposalComposite3 == null) {
            //initialize
            disposalComposite3 = new Composite(disposalParent, SWT.NONE);
            GridLayout gl = new GridLayout(1, false);
            gl.marginBottom = 8;
            gl.marginHeight = 0;
            gl.marginTop = 0;
            gl.marginLeft = 0;
            gl.marginWidth = 0;
            gl.marginRight = 30;
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            disposalComposite3.setLayout(gl);
            GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            disposalComposite3.setLayoutData(gd);
            disposalComposite3.setBackground(ColorHolder.backgroundPageColor);
           
            Composite temp = new Composite(disposalComposite3, SWT.NONE);
            gl = new GridLayout(1, false);
            gl.marginBottom = 0;
            gl.marginHeight = 0;
            gl.marginTop = 0;
            gl.marginLeft = 0;
            gl.marginWidth = 0;
            gl.marginRight = 0;
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            temp.setLayout(gl);
            gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            temp.setLayoutData(gd);
            temp.setBackground(ColorHolder.backgroundPageColor);
            temp.setBackgroundMode(SWT.INHERIT_DEFAULT);

            // Must be set before layoutObjects runs, because it paints objects and the scrolled
            // content with this colour.
            tabContentsBackground = ColorHolder.libraryBackgroundColor;
            objects = new Composite(temp, SWT.NONE);
            gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            objects.setLayoutData(gd);
            layoutObjects(objects);
        }
        else {
            GridData paramGD = (GridData)disposalComposite3.getLayoutData();
            paramGD.exclude = false;
            disposalComposite3.setLayoutData(paramGD);
            disposalComposite3.setVisible(true);
            disposalComposite3.getParent().layout(true);
            refreshMessageTree();
        }
    }
    
    /**
     * Builds a scrolled two-column area holding the object tree on the left and the circuit
     * message tree on the right, each 180 pixels wide and aligned to the top. refreshMessageTree
     * calls it again after disposing the old children.
     */
    private void layoutObjects(Composite topPanels) {
        GridLayout gl = new GridLayout(1, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        topPanels.setLayout(gl);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        topPanels.setLayoutData(gd);
        topPanels.setBackground(tabContentsBackground);
        topPanels.setBackgroundMode(SWT.INHERIT_DEFAULT);

        scrolledObjects = new ScrolledComposite(topPanels, SWT.V_SCROLL | SWT.H_SCROLL);
        // The resize listener keeps each scroll bar's page increment equal to the visible area.
        scrolledObjects.addControlListener(this);
        scrolledObjects.setLayoutData(gd);
        objectsContent = new Composite(scrolledObjects, SWT.NONE){
            //resizes itself to its preferred size before each layout
            boolean layouting = false;
            @Override
            public void layout(boolean changed, boolean all) {
                if (layouting) {
                    super.layout(changed, all);
                }
                else {
                    // With the flag set, the nested layout call below goes straight to
                    // super.layout. The content is therefore resized to its preferred size once
                    // per outer call, and the method does not recurse without end.
                    layouting = true;
                    setSize(computeSize(-1, -1));
                    AlarmEditor.this.objectsContent.layout(changed, all);
                    layouting = false;
                }
            }
        };
        scrolledObjects.setContent(objectsContent);
        objectsContent.setBackground(tabContentsBackground);
        objectsContent.setBackgroundMode(SWT.INHERIT_DEFAULT);
        gl = new GridLayout(2, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 6;
        gl.marginBottom = 6;
        gl.marginLeft = 6;
        gl.marginRight = 6;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 8;
        objectsContent.setLayout(gl);
        gd = new GridData();
        objectsContent.setLayoutData(gd);
        Composite treeComposite = new Composite(objectsContent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginRight = 0;
        layout.marginLeft = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        treeComposite.setLayout(layout);
        treeComposite.setBackground(ColorHolder.emptyColor);
        // If the tree cannot be built, the failure is logged and the left column stays empty,
        // while the dialog still opens.
        try {
            treeComposite.setData("editor", "Alarm Editor");
            @SuppressWarnings("unused")
            ObjectTreeItemImpl tree = new ObjectTreeItemImpl(treeComposite, display.getSystemColor(SWT.COLOR_DARK_GRAY), appl, this);
        } catch (Exception e) {
            Activator.log(IStatus.ERROR, getClass().getName() + " error setting data to tree composite", e); //$NON-NLS-1$
        }
        gd = new GridData();
        gd.widthHint = 180;
        gd.verticalAlignment = SWT.TOP;
        treeComposite.setLayoutData(gd);
        initSecondTree();
        // Sizes the content only after both trees exist; expand is never set on scrolledObjects,
        // so the content keeps whatever size is set here.
        objectsContent.setSize(objectsContent.computeSize(-1, -1));
    }

    /**
     * Builds the circuit message tree in the right column. The composite is hidden when
     * getVisibleDPs counts no circuit with a contact.
     */
    private void initSecondTree() {
        int count = 0;
        treeComposite2 = new Composite(objectsContent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginRight = 0;
        layout.marginLeft = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        treeComposite2.setLayout(layout);
        treeComposite2.setBackground(ColorHolder.emptyColor);
        try {
            treeComposite2.setData("editor", "Alarm Editor");
            new MessageCirclesTree(treeComposite2, display.getSystemColor(SWT.COLOR_DARK_GRAY), appl, this);
        } catch (Exception e) {
            Activator.log(IStatus.ERROR, getClass().getName() + " error setting data to tree composite2", e); //$NON-NLS-1$
        }
        GridData gd = new GridData();
        gd.widthHint = 180;
        gd.verticalAlignment = SWT.TOP;
        treeComposite2.setLayoutData(gd);
        
        count = getVisibleDPs();
        treeComposite2.setVisible((count != 0) ? true : false);
    }
    
    /**
     * Shows the general settings view, building the property tab pane on the first call and only
     * showing it again afterwards.
     */
    private void setGeneralSettings() {
        setWorkspaceTitle(com.zennotec.ipp.editors.core.Messages.getString("editors.GeneralSettings"));
        if (parameterArea != null) {
            GridData paramGD = (GridData)parameterArea.getLayoutData();
            paramGD.exclude = true;
            parameterArea.setLayoutData(paramGD);
            parameterArea.setVisible(false);
            parameterArea.getParent().layout(true);
        }
        headerComposite.redraw();
        headerComposite.update();
        if (disposalComposite2 != null) {
            GridData paramGD = (GridData)disposalComposite2.getLayoutData();
            paramGD.exclude = true;
            disposalComposite2.setLayoutData(paramGD);
            disposalComposite2.setVisible(false);
            disposalComposite2.getParent().layout(true);
        }
        if (disposalComposite3 != null) {
            GridData paramGD = (GridData)disposalComposite3.getLayoutData();
            paramGD.exclude = true;
            disposalComposite3.setLayoutData(paramGD);
            disposalComposite3.setVisible(false);
            disposalComposite3.getParent().layout(true);
        }
        if (disposalComposite == null) {
        //initialize
            disposalComposite = new Composite(disposalParent, SWT.NONE);
            GridLayout gl = new GridLayout(1, false);
            gl.marginBottom = 8;
            gl.marginHeight = 0;
            // The negative top margin pulls the tab pane up by 5 pixels.
            gl.marginTop = -5;
            gl.marginLeft = 0;
            gl.marginWidth = 0;
            gl.marginRight = 30;
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            disposalComposite.setLayout(gl);
            GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            disposalComposite.setLayoutData(gd);
            disposalComposite.setBackground(ColorHolder.backgroundPageColor);
           
            Composite temp = new Composite(disposalComposite, SWT.NONE);
            gl = new GridLayout(1, false);
            gl.marginBottom = 0;
            gl.marginHeight = 0;
            gl.marginTop = 0;
            gl.marginLeft = 0;
            gl.marginWidth = 0;
            gl.marginRight = 0;
            gl.verticalSpacing = 0;
            gl.horizontalSpacing = 0;
            temp.setLayout(gl);
            gd = new GridData(GridData.FILL, GridData.FILL, true, true);
            temp.setLayoutData(gd);
            temp.setBackground(ColorHolder.backgroundPageColor);
            temp.setBackgroundMode(SWT.INHERIT_DEFAULT);

            propMngr.createTabPane(temp);
        }
        else {
            GridData paramGD = (GridData)disposalComposite.getLayoutData();
            paramGD.exclude = false;
            disposalComposite.setLayoutData(paramGD);
            disposalComposite.setVisible(true);
            disposalComposite.getParent().layout(true);
        }
    }

    public Object getPropMngr() {
        return propMngr;
    }
    
    //FocusListener
    
    private boolean textFocused = false;
    /**
     * Set while a Text or a Combo has focus, tracked by focusGained and focusLost. handleEvent
     * ignores Delete while either flag is set, so the key edits the field instead of deleting the
     * row.
     */
    private boolean comboFocused = false;
    
    public void focusGained(FocusEvent e) {
        if (e.widget instanceof Text) {
            textFocused = true;
        }
        else if (e.widget instanceof Combo) {
            comboFocused = true;
        }
    }

    /**
     * Removes the highlight from the marked row, then writes a Text's content into that row's
     * Input; this is how parameter texts reach the model.
     */
    public void focusLost(FocusEvent e) {
        Control[] alarmElements = table.getChildren();
        if (lastMarked != -1) {
            ((AlarmElement)alarmElements[lastMarked]).paintElement(false);
        }
        if (e.widget instanceof Text) {
            Text text = (Text)e.widget;
            saveText(text);
            textFocused = false;
        }
        else if (e.widget instanceof Combo) {
            comboFocused = false;
        }
    }

    /**
     * Writes the text into the field of the element at lastMarked that matches the widget; a Text
     * that is none of the five fields changes nothing. The element is fetched first either way, so
     * lastMarked must be a valid index whenever this runs.
     */
    private void saveText(Text text) {
        String value = text.getText();
        Input input = (Input)appl.getElements().get(lastMarked);
        if (text == descrText) {
            input.setDescr(value);
        }
        else if (text == onText) {
            input.setOn(value);
        }
        else if (text == failText) {
            input.setFailure(value);
        }
        else if (text == msg1Text) {
            input.setAtReleasing(value);
        }
        else if (text == msg2Text) {
            input.setAtFailure(value);
        }
    }
    
    /**
     * Selects a row: records it as lastMarked and loads its monitoring, type and five texts into
     * the parameter controls, showing null texts as empty. setText is skipped when the text
     * already matches. The controls are enabled only if the row has a sensor GA, so the blank row
     * cannot be edited.
     */
    public void markGroup(int groupIndex) {
        lastMarked = groupIndex;
        Input info = (Input)appl.getElements().get(lastMarked);
        monitorCombo.select(info.getMonitoring());
        typeCombo.select(info.getTypeEntry());
        
        String data = java.util.Objects.toString(info.getDescr(), "");
        if (!descrText.getText().equals(data)) {
            descrText.setText(data);
        }
        data = java.util.Objects.toString(info.getOn(), "");
        if (!onText.getText().equals(data)) {
            onText.setText(data);
        }
        data = java.util.Objects.toString(info.getFailure(), "");
        if (!failText.getText().equals(data)) {
            failText.setText(data);
        }
        data = java.util.Objects.toString(info.getAtReleasing(), "");
        if (!msg1Text.getText().equals(data)) {
            msg1Text.setText(data);
        }        
        data = java.util.Objects.toString(info.getAtFailure(), "");
        if (!msg2Text.getText().equals(data)) {
            msg2Text.setText(data);
        }        
        if (info.getGAsensor() != null) {
            monitorCombo.setEnabled(true);
            typeCombo.setEnabled(true);
            descrText.setEnabled(true);
            onText.setEnabled(true);
            failText.setEnabled(true);
            msg1Text.setEnabled(true);
            msg2Text.setEnabled(true);
        }
        else {
            monitorCombo.setEnabled(false);
            typeCombo.setEnabled(false);
            descrText.setEnabled(false);
            onText.setEnabled(false);
            failText.setEnabled(false);
            msg1Text.setEnabled(false);
            msg2Text.setEnabled(false);
        }
    }
    
    /**
     * groups is kept in table order; getIndex returns -1 for a composite that was never added.
     */
    public void addGroup(Composite group) {
        groups.add(group);
    }
    
    public int getIndex(Composite group) {
        return groups.indexOf(group);
    }
    
    public int getGroupCount() {
        return groups.size();
    }

    public void controlMoved(ControlEvent e) {
    }
    
    /**
     * The page increment equals the visible client area, so a click in the bar's track scrolls by
     * one screen.
     */
    public void controlResized(ControlEvent e) {
        Object source = e.getSource();
        if (source instanceof ScrolledComposite) {
            ScrolledComposite sc = (ScrolledComposite)source;
            ScrollBar verticalBar = sc.getVerticalBar();
            if (verticalBar != null) {
                verticalBar.setPageIncrement(sc.getClientArea().height);
            }
            ScrollBar horBar = sc.getHorizontalBar();
            if (horBar != null) {
                horBar.setPageIncrement(sc.getClientArea().width);
            }
        }
        
    }

    /**
     * If the objects view was never built there is no tree to rebuild, and only disconnectGAs
     * runs. Otherwise every child of objects is disposed and layoutObjects creates fresh trees.
     */
    public void refreshMessageTree() {
        if (objects == null) {
            disconnectGAs();
            return;
        }
        Control[] children = objects.getChildren();
        for (Control child : children) {
            child.dispose();
        }
        layoutObjects(objects);
        disposalParent.layout(true, true);
    }

    /**
     * For each circuit c from 0 to 7 that has no contact, empties the address list at object index
     * 75 + c of the table returned by appl.getObjectsGAs. Example: if circuit 2 has no contact,
     * the list at index 77 is emptied.
     */
    private void disconnectGAs() {
        Hashtable<Integer, Vector<GroupAddress>> dpdGAs = appl.getObjectsGAs();
        for (int i = 75; i < 83; i++) {
            if (!getVisibleCircuits(i - 75)) {
                List<GroupAddress> addresses = dpdGAs.get(i);
                while (!addresses.isEmpty()) {
                    GroupAddress ga = addresses.get(0);
                    addresses.remove(ga);
                }
            }
        }
    }
    
    /**
     * Counts the circuits flagged in visibleCircuits; initSecondTree hides the message tree when
     * the count is 0.
     */
    private int getVisibleDPs() {
        int res = 0;
        for (int i = 0; i < 8; i++) {
            if (visibleCircuits[i]) {
                res++;
            }
        }
        return res;
    }

    /**
     * Removes one row. It updates the message count of the row's circuit, then gives each later
     * row its predecessor's background and decrements its row index, so colours keep alternating
     * and indexes stay consecutive. Finally it removes the element, the group entry and the
     * widget, and rebuilds the message tree.
     */
    public void delete(int currentRow) {
        Control[] alarmElements = table.getChildren();
        Input input = (Input)appl.getElements().get(currentRow);
        int i = input.getCircuit();
        ((AlarmElement)alarmElements[currentRow]).decrMessCircuit(i);
        for (i = alarmElements.length - 1; i >= currentRow + 1; i--) {
            alarmElements[i].setBackground(alarmElements[i - 1].getBackground());
            ((AlarmElement)alarmElements[i]).currentRow--;
        }
        appl.getElements().remove(currentRow);
        groups.remove(currentRow);
        alarmElements[currentRow].dispose();
        table.layout(true);
        table.getParent().layout(true, true);
        refreshMessageTree();
        // A full table has 30 rows and no blank row. Removing one leaves 29, and if the last
        // remaining row still has a sensor GA, a blank row is appended. Example: 30 filled rows,
        // delete row 5, 29 remain, row 28 is filled, so a blank row is added. Both branches focus
        // the row that followed the deleted one: the first reads the refreshed children, the
        // second the old array one slot further.
        if ((groups.size() == 29) && (((Input)appl.getElements().get(28)).getGAsensor() != null)) {
            addElement(null);
            alarmElements = table.getChildren();
            ((AlarmElement)alarmElements[currentRow]).forceFocus();
        }
        else {
            ((AlarmElement)alarmElements[currentRow + 1]).forceFocus();
        }
    }
    
    public void mouseDoubleClick(MouseEvent e) {
    }

    /**
     * On a click in the parameter area, saves a clicked Text first, then highlights the marked row
     * again, undoing the highlight removed in focusLost.
     */
    public void mouseDown(MouseEvent e) {
        Control[] alarmElements = table.getChildren();
        if (lastMarked != -1) {
            if (e.widget instanceof Text) {
                Text text = (Text)e.widget;
                saveText(text);
            }
            ((AlarmElement)alarmElements[lastMarked]).paintElement(true);
        }
    }
    
    public void mouseUp(MouseEvent e) {
    }
    
    /**
     * Indexes outside 0 to 7 read as false instead of throwing.
     */
    public boolean getVisibleCircuits(int index) {
        return ((index < 0) || (index >= 8)) ? false : visibleCircuits[index];
    }
    
    /**
     * Indexes outside 0 to 7 are ignored.
     */
    public void setVisibleCircuits(int index, boolean visible) {
        if ((index >= 0) && (index < 8)) {
            visibleCircuits[index] = visible;
        }
    }
    
    /**
     * Copies the current flags into visibleToShow. It is called in the constructor, after the
     * table is built, and before each store.
     */
    private void updateVisibles() {
        for (int i = 0; i < 8; i++) {
            visibleToShow[i] = visibleCircuits[i];
        }
    }
    
    /**
     * Set from outside through setFocusedAny; handleEvent only acts on Delete while it is true.
     */
    private boolean isFocusedAny = false;
    public void setFocusedAny(boolean focused) {
        isFocusedAny = focused;
    }
    
    public OverviewComposite getOverviewComposite() {
        return overviewComposite;
    }
    
    public String[] getMonitorValues() {
        return monitorValues;
    }

    /**
     * Display-wide key filter. Delete removes the marked row only if no Text or Combo has focus,
     * isFocusedAny is set, a row is marked and has a sensor GA, and the table is not disposed. The
     * blank row has no sensor GA, so it is never deleted this way.
     */
    public void handleEvent(Event event) {
        if (event.type == SWT.KeyDown) {
            if (event.keyCode == SWT.DEL) {
                if (!textFocused && !comboFocused && isFocusedAny && (lastMarked != -1) && (((Input)appl.getElements().get(lastMarked)).getGAsensor() != null) && !table.isDisposed()) {
                    Control[] alarmElements = table.getChildren();
                    ((AlarmElement)alarmElements[lastMarked]).deleteElement();
                }
            }
        }
    }

    /**
     * Operation that does nothing, executed once in the constructor at the start of the gathering
     * session. Undoing it refreshes the template editor's object tree, and it reports no changed
     * or removed objects.
     */
    class EmptyOperation extends AbstractOperation implements IDoManagerOperation {

        public EmptyOperation(String label) {
            super(label);
            // Added to DoManager's default context, the same one its other operations use for
            // undo.
            addContext(DoManager.getDefaultContext());
        }
        
        public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            return Status.OK_STATUS;
        }

        public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            return Status.OK_STATUS;
        }

        public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
            EditorArea.getTemplateEditor().refreshObjectTree();
            return Status.OK_STATUS;
        }

        public IObject getChangedIObject() {
            return null;
        }

        public List<IObject> getRemovedIObjects() {
            return null;
        }
        
    }

}
