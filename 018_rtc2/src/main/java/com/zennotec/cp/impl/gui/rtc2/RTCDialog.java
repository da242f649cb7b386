/*
 * Builds a thermostat-style dialog: a header, a row of mode buttons with an off button and a
 * standby indicator, a heating/cooling button pair, a two-handle temperature slider, and an
 * optional fan panel. The RTCApplication object is read while the widgets are laid out, and the
 * listeners send the user's presses back to it as setter calls. The public setters push the
 * application's state back into the widgets, so the screen follows the model rather than the raw
 * touch. Helpers such as setAllVisible and setEcoMode are shared by several setters, so changing
 * one affects every path that calls it. After release() the widget fields are null, so no setter
 * may run after it.
 */
package com.zennotec.cp.impl.gui.rtc2;

import com.zennotec.cp.app.appmodel.ApplicationLocalizer;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KStepSlider;
import com.zennotec.cp.app.gui.basic.KTemperatureSlider;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.control.KFanButton;
import com.zennotec.cp.app.gui.dialogs.CustomBaseDialog;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.rtc2.RTCApplication;
import com.trolltech.qt.core.QSizeF;
import com.trolltech.qt.gui.QPixmap;

public class RTCDialog extends CustomBaseDialog {

    /**
     * Each key is looked up in image group "11", and its frames 0 and 1 become the cooling and
     * heating pixmap for one fan level. The array's length sets the size of both pixmap arrays
     * built in the constructor.
     */
    public static String[] FAN_LEVEL_ICON_KEYS = new String[]{
            "054", "046", "047", "048", "049", "050", "051", "052", "053"
    };

    /**
     * These frame indices select the cooling and heating pictures inside each fan-level multipart
     * image.
     */
    public static final int COOLING_FRAME = 0;
    public static final int HEATING_FRAME = 1;

    /**
     * Passed to the fan slider's setStepTime when the fan panel is built.
     */
    private static final int STEP_TIME = 500;

    public static final String RTC_DIALOG_IMAGES_GROUP = "11";

    private static final String OFF_BUTTON_ICON = "043";

    private static final String FAN_AUTOMATIC_IMAGE = "044";
    private static final String FAN_MANUAL_IMAGE = "045";

    private static final String COMFORT_MODE_BUTTON_ICON = "040";
    private static final String STANDBY_MODE_ICON = "041";

    private static final String ECO_MODE_BUTTON_ICON = "055";

    private static final String COOLING_ICON = "120";

    private static final String HEATING_ICON = "122";

    /**
     * Indexed by state minus one in getStatusIcon, so state 1 uses the first key. The trailing
     * null slot, and any state of zero or less, leave the header with no status icon.
     */
    private static final String[] STATUS_ICONS = new String[]{
            "059", "077", "076", "068", "070", "065", "067", "064", "066", null
    };

    /**
     * These two arrays are parallel: index i holds the cooling and the heating picture of the same
     * level. The current heating/cooling operation decides which one the fan slider shows.
     */
    private QPixmap[] fanLevelCoolingImages;
    private QPixmap[] fanLevelHeatingImages;

    //modes panel
    private KPanel modesPanel;

    /**
     * Null until addFanControl runs; the fan setters check fanControlPanel before they use it.
     */
    KFanButton fanCoilButton;
    private KTemperatureSlider temperatureSlider;
    KStepSlider fanCoilSlider;

    private KPushButton fanManualButton;
    private KPanel fanControlPanel;
    private KPanel mainArea;

    KPushButton offButton;
    private KPushButton fanAutomaticButton;
    private KPushButton coolingButton;
    private KPushButton heatingButton;
    private KPushButton comfortModeButton;
    private KPushButton ecoModeButton;

    private KPanel heatingModePanel;
    private KLabel standbyModeIcon;
    private final RTCDialogMetrics metrics;
    final RTCApplication rtc;
    /**
     * Holds the last count given to setSlidersCount. The slider listener reads it to decide which
     * application slider a cooling-handle change is sent to.
     */
    private int slidersCount;

