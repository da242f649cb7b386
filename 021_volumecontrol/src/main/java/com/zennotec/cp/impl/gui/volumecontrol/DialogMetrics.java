/*
 * Supplies fixed layout sizes and positions for the volume panels. Every getter calls
 * KUtils.is9Inch() on each call and returns either the _9 or the _12 constant. Getters that take a
 * boolean also choose between the status bar layout (true) and the dialog layout (false).
 * Rectangles are QRectF(x, y, width, height), and each call returns the same shared static
 * instance.
 */
package com.zennotec.cp.impl.gui.volumecontrol;

import com.zennotec.cp.app.gui.basic.KUtils;
import com.trolltech.qt.core.QPoint;
import com.trolltech.qt.core.QRectF;

public class DialogMetrics {
  /**
   * Per-size constant pairs: the _9 value is used when KUtils.is9Inch() is true, and the _12 value
   * otherwise.
   */
  private static final int DIALOG_WIDTH_9 = 630;
  private static final int DIALOG_WIDTH_12 = 880;
  private static final int TOP_MARGIN_9 = 10;
  private static final int TOP_MARGIN_12 = 15;
  private static final int BOTTOM_MARGIN_9 = 20;
  private static final int BOTTOM_MARGIN_12 = 30;
  private static final int VSPACING_9 = 6;
  private static final int VSPACING_12 = 8;
  private static final int CHANNEL_HEIGHT_9 = 75;
  private static final int CHANNEL_HEIGHT_12 = 106;
  /**
   * Full-width slider, used when no output buttons are shown. In the 9-inch dialog it spans x 85
   * to 545.
   */
  private static final QRectF SLIDER_BOUNDS_9 = new QRectF(85, 27, 460, 48);
  private static final QRectF SLIDER_BOUNDS_12 = new QRectF(124, 40, 632, 60);
  /**
   * Narrower slider that leaves room for the output buttons. In the 9-inch dialog it ends at
   * 85+347=432, just before the panel-out button at 435–475, the separator at 479 and the line-out
   * button at 485–525. The 12-inch dialog follows the same pattern: slider to 592, panel-out
   * 602–658, separator 664, line-out 672–728.
   */
  private static final QRectF SLIDER_BOUNDS_OUT_9 = new QRectF(85, 27, 347, 48);
  private static final QRectF SLIDER_BOUNDS_OUT_12 = new QRectF(124, 40, 468, 60);
  private static final QRectF SLIDER_BOUNDS_SB_9 = new QRectF(44, 0, 439, 44);
  private static final QRectF SLIDER_BOUNDS_SB_12 = new QRectF(62, 0, 568, 62);
  /**
   * In the 9-inch status bar the slider ends at 44+346=390. The panel-out button sits at 393–433,
   * the separator at 437 and line-out at 443–483.
   */
  private static final QRectF SLIDER_BOUNDS_OUT_SB_9 = new QRectF(44, 0, 346, 44);
  private static final QRectF SLIDER_BOUNDS_OUT_SB_12 = new QRectF(62, 0, 436, 62);
  /**
   * The label has no status bar variant because the panel adds its label only in the dialog
   * layout.
   */
  private static final QRectF LABEL_BOUNDS_9 = new QRectF(105, 7, 420, 14);
  private static final QRectF LABEL_BOUNDS_12 = new QRectF(149, 10, 604, 19);
  private static final QRectF BUTTON_BOUNDS_9 = new QRectF(37, 31, 40, 40);
  private static final QRectF BUTTON_BOUNDS_12 = new QRectF(60, 42, 56, 56);
  private static final QRectF BUTTON_BOUNDS_SB_9 = new QRectF(0, 4, 40, 40);
  private static final QRectF BUTTON_BOUNDS_SB_12 = new QRectF(0, 6, 50, 50);
  private static final QRectF PANEL_OUT_BOUNDS_9 = new QRectF(435, 31, 40, 40);
  private static final QRectF PANEL_OUT_BOUNDS_12 = new QRectF(602, 42, 56, 56);
  private static final QRectF PANEL_OUT_BOUNDS_SB_9 = new QRectF(393, 4, 40, 40);
  private static final QRectF PANEL_OUT_BOUNDS_SB_12 = new QRectF(504, 3, 56, 56);
  private static final QRectF LINE_OUT_BOUNDS_9 = new QRectF(485, 31, 40, 40);
  private static final QRectF LINE_OUT_BOUNDS_12 = new QRectF(672, 42, 56, 56);
  private static final QRectF LINE_OUT_BOUNDS_SB_9 = new QRectF(443, 4, 40, 40);
  private static final QRectF LINE_OUT_BOUNDS_SB_12 = new QRectF(572, 3, 56, 56);
  private static final QPoint SEPARATOR_POS_9 = new QPoint(479, 35);
  private static final QPoint SEPARATOR_POS_12 = new QPoint(664, 48);
  private static final QPoint SEPARATOR_POS_SB_9 = new QPoint(437, 6);
  private static final QPoint SEPARATOR_POS_SB_12 = new QPoint(564, 7);
  /**
   * The separator height is the same for both layouts. In the 9-inch dialog the separator runs
   * from y 35 to 35+36=71.
   */
  private static final int SEPARATOR_HEIGHT_9 = 36;
  private static final int SEPARATOR_HEIGHT_12 = 48;
  /**
   * A single rectangle per screen size, with no dialog/status bar choice.
   */
  private static final QRectF SB_OVERLAY_BOUNDS_9 = new QRectF(314, 8, 486, 44);
  private static final QRectF SB_OVERLAY_BOUNDS_12 = new QRectF(644, 4, 636, 62);
  
