package com.zennotec.cp.app.gui.bubbles;

import java.util.Vector;

import com.trolltech.qt.core.QPointF;
import com.trolltech.qt.core.QRectF;
import com.trolltech.qt.core.QTimer;
import com.trolltech.qt.core.Qt;
import com.trolltech.qt.gui.QBrush;
import com.trolltech.qt.gui.QColor;
import com.trolltech.qt.gui.QFontMetrics;
import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QPen;
import com.trolltech.qt.gui.QPixmap;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KAction;
import com.zennotec.cp.app.gui.basic.KActionAdapter;
import com.zennotec.cp.app.gui.basic.KChangeEvent;
import com.zennotec.cp.app.gui.basic.KChangeListener;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.gui.basic.KShadow;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.control.ExpandableControlFrame;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * A bubble that switches between steps: a pill whose left header shows the icon of the selected
 * step and whose right header shows a text with an icon. A release on the left header expands
 * the bubble into a column listing the steps (collapsing again on the next one); a release on
 * the right header fires the action to the KActionListeners. Picking a step selects it and fires
 * a KChangeEvent of type 1 with the step index as value. Left untouched for ACTIVE_TIMEOUT, the
 * expanded bubble collapses.
 */
public class KStepSwitchControl extends ExpandableControlFrame {

	public static final int ACTIVE_TIMEOUT = 5000;

	private static final int STEP_SELECTED = 1;

	private static final int WIDTH = KUtils.is9Inch() ? 140 : 176;
	private static final int HEIGHT = KUtils.is9Inch() ? 48 : 60;
	private static final int GAP = GUIConstants.getFrameHorizontalGap();

	protected QPixmap[] stepIcons = new QPixmap[0];
	protected int selectedItem = -1;
	protected String text;
	protected QPixmap textIcon;
	private KPushButton[] stepButtons = new KPushButton[0];
	private Vector changeListeners;
	private QTimer activeTimer;
	private QPointF pressPos;
	private int releaseType;

	public KStepSwitchControl(String name) {
		super(name);
		setFont(KSkinManager.getFont("ControlFrame", "Information Font"));
		setForeground(KSkinManager.getColor("SelectionList", "Foreground"));
		setShadow(new KShadow());
		setSize(WIDTH, HEIGHT);
		KPanel steps = new KPanel("Steps");
		steps.setSize(GUIConstants.getControlFrameWidth(1), GUIConstants.getControlFrameHeight(GUIConstants.getLastControlFrameRow() + 1));
		steps.setBackground(KSkinManager.getLinearGradient("ControlFrame", "Background", 0, 0, 0, (int) steps.getHeight()));
		KControlPanelUI.setRoundedAndShadow(steps);
		expandedComponent = steps;
	}

