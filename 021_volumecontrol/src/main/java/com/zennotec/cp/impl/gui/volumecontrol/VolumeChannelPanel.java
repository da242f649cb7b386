/*
 * Builds the widget row for one sound channel: a mute button, a volume slider, a name label in the
 * dialog layout only, and, for the "media" channel when an output selector exists, panel-out and
 * line-out toggle buttons. User actions write to the SoundChannel or selector, then call
 * notifyListeners with this panel. The panel listens to its channel (and to the selector for
 * "media") and refreshes its widgets on the Qt thread in channelPropertiesChanged. Each press
 * restarts an externally supplied inactivity timer if it is running, and release removes the
 * listeners the constructor added.
 */
package com.zennotec.cp.impl.gui.volumecontrol;

import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionComponent;
import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KSlider;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.gui.util.QTRunnable;
import com.zennotec.cp.sys.sound.OutputDeviceSelector;
import com.zennotec.cp.sys.sound.SoundChannel;
import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;

public class VolumeChannelPanel extends KPanel implements SoundChannel.SoundChannelListener {
  private KPushButton button;
  KSlider slider;
  private KLabel label;
  private QTimer inactivityTimer;
  SoundChannel channel;
  private KPushButton panelOut;
  private KPushButton lineOut;
  OutputDeviceSelector outSelector;
  /**
   * Passed to every DialogMetrics getter that takes a flag, and also decides whether the label is
   * added.
   */
  private boolean statusbar;

  public VolumeChannelPanel(
      final SoundChannel channel,
      boolean statusbar) {
    // The second argument is false exactly when the output buttons will be added below, that is,
    // for "media" when a selector exists.
    super("volume-panel", !channel.getID().equals(
        "media") || Activator.getOutputDeviceSelector() == null);
    
    this.channel = channel;
    this.statusbar = statusbar;
    
    this.channel.addSoundChannelListener(this);
    outSelector = Activator.getOutputDeviceSelector();
    // The panel subscribes to the selector only for "media", so output changes reach
    // channelPropertiesChanged. release uses the same condition to unsubscribe.
    if (outSelector != null && channel.getID().equals("media")) {
      ((SoundChannel)outSelector).addSoundChannelListener(this);
    }
    
    label = new KLabel();
    // In the status bar layout the label is created but never added or given text.
    if (!statusbar) {
      label.setBounds(DialogMetrics.getLabelBounds());
      label.setFontSize(KUtils.is9Inch() ? 14 : 20);
      add(label);
      updateLabel();
    }

    button = new KPushButton(null);
    updateButtonIcon();
    button.setBounds(DialogMetrics.getButtonBounds(statusbar));
    button.addKActionListener(new KActionListener() {
      
      public void risingEdge(KAction e) {
        resetInactivityTimer();
      }

      // Toggles the mute state and updates the icon immediately instead of waiting for the
      // listener callback, then notifies the channel's listeners with this panel as the argument.
      public void releasedShort(KAction e) {
        resetInactivityTimer();
        if (channel.isMuted()) {
          channel.setMuted(false);
        }
        else {
          channel.setMuted(true);
        }
        updateButtonIcon();
        channel.notifyListeners(VolumeChannelPanel.this);
      }

      public void releasedLong(KAction e) {
        resetInactivityTimer();
      }

      public void longPress(KAction e) {
        resetInactivityTimer();
      }
      
    });
    add(button);
    
    slider = new KSlider();
    slider.setValue(channel.getVolume());
    slider.setBounds(DialogMetrics.getSliderBounds(statusbar));
    slider.setFilledAreaGradient(KSkinManager.getLinearGradient(
        "VolumeControl", "Filled Slider Area", 0, 0, 0, (int)slider.getHeight()));
    slider.setStepTime(0);
    slider.setExtent(1.0);
    slider.setActivated(true);
    slider.addKActionListener(new KActionListener() {
      
      public void risingEdge(KAction e) {
        resetInactivityTimer();
        // The volume is written on every rising edge. intValue truncates toward zero, so a slider
        // value of 42.9 sets 42. Listeners are notified only on releasedShort.
        channel.setVolume(new Double(slider.getValue()).intValue());
      }

      public void releasedShort(KAction e) {
        resetInactivityTimer();
        channel.notifyListeners(VolumeChannelPanel.this);
      }

      public void releasedLong(KAction e) {
      }

      public void longPress(KAction e) {
      }
      
    });
    add(slider);
    
    if (channel.getID().equals("media") &&
        Activator.getOutputDeviceSelector() != null) {
      // Replaces the bounds set above with the narrower variant. In the 9-inch dialog the width
      // shrinks from 460 to 347.
      slider.setBounds(DialogMetrics.getSliderBoundsWithOutputSelector(statusbar));
      
      panelOut = new KPushButton(null);
      panelOut.setBounds(DialogMetrics.getPanelOutBtnBounds(statusbar));
      panelOut.setEnabled(true);
      panelOut.addKActionListener(new KActionListener() {
        
        public void risingEdge(KAction e) {}

        public void releasedShort(KAction e) {
          resetInactivityTimer();

          OutputDeviceSelector ods = Activator.getOutputDeviceSelector();
          // Pressed while the panel output is enabled, this selects device 2; otherwise it selects
          // device 3. The line-out button does the same with 1 and 3.
          if (ods.isPanelEnabled()) {
            ods.setOutputDevice(2);
          }
          else {
            ods.setOutputDevice(3);
          }

          // Icons are refreshed from the selector right away. The selector's listeners, including
          // this panel, are then notified, and this panel refreshes again on the Qt thread.
          updatePanelLineOutIcons(ods);
          ((SoundChannel)ods).notifyListeners(VolumeChannelPanel.this);
        }

        public void releasedLong(KAction e) {}

        public void longPress(KAction e) {}
        
      });
      add(panelOut);

      lineOut = new KPushButton(null);
      lineOut.setBounds(DialogMetrics.getLineOutBtnBounds(statusbar));
      lineOut.setEnabled(true);
      lineOut.addKActionListener(new KActionListener() {
        
        public void risingEdge(KAction e) {
        }

        public void releasedShort(KAction e) {
          resetInactivityTimer();
          
          OutputDeviceSelector ods = Activator.getOutputDeviceSelector();
          if (ods.isLineOutEnabled()) {
            ods.setOutputDevice(1);
          }
          else {
            ods.setOutputDevice(3);
          }
          
          updatePanelLineOutIcons(ods);
          ((SoundChannel)ods).notifyListeners(VolumeChannelPanel.this);
        }

        public void releasedLong(KAction e) {
        }

        public void longPress(KAction e) {
        }
        
      });
      add(lineOut);

      // Sets the initial frames from the selector's current state.
      updatePanelLineOutIcons(
          (OutputDeviceSelector)Activator.getOutputDeviceSelector());
    }
  }
  
