/*
 * Builds and refreshes the cells of a four-column list of scene commands: a name button, a delay
 * label, a value label and a panel of up/down/delete buttons, with insert and delete-all buttons
 * as the second header. getCellComponent creates a cell and updateCellComponent rewrites that same
 * cell in place, so both must give each column the same component type. Both paths share
 * timeBuffer and the isHMDelay flag set through setHMDelay for delay text, and both turn command
 * values into text through toText, which picks a format from the function's data type.
 */
package com.zennotec.cp.impl.gui.scenes;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.scenes.ScenesCommandInfo;
import com.zennotec.cp.sys.dpe.DP2Bit;
import com.zennotec.cp.sys.dpe.DPDate;
import com.zennotec.cp.sys.dpe.DPDimming;
import com.zennotec.cp.sys.dpe.DPLanguage;
import com.zennotec.cp.sys.dpe.DPTime;
import com.zennotec.cp.sys.utils.DateUtils;

/**
 * Renders all scene commands in the scene editor.
 * 
 */
public class SceneCommandRenderer extends KListRenderer
{
    // Whether delays are shown in H:M format.
    boolean isHMDelay;

    /**
     * Scratch buffer shared by both cell paths; getRelativeTimeHM writes the delay into it, and it
     * is emptied right after each read so the next row starts from nothing.
     */
    private StringBuffer timeBuffer = new StringBuffer();
    private KActionListener listener;

    /**
     * Header button, highlighted; its clicks go to the listener passed to the constructor.
     */
    KPushButton insertFunctionButton;
    /**
     * Header button that starts disabled and is enabled once a released command is rendered in
     * column 3.
     */
    KPushButton deleteAllButton;
    /**
     * Eight localized dimming labels, indexed by the dimming value in toText3.
     */
    String[] textDPDimmingValue;
    String textOn;
    String textOff;
    String textDP2BitNoControl;
    /**
     * Localized, but toText2 prints digits and does not read this string or textDP2BitNoControl.
     */
    String textDP2BitControl;

    public SceneCommandRenderer(ApplicationLocalizer localizer, KActionListener listener)
    {
        this.listener = listener;
        
        // Language strings
        textOn = localizer.getLocalizedProperty("Value.On");
        textOff = localizer.getLocalizedProperty("Value.Off");
        textDP2BitNoControl = localizer.getLocalizedProperty("Value.DP2Bit.NoControl");
        textDP2BitControl = localizer.getLocalizedProperty("Value.DP2Bit.Control");
        // Keys run from Value.DPDimming.Value0 to Value.DPDimming.Value7, so a dimming value must
        // be 0 to 7 to find a label.
        textDPDimmingValue = new String[8];
        for (int i = 0; i < textDPDimmingValue.length; i++)
        {
            textDPDimmingValue[i] = localizer.getLocalizedProperty("Value" +
                ".DPDimming.Value" + i);
        }
        
        // Header buttons
        insertFunctionButton = new KPushButton(localizer.getLocalizedProperty(
            "Button.Function.Insert"));
        insertFunctionButton.setIcon(KSkinManager.getImage("08", "019"));
        insertFunctionButton.setRTL(true);
        insertFunctionButton.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
        // Header clicks reach the same listener that is handed to every row's up/down/delete
        // panel.
        insertFunctionButton.addKActionListener(listener);
        insertFunctionButton.setHighlighted(true);
        
        deleteAllButton = new KPushButton(localizer.getLocalizedProperty(
            "Button.Delete.All"));
        deleteAllButton.setIcon(KSkinManager.getImage("08", "003"));
        deleteAllButton.setRTL(true);
        deleteAllButton.setHorizontalAlignment(KComponent.ALIGNMENT_HCENTER);
        deleteAllButton.addKActionListener(listener);
        deleteAllButton.setEnabled(false);
        // Reusing the normal background brush keeps the disabled button looking the same as an
        // enabled one.
        deleteAllButton.setDisabledBackgroundBrush(deleteAllButton.getBackgroundBrush());
        deleteAllButton.setHighlighted(true);
    }
    