	public void addKChangeListener(KChangeListener listener) {
		if (changeListeners == null) {
			changeListeners = new Vector();
		}
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.addElement(listener);
		}
	}

	/**
	 * The steps, one icon each; the selection is kept where it still exists.
	 */
	protected void setSteps(QPixmap[] icons) {
		stepIcons = icons == null ? new QPixmap[0] : icons;
		KPanel steps = (KPanel) expandedComponent;
		steps.removeAll(true);
		stepButtons = new KPushButton[stepIcons.length];
		double height = stepIcons.length == 0 ? 0
				: Math.min(GUIConstants.getCellSize(1, 1).height(), (steps.getHeight() - GAP * (stepIcons.length + 1)) / stepIcons.length);
		for (int i = 0; i < stepIcons.length; i++) {
			final int index = i;
			KPushButton button = new KPushButton(stepIcons[i], false);
			button.setRounded(4);
			button.setBounds(GAP, GAP + i * (height + GAP), steps.getWidth() - 2 * GAP, height);
			button.addKActionListener(new KActionAdapter() {
				public void risingEdge(KAction action) {
					restartActiveTimer();
				}

				public void releasedShort(KAction action) {
					stepPicked(index);
				}

				public void releasedLong(KAction action) {
					stepPicked(index);
				}
			});
			button.setAccessLevel(getAccessLevel());
			steps.add(button);
			stepButtons[i] = button;
		}
		if (selectedItem >= stepIcons.length) {
			selectedItem = -1;
		}
		if (stepIcons.length == 0) {
			collapse();
		}
		updateSelection();
	}

	/**
	 * Selects the step at the index; -1 (or any index out of range) clears the selection.
	 */
	public void setSelectedItem(int index) {
		selectedItem = index >= 0 && index < stepIcons.length ? index : -1;
		updateSelection();
	}

	protected int getSelectedItem() {
		return selectedItem;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void setTextIcon(QPixmap icon) {
		textIcon = icon;
		repaint();
	}

	public void setAccessLevel(int level) {
		super.setAccessLevel(level);
		for (int i = 0; i < stepButtons.length; i++) {
			stepButtons[i].setAccessLevel(level);
		}
	}

	private void stepPicked(int index) {
		if (isDisposed()) {
			return;
		}
		restartActiveTimer();
		setSelectedItem(index);
		if (changeListeners == null) {
			return;
		}
		KChangeEvent event = new KChangeEvent(this, STEP_SELECTED, index);
		Object[] all = changeListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((KChangeListener) all[i]).stateChanged(event);
		}
	}

	private void updateSelection() {
		for (int i = 0; i < stepButtons.length; i++) {
			int h = (int) Math.max(1, stepButtons[i].getHeight());
			stepButtons[i].setBackgroundBrush(new QBrush(i == selectedItem ? KSkinManager.getLinearGradient("SelectionList", "Headline Activated", 0, 0, 0, h)
					: KSkinManager.getLinearGradient("PushButton", "Background", 0, 0, 0, h)));
		}
		repaint();
	}

	protected void expand() {
		if (stepIcons.length == 0) {
			return;
		}
		super.expand();
		restartActiveTimer();
	}

	public void collapse() {
		if (activeTimer != null) {
			activeTimer.stop();
		}
		super.collapse();
	}

	private void restartActiveTimer() {
		if (!isExpanded()) {
			return;
		}
		if (activeTimer == null) {
			activeTimer = new QTimer();
			activeTimer.setSingleShot(true);
			activeTimer.timeout.connect(this, "activeTimeout()");
		}
		activeTimer.start(ACTIVE_TIMEOUT);
	}

	void activeTimeout() {
		if (!isDisposed()) {
			collapse();
		}
	}

	private double getHeaderSplit() {
		return getHeight();
	}

	protected boolean acceptsPress(QPointF point) {
		pressPos = point;
		return true;
	}

	protected void performRelease(int kType) {
		releaseType = kType;
		performHeaderPress(pressPos, pressPos.x() < getHeaderSplit());
	}

	/**
	 * What a release on a header does: the left one expands or collapses, the right one fires the
	 * action.
	 * @param pressPos where the press was, in item coordinates
	 */
	protected void performHeaderPress(QPointF pressPos, boolean isLeftHeaderPress) {
		if (isLeftHeaderPress) {
			if (isExpanded()) {
				collapse();
			} else {
				expand();
			}
		} else {
			fireKActionEvent(releaseType);
		}
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		double w = getWidth();
		double h = getHeight();
		double split = getHeaderSplit();
		painter.save();
		painter.setRenderHint(QPainter.RenderHint.Antialiasing, true);
		if (!isEnabled()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.setPen(Qt.PenStyle.NoPen);
		painter.setBrush(new QBrush(KSkinManager.getLinearGradient("ControlFrame", "Background", 0, 0, 0, (int) h)));
		painter.drawRoundedRect(new QRectF(0, 0, w, h), h / 2, h / 2);
		if (isExpanded() || isPressed() && pressPos != null && pressPos.x() < split) {
			painter.setBrush(new QBrush(KSkinManager.getLinearGradient("SelectionList", "Headline Activated", 0, 0, 0, (int) h)));
			painter.drawEllipse(2, 2, (int) h - 4, (int) h - 4);
		}
		painter.setPen(new QPen(KSkinManager.getColor("ControlFrame", "Separator 1")));
		painter.drawLine((int) split, 6, (int) split, (int) h - 6);
		if (selectedItem >= 0 && stepIcons[selectedItem] != null && !stepIcons[selectedItem].isNull()) {
			QPixmap icon = stepIcons[selectedItem];
			painter.drawPixmap((int) (split - icon.width()) / 2, (int) (h - icon.height()) / 2, icon);
		}
		double left = split + 6;
		double right = w - h / 3;
		double iconWidth = textIcon == null || textIcon.isNull() ? 0 : textIcon.width() + 4;
		QFontMetrics metrics = getFontMetrics();
		String shown = text == null ? "" : metrics.elidedText(text, Qt.TextElideMode.ElideRight, (int) Math.max(0, right - left - iconWidth));
		double x = left + (right - left - iconWidth - metrics.width(shown)) / 2;
		if (iconWidth > 0) {
			painter.drawPixmap((int) x, (int) (h - textIcon.height()) / 2, textIcon);
		}
		if (shown.length() > 0) {
			QColor color = getForeground();
			painter.setFont(getFont());
			painter.setPen(color);
			painter.drawText((int) (x + iconWidth), (int) ((h - metrics.height()) / 2 + metrics.height() - metrics.descent()), shown);
		}
		painter.restore();
	}

	protected void release() {
		if (activeTimer != null) {
			activeTimer.stop();
			activeTimer.dispose();
			activeTimer = null;
		}
		if (changeListeners != null) {
			changeListeners.removeAllElements();
		}
		stepButtons = new KPushButton[0];
		super.release();
	}
}