    /**
     * The fan-level pixmaps are loaded before initDialog, so every widget built after that point
     * can read them. The header widgets used at the end are inherited fields that are set only
     * after initDialog. The info line's Y is 0 on a 9-inch screen and -1 otherwise.
     */
    public RTCDialog(ApplicationLocalizer localizer, RTCApplication rtc, RTCDialogMetrics metrics) {
        super("");
        this.rtc = rtc;
        this.metrics = metrics;

        fanLevelCoolingImages = new QPixmap[FAN_LEVEL_ICON_KEYS.length];
        fanLevelHeatingImages = new QPixmap[FAN_LEVEL_ICON_KEYS.length];
        for (int i = 0; i < FAN_LEVEL_ICON_KEYS.length; i++) {
            KMultipartImage image = KSkinManager.getImage(RTC_DIALOG_IMAGES_GROUP, FAN_LEVEL_ICON_KEYS[i]);
            fanLevelCoolingImages[i] = image.getFrame(COOLING_FRAME);
            fanLevelHeatingImages[i] = image.getFrame(HEATING_FRAME);
        }

        addCloseListener();

        initDialog();

        button1.setText(rtc.getFrameButtonText());
        headerTitle.setText(rtc.getTitle());
        headerStatus.setY(metrics.STATUS_ICON_Y);
        headerInfo.setY(KUtils.is9Inch() ? 0 : -1);
    }

    /**
     * Drops every widget reference and then lets the base class release its own. Because the
     * setters dereference these fields without null checks, none of them may be called afterwards.
     */
    protected void release() {
        fanLevelCoolingImages = null;
        fanLevelHeatingImages = null;
        modesPanel = null;
        fanCoilButton = null;
        temperatureSlider = null;
        fanCoilSlider = null;
        fanManualButton = null;
        fanControlPanel = null;
        fanAutomaticButton = null;
        mainArea = null;
        offButton = null;
        comfortModeButton = null;
        ecoModeButton = null;
        standbyModeIcon = null;
        headerPanel = null;
        coolingButton = null;
        heatingButton = null;
        super.release();
    }

    /**
     * Every call first clears the standby icon and both highlights. Mode 0 only turns eco styling
     * off and leaves visibility alone. The value the code names heat-frost-protection, 4, hides
     * the panels and disables the slider. Modes 1 to 3 show the panels again and then highlight
     * comfort (1), eco (3) or the standby icon (2).
     */
    public void setCurrentMode(int newMode) {
        // reset icons first
        standbyModeIcon.setVisible(false);
        comfortModeButton.setHighlighted(false);
        ecoModeButton.setHighlighted(false);

        if (newMode == 0) {
            temperatureSlider.setEcoMode(false);
            return;
        }

        boolean isHeatFrostProtectionMode = (newMode == 4);

        setAllVisible(!isHeatFrostProtectionMode);

        // Temperature slider vs. [ECO]
        boolean isSliderEnabled =
                isHeatFrostProtectionMode ? false :
                        ((rtc.getSliderConfiguration() & 4) != 0);
        temperatureSlider.setEnabled(isSliderEnabled);
        // In mode 3 with the slider disabled, setEcoMode(true) enables the slider again, so the
        // slider ends up enabled and drawn in eco style.
        setEcoMode((newMode == 3) && !isSliderEnabled);

        if (isHeatFrostProtectionMode) {
            return;
        }

        if (newMode == 1) {
            comfortModeButton.setHighlighted(true);
        } else if (newMode == 3) {
            ecoModeButton.setHighlighted(true);
        } else if (newMode == 2) {
            standbyModeIcon.setVisible(true);
        } else {
            // This is reached only after visibility and the slider state have already changed, so
            // an unknown mode leaves those changes in place.
            throw new IllegalArgumentException("Unknown RTC mode: " + newMode);
        }

    }

    /**
     * The standby icon appears only when the mode widgets are shown and the application's heating
     * mode is 2. Hiding the widgets always hides the icon.
     */
    public void setHeatingModesVisible(boolean isVisible) {
        comfortModeButton.setVisible(isVisible);
        ecoModeButton.setVisible(isVisible);
        standbyModeIcon.setVisible(isVisible && (rtc.getHeatingMode() == 2));
    }