    @Override
    public KScrollableComponent[] getSecondHeaderComponents(KList list) {
        // Insert comes first and delete-all second, which matches the spans below.
        return new KScrollableComponent[] {
            insertFunctionButton,
            deleteAllButton,
        };
    }

    @Override
    public int getSecondHeaderSpan(int logicalColumn)
    {
        // Column 0 spans one column and any other spans three, so the delete-all button covers the
        // delay, value and button columns.
        return (logicalColumn == 0) ? 1 : 3;
    }
    
    /**
     * Sets whether the delay is in H:M format.
     * @param isHMDelay true if the H:M format is used.
     */
    public void setHMDelay(boolean isHMDelay)
    {
        this.isHMDelay = isHMDelay;
    }

    @Override
    public boolean hasShadowEffect()
    {
        return true;
    }

    @Override
    public boolean hasRoundedEdges()
    {
        return true;
    }

    @Override
    public KScrollableComponent getCellComponent(KList list, Object element,
        int logicalColumn)
    {
        // The list must hold ScenesCommandInfo elements, or this cast throws.
        ScenesCommandInfo sceneCommandInfo = (ScenesCommandInfo) element;
        KScrollableComponent cellComponent = null;
        
        if (logicalColumn == 0)
        {
            KPushButton button = new KPushButton(
                sceneCommandInfo.getDisplayName(), null);
            button.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
            button.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
            cellComponent = button;
        }
        else if (logicalColumn == 1)
        {
            long delay = sceneCommandInfo.getDelay();
            // A zero or negative delay leaves the cell null, so the delay column stays blank for
            // that row.
            if (delay > 0)
            {
                ScenesApplicationGUI.getRelativeTimeHM(delay, timeBuffer, isHMDelay,
                    false);
                KLabel label = new KLabel(timeBuffer.toString());
                // Clearing at once keeps the next row's delay from being added to this one.
                timeBuffer.setLength(0);
                label.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
                label.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
                cellComponent = label;
            }
        }
        else if (logicalColumn == 2)
        {
            if (sceneCommandInfo.getValue() != null)
            {
                // Only non-null values are formatted, so toText and its unboxing casts never see
                // null.
                KLabel label = new KLabel(toText(sceneCommandInfo));
                label.setHorizontalAlignment(KComponent.ALIGNMENT_LEFT);
                label.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
                cellComponent = label;
            }
        }
        else if (logicalColumn == 3)
        {
            // Rendering alone turns delete-all on; nothing in this renderer turns it off again.
            if (sceneCommandInfo.isReleased())
            {
                deleteAllButton.setEnabled(true);
            }
            UpDownDeleteButtons cellPanel = new UpDownDeleteButtons(
                sceneCommandInfo);
            // The panel is sized to the column's current width, not its default width.
            cellPanel.setWidth(list.getColumn(logicalColumn).getWidth());
            cellPanel.setKActionListener(listener);
            cellComponent = cellPanel;
        }
        
        // Null means the column has no component for this row.
        return cellComponent;
    }

    @Override
    public void updateCellComponent(KList list, Object element, int logicalColumn,
        KScrollableComponent component)
    {
        /*
         * This method does not check the component to see if it is the
         * correct type. For example, if the component should be a button,
         * a KLabel will cause the application to throw a ClassCastException.
         */
        ScenesCommandInfo sceneCommandInfo = (ScenesCommandInfo) element;
        
        if (logicalColumn == 0)
        {
            KPushButton button = (KPushButton) component;
            button.setText(sceneCommandInfo.getDisplayName());
        }
        else if (logicalColumn == 1)
        {
            long delay = sceneCommandInfo.getDelay();
            if (delay > 0)
            {
                ScenesApplicationGUI.getRelativeTimeHM(delay, timeBuffer, isHMDelay,
                    false);
                ((KLabel) component).setText(timeBuffer.toString());
                // Same reset as in getCellComponent; a zero delay instead blanks the label so an
                // old delay does not remain.
                timeBuffer.setLength(0);
            }
            else
            {
                ((KLabel) component).setText("");
            }
        }
        else if (logicalColumn == 2)
        {
            ((KLabel) component).setText((sceneCommandInfo.getValue() != null) ?
                toText(sceneCommandInfo) : "");
        }
        else if (logicalColumn == 3)
        {
            // Column 3 keeps its existing panel and only re-checks the released flag for
            // delete-all.
            if (sceneCommandInfo.isReleased())
            {
                deleteAllButton.setEnabled(true);
            }
        }
    }

