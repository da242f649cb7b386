/*
 * A clickable label that registers as a listener on each expandable control frame added to it. It
 * shows the expanded frame's component in a separate panel on the room view's parent panel. One
 * shared QTimeLine fades that panel in when a frame expands and out when a frame collapses or the
 * label is pressed. When a backward run finishes, the panel is emptied, taken off the parent and
 * the current frame reference is cleared. Releasing the mouse adds the room navigation to the
 * parent panel.
 */
package com.zennotec.cp.impl.gui.cscreens.ui;

import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.Clickable;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.control.ExpandableControlFrame;
import com.zennotec.cp.app.gui.control.ExpandableControlFrameListener;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.impl.gui.cscreens.Logger;
import com.trolltech.qt.core.QEasingCurve;
import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QTimeLine;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QGraphicsSceneMouseEvent;

class ActiveLabel extends KLabel implements ExpandableControlFrameListener, Clickable {

  /**
   * Fade duration in milliseconds, read from a system property with a default of 500.
   */
  public static final int EXPAND_DURATION = Integer.getInteger("bje.cp.bubbles.expand.duration", 500);

  /**
   * Index passed to KUtils.getQEasingCurve to pick the fade's easing curve, with a default of 0.
   */
  public static final int EXPAND_CURVE = Integer.getInteger("bje.cp.bubbles.expand.curve", 0);

  private RoomView rv;

  /**
   * Lives on the room view's parent panel, not inside this label, and holds only the component of
   * the frame that is currently expanded.
   */
  private KPanel expandedControlFramePanel;

  /**
   * Frame whose component is shown; null when none, and reset by removeExpandedCF.
   */
  private ExpandableControlFrame controlFrame;

  private QTimeLine expandTimer;

  ActiveLabel(RoomView rv) {
    this.rv = rv;
    initExpandedControlFrame();
  }

  private void initExpandedControlFrame() {
    expandedControlFramePanel = new KPanel("Expanded control frame");
    // The width is one control frame plus a horizontal gap on each side, which matches the gap
    // offset used when the component is placed in controlFrameExpanded.
    expandedControlFramePanel.setSize(GUIConstants.getControlFrameWidth(1) + GUIConstants.getFrameHorizontalGap() * 2, GUIConstants.getControlFrameHeight(GUIConstants.getLastControlFrameRow() + 1) + 3);
    expandedControlFramePanel.setBackgroundBrush(new QBrush(KSkinManager.getColor("Scene", "Background")));
    // Starts invisible; animateExpand raises the opacity as the timeline runs forward.
    expandedControlFramePanel.setOpacity(0);
  }

  protected Qt.MouseButton[] getAcceptedMouseButtons() {
    return new Qt.MouseButton[] { Qt.MouseButton.LeftButton };
  }

  public void mouseReleaseEvent(QGraphicsSceneMouseEvent event) {
    try {
      // Any Throwable is caught and logged so it does not propagate out of the Qt event handler.
      rv.getParentPanel().add(rv.roomNavigation);
    } catch (Throwable t) {
      Logger.error("Exception in mouseReleaseEvent: " + this, t);
    }
  }

  public void mousePressEvent(QGraphicsSceneMouseEvent event) {
    if (this.controlFrame != null) {
      this.controlFrame.collapse();
    }
    this.startExpandTimer(QTimeLine.Direction.Backward);
    super.mousePressEvent(event);
    KUtils.refQObject(event);
  }

  private void startExpandTimer(QTimeLine.Direction direction) {
    // The timeline is created once and reused, so its signals are connected only once and each
    // frame change calls the handlers a single time.
    if (expandTimer == null) {
      expandTimer = new QTimeLine(EXPAND_DURATION);
      expandTimer.setFrameRange(0, 100);
      expandTimer.setEasingCurve(new QEasingCurve(KUtils.getQEasingCurve(EXPAND_CURVE)));
      expandTimer.frameChanged.connect(this, "animateExpand(int)");
      expandTimer.finished.connect(this, "animateExpandFinished()");
    }
    // Setting the direction on a running timeline turns it around from its current frame, so an
    // interrupted fade-in fades back out. It is started only when idle.
    expandTimer.setDirection(direction);
    if (QTimeLine.State.NotRunning.equals(expandTimer.state())) {
      expandTimer.start();
    }
  }

  public void animateExpand(int progress) {
    // Frames 0 to 100 map to opacity 0.0 to 1.0; for example, frame 50 gives 0.5.
    expandedControlFramePanel.setOpacity(progress / (double) 100);
  }

  public void animateExpandFinished() {
    // A forward run ends fully opaque. A backward run ends hidden and tears the panel down.
    if (expandTimer.direction() == QTimeLine.Direction.Forward) {
      expandedControlFramePanel.setOpacity(1);
    } else {
      expandedControlFramePanel.setOpacity(0);
      removeExpandedCF();
    }
  }

  public void add(KComponent component) {
    // Registering here is what makes expansions of child frames reach controlFrameExpanded; remove
    // undoes it.
    if (component instanceof ExpandableControlFrame) {
      ((ExpandableControlFrame) component).addExpandableControlFrameListener(this);
    }
    super.add(component);
  }

  public void remove(KComponent component) {
    if (component instanceof ExpandableControlFrame) {
      ((ExpandableControlFrame) component).removeExpandableControlFrameListener(this);
    }
    super.remove(component);
  }

  public void controlFrameExpanded(ExpandableControlFrame controlFrame) {
    // Only one frame stays expanded: the previous one is collapsed before the new one is recorded.
    if (this.controlFrame != null) {
      this.controlFrame.collapse();
    }
    this.controlFrame = controlFrame;

    expandedControlFramePanel.removeAll();
    KComponent component = controlFrame.getExpandedControlFrameComponent();
    // The gap offset matches the padding of one gap on each side built into the panel's width.
    component.setLocation(GUIConstants.getFrameHorizontalGap(), 0);
    expandedControlFramePanel.add(component);
    QPointF cellLocation = GUIConstants.getCellLocation(0, controlFrame.getExpandedControlFrameColumn());
    // The panel's x is the cell's x minus that gap, so the component lines up with the frame's
    // column. Its y sits one unit below the page title.
    expandedControlFramePanel.setLocation(cellLocation.x() - GUIConstants.getFrameHorizontalGap(), GUIConstants.getPageTitleSize().height() + 1 + cellLocation
        .y());
    // If the panel is already fully shown, for example when switching from one frame to another,
    // only its contents are swapped. Otherwise it is reset to invisible, added to the parent and
    // faded in.
    if (expandedControlFramePanel.opacity() != 1) {
      expandedControlFramePanel.setOpacity(0);
      rv.getParentPanel().add(expandedControlFramePanel);
      startExpandTimer(QTimeLine.Direction.Forward);
    }
  }

  public void controlFrameCollapsed(ExpandableControlFrame controlFrame) {
    startExpandTimer(QTimeLine.Direction.Backward);
  }

  public void removeExpandedCF() {
    expandedControlFramePanel.removeAll();
    rv.getParentPanel().remove(expandedControlFramePanel);
    controlFrame = null;
  }

  public boolean playTickAt(int x, int y) {
    return true;
  }

  protected void release() {
    // Drops the room view reference before the superclass releases the label.
    rv = null;
    super.release();
  }
}
