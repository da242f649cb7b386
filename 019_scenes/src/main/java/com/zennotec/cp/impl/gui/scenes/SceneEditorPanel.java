/*
 * Shows the commands of one scene in a list and lets the user edit each command's delay and value
 * in a side panel, or switch the list into an edit mode where commands are reordered or deleted;
 * new functions can also be inserted. Selecting a row runs highlightChanged, which loads the row's
 * delay into the spin button and shows the one value editor that fits the command's data type.
 * Each editor's action event then writes back through updateValue or updateCommandDelay. Two flags
 * track unsaved work: isModifiedData for delay and value edits, saved from the bottom button
 * panel, and isModifiedOrder for list changes, saved from the header buttons. Loading and saving
 * run as long jobs and hand their widget updates back to the GUI thread through
 * QCoreApplication.invokeAndWait.
 */
package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.KLabeledComponent;
import com.zennotec.cp.app.gui.additional.KSpinButton;
import com.zennotec.cp.app.gui.additional.KSpinButtonExt;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KActionPanel;
import com.zennotec.cp.app.gui.basic.KCellPanel;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KCheckBox;
import com.zennotec.cp.app.gui.basic.KColorSelectButton;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListActionListener;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KListRow;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KPushButtonPanel;
import com.zennotec.cp.app.gui.basic.KRadioButton;
import com.zennotec.cp.app.gui.basic.KRadioGroup;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KSelectbox;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.InterruptableJob;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.scenes.CycleException;
import com.zennotec.cp.app.scenes.Scene;
import com.zennotec.cp.app.scenes.ScenesApplication;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.zennotec.cp.sys.dpe.DP2Bit;
import com.zennotec.cp.sys.dpe.DPColor;
import com.zennotec.cp.sys.dpe.DPDate;
import com.zennotec.cp.sys.dpe.DPLanguage;
import com.zennotec.cp.sys.dpe.DPTime;
import com.zennotec.cp.sys.utils.DateUtils;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QLine;

import java.util.List;