    /**
     * State 1 hides the heating/cooling pair without changing whether it is enabled. State 2 shows
     * it disabled and state 3 shows it enabled; any other value changes nothing.
     */
    public void setHeatCoolControlState(int newState) {
        switch (newState) {
            case 1:
                heatingModePanel.setVisible(false);
                break;

            case 2:
                // show the icons, in disabled style
                heatingButton.setEnabled(false);
                coolingButton.setEnabled(false);
                heatingModePanel.setVisible(true);
                break;

            case 3:
                // show the icons, in enabled style
                heatingButton.setEnabled(true);
                coolingButton.setEnabled(true);
                heatingModePanel.setVisible(true);
                break;

            default:
                break;
        }
    }

    /**
     * Turning off hides the panels, disables both mode buttons and highlights the off button. The
     * off button's listener reads that highlight to decide which state to request next. Turning on
     * calls setCurrentMode with the application's mode, and that call re-applies visibility and
     * highlights.
     */
    public void setIsOn(boolean isOn) {
        setAllVisible(isOn);
        comfortModeButton.setEnabled(isOn);
        ecoModeButton.setEnabled(isOn);
        offButton.setHighlighted(!isOn);

        if (isOn) {
            setCurrentMode(rtc.getHeatingMode());
        }
    }

    /**
     * Only 1 counts as heating. Every other value picks the cooling slider handle and the cooling
     * fan images. The cooling button, however, is highlighted only for 0.
     */
    public void setHeatingCoolingOperation(int newOperation) {
        boolean isHeating = newOperation == 1;

        // The handle is switched only when exactly one handle is enabled, which is the
        // single-slider case. For example, after setSlidersCount(1) the handles are (true, false),
        // and operation 0 turns this into (false, true), so the cooling handle is used. With two
        // handles the slider is left as it is.
        if (temperatureSlider.isEnabledCooling() != temperatureSlider.isEnabledHeating()) {
            temperatureSlider.setEnabledMode(isHeating, !isHeating);
        }

        if (fanCoilSlider != null) {
            fanCoilSlider.setValueImages(isHeating ? fanLevelHeatingImages : fanLevelCoolingImages);
        }
        if (heatingModePanel != null) {
            heatingButton.setHighlighted(newOperation == 1);
            coolingButton.setHighlighted(newOperation == 0);
        }
    }

    public void showSliderTemp(boolean isVisibleTemperature) {
        temperatureSlider.setVisibleTemperature(isVisibleTemperature);
    }

    /**
     * Disabling the slider while the heating mode is 3 turns eco styling on, and setEcoMode then
     * enables the slider again.
     */
    public void setTemperatureSliderEnabled(boolean enabled) {
        temperatureSlider.setEnabled(enabled);
        setEcoMode(!enabled && (rtc.getHeatingMode() == 3));
    }

    /**
     * The slider scale runs from min1Value to max2Value. max1Value caps the heating handle and
     * min2Value is the floor of the cooling handle. For example, (16, 26, 18, 30) gives a 16–30
     * scale with heating at most 26 and cooling at least 18.
     */
    public void setTemperatureRange(double min1Value, double max1Value, double min2Value, double max2Value) {
        temperatureSlider.setTemperatureRange(min1Value, max2Value);
        temperatureSlider.setMaxHeating(max1Value);
        temperatureSlider.setMinCooling(min2Value);
    }

    public void setSlider1Value(double newValue) {
        // KTemperatureSlider.NO_TEMPERATURE marks a missing value; such
        // values leave the heating slider unchanged. Any other value is clamped to the minimum
        // temperature and the heating maximum before it is shown.
        if (newValue != KTemperatureSlider.NO_TEMPERATURE) {
            // For example, with a minimum of 16 and a heating maximum of 26, an input of 28 is
            // shown as 26 and an input of 12 is shown as 16.
            newValue = getValueInRange(
                    temperatureSlider.getMinTemperature(),
                    temperatureSlider.getMaxHeating(), newValue);
            temperatureSlider.setHeatingTemperature(newValue);
        }
    }

    /**
     * Works like setSlider1Value for the cooling handle. A value of NO_TEMPERATURE is ignored, and
     * any other value is clamped between the cooling minimum and the overall maximum.
     */
    public void setSlider2Value(double newValue) {
        if (newValue != KTemperatureSlider.NO_TEMPERATURE) {
            newValue = getValueInRange(
                    temperatureSlider.getMinCooling(),
                    temperatureSlider.getMaxTemperature(), newValue);
            temperatureSlider.setCoolingTemperature(newValue);
        }
    }