  public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
    super.paint(painter, option, widget);
    // The separator is two adjacent 1-pixel vertical lines in two skin colours. In the 9-inch
    // dialog they run from (479,35) to (479,71) and from (480,35) to (480,71).
    QPoint pos = DialogMetrics.getSeparatorPosition(statusbar);
    int xx = pos.x();
    int yy = pos.y();
    painter.setPen(KSkinManager.getColor("ControlFrame", "Separator 1"));
    painter.drawLine(xx, yy, xx, yy + (DialogMetrics.getSeparatorHeight() / 1));
    painter.setPen(KSkinManager.getColor("ControlFrame", "Separator 2"));
    painter.drawLine(xx + 1, yy, xx + 1, yy + (DialogMetrics.getSeparatorHeight() / 1));
    KUtils.refQObject(pos);
  }

  public void setInactivityTimer(QTimer timer) {
    inactivityTimer = timer;
  }
  
  /**
   * The timer stays null until setInactivityTimer is called. It is restarted only if already
   * active, and start() on an active QTimer begins its interval again.
   */
  private void resetInactivityTimer() {
    if (inactivityTimer != null && inactivityTimer.isActive()) {
      inactivityTimer.start();
    }
  }
  
  final void updateButtonIcon() {
    if (channel.isMuted()) {
      button.setIcon(KSkinManager.getImage("06", "131/1"));
    }
    else {
      button.setIcon(KSkinManager.getImage("06", "130/1"));
    }
  }
  
  final void updatePanelLineOutIcons(OutputDeviceSelector selector) {
    if (selector != null) {
      if (selector.isPanelEnabled()) {
        // Frame 1 of each image is used when that output is enabled, and frame 0 otherwise.
        panelOut.setIcon(KSkinManager.getImage("06", "112").getFrame(1));
      }
      else {
        panelOut.setIcon(KSkinManager.getImage("06", "112").getFrame(0));
      }
      if (selector.isLineOutEnabled()) {
        lineOut.setIcon(KSkinManager.getImage("06", "113").getFrame(1));
      }
      else {
        lineOut.setIcon(KSkinManager.getImage("06", "113").getFrame(0));
      }
    }
  }
  
  public void channelPropertiesChanged(final SoundChannel source) {
    // The listener is added in the constructor before the slider exists, so callbacks that arrive
    // during construction, or after disposal, are ignored.
    if (slider == null || isDisposed()) return;
    // Update the widgets on the Qt thread
    QCoreApplication.invokeLater(new QTRunnable() {
      public void safeRun() {
        // The source is matched against this panel's channel first, then against the selector.
        if (source.equals(channel)) {
          slider.setValue(channel.getVolume());
          updateButtonIcon();
        }
        else if (source.equals(outSelector)) {
          updatePanelLineOutIcons((OutputDeviceSelector)Activator.getOutputDeviceSelector());
        }
      }
    });
  }

  public void updateLabel() {
    // The key is the prefix plus a suffix chosen from the channel id; for example, "ringtone"
    // gives "VolumeControl.CHANNEL_RING". Any other id leaves the bare prefix.
    String textKey = "VolumeControl.CHANNEL_";
    if ("system".equals(channel.getID())) {
      textKey += "SYS";
    }
    else if ("media".equals(channel.getID())) {
      textKey += "MEDIA";
    }
    else if ("communication".equals(channel.getID())) {
      textKey += "COMM";
    }
    else if ("ringtone".equals(channel.getID())) {
      textKey += "RING";
    }
    String text = Activator.getText(textKey);
    label.setText(text);
  }
  
  /**
   * Removes exactly the listeners the constructor added, under the same "media" condition, and
   * drops the timer before the parent releases.
   */
  protected void release() {
    channel.removeSoundChannelListener(this);
    if (outSelector != null && channel.getID().equals("media")) {
      ((SoundChannel)outSelector).removeSoundChannelListener(this);
    }
    inactivityTimer = null;
    super.release();
  }

}