    @Override
    public int getInsetBetweenColumns()
    {
        return super.COLUMN_INSETS.left;
    }
    
    /**
     * Formats a command's value by the data type of its DP function; a type not listed yields
     * null.
     */
    private String toText(ScenesCommandInfo sceneInfo)
    {
        Object value = sceneInfo.getValue();
        // Add more cases here as more DP functions are implemented
        String text;
        switch (sceneInfo.getDPFunction().getDataType())
        {
            case 1:
                // The value is unboxed to boolean, so true becomes "1".
                text = toText1((Boolean) value);
                break;
            case 2:
                DP2Bit dp2Bit = (DP2Bit) value;
                // Control and value become two digits, e.g. control true and value false give
                // "1,0".
                text = toText2(dp2Bit.getControl(), dp2Bit.getValue());
                break;
            case 3:
                DPDimming dpDimming = (DPDimming) value;
                text = toText3(dpDimming.getControl(), dpDimming.getValue());
                break;
            case 4:
            case 7:
            case 9:
            case 10:
            case 12:
            case 17:
            case 18:
                // These types are shown as the value's own string with no unit.
                text = String.valueOf(value);
                break;
            case 5:
            case 8:
            case 11:
                text = String.valueOf(value);
                byte valueFormat = sceneInfo.getDPFunction().getValueFormat();
                // Format 2 is shown as a percentage
                if (valueFormat == 2)
                {
                    // For example, a value of 50 with format 2 shows as "50%"; any other format
                    // shows just "50".
                    text += '%';
                }
                break;
            case 13:
                // Type 13 must already hold a String; another type here throws ClassCastException.
                text = (String) value;
                break;
            case 14:
                DPTime time = (DPTime)value;
                // Time is passed as hours, minutes and seconds to the shared date helper for its
                // display form.
                text = DateUtils.getTimeValue(time.getHours(), time.getMinutes(), 
                    time.getSeconds());
                break;
            case 15:
                DPDate date = (DPDate)value;
                // The false flag and 0 are passed through unchanged to DateUtils.localizeDate.
                text = DateUtils.localizeDate(date.getDay(), date.getMonth(), date.getYear(), false, 0);
                break;
            case 16:
                DPLanguage language = (DPLanguage)value;
                text = language.getAsString();
                break;
            default:
                // With no text the value label receives null.
                text = null;
                break;
        }
        
        return text;
    }
    
    private static String toText1(boolean value)
    {
        return value ? "1" : "0";
    }
    
    private static String toText2(boolean control, boolean value)
    {
        StringBuffer buffer = new StringBuffer();
        // The control flag comes first, then a comma, then the value flag.
        buffer.append((control == false) ? '0' : '1');
        buffer.append(',');
        buffer.append((value == false) ? '0' : '1');
        return buffer.toString();
    }
    
    private String toText3(boolean control, byte value)
    {
        StringBuffer buffer = new StringBuffer();
        // The control flag is bracketed and then followed by the localized label, e.g. control
        // false and value 3 give "[0]" plus the fourth dimming label.
        buffer.append((control == false) ? "[0]" : "[1]");
        // A value outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        buffer.append(textDPDimmingValue[value]);
        return buffer.toString();
    }
}