    public void setSlider1Text(String text) {
        temperatureSlider.setHeatingTemperatureText(text);
    }

    public void setSlider2Text(String text) {
        temperatureSlider.setCoolingTemperatureText(text);
    }

    /**
     * The fan panel is built the first time it is asked to be visible. A request to hide it before
     * it exists does nothing, and once built it is only shown or hidden, never removed.
     */
    public void setFanControlVisible(boolean isVisible) {
        if (isVisible && (fanControlPanel == null)) {
            addFanControl();
        }

        if (this.fanControlPanel != null) {
            this.fanControlPanel.setVisible(isVisible);
        }
    }

    /**
     * Only 0 means manual. Manual mode enables the slider and the fan button at full opacity; any
     * other value disables both and dims the button to 0.2. The two mode buttons' highlights
     * follow the same choice.
     */
    public void setFanLevelControlMode(int newMode) {
        if (fanControlPanel == null) {
            return;
        }

        boolean isManual = (newMode == 0);

        this.fanCoilSlider.setEnabled(isManual);
        this.fanCoilButton.setEnabled(isManual);

        fanCoilButton.setOpacity(isManual ? 1.0 : 0.2);

        fanManualButton.setHighlighted(isManual);

        fanAutomaticButton.setHighlighted(!isManual);
    }

    /**
     * The fan slider's range always starts at 0, so level is its highest step.
     */
    public void setFanMaxLevel(int level) {
        if (fanControlPanel == null) {
            return;
        }

        fanCoilSlider.setRange(0, level);
    }

    /**
     * The slider value and the button step are kept equal. The fan button's listener reads the
     * step to decide whether a press switches the fan off or on.
     */
    public void setFanLevel(int newLevel) {
        if (fanControlPanel == null) {
            return;
        }

        this.fanCoilSlider.setValue(newLevel);
        fanCoilButton.setStep(newLevel);
    }

    /**
     * States that have no icon key produce a null pixmap, which is passed on to the header as it
     * is.
     */
    public void setHeaderStatusIcon(int newState) {
        QPixmap icon = getStatusIcon(newState);
        this.headerStatus.setIcon(icon);
    }

    public void setHeaderInfo(String text) {
        this.headerInfo.setText(text);
    }

    public void setTemperatureSliderUnits(String degreeType) {
        temperatureSlider.setDegreeType(degreeType);
    }

    /**
     * A count of 0 enables neither handle, 1 enables only the heating handle and 2 or more enables
     * both. The current operation is then applied again, which can swap a single handle over to
     * cooling.
     */
    public void setSlidersCount(int count) {
        this.slidersCount = count;
        this.temperatureSlider.setEnabledMode(count > 0, count > 1);
        this.setHeatingCoolingOperation(this.rtc.getHeatingCoolingOperation());
    }

    public int getSlidersCount() {
        return slidersCount;
    }

    public void setTemperatureDeadzone(int minDeadZone) {
        temperatureSlider.setDeadzoneTemperature(minDeadZone);
    }

    /**
     * The slider position uses temperature while the text uses displayValue followed by the unit
     * string. A missing value shows a dashed placeholder with the unit.
     */
    public void setCurrentTemperature(double temperature, double displayValue) {
        if (temperature == KTemperatureSlider.NO_TEMPERATURE) {
            temperatureSlider.setCurrentTemperature(KTemperatureSlider.NO_TEMPERATURE);
            temperatureSlider.setCurrentTemperatureText("--.- " + temperatureSlider.isDegreeType());
        } else {
            temperatureSlider.setCurrentTemperatureText(displayValue + " " + temperatureSlider.isDegreeType());
            temperatureSlider.setCurrentTemperature(temperature);
        }
    }

    /**
     * Entering the error state hides the modes row, the heating/cooling pair, the slider, the fan
     * panel and the header info. Leaving it shows the pair again only when the control state is
     * not 1, and the fan panel only when the application says it is visible. The standby icon and
     * the highlights are not touched here.
     */
    public void setErrorState(boolean inError) {
        modesPanel.setVisible(!inError);

        if ((heatingModePanel != null) &&
                (rtc.getHeatCoolControlState() != 1)) {
            heatingModePanel.setVisible(!inError);
        }

        temperatureSlider.setVisible(!inError);
        if (fanControlPanel != null) {
            fanControlPanel.setVisible(!inError && rtc.isFanControlVisible());
        }
        headerInfo.setVisible(!inError);
    }