public class SceneEditorPanel extends KPanel // NO_UCD
        implements KListActionListener, KActionListener, KChangeListener {

    /**
     * Localizer message keys passed to parent.warning when saving fails with a CycleException; the
     * cycle key gets the offending path as its single parameter.
     */
    private static final String ERR_TOO_MANY_LEVELS = "SceneEditor.Message.TOO_MANY_LEVELS"; // NON-NLS
    private static final String ERR_CYCLE = "SceneEditor.Message.CYCLE"; // NON-NLS

    /**
     * Text insets for textButton; createDelayAndValuePanel picks the first set when
     * KUtils.is9Inch() is true and the second otherwise.
     */
    private static final KInsets TEXT_INSETS_9 = new KInsets(0, 12, 18, 12);
    private static final KInsets TEXT_INSETS_12 = new KInsets(0, 15, 27, 15);

    /**
     * Owning GUI, which supplies the application service, the long-job runner, panel switching and
     * the language and country resources; cleared in release.
     */
    ScenesApplicationGUI parent;

    private ApplicationLocalizer localizer;

    /**
     * Scene currently shown; set by showSceneCommands and used when saving and when opening the
     * insert function list.
     */
    Scene scene;

    /**
     * Snapshot of the list taken when edit mode starts; restoreScene puts it back, and
     * setModifiedOrder compares against it to notice when a reorder has been undone.
     */
    private ScenesCommandInfo[] sceneCommands;
    /**
     * Selected row index at the moment edit mode started, or a negative value if none;
     * restoreScene reselects it.
     */
    private int selectedSceneCommand;
    /**
     * True while delay or value edits are unsaved; change it only through setModifiedData so the
     * bottom buttons stay in step.
     */
    private boolean isModifiedData;
    /**
     * True while the list differs from the snapshot or the last save; change it through
     * setModifiedOrder, which also repaints the header buttons.
     */
    private boolean isModifiedOrder;

    KList list;
    private SceneCommandRenderer renderer;

    /**
     * List width outside edit mode (the cells up to the last cell column) and in edit mode (the
     * full parent width); their difference is the width of the hidden buttons column.
     */
    private int listWidth0;
    private int listWidth1;

    /**
     * Side panel holding the delay spinner, the value label and all value editors; hidden while
     * the list is in edit mode.
     */
    private KControlPanel delayAndValuePanel;

    /**
     * Header buttons: edit is shown outside edit mode, back and save replace it while editing.
     */
    private KPushButton editHeaderButton;
    private KPushButton saveHeaderButton;
    private KPushButton backHeaderButton;

    private KSpinButton spinButton;
    private KLabeledComponent labeledSpinButton;

    private KLabel valueLabel;

    /**
     * Value editors, all placed at the same height below valueLabel; highlightChanged keeps at
     * most one of them visible.
     */
    private KActionPanel radioButtonPanel;
    private KRadioButton radioButtonOn;
    private KRadioButton radioButtonOff;

    private KSelectbox selectbox;

    private KPushButton textButton;

    private KSpinButtonExt spinExtButton;

    private KColorSelectButton colorSelectButton;

    /**
     * Created on first use by updateTextValue.
     */
    private EditFieldDialogHandler editFieldDialogHandler;

    /**
     * Two-button panel at the bottom of the side panel: button 0 returns to the overview, button 1
     * saves delay and value edits and is enabled only while isModifiedData is true.
     */
    private KPushButtonPanel backSaveButton;

    /**
     * The list must be built before the side panel, because createDelayAndValuePanel reads the
     * list's column titles for its labels.
     */
    public SceneEditorPanel(ScenesApplicationGUI parent, QSizeF parentSize) {
        super("Scene Editor Panel", true);
        this.parent = parent;
        localizer = parent.appService.getLocalizer();
        createList(parentSize);
        createDelayAndValuePanel(parentSize);
    }

    /**
     * Drops every widget, data and parent reference before the superclass release.
     */
    @Override
    protected void release() {
        editFieldDialogHandler = null;
        scene = null;
        sceneCommands = null;
        editHeaderButton = null;
        saveHeaderButton = null;
        backHeaderButton = null;
        renderer = null;
        list = null;
        spinButton = null;
        valueLabel = null;
        radioButtonOn = null;
        radioButtonOff = null;
        selectbox = null;
        textButton = null;
        spinExtButton = null;
        backSaveButton = null;
        delayAndValuePanel = null;
        colorSelectButton = null;
        localizer = null;
        parent = null;
        super.release();
    }

    /**
     * Prepares the widgets for a new scene on the calling thread, then loads the scene's functions
     * in a long job if the application has not loaded them yet. The list is filled back on the GUI
     * thread; with commands, row 0 is selected and its editors shown, otherwise all editors are
     * hidden. Passing true for isLongJobExecuting makes a language value query
     * isLanguageCountryLoaded with null rather than the list.
     */
    public void showSceneCommands(final Scene scene) {
        this.scene = scene;

        // Delay format of the scene: the renderer formats delays to match and the spin button gets
        // the corresponding separator character.
        boolean isHM = ScenesApplicationGUI.isHM(scene);
        renderer.setHMDelay(isHM);
        spinButton.setSeparatorChar(isHM ? (byte) 0 : (byte) 2);

        // A freshly shown scene has no unsaved edits, so save is disabled and back is highlighted.
        setModifiedData(false);

        list.removeAllElements();

        // No rows are present yet, so delete-all starts disabled.
        renderer.deleteAllButton.setEnabled(false);

        parent.executeLongJob(
                new InterruptableJob() {
                    public void run() {
                        // Runs on the long-job thread, so loading functions does not block the
                        // GUI.
                        ScenesApplication application = (ScenesApplication) SceneEditorPanel.this.parent.appService;
                        if (!application.areFunctionsLoaded(scene)) {
                            application.loadFunctions(scene);
                        }
                        final ScenesCommandInfo[] data = scene.getCommands();
                        // Widget changes must happen on the Qt GUI thread; invokeAndWait blocks
                        // this job until they are done.
                        QCoreApplication.invokeAndWait(
                                new QTRunnable() {
                                    public void safeRun() {
                                        list.setElements(data);

                                        if ((data != null) && (data.length > 0)) {
                                            list.setSelectedRow(0);
                                            list.scrollToChild(0);
                                            highlightChanged(list, 0, data[0], true);

                                            // Disables the up button of the first row and the down
                                            // button of the last row, since those moves are
                                            // impossible.
                                            enableSortButtons(false);
                                        } else {
                                            highlightChanged(list, -1, null, true);
                                        }
                                    }
                                });
                    }

                    public void interrupt() {
                    }
                },
                "Loading Commands for Scene: " + scene.getDisplayName(),
                list);
    }

    /**
     * Inserts the chosen functions and marks the order as modified. With no selection the
     * functions are appended and row 0 is selected; otherwise they go in at the selected index.
     */
    public void insertFunction(final ScenesCommandInfo[] result) {
        parent.executeLongJob(
                new InterruptableJob() {
                    public void run() {
                        QCoreApplication.invokeAndWait(
                                new QTRunnable() {
                        public void safeRun() {
                                    // Re-enables the sort buttons on the current first and last
                                    // rows before the list changes, so a row that stops being
                                    // first or last keeps working buttons; the call after the
                                    // insert disables them on the new ends.
                                    enableSortButtons(true);
                                    int selection = list.getSelectedIndex();
                                    if (selection < 0) {
                                        list.addElements(result);
                                        list.setSelectedRow(0);
                                        list.scrollToChild(0);
                                        highlightChanged(list, 0, list.getSelectedElement());
                                    } else {
                                        // Walking the array backwards while inserting at one fixed
                                        // index keeps the block in its original order, provided
                                        // each insert goes before the element already at that
                                        // index. For result [A, B] and selection 3, B goes in at
                                        // 3, then A at 3, giving A, B from index 3.
                                        for (int i = result.length - 1; i >= 0; i--) {
                                            list.addElement(result[i], selection);
                                        }
                                    }
                                    setModifiedOrder(true);

                                    enableSortButtons(false);
                                }
                            });
                    }

                    public void interrupt() {
                    }
                },
                "Function Insert",
                list);
    }

    /**
     * Called with the language and country codes picked on the language panel; the two codes are
     * joined into one string for the DPLanguage value of the selected command.
     */
    public void updateLanguageCountry(String codeLanguage, String codeCountry) {
        updateValue(
                (ScenesCommandInfo) list.getSelectedElement(),
                new DPLanguage(codeLanguage + codeCountry));
    }

    /**
     * Builds the four-column list and the three header buttons. The first three columns share
     * listWidth0: name takes half the full width, delay fits a sample delay string plus the column
     * inset on both sides, and value gets the rest. For listWidth1 800, listWidth0 600 and delay
     * 80, the widths are 400, 80 and 120, and the hidden fourth column is 200.
     */
    private void createList(QSizeF parentSize) {
        renderer = new SceneCommandRenderer(localizer, this);

        listWidth0 = (int) GUIConstants.getCellSize(1, GUIConstants.getLastCellColumn()).width();
        listWidth1 = (int) parentSize.width();

        KListColumn[] columns = new KListColumn[4];
        int widthName = listWidth1 / 2;
        int widthDelay = new QFontMetrics(KSkinManager.getFont("SelectionList", "Font")).width("00::00")
                + (renderer.getInsetBetweenColumns() * 2);
        int widthValue = listWidth0 - widthName - widthDelay;
        columns[0] = new KListColumn(
                localizer.getLocalizedProperty("List.EditScene.Header.Selection"),
                null, widthName, false);
        columns[0].setMinWidth(widthName);
        ((KPushButton) columns[0]).setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
        columns[1] = new KListColumn(
                localizer.getLocalizedProperty("List.EditScene.Header.Delay"),
                null, widthDelay, false);
        columns[1].setMinWidth(widthDelay);
        ((KPushButton) columns[1]).setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
        columns[2] = new KListColumn(
                localizer.getLocalizedProperty("List.EditScene.Header.Value"),
                null, widthValue, false);
        columns[2].setMinWidth(widthValue);
        ((KPushButton) columns[2]).setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
        int widthButtons = listWidth1 - listWidth0;
        columns[3] = new KListColumn("", null, widthButtons, false);
        columns[3].setMinWidth(widthButtons);
        ((KPushButton) columns[3]).setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
        // The buttons column is shown only in edit mode, when switchListEditMode widens the list
        // to listWidth1.
        columns[3].setVisible(false);
        list = new KList(columns, renderer, true);
        list.addKListActionListener(this);
        list.setBounds(0.0, 0.0, listWidth0, parentSize.height());
        list.setSecondHeaderVisible(false);
        add(list);

        editHeaderButton = new KPushButton((String) null, false);
        editHeaderButton.setIcon(KSkinManager.getImage("08", "006"));
        editHeaderButton.addKActionListener(this);

        saveHeaderButton = new KPushButton((String) null, false);
        saveHeaderButton.setIcon(KSkinManager.getImage("08", "002"));
        saveHeaderButton.addKActionListener(this);

        backHeaderButton = new KPushButton((String) null, false);
        backHeaderButton.setIcon(KSkinManager.getImage("08", "005"));
        backHeaderButton.addKActionListener(this);

        // Outside edit mode only the edit button is shown in the header.
        list.setHeaderButtons(new KPushButton[]{editHeaderButton});
    }

    /**
     * Builds the side panel: the back and save buttons at the bottom, the labeled delay spinner,
     * the value label and one editor per kind of value. Everything except the bottom buttons
     * starts hidden until a row is highlighted.
     */
    private void createDelayAndValuePanel(QSizeF parentSize) {
        delayAndValuePanel = new KControlPanel("Delay and Value panel");
        delayAndValuePanel.setPos(GUIConstants.getCellLocation(0, GUIConstants.getLastCellColumn()));
        delayAndValuePanel.setSize(GUIConstants.getApplicationButtonSize().width(), parentSize.height());

        backSaveButton = new KPushButtonPanel(2);
        backSaveButton.setShadow(null);
        backSaveButton.setRounded(0);
        // The button panel is shrunk by its function line height and that line is removed, so the
        // gradients span only the remaining height and the panel sits flush at the bottom of the
        // side panel.
        int height = (int) backSaveButton.getHeight() - backSaveButton.getFunctionLineHeight();
        backSaveButton.setFunctionLineHeight(0);
        backSaveButton.setBackgroundBrush(
                new QBrush(KSkinManager.getLinearGradient(
                        "ControlFrame", "Function Area Background", // NON-NLS
                        0, 0, 0, height)));
        backSaveButton.setDisabledBackgroundBrush(
                new QBrush(KSkinManager.getLinearGradient(
                        "ControlFrame", "Disabled Function Area Background", // NON-NLS
                        0, 0, 0, height)));
        backSaveButton.setPushButtonIcon(0, KSkinManager.getImage("06", "139")); // NON-NLS
        backSaveButton.setPushButtonIcon(1, KSkinManager.getImage("06", "114")); // NON-NLS
        // Save starts disabled; setModifiedData enables it once a delay or value changes.
        backSaveButton.setPushButtonEnabled(1, false);
        backSaveButton.setPushButtonHighlighted(0, true);
        backSaveButton.setPushButtonHighlighted(1, true);
        backSaveButton.addKActionListener(this);
        backSaveButton.setHeight(height);
        backSaveButton.setY(delayAndValuePanel.getHeight() - height);
        backSaveButton.setSeparator(true);
        delayAndValuePanel.add(backSaveButton);

        // The separator line is drawn two pixels above the button panel, across the full panel
        // width.
        int separatorY = (int) backSaveButton.y() - 2;
        delayAndValuePanel.setSeparator(
                new QLine(
                        0, separatorY,
                        (int) delayAndValuePanel.getWidth(), separatorY));

        boolean is9Inch = KUtils.is9Inch();
        spinButton = new KSpinButton((byte) 0, false, false);
        spinButton.setShadow(null);
        spinButton.setRounded(0);
        spinButton.addKActionListener(this);
        spinButton.setMaxHours(100);
        // The label text is the list's delay column title, so the side panel uses the same wording
        // as the list header.
        labeledSpinButton = new KLabeledComponent(spinButton, list.getColumn(1).getText(), 11);
        delayAndValuePanel.add(labeledSpinButton);
        labeledSpinButton.setVisible(false);
        spinButton.setHighlighted(true);

        spinExtButton = new KSpinButtonExt(false);
        spinExtButton.setShadow(null);
        spinExtButton.setRounded(0);
        spinExtButton.addKActionListener(this);
        spinExtButton.setVisible(false);
        spinExtButton.setHighlighted(true);

        // The value label copies the delay label's insets, alignment, font, colour and size so
        // both labels look alike; every value editor is then placed directly below it at y.
        KLabel spinButtonLabel = (KLabel) labeledSpinButton.getLabel();
        valueLabel = new KLabel(list.getColumn(2).getText());
        valueLabel.setTextInsets(spinButtonLabel.getTextInsets());
        valueLabel.setVerticalAlignment(spinButtonLabel.getVerticalAlignment());
        valueLabel.setFont(spinButtonLabel.getFont());
        valueLabel.setForeground(spinButtonLabel.getForeground());
        valueLabel.setSize(spinButtonLabel.getWidth(), spinButtonLabel.getHeight());
        valueLabel.setPos(GUIConstants.getCellLocation(2, 0));
        delayAndValuePanel.add(valueLabel);
        valueLabel.setVisible(false);
        double y = valueLabel.y() + valueLabel.getHeight();
        spinExtButton.setY(y);
        delayAndValuePanel.add(spinExtButton);

        // Panel grouping the two radio buttons; its mapActionEvent returns null for every event,
        // while the buttons report to this class through their own listeners.
        radioButtonPanel = new KActionPanel("Radio Buttons", false) {
            @Override
            protected KAction mapActionEvent(int kType, KAction action) {
                return null;
            }
        };
        radioButtonPanel.setBackgroundBrush(
                new QBrush(KSkinManager.getLinearGradient(
                        "PushButton", "Background", 0, 0, 0, 1))); // NON-NLS
        radioButtonPanel.setDisabledBackgroundBrush(
                new QBrush(KSkinManager.getLinearGradient(
                        "PushButton", "Disabled Background", 0, 0, 0, 1))); // NON-NLS
        radioButtonPanel.setFunctionLineHeight(spinButton.getFunctionLineHeight());
        radioButtonPanel.setSizeInCells(1, 2);
        radioButtonPanel.setY(y);
        delayAndValuePanel.add(radioButtonPanel);
        radioButtonPanel.setVisible(false);

        KRadioGroup radioGroup = new KRadioGroup();

        radioButtonOn = new KRadioButton(null);
        radioButtonOn.setHighlightInList(true);
        radioButtonOn.setSizeInCells(1, 1);
        radioButtonOn.addKActionListener(this);
        radioButtonOn.setGroup(radioGroup);
        radioButtonPanel.add(radioButtonOn);
        radioButtonOn.setHighlighted(true);

        radioButtonOff = new KRadioButton(null);
        radioButtonOff.setHighlightInList(true);
        radioButtonOff.setSizeInCells(1, 1);
        radioButtonOff.addKActionListener(this);
        radioButtonOff.setPos(GUIConstants.getCellLocation(1, 0));
        radioButtonOff.setGroup(radioGroup);
        radioButtonPanel.add(radioButtonOff);
        radioButtonOff.setHighlighted(true);

        selectbox = new KSelectbox();
        selectbox.setShadow(null);
        selectbox.setRounded(0);
        selectbox.setSizeInCells(1, 1);
        // The select box reports through KChangeListener rather than an action listener;
        // stateChanged handles it.
        selectbox.addKChangeListener(this);
        selectbox.setY(y);
        delayAndValuePanel.add(selectbox);
        selectbox.setVisible(false);
        selectbox.setHighlighted(true);

        textButton = new KPushButton("", false, true);
        textButton.setShadow(null);
        textButton.setRounded(0);
        textButton.setSizeInCells(1, 1);
        textButton.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
        textButton.setVerticalAlignment(KComponent.ALIGNMENT_BOTTOM);
        textButton.addKActionListener(this);
        textButton.setY(y);
        textButton.setInsets(is9Inch ? TEXT_INSETS_9 : TEXT_INSETS_12);
        delayAndValuePanel.add(textButton);
        textButton.setVisible(false);
        textButton.setHighlighted(true);

        colorSelectButton = new KColorSelectButton(localizer.getLocalizedProperty("Button.OK"));
        colorSelectButton.setY(y);
        colorSelectButton.setVisible(false);
        colorSelectButton.setKActionListener(this);
        delayAndValuePanel.add(colorSelectButton);

        add(delayAndValuePanel);
    }

    /**
     * Only releases act; rising edges and long presses are ignored, and releasedLong behaves like
     * releasedShort.
     */
    public void risingEdge(KAction action) {
        // Do Nothing
    }

    public void longPress(KAction action) {
        // Do Nothing
    }

    public void releasedLong(KAction action) {
        releasedShort(action);
    }

    /**
     * Dispatches every button release. Row buttons carry their command and are told apart by
     * action type: 13 deletes, 11 moves up, 12 moves down. For the bottom panel, type 6 returns to
     * the overview and type 7 saves, but only when delay or value edits are pending. Other sources
     * are matched by identity to the header buttons, the renderer's insert and delete-all buttons,
     * and the value editors.
     */
    public void releasedShort(KAction action) {
        Object component = action.getSource();
        if (component instanceof UpDownDeleteButtons) {
            ScenesCommandInfo scenesCommandInfo =
                    ((UpDownDeleteButtons) component).getScenesCommandInfo();
            int actionType = action.getActionType();
            if (actionType == 13) {
                deleteSceneCommandInfo(scenesCommandInfo);
            } else if (actionType == 11) {
                upSceneCommandInfo(scenesCommandInfo);
            } else if (actionType == 12) {
                downSceneCommandInfo(scenesCommandInfo);
            }
        } else {
            if (component == backSaveButton) {
                int actionType = action.getActionType();
                if (actionType == 6) {
                    parent.showOverviewPanel(true);
                } else if (actionType == 7) {
                    if (isModifiedData) {
                        saveScene(false);
                    }
                }
            } else if (component == editHeaderButton) {
                switchListEditMode(true);
            } else if (component == saveHeaderButton) {
                if (isModifiedOrder) {
                    saveScene(true);
                }
            } else if (component == backHeaderButton) {
                // Leaving edit mode without saving puts the snapshot back before the mode switch
                // clears the modified flag.
                restoreScene();
                switchListEditMode(false);
            } else if (component == renderer.insertFunctionButton) {
                parent.showInsertFunctionList(scene);
            } else if (component == renderer.deleteAllButton) {
                deleteAllSceneCommandInfos();
            } else if (component == spinButton) {
                updateCommandDelay();
            } else if (component == spinExtButton) {
                updateDateTimeValue();
            } else if (component == radioButtonOn || component == radioButtonOff) {
                updateBooleanValue();
            } else if (component == selectbox) {
                updateDPBit2Value();
            } else if (component == textButton) {
                updateTextValue();
            } else if (component == colorSelectButton) {
                updateColorValue();
            }
        }
    }

    /**
     * Removes one row and, if it was present, marks the order modified. Delete-all stays enabled
     * only while some remaining command is released; the scan stops at the first one found from
     * the bottom. The new first row loses its up button and the new last row its down button. On
     * an emptied list delete-all is disabled.
     */
    private void deleteSceneCommandInfo(ScenesCommandInfo sceneCommandInfo) {
        if (list.removeElement(sceneCommandInfo)) {
            setModifiedOrder(true);
            boolean hasReleased = false;
            if (list.getElementsCount() > 0) {
                KListRow[] rows = list.getSortedRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    ScenesCommandInfo command = (ScenesCommandInfo) rows[i].getRowElement();
                    if (command.isReleased()) {
                        hasReleased = true;
                        break;
                    }
                }

                enableSortButton(rows[0], true, false);
                enableSortButton(rows[rows.length - 1], false, false);
            }
            renderer.deleteAllButton.setEnabled(hasReleased);
        }
    }

    /**
     * Removes every released command from the sorted rows, then disables the end sort buttons and
     * delete-all, since no released command remains. Does nothing on an empty list.
     */
    private void deleteAllSceneCommandInfos() {
        if (list.getElementsCount() > 0) {
            KListRow[] rows = list.getSortedRows();
            for (int i = rows.length - 1; i >= 0; i--) {
                ScenesCommandInfo command = (ScenesCommandInfo) rows[i].getRowElement();
                if (command.isReleased()) {
                    list.removeElement(command);
                    setModifiedOrder(true);
                }
            }

            enableSortButtons(false);

            renderer.deleteAllButton.setEnabled(false);
        }
    }

    /**
     * Sets the up button of the first sorted row and the down button of the last; with one row
     * both buttons belong to the same row. Does nothing on an empty list.
     */
    final void enableSortButtons(boolean enabled) {
        if (list.getElementsCount() > 0) {
            KListRow[] rows = list.getSortedRows();
            enableSortButton(rows[0], true, enabled);
            enableSortButton(rows[rows.length - 1], false, enabled);
        }
    }

    /**
     * Finds the row's UpDownDeleteButtons child, searching from the last child, and sets only the
     * requested button; a row without such a child is left unchanged.
     */
    private void enableSortButton(KListRow row, boolean up, boolean enabled) {
        List children = row.childItemsCP();
        for (int i = children.size() - 1; i >= 0; i--) {
            KComponent child = (KComponent) children.get(i);
            if (child instanceof UpDownDeleteButtons) {
                UpDownDeleteButtons buttons = (UpDownDeleteButtons) child;
                if (up) {
                    buttons.upButton.setEnabled(enabled);
                } else {
                    buttons.downButton.setEnabled(enabled);
                }
                break;
            }
        }
    }

    /**
     * Swaps the command with the row above; row 0 and a negative index are ignored. Sort buttons
     * are enabled on the old ends before the swap and disabled on the new ends after it.
     */
    private void upSceneCommandInfo(ScenesCommandInfo sceneCommandInfo) {
        int row = list.getElementIndex(sceneCommandInfo);
        if (row > 0) {
            enableSortButtons(true);

            list.swapRows(row, row - 1);
            setModifiedOrder(true);

            enableSortButtons(false);
        }
    }

    /**
     * Swaps the command with the row below; the last row is ignored. Sort buttons are handled as
     * in upSceneCommandInfo.
     */
    private void downSceneCommandInfo(ScenesCommandInfo sceneCommandInfo) {
        int row = list.getElementIndex(sceneCommandInfo);
        if (row < list.getElementsCount() - 1) {
            enableSortButtons(true);

            list.swapRows(row, row + 1);
            setModifiedOrder(true);

            enableSortButtons(false);
        }
    }

    /**
     * Toggles edit mode: shows or hides the buttons column and second header, sets the list width,
     * swaps the header buttons and hides the side panel while editing. Entering takes the snapshot
     * and selection used by restoreScene and setModifiedOrder.
     */
    final void switchListEditMode(boolean editMode) {
        list.getColumn(list.getColumnsCount() - 1).setVisible(editMode);
        list.setSecondHeaderVisible(editMode);

        if (editMode) {
            list.setWidth(listWidth1);
            list.setHeaderButtons(new KPushButton[]{backHeaderButton, saveHeaderButton});
            saveHeaderButton.setEnabled(false);
            sceneCommands = getSceneCommandInfos();
            selectedSceneCommand = list.getSelectedIndex();
        } else {
            list.setWidth(listWidth0);
            list.setHeaderButtons(new KPushButton[]{editHeaderButton});
        }
        // Setting the flag to true first forces setModifiedOrder(false) past its change check, so
        // the save button and header brushes are reset even when the order was already unmodified.
        isModifiedOrder = true;
        setModifiedOrder(false);

        delayAndValuePanel.setVisible(!editMode);
    }

    /**
     * Restores the snapshot and its selection only when the order changed. Otherwise, if the
     * snapshot is null or empty, the editors are hidden.
     */
    private void restoreScene() {
        if (isModifiedOrder) {
            renderer.deleteAllButton.setEnabled(false);

            list.setElements(sceneCommands);
            if (selectedSceneCommand < 0) {
                highlightChanged(list, -1, null, false);
            } else {
                list.setSelectedRow(selectedSceneCommand);
            }

            enableSortButtons(false);
        } else if (sceneCommands == null || sceneCommands.length == 0) {
            highlightChanged(list, -1, null, false);
        }
    }

    /**
     * Saves the current list to the scene in a long job. On success both modified flags are
     * cleared; from edit mode the list leaves edit mode and selects row 0 if nothing is selected,
     * otherwise the panel returns to the overview. isEditMode tells the header save apart from the
     * bottom save.
     */
    private void saveScene(final boolean isEditMode) {
        parent.executeLongJob(
                new InterruptableJob() {
                    public void run() {
                        try {
                            scene.saveScene(getSceneCommandInfos());

                            QCoreApplication.invokeAndWait(
                                    new QTRunnable() {
                                        public void safeRun() {
                                            setModifiedData(false);
                                            setModifiedOrder(false);
                                            if (isEditMode) {
                                                switchListEditMode(false);

                                                int selection = list.getSelectedIndex();
                                                if (selection == -1) {
                                                    if (list.getElementsCount() > 0) {
                                                        list.setSelectedRow(0);
                                                        list.scrollToChild(0);
                                                        highlightChanged(list, 0, list.getSelectedElement());
                                                    } else {
                                                        highlightChanged(list, -1, null);
                                                    }
                                                }
                                            } else {
                                                parent.showOverviewPanel(true);
                                            }
                                        }
                                    });

                        } catch (CycleException ex) {
                            // A cycle error lists its path joined by semicolons as the message
                            // parameter, so a path [A, B, A] becomes A; B; A. Any other type uses
                            // the too-many-levels message with no parameters.
                            String error = null;
                            Object[] params = null;
                            if (ex.getType() == CycleException.CYCLE) {
                                error = ERR_CYCLE;
                                StringBuffer pathString = new StringBuffer();
                                List path = ex.getPath();
                                if (path != null) {
                                    for (int i = 0; i < path.size(); i++) {
                                        if (i > 0) {
                                            pathString.append("; "); // NON-NLS
                                        }
                                        pathString.append(path.get(i));
                                    }
                                }
                                params = new Object[]{pathString.toString()};
                            } else {
                                error = ERR_TOO_MANY_LEVELS;
                            }
                            parent.warning(error, params);
                        }
                    }

                    public void interrupt() {
                    }
                },
                "Saving Scene: " + scene.getDisplayName(),
                list);
    }

    /**
     * Acts only on a change: when modified, the back button loses its highlight and the save
     * button is enabled, and the reverse when cleared.
     */
    final void setModifiedData(boolean isModified) {
        if (isModifiedData != isModified) {
            isModifiedData = isModified;
            backSaveButton.setPushButtonHighlighted(0, !isModified);
            backSaveButton.setPushButtonEnabled(1, isModified);
        }
    }

    /**
     * On a change, enables or disables header save and gives the pressed look to save when
     * modified or to back when not. When already modified and asked to mark modified again, the
     * list is compared with the snapshot; if the same commands are back in the same order, as
     * after moving a row down and then up again, the flag is cleared.
     */
    final void setModifiedOrder(boolean isModified) {
        if (isModifiedOrder != isModified) {
            isModifiedOrder = isModified;
            saveHeaderButton.setEnabled(isModified);
            KListColumn column = list.getColumn(0);
            if (isModified) {
                saveHeaderButton.setBackgroundBrush(column.getPressedBackgroundBrush());
                backHeaderButton.setBackgroundBrush(column.getBackgroundBrush());
            } else {
                backHeaderButton.setBackgroundBrush(column.getPressedBackgroundBrush());
                saveHeaderButton.setBackgroundBrush(column.getBackgroundBrush());
            }
        } else if (isModified
                && (sceneCommands.length == list.getElementsCount())) {
            // Check if order is the same;
            boolean isRestored = true;
            Object[] elements = list.getElements();
            for (int i = 0; i < sceneCommands.length; i++) {
                if (!sceneCommands[i].equals(elements[i])) {
                    isRestored = false;
                    break;
                }
            }
            if (isRestored) {
                setModifiedOrder(false);
            }
        }
    }

    /**
     * Copies the list elements into a typed array in display order; used for the snapshot and for
     * saving.
     */
    final ScenesCommandInfo[] getSceneCommandInfos() {
        Object[] elements = list.getElements();
        ScenesCommandInfo[] result = new ScenesCommandInfo[elements.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (ScenesCommandInfo) elements[i];
        }
        return result;
    }

    /**
     * Converts the spin button time to a delay using the scene's delay format, stores it on the
     * selected command, refreshes its row and marks data modified.
     */
    private void updateCommandDelay() {
        String time = spinButton.getTime();

        ScenesCommandInfo command = (ScenesCommandInfo) list.getSelectedElement();

        long delay = ScenesApplicationGUI.getRelativeTimeHM(time, renderer.isHMDelay);

        command.setDelay(delay);

        list.updateElement(command);

        setModifiedData(true);
    }

    /**
     * Applies the on/off choice only when the command's data type is 1, storing true when the on
     * button is checked.
     */
    private void updateBooleanValue() {
        ScenesCommandInfo command = (ScenesCommandInfo) list.getSelectedElement();
        if (command.getDPFunction().getDataType() == 1) {
            updateValue(command, (((KCheckBox) radioButtonOn).isChecked()) ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    /**
     * Splits the select box index into two bits: the 2 bit is control and the 1 bit is the value,
     * matching the entry order built in highlightChanged. Index 2 gives control true and value
     * false.
     */
    private void updateDPBit2Value() {
        // 2 bits array [Control][Value]
        ScenesCommandInfo command = (ScenesCommandInfo) list.getSelectedElement();
        if (command.getDPFunction().getDataType() == 2) {
            int selection = selectbox.getSelection();
            boolean control = (selection & 2) != 0;
            boolean value = (selection & 1) != 0;
            updateValue(command, new DP2Bit(control, value));
        }
    }

    /**
     * Opens the editor that fits the data type: the edit field dialog for the listed types,
     * created on first use, or the language panel for type 16. Other types, including 3 and 13, do
     * nothing here.
     */
    private void updateTextValue() {
        ScenesCommandInfo command = (ScenesCommandInfo) list.getSelectedElement();

        switch (command.getDPFunction().getDataType()) {
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 17:
                if (editFieldDialogHandler == null) {
                    editFieldDialogHandler = new EditFieldDialogHandler(this, localizer);
                }
                editFieldDialogHandler.showEditFieldDialog(command);
                break;
            case 16: // language
                parent.showLanguageCountryPanel(command);
                break;
            default:
                return;
        }
    }

    /**
     * Builds the colour from the button's three components in order red, green, blue.
     */
    private void updateColorValue() {
        ScenesCommandInfo command = (ScenesCommandInfo) list.getSelectedElement();
        int[] rgb = colorSelectButton.getColor();
        updateValue(command, new DPColor(rgb[0], rgb[1], rgb[2]));
    }

    /**
     * Called once language and country resources are available; if the selected command holds a
     * language value, fills the text button and shows it with the value label, which
     * highlightChanged skips while the resources are not loaded.
     */
    public void resourceLanguageCountryLoaded() {
        ScenesCommandInfo command = (ScenesCommandInfo) list.getSelectedElement();
        if (command.getDPFunction().getDataType() == 16) { // language
            setLanguageCountryText((DPLanguage) command.getValue());
            valueLabel.setVisible(true);
            textButton.setVisible(true);
        }
    }

    /**
     * Builds a time or date from the three spinner fields: hours, minutes, seconds for type 14 and
     * day, month, year for type 15. A time keeps the day of the old value. Other types leave the
     * command unchanged.
     */
    private void updateDateTimeValue() {
        ScenesCommandInfo command = (ScenesCommandInfo) list.getSelectedElement();

        Object value;

        switch (command.getDPFunction().getDataType()) {
            case 14: // time
                DPTime oldTime = (DPTime) command.getValue();
                int hour = spinExtButton.getLeft();
                int min = spinExtButton.getCenter();
                int sec = spinExtButton.getRight();
                value = new DPTime(oldTime.getDay(), hour, min, sec);
                break;
            case 15: // date
                int day = spinExtButton.getLeft();
                int month = spinExtButton.getCenter();
                int year = spinExtButton.getRight();
                value = new DPDate(day, month, year);
                break;
            default:
                return;
        }
        updateValue(command, value);
    }

    /**
     * Stores the value, refreshes the row and, when the text button is showing, updates its text:
     * language values are shown by resource name, other values copy the row's rendered value
     * column so the button matches the list. Marks data modified.
     */
    void updateValue(ScenesCommandInfo command, Object value) {
        command.setValue(value);
        list.updateElement(command);

        if (textButton.isVisible()) {
            if (command.getDPFunction().getDataType() == 16) { // language
                setLanguageCountryText((DPLanguage) value);
            } else {
                textButton.setText(((KLabel) ((KCellPanel) list.getSelectedRow()).getChild(2)).getText());
            }
        }
        setModifiedData(true);
    }

    public void highlightChanged(KList source, int row, Object element) {
        highlightChanged(source, row, element, false);
    }

    /**
     * Shows the delay spinner and the one value editor that fits the highlighted command, or hides
     * everything when element is null. Editors are enabled only for released commands. Value
     * editors appear only for commands that isAction accepts, and the value label shows whenever
     * any editor does.
     */
    final void highlightChanged(KList source, int row, Object element, boolean isLongJobExecuting) {
        boolean isHighlighted = element != null;
        labeledSpinButton.setVisible(isHighlighted);

        boolean isRadioGroupVisible = false;
        boolean isSelectboxVisible = false;
        boolean isTextButtonVisible = false;
        boolean isSpinExtVisible = false;
        boolean isColorButtonVisible = false;

        if (isHighlighted) {
            ScenesCommandInfo sceneInfo = (ScenesCommandInfo) element;
            boolean isReleased = sceneInfo.isReleased();
            spinButton.setEnabled(isReleased);
            valueLabel.setEnabled(isReleased);
            radioButtonOn.setEnabled(isReleased);
            radioButtonOff.setEnabled(isReleased);
            textButton.setEnabled(isReleased);
            selectbox.setEnabled(isReleased);
            spinExtButton.setEnabled(isReleased);
            colorSelectButton.setEnabled(isReleased);

            // Fills the spinner from the rendered delay text of the selected row, not from the
            // command's delay value.
            setSpinTime(((KLabel) ((KCellPanel) list.getSelectedRow()).getChild(1)).getText());
            if (ScenesApplicationGUI.isAction(sceneInfo)) {
                Object value = sceneInfo.getValue();

                switch (sceneInfo.getDPFunction().getDataType()) {
                    case 1: // boolean
                        isRadioGroupVisible = true;
                        radioButtonOn.setText(getBit1LocaleText(sceneInfo, "1", renderer.textOn)); // NON-NLS
                        radioButtonOff.setText(getBit1LocaleText(sceneInfo, "0", renderer.textOff)); // NON-NLS
                        // The stored value is a Boolean; true checks the on button, false the off
                        // button.
                        KRadioButton selected = ((Boolean) value).booleanValue() ? radioButtonOn : radioButtonOff;
                        selected.setChecked(true);
                        break;
                    case 2: // 2 bit
                        isSelectboxVisible = true;
                        DP2Bit bit2 = (DP2Bit) value;
                        String textOn = getBit1LocaleText(sceneInfo, "1", renderer.textOn); // NON-NLS
                        String textOff = getBit1LocaleText(sceneInfo, "0", renderer.textOff); // NON-NLS
                        // Entries are rebuilt in bit order: 0 is no control and off, 1 no control
                        // and on, 2 control and off, 3 control and on, so the index is the value
                        // bit plus twice the control bit.
                        selectbox.removeAllElements();
                        selectbox.addElement(renderer.textDP2BitNoControl + ", " + textOff); // NON-NLS
                        selectbox.addElement(renderer.textDP2BitNoControl + ", " + textOn); // NON-NLS
                        selectbox.addElement(renderer.textDP2BitControl + ", " + textOff); // NON-NLS
                        selectbox.addElement(renderer.textDP2BitControl + ", " + textOn); // NON-NLS
                        int index = bit2.getValue() ? 1 : 0;
                        index += bit2.getControl() ? 2 : 0;
                        // Hiding the select box before setting the selection keeps stateChanged
                        // from treating this refresh as a user edit; it becomes visible again at
                        // the end of the method.
                        selectbox.setVisible(false);
                        selectbox.setSelection(index);
                        break;
                    case 3:
                        isTextButtonVisible = true;
                        textButton.setText(((KLabel) ((KCellPanel) list.getSelectedRow()).getChild(2)).getText());
                        break;
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 17:
                        isTextButtonVisible = true;
                        textButton.setText(((KLabel) ((KCellPanel) list.getSelectedRow()).getChild(2)).getText());
                        break;
                    case 13:
                        isTextButtonVisible = true;
                        textButton.setText((String) value);
                        break;
                    case 14: // time
                        isSpinExtVisible = true;
                        DPTime time = (DPTime) value;
                        spinExtButton.setCheck(false);
                        spinExtButton.setDateFormat((byte) -1);
                        spinExtButton.setMinHours(0);
                        spinExtButton.setMaxHours(24);
                        spinExtButton.setMinMinutes(0);
                        spinExtButton.setMaxMinutes(60);
                        spinExtButton.setMaxSeconds(60);
                        spinExtButton.setLeft(time.getHours());
                        spinExtButton.setCenter(time.getMinutes());
                        spinExtButton.setRight(time.getSeconds());
                        spinExtButton.setFirstSeparatorChar((byte) 0);
                        spinExtButton.setSecondSeparatorChar((byte) 2);
                        break;
                    case 15: // date
                        isSpinExtVisible = true;
                        DPDate date = (DPDate) value;
                        spinExtButton.setCheck(false);
                        spinExtButton.setMinHours(1);
                        spinExtButton.setMaxHours(32);
                        spinExtButton.setMinMinutes(1);
                        spinExtButton.setMaxMinutes(13);
                        spinExtButton.setMaxSeconds(100);
                        spinExtButton.setLeft(date.getDay());
                        spinExtButton.setCenter(date.getMonth());
                        spinExtButton.setCheck(true);
                        spinExtButton.setRight(date.getYear());
                        spinExtButton.setDateFormat(DateUtils.getDateFormat());
                        break;
                    case 16: // language
                        // While a long job is running, null is passed instead of the list; if the
                        // resources are not yet loaded the text button stays hidden until
                        // resourceLanguageCountryLoaded.
                        if (parent.isLanguageCountryLoaded(isLongJobExecuting ? null : list)) {
                            isTextButtonVisible = true;
                            setLanguageCountryText((DPLanguage) value);
                        }
                        break;
                    case 18: // color
                        isColorButtonVisible = true;
                        DPColor color = (DPColor) value;
                        colorSelectButton.setColor(color.getRed(), color.getGreen(), color.getBlue());
                        break;
                    default:
                        break;
                }
            }
        }
        valueLabel.setVisible(isRadioGroupVisible || isSelectboxVisible || isTextButtonVisible || isSpinExtVisible || isColorButtonVisible);
        radioButtonPanel.setVisible(isRadioGroupVisible);
        textButton.setVisible(isTextButtonVisible);
        selectbox.setVisible(isSelectboxVisible);
        spinExtButton.setVisible(isSpinExtVisible);
        colorSelectButton.setVisible(isColorButtonVisible);
    }

    /**
     * Takes the first two characters of the language string as the language code and the rest as
     * the country code, and shows them as language (country) using the parent's resources. Needs a
     * string of at least two characters.
     */
    private void setLanguageCountryText(DPLanguage value) {
        String lc = value.getAsString();
        String language = parent.getLanguageResource(lc.substring(0, 2));
        String country = parent.getCountryResource(lc.substring(2));
        textButton.setText(
                language + " (" + country + ")"); // NON-NLS
    }

    /**
     * Looks up a localized on/off text for the command's function. A null function uses a fixed
     * default, and a function starting with 2 has that first character replaced by 1, so 2.003 and
     * 1.003 share texts; key 1 with function 2.003 looks up Value.1.003.1. Falls back to defValue
     * when no text exists.
     */
    private String getBit1LocaleText(ScenesCommandInfo info, String key, String defValue) {
        String function = info.getDPFunction().getFunction();
        function = (function == null) ? "1.001" // NON-NLS
                : (function.startsWith("2")) ? "1" + function.substring(1) : function; // NON-NLS

        key = "Value." + function + "." + key; // NON-NLS
        String result = localizer.getLocalizedProperty(key, (String) null);
        return (result != null) ? result : defValue;
    }

    /**
     * Parses the rendered delay as two numbers around one separator at index 2: 01:30 gives left 1
     * and right 30. Null or empty text resets both fields to 0.
     */
    private void setSpinTime(String time) {
        if (time != null && time.length() > 0) {
            int index = 2;
            int left = Integer.parseInt(time.substring(0, index));
            int right = Integer.parseInt(time.substring(index + 1));
            spinButton.setLeft(left);
            spinButton.setRight(right);
        } else {
            spinButton.setLeft(0);
            spinButton.setRight(0);
        }
    }

    public void selectionChanged(KList source, int row, int column, Object element, boolean value) {
        // Do nothing
    }

    /**
     * Only changes made while the select box is visible count as edits; highlightChanged hides it
     * while it refills the entries.
     */
    public void stateChanged(KChangeEvent event) {
        if (selectbox == event.getSource() && selectbox.isVisible()) {
            updateDPBit2Value();
        }
    }
}
