/*
 * Shows one phone call (incoming, outgoing or in progress) as a dialog with a photo and name area
 * above a footer of call buttons and two stacked text labels. The show methods record the call
 * type, name and start time, then adjustComponentsToDialogType picks which buttons and footer
 * separators appear. In a call, a one-second QTimer keeps a mm:ss duration label current, and the
 * camera button asks the parent panel to switch video. Once video is available the dialog shrinks
 * to the video bounds, moves the name and time into the footer, and can hand the video to a
 * full-screen control placed directly on the scene. Every hide goes through hideDialog, which
 * leaves full screen, detaches the video and restores the normal layout.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.additional.VideoPanel;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.data.KInsets;
import com.zennotec.cp.app.gui.bubbles.KPhoneControl;
import com.zennotec.cp.app.gui.dialogs.BaseDialog;
import com.zennotec.cp.app.gui.dialogs.CustomBaseDialog;
import com.zennotec.cp.app.gui.dialogs.KDialog;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.skin.image.KMultipartImage;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.app.guimodel.KShell;
import com.zalnoren.util.time.Time;
import com.trolltech.qt.QSignalEmitter;
import com.trolltech.qt.QtJambiObject;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QFont;
import com.trolltech.qt.gui.QGraphicsItem;
import com.trolltech.qt.gui.QLine;
import com.trolltech.qt.gui.QPixmap;

public class CallDialog extends CustomBaseDialog implements KActionListener {

    /**
     * Dialog type codes stored in dialogType; any value other than RINGING_DIALOG or
     * DIALING_DIALOG is laid out like TALKING_DIALOG.
     */
    public static final int RINGING_DIALOG = 2;
    public static final int DIALING_DIALOG = 3;
    public static final int TALKING_DIALOG = 4;

    // Icons
    private QPixmap ringingIcon = KSkinManager.getImage("06", "021").getFrame(0);
    private QPixmap dialingIcon = KSkinManager.getImage("06", "022").getFrame(0);
    private QPixmap endIcon = KSkinManager.getImage("06", "004").getFrame(2);
    private QPixmap rejectIcon = KSkinManager.getImage("06", "005").getFrame(1);
    private QPixmap answerIcon = KSkinManager.getImage("06", "004").getFrame(0);
    
    private QPixmap cameraOnIcon = KSkinManager.getImage("11", "104").getFrame(0);
    private QPixmap cameraOffIcon = KSkinManager.getImage("11", "104").getFrame(2);
    
    private QPixmap cameraOnCtrlIcon = KSkinManager.getImage("05", "104").getFrame(0);
    private QPixmap cameraOffCtrlIcon = KSkinManager.getImage("05", "104").getFrame(2);
    
    private QPixmap fullScreenIcon = KSkinManager.getImage("11", "103").getFrame(0);
        
    private final QFont FONT = KSkinManager.getFont("ControlFrame", "State Display Font");
    
    /**
     * Bounds the whole dialog takes once video is shown; the widths 406 and 680 match the footer
     * layouts used in setVideoAvailable.
     */
    protected final QRectF VIDEO_BOUNDS = is9Inch ? new QRectF(197, 50, 406, 353)
            : new QRectF(300,90,680,577);
    
    /**
     * Footer divider sets, built in initFooterUI for the current screen size; index 0 is always
     * the top horizontal line and the rest are vertical lines between button areas.
     */
    private QLine[] separators2 = new QLine[2];
    private QLine[] separators2_dial = new QLine[2];
    
    private QLine[] separators3 = new QLine[3];
    
    private QLine[] separators4 = new QLine[4];
    
    
    // UI elements
    KPushButton endBtn;
    KPushButton rejectBtn;
    KPushButton answerBtn;
    KPushButton cameraBtn;
    KPushButton fullScreenBtn;
    
    KPhoneControl fullScreenControl;
    
    KLabel photoLabel;
    KLabel nameUpLabel;
    
    KLabel level1Label;
    KLabel level2Label;
    
    
    // Backend code
    VideoPanel vp = VideoPanel.getInstance();
    
    /**
     * Fires every 1000 ms while a call is in progress to refresh the duration text; it only runs
     * between showTalkingDialog and hideDialog.
     */
    QTimer timer;
    /**
     * Tick value taken when the dialog was last shown, used as zero for the duration display.
     */
    private long startCallTime = 0;
    private int dialogType = -1;
    private String contactName;
    /**
     * Reused buffer for the "mm:ss" text, so each timer tick builds the string without a new
     * buffer.
     */
    private StringBuffer time = new StringBuffer(5);

    
    /**
     * True from setVideoAvailable until the runnable queued by resetBounds runs; it decides which
     * label receives the duration and which separators the footer uses.
     */
    boolean isVideoMode = false;
    private boolean isFullScreen = false;

    MainPhonePanel parent;


    public CallDialog(MainPhonePanel parent) {
        super("TelephoneCallDialog");

        this.parent = parent;

        // The code below adds widgets to footerPanel and mainAreaPanel, so the dialog structure is
        // built before the timer and widgets.
        initDialog();
        timer = new QTimer();
        timer.setSingleShot(false);
        timer.setInterval(1000);
        timer.timeout.connect(this, "tick()");

        // Initialize the UI
        
        endBtn = new KPushButton("");
        endBtn.setIcon(endIcon);
        endBtn.setTransparent(false);
        endBtn.setBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Negative background", 0, 0, 0, getFooterHeight())));
        endBtn.setPressedBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Negative pressed background", 0,
                0, 0, getFooterHeight())));
        endBtn.addKActionListener(this);
        footerPanel.add(endBtn);

        answerBtn = new KPushButton("");
        answerBtn.setIcon(answerIcon);
        answerBtn.setTransparent(false);
        answerBtn.setBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Positive background", 0, 0, 0, getFooterHeight())));
        answerBtn.setPressedBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Positive pressed background", 0,
                0, 0, getFooterHeight())));
        answerBtn.addKActionListener(this);
        footerPanel.add(answerBtn);

        rejectBtn = new KPushButton("");
        rejectBtn.setIcon(rejectIcon);
        rejectBtn.setTransparent(false);
        rejectBtn.setBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Negative background", 0, 0, 0, getFooterHeight())));
        rejectBtn.setPressedBackgroundBrush(new QBrush(KSkinManager.getLinearGradient("PushButton", "Negative pressed background", 0,
                0, 0, getFooterHeight())));
        rejectBtn.addKActionListener(this);
        footerPanel.add(rejectBtn);

        // level1Label and level2Label share the same bounds; their different bottom text insets
        // place level1 above level2 as two lines of footer text.
        level1Label = new KLabel();
        level1Label.setForeground(KSkinManager.getColor("PageTitle", "Foreground"));
        level1Label.setVerticalAlignment(KComponent.ALIGNMENT_BOTTOM);
        level1Label.setFont(FONT);
        footerPanel.add(level1Label);

        level2Label = new KLabel();
        level2Label.setForeground(KSkinManager.getColor("PageTitle", "Foreground"));
        level2Label.setVerticalAlignment(KComponent.ALIGNMENT_BOTTOM);
        level2Label.setFont(FONT);
        footerPanel.add(level2Label);

        cameraBtn = new KPushButton("");
        cameraBtn.setIcon(cameraOffIcon);
        cameraBtn.setForeground(getSkinColor("Footer Foreground", 2));
        cameraBtn.setTransparent(false);
        cameraBtn.setBackgroundBrush(null);
        cameraBtn.setDisabledBackgroundBrush(null);
        cameraBtn.setPressedBackground(getSkinColor("Footer Highlight Background", 2));
        cameraBtn.addKActionListener(this);
        footerPanel.add(cameraBtn);

        fullScreenBtn = new KPushButton("");
        fullScreenBtn.setIcon(fullScreenIcon);
        fullScreenBtn.setTransparent(false);
        fullScreenBtn.setBackgroundBrush(null);
        fullScreenBtn.setDisabledBackgroundBrush(null);
        fullScreenBtn.setPressedBackground(getSkinColor("Footer Highlight Background", 2));
        fullScreenBtn.addKActionListener(this);
        fullScreenBtn.setVisible(false);
        footerPanel.add(fullScreenBtn);

        // The full-screen control is added straight to the scene rather than to this dialog, so it
        // stays visible while the dialog itself is hidden in full screen; its z value keeps it
        // above the video.
        fullScreenControl = new KPhoneControl();
        fullScreenControl.setZValue(16);
        fullScreenControl.setVisible(false);
        fullScreenControl.setButton(1, cameraOffCtrlIcon);
        
        QRectF screen = GUIConstants.getSceneBounds();
        // Centers the control horizontally and leaves a 30-pixel gap between its bottom edge and
        // the bottom of the scene.
        fullScreenControl.setLocation(screen.width() / 2 - fullScreenControl.getWidth() / 2, screen.height()
                - fullScreenControl.getHeight() - 30);
        fullScreenControl.addKActionListener(this);
        KUtils.getScene().addItem(fullScreenControl);
        
        photoLabel = new KLabel();
        photoLabel.setHorizontalAlignment(ALIGNMENT_HCENTER);
        photoLabel.setVerticalAlignment(ALIGNMENT_VCENTER);
        mainAreaPanel.add(photoLabel);

        nameUpLabel = new KLabel();
        nameUpLabel.setHorizontalAlignment(ALIGNMENT_HCENTER);
        nameUpLabel.setVerticalAlignment(ALIGNMENT_BOTTOM);
        nameUpLabel.setForeground(KSkinManager.getColor("PageTitle", "Foreground"));
        mainAreaPanel.add(nameUpLabel);
        
        // Answer and reject split the footer in two with a 2-pixel gap, for example 0 to 222 and
        // 224 to 446 on the 9-inch layout; end, camera and full screen overlap those areas but are
        // never visible together with them.
        if(KUtils.is9Inch()) {
            photoLabel.setBounds(182, 16, 82, 82);
            nameUpLabel.setBounds(0, 98, 446, 56);
            nameUpLabel.setTextInsets(new KInsets(0, 0, 26, 0));
    
            endBtn.setBounds(0, FOOTER_FUNCTION_LINE_HEIGHT, 99, getFooterHeight());
            cameraBtn.setBounds(386, FOOTER_FUNCTION_LINE_HEIGHT, 60, getFooterHeight());
            fullScreenBtn.setBounds(346, FOOTER_FUNCTION_LINE_HEIGHT, 60, getFooterHeight());
            level1Label.setBounds(113, 0, 219, getFooterHeight());
            level1Label.setTextInsets(new KInsets(0, 0, 24, 0));
    
            level2Label.setBounds(113, 0, 219, getFooterHeight());
            level2Label.setTextInsets(new KInsets(0, 0, 8, 0));
    
            answerBtn.setBounds(0, FOOTER_FUNCTION_LINE_HEIGHT, 222, getFooterHeight());
            rejectBtn.setBounds(224, FOOTER_FUNCTION_LINE_HEIGHT, 222, getFooterHeight());

        } else {
            photoLabel.setBounds(275, 35, 130, 130);
            nameUpLabel.setBounds(0, 165, 680, 88);
            nameUpLabel.setTextInsets(new KInsets(0, 0, 44, 0));
    
            endBtn.setBounds(0, FOOTER_FUNCTION_LINE_HEIGHT, 170, getFooterHeight());
            cameraBtn.setBounds(584, FOOTER_FUNCTION_LINE_HEIGHT, 96, getFooterHeight());
            fullScreenBtn.setBounds(584, FOOTER_FUNCTION_LINE_HEIGHT, 96, getFooterHeight());
            level1Label.setBounds(187, 0, 380, getFooterHeight());
            level1Label.setTextInsets(new KInsets(0, 0, 36, 0));
    
            level2Label.setBounds(187, 0, 380, getFooterHeight());
            level2Label.setTextInsets(new KInsets(0, 0, 15, 0));
            
            answerBtn.setBounds(0, FOOTER_FUNCTION_LINE_HEIGHT, 339, getFooterHeight());
            rejectBtn.setBounds(341, FOOTER_FUNCTION_LINE_HEIGHT, 339, getFooterHeight());
        }

    }

    protected void initHeaderUI(KPanel parentPanel) {
        // no header requested
    }

    
    @Override
    protected void initFooterUI(KPanel parent) {
        // Add a footer to the dialog
        footerPanel = new KControlPanel("PhoneDialogFooterPanel", false);
        // The footer's total height is the button height plus FOOTER_FUNCTION_LINE_HEIGHT, and the
        // buttons sit below that top strip.
        int footerHeight = getFooterHeight();
        
        footerPanel.setBounds(0, getHeaderHeight() + mainAreaPanel.getHeight(), getDialogSize().width(), footerHeight+FOOTER_FUNCTION_LINE_HEIGHT);
        footerPanel.setBackground(getSkinGradient("Footer Background", 2, footerHeight+FOOTER_FUNCTION_LINE_HEIGHT));
        parent.add(footerPanel);
        
        // Vertical separators match the button edges set in the constructor, for example on 9-inch
        // separators3 puts lines at 99 (right of end) and 384 (left of camera at 386);
        // footerPanel's bounds are set above because the top line uses its width.
        if(KUtils.is9Inch()) {
            separators2[0] = new QLine(0, 0, (int) footerPanel.getWidth(), 0);
            separators2[1] = new QLine(222, 0, 222, getFooterHeight());
            
            separators2_dial[0] = new QLine(0, 0, (int) footerPanel.getWidth(), 0);
            separators2_dial[1] = new QLine(99, 0, 99, getFooterHeight());
    
            separators3[0] = new QLine(0, 0, (int) footerPanel.getWidth(), 0);
            separators3[1] = new QLine(99, 0, 99, getFooterHeight());
            separators3[2] = new QLine(384, 0, 384, getFooterHeight());
            
            // Video layout: end 0 to 99, narrowed labels, camera 284 to 344 and full screen 346 to
            // 406, so the lines fall at 99, 282 and 344.
            separators4[0] = new QLine(0, 0, (int) footerPanel.getWidth(), 0);
            separators4[1] = new QLine(99, 0, 99, getFooterHeight());
            separators4[2] = new QLine(282, 0, 282, getFooterHeight());
            separators4[3] = new QLine(344, 0, 344, getFooterHeight());
        } 
        else {

            separators2[0] = new QLine(0, 0, (int) footerPanel.getWidth(), 0);
            separators2[1] = new QLine(339, 0, 339, getFooterHeight());
            
            separators2_dial[0] = new QLine(0, 0, (int) footerPanel.getWidth(), 0);
            separators2_dial[1] = new QLine(170, 0, 170, getFooterHeight());
    
            separators3[0] = new QLine(0, 0, (int) footerPanel.getWidth(), 0);
            separators3[1] = new QLine(170, 0, 170, getFooterHeight());
            separators3[2] = new QLine(582, 0, 582, getFooterHeight());
            
            separators4[0] = new QLine(0, 0, (int) footerPanel.getWidth(), 0);
            separators4[1] = new QLine(170, 0, 170, getFooterHeight());
            separators4[2] = new QLine(484, 0, 484, getFooterHeight());
            separators4[3] = new QLine(582, 0, 582, getFooterHeight());
        }

    }


    /**
     * Call when the video stream is ready; it resizes the dialog to VIDEO_BOUNDS and rebuilds the
     * main area and footer for that size, reversed later by resetBounds.
     */
    public void setVideoAvailable() {
        isVideoMode = true;
        setBounds(VIDEO_BOUNDS);

        // show the video and make the labels small
        level2Label.setText(level1Label.getText());
        level1Label.setText(nameUpLabel.getText());
        photoLabel.setVisible(false);
        nameUpLabel.setVisible(false);

        // With a header height of 0 the main area starts at the top and takes everything above the
        // footer, and the video panel is sized to exactly this area below.
        mainAreaPanel.setBounds(0, getHeaderHeight(), getSize().width(),
                getSize().height() - (getHeaderHeight() + getFooterHeight() + FOOTER_FUNCTION_LINE_HEIGHT));
        ((KControlPanel) footerPanel).setSeparators(separators4);
        footerPanel.setBounds(0, getHeaderHeight() + mainAreaPanel.getHeight(), getSize().width(), getFooterHeight()+FOOTER_FUNCTION_LINE_HEIGHT);
        // Labels are narrowed (219 to 157 on 9-inch) and the camera button is shifted left to free
        // the right edge for the full-screen button.
        if(KUtils.is9Inch()) {
            level1Label.setWidth(157);
            level2Label.setWidth(157);
            
            cameraBtn.setBounds(284, FOOTER_FUNCTION_LINE_HEIGHT, 60, getFooterHeight());
        } 
        else {
            level1Label.setWidth(282);
            level2Label.setWidth(282);
            
            cameraBtn.setBounds(486, FOOTER_FUNCTION_LINE_HEIGHT, 96, getFooterHeight());
        }
        fullScreenBtn.setVisible(true);

        footerPanel.repaint();

        // The video's transparent pane becomes a child of the main area so it moves and hides with
        // the dialog.
        vp.getTransparentPane().setParentItem(mainAreaPanel);
        vp.setBounds(mainAreaPanel.getBounds().toRect());
        vp.show(1);
    }

    /**
     * Restores the non-video layout: dialog size, label widths, camera position, photo and name,
     * and hides the full-screen button; level2 is cleared because in normal mode only level1 shows
     * the time.
     */
    void resetBounds() {
        setSize(getDialogSize());
    
        if(KUtils.is9Inch()) {
            level1Label.setWidth(219);
            level2Label.setWidth(219);
            
            cameraBtn.setBounds(386, FOOTER_FUNCTION_LINE_HEIGHT, 60, getFooterHeight());
        }
        else {
            level1Label.setWidth(380);
            level2Label.setWidth(380);
            
            cameraBtn.setBounds(584, FOOTER_FUNCTION_LINE_HEIGHT, 96, getFooterHeight());
        }
        photoLabel.setVisible(true);
        nameUpLabel.setVisible(true);
        level2Label.setText(null);
        mainAreaPanel.setBounds(0, getHeaderHeight(), getSize().width(),
                getSize().height() - (getHeaderHeight() + getFooterHeight() + FOOTER_FUNCTION_LINE_HEIGHT));
        
        footerPanel.setBounds(0, getHeaderHeight() + mainAreaPanel.getHeight(), getSize().width(), getFooterHeight()+FOOTER_FUNCTION_LINE_HEIGHT);
        fullScreenBtn.setVisible(false);
        
        // detach and hide the video later on the Qt thread
        QCoreApplication.invokeLater(new QTRunnable() {
                    public void safeRun() {
                        vp.getTransparentPane().setParentItem(null);
                        vp.hide();
                        isVideoMode = false;
                    }
                });
    }

    /**
     * Used for ringing and dialing; no timer is started, so the duration shown is the 00:00
     * computed from the start time just set.
     */
    public void showConnectingDialog(int dialogType, String contactName) {
        // The status bar call is made after the dialog is shown and is undone in hideDialog.
        parent.ctx.setActivityState(true, parent.appGUI);
        this.dialogType = dialogType;
        this.contactName = contactName;
        startCallTime = Time.getTick();

        adjustComponentsToDialogType();
        if (dialogType == RINGING_DIALOG) {
            photoLabel.setIcon(ringingIcon);
        } else {
            photoLabel.setIcon(dialingIcon);
        }

        showDialogSync(true);
        
        KShell shell = Activator.getShell();
        if (shell != null) {
            shell.setStatusBarPluginRaised(14, true);
        }
    }
    
    /**
     * Starts the one-second timer, so the duration text counts up from the moment this is called,
     * not from when ringing or dialing began.
     */
    public void showTalkingDialog(String contactName) {
        parent.ctx.setActivityState(true, parent.appGUI);
        this.dialogType = TALKING_DIALOG;
        this.contactName = contactName;
        startCallTime = Time.getTick();

        adjustComponentsToDialogType();

        timer.start();
        
        showDialogSync(true);
        
        KShell shell = Activator.getShell();
        if (shell != null) {
            shell.setStatusBarPluginRaised(14, true);
        }
    }
    
    /**
     * Ringing shows only answer and reject; dialing shows end and the two labels; talking adds the
     * camera button.
     */
    private void adjustComponentsToDialogType() {
        endBtn.setVisible(dialogType != RINGING_DIALOG);
        level1Label.setVisible(dialogType != RINGING_DIALOG);
        level2Label.setVisible(dialogType != RINGING_DIALOG);
        cameraBtn.setVisible(dialogType == TALKING_DIALOG);

        answerBtn.setVisible(dialogType == RINGING_DIALOG);
        rejectBtn.setVisible(dialogType == RINGING_DIALOG);

        // Video mode wins over the dialog type, since setVideoAvailable moved the buttons to match
        // separators4.
        if(isVideoMode) {
            ((KControlPanel) footerPanel).setSeparators(separators4);
        }
        else if (dialogType == RINGING_DIALOG) {
            ((KControlPanel) footerPanel).setSeparators(separators2);
        } 
        else if (dialogType == DIALING_DIALOG) {
            ((KControlPanel) footerPanel).setSeparators(separators2_dial);
        }
        else {
            ((KControlPanel) footerPanel).setSeparators(separators3);
        }
        footerPanel.repaint();

        nameUpLabel.setText(contactName);
        // Fills the duration text at once instead of waiting up to a second for the first timer
        // tick.
        applyDurationString();
    }

    /**
     * Leaving full screen comes first so the video is re-parented and the full-screen control
     * hidden before the video is detached and the layout reset.
     */
    public void hideDialog() {
        
        // set full screen back off when hiding the dialog
        setFullScreen(false);
        
        vp.getTransparentPane().setParentItem(null);
        vp.hide();
        
        this.parent.ctx.setActivityState(false, this.parent.appGUI);
        timer.stop();
        
        // Both camera icons go back to off together, so handleCameraButton starts from the off
        // state on the next call.
        cameraBtn.setIcon(cameraOffIcon);
        fullScreenControl.setButton(1, cameraOffCtrlIcon);
        resetBounds();

        super.hideDialogSync();
        
        KShell shell = Activator.getShell();
        if (shell != null) {
            shell.setStatusBarPluginRaised(14, false);
            
        }
    }
     
    /**
     * Does nothing when the requested state is the current one, which keeps hideDialog from
     * showing the dialog again when it was not in full screen.
     */
    private void setFullScreen(boolean fulls) {
        
        if(isFullScreen == fulls) {
            // no need to change current full screen status
            return;
        }
        isFullScreen = fulls;
        
        // Full screen takes the video out of the dialog, stretches it over the whole scene, copies
        // both label texts into the control and hides the dialog.
        if(isFullScreen) {
            vp.getTransparentPane().setParentItem(null);
            vp.setBounds(GUIConstants.getSceneBounds().toRect());
            fullScreenControl.setText(level1Label.getText(), level2Label.getText());
            super.hideDialogSync();
        } else {
            // Going back re-attaches the video to the main area and copies the control's second
            // text, the running time, back into level2Label, because ticks during full screen
            // updated only the control.
            vp.getTransparentPane().setParentItem(mainAreaPanel);
            vp.setBounds(mainAreaPanel.getBounds().toRect());
            // return back the time to the normal dialog
            level2Label.setText(fullScreenControl.getText()[1]);
            super.showDialogSync(true);
        }
        fullScreenControl.setVisible(isFullScreen);
        
        KShell shell = Activator.getShell();
        if (shell != null) {
            // The status bar call gets the opposite of the full-screen state: lowered while in
            // full screen, raised otherwise.
            shell.setStatusBarPluginRaised(14, !isFullScreen);
        }
    }

    private void applyDurationString() {
        // Treats the tick difference as milliseconds and truncates it to whole seconds; for
        // example 125400 gives 125 s, so min 2 and sec 5 and the text "02:05".
        int duration = (int) ((Time.getTick() - startCallTime) / 1000);
        int min = duration / 60;
        int sec = duration % 60;

        time.setLength(0);
        // Minutes and seconds are padded to two digits only when below 10; minutes are not capped,
        // so 6000 s gives "100:00".
        if (min < 10) {
            time.append('0');
        }
        time.append(min).append(':');

        if (sec < 10) {
            time.append('0');
        }
        time.append(sec);

        // Normal mode shows the time on level1; video mode shows it on level2 (level1 holds the
        // name), or in the control's second line while in full screen.
        if(isVideoMode) {
            if(isFullScreen) {
                fullScreenControl.setText(level1Label.getText(), time.toString());
            } else {
                level2Label.setText(time.toString());
            }
        } else {
            level1Label.setText(time.toString());
        }
    }
    
    public void tick() {
        applyDurationString();
    }

    /**
     * No header area, so the main area starts at y = 0 in every bounds calculation in this class.
     */
    protected int getHeaderHeight() {
        return 0;
    }

    /**
     * The base dialog gets no buttons, text or icons; all call buttons are created and placed by
     * hand in the constructor.
     */
    protected int getButtonsCount() {
        return 0;
    }

    protected String getButtonText(int buttonNumber) {
        return null;
    }

    protected KMultipartImage getButtonIcon(int buttonNumber) {
        return null;
    }

    public boolean enableMouseEventsDuringWaitCursor() {
        return false;
    }

    /**
     * Rising edges and long presses do nothing; actions are handled only on release.
     */
    public void risingEdge(KAction action) {
    }

    public void longPress(KAction action) {
    }

    /**
     * Releasing after a long press behaves the same as a short press.
     */
    public void releasedLong(KAction action) {
        releasedShort(action);
    }

    /**
     * Dispatch compares the action source with each widget by reference; end and reject both end
     * the call through the parent panel.
     */
    public void releasedShort(KAction action) {
        if (action.getSource() == endBtn) {
            parent.terminate();
        } else if (action.getSource() == answerBtn) {
            parent.answer();
        } else if (action.getSource() == rejectBtn) {
            parent.terminate();
        } else if (action.getSource() == cameraBtn) {
            handleCameraButton();
        } else if(action.getSource() == fullScreenBtn) {
            setFullScreen(true);
        } else if(action.getSource() == fullScreenControl) {
            // The control reports which of its parts was released as the action type: 0 ends the
            // call, 1 toggles the camera and 2 leaves full screen; other values are ignored.
            int index = action.getActionType();
            switch (index) {
            case 0:
                parent.terminate();
                break;
            case 1:
                handleCameraButton();
                break;
            case 2:
                setFullScreen(false);
                break;
            }
        }
    }
    
    /**
     * The camera state is read from which icon object is on cameraBtn, so both icon sets are
     * switched together to keep the footer button and the full-screen control in step.
     */
    private void handleCameraButton() {
        if(cameraBtn.getIcon() == cameraOnIcon) {
            cameraBtn.setIcon(cameraOffIcon);
            fullScreenControl.setButton(1, cameraOffCtrlIcon);
            parent.toggleVideo(false);
        } else {
            cameraBtn.setIcon(cameraOnIcon);
            fullScreenControl.setButton(1, cameraOnCtrlIcon);
            parent.toggleVideo(true);
        }
    }

    /**
     * The timer and the full-screen control are freed here, and the control is destroyed on its
     * own because it was added to the scene rather than to this dialog.
     */
    protected void release() {
        parent = null;
        if (timer != null) {
            timer.dispose();
            timer = null;
        }

        if (fullScreenControl != null) {
            fullScreenControl.destroy();
            fullScreenControl = null;
        }

        super.release();
    }

}