    /**
     * Hook through which the base dialog asks for its content area; all widgets are built inside
     * the given parent.
     */
    protected void initCustomContentUI(KPanel parent) {
        addMainPanel(parent);
    }

    protected QSizeF getDialogSize() {
        return metrics.RTC_DIALOG_SIZE;
    }

    protected int getHeaderTitleMaxWidth() {
        return metrics.RTC_HEADER_TITLE_MAX_WIDTH;
    }

    protected int getHeaderInfoMaxWidth() {
        return metrics.RTC_HEADER_INFO_MAX_WIDTH;
    }

    protected boolean hasStatusIcon() {
        return true;
    }

    /**
     * Only one frame button exists; the constructor sets its text from the application through
     * button1.
     */
    protected int getButtonsCount() {
        return 1;
    }

    protected String getButtonText(int buttonNumber) {
        return null;
    }

    protected KMultipartImage getButtonIcon(int buttonNumber) {
        return null;
    }

    /**
     * mainArea is assigned first because every helper called here adds its panel to it. It starts
     * one pixel below the header. The slider is centred horizontally, so a dialog width of 480 and
     * a slider width of 400 give x = 40. It sits one pixel below the modes row.
     */
    private void addMainPanel(KPanel parent) {
        this.mainArea = parent;
        mainArea.setBounds(0, HEADER_HEIGHT + 1, metrics.RTC_DIALOG_WIDTH,
                metrics.MAIN_AREA_HEIGHT);
        mainArea.setBackground(KSkinManager.getLinearGradient(
                "Dialog", "Background",
                0, 0, 0, metrics.MAIN_AREA_HEIGHT));

        addModesArea();

        addHeatingModeButtons();
        // Applies states 2 and 1 of setHeatCoolControlState for the state the application has at
        // build time.
        if (rtc.getHeatCoolControlState() == 2) {
            heatingButton.setEnabled(false);
            coolingButton.setEnabled(false);
        }
        if (rtc.getHeatCoolControlState() == 1) {
            heatingModePanel.setVisible(false);
        }

        // The slider starts with 19 and 23 as its values, and its listener is attached before it
        // is added to the panel.
        temperatureSlider = new KTemperatureSlider(19d, 23d);
        double sliderLocation = (metrics.RTC_DIALOG_WIDTH - temperatureSlider.getWidth()) / 2;
        temperatureSlider.setLocation(sliderLocation, metrics.MODES_AREA_HEIGHT + 1);

        addTemperatureSliderChangeListener();

        if (rtc.isFanControlVisible()) {
            addFanControl();
        }

        mainArea.add(temperatureSlider);
    }

    /**
     * The panel runs from HEATING_MODES_X to the dialog's right edge. Each button is the icon size
     * plus padding on both sides, followed by a 2-pixel separator. With a 48-pixel icon and
     * 6-pixel padding, the heating button takes 0–59, the separator 60–61 and the cooling button
     * starts at 62. The codes 1 and 0 match the heating and cooling codes used in
     * setHeatingCoolingOperation.
     */
    private void addHeatingModeButtons() {
        heatingModePanel = new KPanel();
        int heatingPanelWidth = metrics.RTC_DIALOG_WIDTH - metrics.HEATING_MODES_X;
        heatingModePanel.setBounds(metrics.HEATING_MODES_X, 0, heatingPanelWidth,
                metrics.MODES_AREA_HEIGHT);

        int heatingButtonWidth = metrics.BUTTONS_ICON_SIZE + 2 * metrics.HEATING_ICONS_PADDING;
        heatingButton = new RTCHeatingButton(rtc, HEATING_ICON, 1);
        heatingButton.setBounds(0, 0, heatingButtonWidth, metrics.MODES_AREA_HEIGHT);
        heatingModePanel.add(heatingButton);

        KPanel separator = getVerticalSeparator(heatingButtonWidth, 0, metrics.MODES_AREA_HEIGHT);
        heatingModePanel.add(separator);

        coolingButton = new RTCHeatingButton(rtc, COOLING_ICON, 0);
        int coolingButtonX = heatingButtonWidth + 2;
        coolingButton.setBounds(coolingButtonX, 0, heatingButtonWidth,
                metrics.MODES_AREA_HEIGHT);
        heatingModePanel.add(coolingButton);

        mainArea.add(heatingModePanel);
    }