  public static int getDialogWidth() {
    return KUtils.is9Inch() ? DIALOG_WIDTH_9 : DIALOG_WIDTH_12;
  }
  
  /**
   * getPanelHeight below returns the same pair of values.
   */
  public static int getChannelPanelHeight() {
    return KUtils.is9Inch() ? CHANNEL_HEIGHT_9 : CHANNEL_HEIGHT_12;
  }
  
  public static int getTopMargin() {
    return KUtils.is9Inch() ? TOP_MARGIN_9 : TOP_MARGIN_12;
  }
  
  public static int getBottomMargin() {
    return KUtils.is9Inch() ? BOTTOM_MARGIN_9 : BOTTOM_MARGIN_12;
  }
  
  public static int getVerticalSpacing() {
    return KUtils.is9Inch() ? VSPACING_9 : VSPACING_12;
  }
  
  public static int getPanelHeight() {
      return KUtils.is9Inch() ? CHANNEL_HEIGHT_9 : CHANNEL_HEIGHT_12;
  }
  
  /**
   * The same pattern is used by each boolean getter: the statusbar argument selects the _SB_
   * constants, and is9Inch() then selects the size.
   */
  public static QRectF getSliderBounds(boolean statusbar) {
    if (statusbar) {
      return KUtils.is9Inch() ? SLIDER_BOUNDS_SB_9 : SLIDER_BOUNDS_SB_12;
    }
    else {
      return KUtils.is9Inch() ? SLIDER_BOUNDS_9 : SLIDER_BOUNDS_12;
    }
  }
  
  public static QRectF getSliderBoundsWithOutputSelector(boolean statusbar) {
    if (statusbar) {
      return KUtils.is9Inch() ? SLIDER_BOUNDS_OUT_SB_9 : SLIDER_BOUNDS_OUT_SB_12;
    }
    else {
      return KUtils.is9Inch() ? SLIDER_BOUNDS_OUT_9 : SLIDER_BOUNDS_OUT_12;
    }
  }

  public static QRectF getLabelBounds() {
    return KUtils.is9Inch() ? LABEL_BOUNDS_9 : LABEL_BOUNDS_12;
  }

  public static QRectF getButtonBounds(boolean statusbar) {
    if (statusbar) {
      return KUtils.is9Inch() ? BUTTON_BOUNDS_SB_9 : BUTTON_BOUNDS_SB_12;
    }
    else {
      return KUtils.is9Inch() ? BUTTON_BOUNDS_9 : BUTTON_BOUNDS_12;
    }
  }

  public static QRectF getPanelOutBtnBounds(boolean statusbar) {
    if (statusbar) {
      return KUtils.is9Inch() ? PANEL_OUT_BOUNDS_SB_9 : PANEL_OUT_BOUNDS_SB_12;
    }
    else {
      return KUtils.is9Inch() ? PANEL_OUT_BOUNDS_9 : PANEL_OUT_BOUNDS_12;
    }
  }

  public static QRectF getLineOutBtnBounds(boolean statusbar) {
    if (statusbar) {
      return KUtils.is9Inch() ? LINE_OUT_BOUNDS_SB_9 : LINE_OUT_BOUNDS_SB_12;
    }
    else {
      return KUtils.is9Inch() ? LINE_OUT_BOUNDS_9 : LINE_OUT_BOUNDS_12;
    }
  }

  public static QPoint getSeparatorPosition(boolean statusbar) {
    if (statusbar) {
      return KUtils.is9Inch() ? SEPARATOR_POS_SB_9 : SEPARATOR_POS_SB_12;
    }
    else {
      return KUtils.is9Inch() ? SEPARATOR_POS_9 : SEPARATOR_POS_12;
    }
  }

  /**
   * There is no statusbar parameter, so both layouts draw separators of equal length.
   */
  public static int getSeparatorHeight() {
    return KUtils.is9Inch() ? SEPARATOR_HEIGHT_9 : SEPARATOR_HEIGHT_12;
  }

  public static QRectF getStatusbarOverlayBounds() {
    return KUtils.is9Inch() ? SB_OVERLAY_BOUNDS_9 : SB_OVERLAY_BOUNDS_12;
  }
}
