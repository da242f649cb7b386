package com.zennotec.cp.app.gui.additional;

import com.trolltech.qt.gui.QLine;
import com.zennotec.cp.app.gui.GUIConstants;
import com.zennotec.cp.app.gui.basic.KComponent;
import com.zennotec.cp.app.gui.basic.KControlPanel;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.basic.ui.KControlPanelUI;
import com.zennotec.cp.app.gui.skin.KSkinManager;

/**
 * The page switcher of a control screen: a column of KSwapControlItems, one per page in page
 * order, in a control frame the height of the control frame rows. The selected item is
 * highlighted; a released item selects itself, unless a transition is running, before its
 * KActionListeners hear of it.
 */
public class KSwapControl extends KControlPanel {

	private static final int ITEM_HEIGHT = KUtils.is9Inch() ? 46 : 56;

	private int selected = -1;
	private boolean transitioning;

	public KSwapControl() {
		super("KSwapControl", true);
		KControlPanelUI.setRoundedAndShadow(this);
		setSize(GUIConstants.getControlFrameWidth(1), GUIConstants.getControlFrameHeight(GUIConstants.getLastControlFrameRow() + 1));
	}

	protected void sizeChanged() {
		super.sizeChanged();
		setBackground(KSkinManager.getLinearGradient("ControlFrame", "Background", 0, 0, 0, (int) Math.max(1, getHeight())));
		layoutItems();
	}

	protected void childrenChanged() {
		super.childrenChanged();
		if (selected >= getChildrenCount()) {
			selected = -1;
		}
		layoutItems();
	}

	private void layoutItems() {
		int count = getChildrenCount();
		if (count == 0) {
			setSeparators(null);
			return;
		}
		double top = getFunctionLineHeight();
		double height = Math.min(ITEM_HEIGHT, (getHeight() - top) / count);
		QLine[] lines = new QLine[count];
		for (int i = 0; i < count; i++) {
			double y = top + i * height;
			getChild(i).setBounds(0, y, getWidth(), height);
			getChild(i).setHighlighted(i == selected);
			int bottom = (int) (y + height) - 2;
			lines[i] = new QLine(0, bottom, (int) getWidth(), bottom);
		}
		setSeparators(lines);
	}

	/**
	 * Highlights the item at the index; -1 selects none.
	 */
	public void setSelected(int index) {
		selected = index >= 0 && index < getChildrenCount() ? index : -1;
		for (int i = 0; i < getChildrenCount(); i++) {
			getChild(i).setHighlighted(i == selected);
		}
	}

	/**
	 * The selected item, or null.
	 */
	public KSwapControlItem getSelected() {
		KComponent item = selected < 0 ? null : getChild(selected);
		return item instanceof KSwapControlItem ? (KSwapControlItem) item : null;
	}

	/**
	 * Set by the owner while it swaps the pages; the items keep their selection meanwhile.
	 */
	public void setTransitioning(boolean transitioning) {
		this.transitioning = transitioning;
	}

	public boolean isTransitioning() {
		return transitioning;
	}
}