    /**
     * The row uses four slots: off, comfort, eco and the standby icon. The off button is given
     * mode -1, so it gets no mode listener and uses its own toggle instead. The standby icon is a
     * label with no listener, so it only shows state.
     */
    private void addModesArea() {
        modesPanel = new KPanel();
        modesPanel.setBounds(metrics.MODES_AREA_X, 0, metrics.RTC_DIALOG_WIDTH,
                metrics.MODES_AREA_HEIGHT);

        int position = 0;

        offButton = addModeButton(OFF_BUTTON_ICON, position++, -1);
        offButton.addKActionListener(new KActionAdapter() {
            public void releasedLong(KAction action) {
                releasedShort(action);
            }

            public void releasedShort(KAction action) {
                // A highlighted off button means the dialog currently shows the off state, so a
                // press requests state 1; otherwise it requests 0.
                rtc.setCurrentState(offButton.isHighlighted() ? 1 : 0);
            }
        });

        comfortModeButton = addModeButton(COMFORT_MODE_BUTTON_ICON, position++, 1);
        ecoModeButton = addModeButton(ECO_MODE_BUTTON_ICON, position++, 3);

        standbyModeIcon = new KLabel();
        standbyModeIcon.setIcon(KSkinManager.getImage(RTC_DIALOG_IMAGES_GROUP,
                STANDBY_MODE_ICON).getFrame(1));
        setModeComponentBounds(standbyModeIcon, position++);
        standbyModeIcon.setVisible(false);
        modesPanel.add(standbyModeIcon);

        mainArea.add(modesPanel);
    }

    /**
     * Turning eco on forces the slider enabled; turning it off leaves the enabled state as it was.
     */
    private void setEcoMode(boolean isEcoMode) {
        if (isEcoMode) {
            temperatureSlider.setEnabled(true);
            temperatureSlider.setEcoMode(true);
        } else {
            temperatureSlider.setEcoMode(isEcoMode);
        }
    }

    /**
     * A mode of -1 skips the listener. The listener calls setHeatingMode only when the mode
     * differs from the current one, so pressing the active mode sends nothing. Long and short
     * releases act the same.
     */
    private KPushButton addModeButton(String imageKey, int position, final int mode) {
        final KPushButton button = getButton(RTC_DIALOG_IMAGES_GROUP, imageKey);
        if (mode != -1) {
            button.addKActionListener(new KActionAdapter() {
                public void releasedLong(KAction action) {
                    releasedShort(action);
                }

                public void releasedShort(KAction action) {
                    if (mode != rtc.getHeatingMode()) {
                        rtc.setHeatingMode(mode);
                    }
                }
            });
        }
        setModeComponentBounds(button, position);
        modesPanel.add(button);
        return button;
    }

    /**
     * Each slot is as wide as the icon plus the padding, and x is that width times the position.
     * For example, with an icon of 48 and padding of 10, position 2 starts at x = 116.
     */
    private void setModeComponentBounds(KComponent component, int position) {
        int x = (metrics.MODE_BUTTONS_PADDING + metrics.BUTTONS_ICON_SIZE) * position;
        component.setBounds(x, 0, metrics.BUTTONS_ICON_SIZE + metrics.MODE_BUTTONS_PADDING,
                metrics.MODES_AREA_HEIGHT);
    }

    /**
     * A heating-handle change always goes to application slider 1. A cooling-handle change goes to
     * slider 1 when only one slider is configured and to slider 2 otherwise.
     */
    private void addTemperatureSliderChangeListener() {
        temperatureSlider.addKChangeListener(new KChangeListener() {
            public void stateChanged(KChangeEvent e) {
                if (e.getType() == KTemperatureSlider.CHANGE_COOLING) {
                    double value = temperatureSlider.getCoolingTemperature();
                    if (slidersCount == 1) {
                        rtc.setSlider1Value(value);
                    } else {
                        rtc.setSlider2Value(value);
                    }
                } else if (e.getType() == KTemperatureSlider.CHANGE_HEATING) {
                    double value = temperatureSlider.getHeatingTemperature();
                    rtc.setSlider1Value(value);
                }
            }
        });
    }

    /**
     * The null check makes the panel build only once, whether it is reached from addMainPanel or
     * from setFanControlVisible.
     */
    private void addFanControl() {
        if (this.fanControlPanel != null) {
            return;
        }
        this.fanControlPanel = new KPanel();
        fanControlPanel.setBounds(0, metrics.FAN_COIL_Y, metrics.RTC_DIALOG_WIDTH,
                metrics.FAN_COIL_HEIGHT);

        this.fanCoilButton = new KFanButton();
        fanCoilButton.setBounds(0, 0, metrics.FAN_COIL_BUTTON_WIDTH, metrics.FAN_COIL_HEIGHT);
        fanCoilButton.setBackground(KSkinManager.getLinearGradient("ControlFrame", "Background",
                0, 0, 0, metrics.RTC_DIALOG_HEIGHT));
        fanCoilButton.setVerticalAlignment(KComponent.ALIGNMENT_VCENTER);
        fanCoilButton.setTransparent(false);
        fanCoilButton.addKActionListener(new KActionAdapter() {
            public void releasedLong(KAction action) {
                releasedShort(action);
            }

            public void releasedShort(KAction action) {
                // Any step above 0 requests level 0, and step 0 requests level 1, so a press
                // toggles the fan between off and its lowest level.
                if (fanCoilButton.getStep() > 0) {
                    rtc.setCurrentFanLevel(0);
                } else {
                    rtc.setCurrentFanLevel(1);
                }
            }
        });
        fanControlPanel.add(fanCoilButton);

        // The range 0–4 given here is replaced at once by the application's fan level count.
        fanCoilSlider = new KStepSlider(0, 4);
        fanCoilSlider.setBounds(metrics.FAN_COIL_X, 0, metrics.FAN_COIL_WIDTH,
                metrics.FAN_COIL_HEIGHT);
        fanCoilSlider.setStepTime(STEP_TIME);
        fanCoilSlider.setRange(0, rtc.getFanLevels());
        fanCoilSlider.addKActionListener(new KActionAdapter() {
            public void releasedLong(KAction action) {
                releasedShort(action);
            }

            // A press does not move the slider itself. It asks for one level below or above the
            // current value, and the change appears only when the application calls setFanLevel.
            public void releasedShort(KAction action) {
                if (action.getActionType() == KAction.ACTION_DOWN) {
                    rtc.setCurrentFanLevel((int) (fanCoilSlider.getValue() - 1));
                } else if (action.getActionType() == KAction.ACTION_UP) {
                    rtc.setCurrentFanLevel((int) (fanCoilSlider.getValue() + 1));
                }
            }
        });
        fanControlPanel.add(fanCoilSlider);
        // Uses the same rule as setHeatingCoolingOperation: operation 1 shows the heating pictures
        // and anything else shows the cooling ones.
        fanCoilSlider.setValueImages((rtc.getHeatingCoolingOperation() == 1)
                ? fanLevelHeatingImages : fanLevelCoolingImages);

        fanAutomaticButton = getButton(RTC_DIALOG_IMAGES_GROUP, FAN_AUTOMATIC_IMAGE);
        fanAutomaticButton.setBounds(metrics.FAN_AUTOMATIC_BUTTON_X, 0,
                metrics.BUTTONS_ICON_SIZE, metrics.BUTTONS_ICON_SIZE);
        setFanButtonActionListener(fanAutomaticButton, 1);
        fanControlPanel.add(fanAutomaticButton);

        // This centres the separator vertically; for example, a height of 60 with a separator of
        // 40 gives y = 10.
        int separatorY = (metrics.FAN_COIL_HEIGHT - metrics.FAN_COIL_SEPARATOR_HEIGHT) / 2;

        KPanel fanButtonsSeparator = getVerticalSeparator(metrics.FAN_BUTTONS_SEPARATOR_X,
                separatorY, metrics.FAN_COIL_SEPARATOR_HEIGHT);
        fanControlPanel.add(fanButtonsSeparator);

        fanManualButton = getButton(RTC_DIALOG_IMAGES_GROUP, FAN_MANUAL_IMAGE);
        fanManualButton.setBounds(metrics.FAN_MANUAL_BUTTON_X, 0,
                metrics.BUTTONS_ICON_SIZE, metrics.BUTTONS_ICON_SIZE);
        setFanButtonActionListener(fanManualButton, 0);
        fanControlPanel.add(fanManualButton);

        mainArea.add(fanControlPanel);

        // This must come after both fan buttons exist, because setFanLevelControlMode sets their
        // highlights. fanControlPanel is already non-null at this point, so its guard passes.
        this.setFanLevelControlMode(rtc.getFanLevelControl());
    }

    /**
     * The automatic button passes 1 and the manual button passes 0, matching
     * setFanLevelControlMode, where 0 means manual.
     */
    private void setFanButtonActionListener(KPushButton button, final int mode) {
        button.addKActionListener(new KActionAdapter() {
            public void releasedLong(KAction action) {
                releasedShort(action);
            }

            public void releasedShort(KAction action) {
                rtc.setFanLevelControl(mode);
            }
        });
    }

    private static KPushButton getButton(String imagesGroup, String imageKey) {
        KMultipartImage images = KSkinManager.getImage(imagesGroup, imageKey);
        KPushButton button = new KPushButton(null);
        button.setIcon(images);
        return button;
    }

    /**
     * Releases of the dialog's own action run hideDialog on a new thread, so the action callback
     * returns at once. Long presses and rising edges are ignored.
     */
    private void addCloseListener() {
        addKActionListener(new KActionListener() {
            public void longPress(KAction action) {
            }

            public void releasedLong(KAction action) {
                releasedShort(action);
            }

            public void releasedShort(KAction action) {
                new Thread(new Runnable() {
                    public void run() {
                        hideDialog();
                    }
                }).start();
            }

            public void risingEdge(KAction action) {
            }
        });
    }

    /**
     * Builds a 2-pixel-wide separator from two 1-pixel lines in the skin's two separator colours.
     */
    private static KPanel getVerticalSeparator(int x, int y, int height) {
        KPanel separator = new KPanel();
        separator.setBounds(x, y, 2, height);

        KPanel leftLine = new KPanel();
        leftLine.setBounds(0, 0, 1, height);
        leftLine.setBackground(KSkinManager.getColor("ControlFrame", "Separator 1"));
        separator.add(leftLine);

        KPanel rightLine = new KPanel();
        rightLine.setBounds(1, 0, 1, height);
        rightLine.setBackground(KSkinManager.getColor("ControlFrame", "Separator 2"));
        separator.add(rightLine);

        return separator;
    }

    /**
     * Hiding affects the heating/cooling pair, the standby icon, the slider and the fan panel.
     * Showing restores the pair only when the control state is not 1 and the fan panel only when
     * the application allows it. The standby icon is never shown here; setCurrentMode decides
     * that. The modes row itself is left alone.
     */
    private void setAllVisible(boolean visible) {
        if (heatingModePanel != null) {
            if ((!visible) ||
                    (visible && (rtc.getHeatCoolControlState() != 1))) {
                heatingModePanel.setVisible(visible);
            }
        }
        if (!visible) {
            standbyModeIcon.setVisible(false);
        }

        temperatureSlider.setVisible(visible);

        if (fanControlPanel != null) {
            fanControlPanel.setVisible(visible && rtc.isFanControlVisible());
        }
    }

    /**
     * State 1 reads key index 0 and takes frame 0 of that image. State 10 reaches the null slot
     * and, like state 0, returns null.
     */
    private QPixmap getStatusIcon(int newState) {
        QPixmap image = null;

        if (newState > 0) {
            String imgKey = STATUS_ICONS[newState - 1];
            if (imgKey != null) {
                KMultipartImage spriteSheet = KSkinManager.getImage(
                        RTC_DIALOG_IMAGES_GROUP, imgKey);
                image = spriteSheet.getFrame(0);
            }
        }
        return image;
    }

    /**
     * The maximum is applied last, so if min is greater than max the result is max. For example,
     * min 20, max 18 and value 25 give 18.
     */
    private double getValueInRange(double min, double max, double value) {
        return Math.min(Math.max(value, min), max);
    }
}
