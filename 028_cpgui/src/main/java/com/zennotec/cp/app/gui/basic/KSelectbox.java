package com.zennotec.cp.app.gui.basic;

import java.util.Vector;

import com.trolltech.qt.gui.QPainter;
import com.trolltech.qt.gui.QStyleOptionGraphicsItem;
import com.trolltech.qt.gui.QWidget;
import com.zennotec.cp.app.gui.basic.data.KInsets;

/**
 * Shows the selected one of its texts; a release opens the list of all texts beside it, and a
 * release on one selects it. A change of the selection is sent to the KChangeListeners as a
 * KChangeEvent of type CHANGE_SELECTION with the selected index as value.
 */
public class KSelectbox extends KPushButton {

	public static final int CHANGE_SELECTION = 1;

	private static final int INSET = KUtils.is9Inch() ? 12 : 15;
	private static final int ARROW = KUtils.is9Inch() ? 6 : 8;

	private Vector elements = new Vector();
	private int selection = -1;
	private Vector changeListeners = new Vector();
	private KMenu.Popup popup;

	public KSelectbox() {
		super("", false, true);
		setHorizontalAlignment(ALIGNMENT_LEFT);
		int arrowArea = INSET + 2 * ARROW + INSET;
		setInsets(isRTL() ? new KInsets(0, arrowArea, 0, INSET) : new KInsets(0, INSET, 0, arrowArea));
	}

	public void addKChangeListener(KChangeListener listener) {
		if (listener != null && !changeListeners.contains(listener)) {
			changeListeners.addElement(listener);
		}
	}

	public void removeKChangeListener(KChangeListener listener) {
		changeListeners.removeElement(listener);
	}

	public void addElement(String element) {
		elements.addElement(element);
	}

	public void removeAllElements() {
		closeList();
		elements.removeAllElements();
		selection = -1;
		setText("");
	}

	public int getElementsCount() {
		return elements.size();
	}

	/**
	 * Selects the text at the index; listeners are told when the selection changes.
	 */
	public void setSelection(int index) {
		if (index < -1 || index >= elements.size()) {
			return;
		}
		String text = index < 0 ? "" : (String) elements.elementAt(index);
		setText(text);
		if (index == selection) {
			return;
		}
		selection = index;
		KChangeEvent event = new KChangeEvent(this, CHANGE_SELECTION, index);
		Object[] all = changeListeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((KChangeListener) all[i]).stateChanged(event);
		}
	}

	public int getSelection() {
		return selection;
	}

	public String getSelectedElement() {
		return selection < 0 ? null : (String) elements.elementAt(selection);
	}

	protected void performRelease(int kType) {
		super.performRelease(kType);
		if (popup != null) {
			closeList();
		} else {
			openList();
		}
	}

	private void openList() {
		if (elements.isEmpty() || scene() == null) {
			return;
		}
		KMenu.closeOpenedMenu(false);
		double height = Math.max(getHeight() / 2, KListRenderer.ROW_HEIGHT);
		KPanel content = new KPanel("KSelectbox list", true);
		for (int i = 0; i < elements.size(); i++) {
			final int index = i;
			KPushButton item = new KPushButton((String) elements.elementAt(i), false);
			item.setBackgroundBrush(null);
			item.setHorizontalAlignment(ALIGNMENT_LEFT);
			item.setInsets(new KInsets(0, INSET, 0, INSET));
			item.setHighlighted(i == selection);
			item.setBounds(0, i * height, getWidth(), height);
			item.addKActionListener(new KActionAdapter() {
				public void releasedShort(KAction action) {
					select(index);
				}

				public void releasedLong(KAction action) {
					select(index);
				}
			});
			content.add(item);
		}
		content.setSize(getWidth(), elements.size() * height);
		popup = new KMenu.Popup(this, content) {
			protected void closed() {
				popup = null;
			}
		};
		popup.open(false);
	}

	private void select(int index) {
		closeList();
		setSelection(index);
	}

	private void closeList() {
		if (popup != null) {
			popup.close(false);
		}
	}

	public void setVisible(boolean visible) {
		if (!visible) {
			closeList();
		}
		super.setVisible(visible);
	}

	public void paint(QPainter painter, QStyleOptionGraphicsItem option, QWidget widget) {
		super.paint(painter, option, widget);
		int x = isRTL() ? INSET + ARROW : (int) getWidth() - INSET - ARROW;
		int y = (int) getHeight() / 2;
		painter.save();
		if (!isEnabled()) {
			painter.setOpacity(painter.opacity() * 0.4);
		}
		painter.setPen(KCheckBox.pen(getForeground(), 2));
		painter.drawLine(x - ARROW, y - ARROW / 2, x, y + ARROW / 2);
		painter.drawLine(x, y + ARROW / 2, x + ARROW, y - ARROW / 2);
		painter.restore();
	}

	protected void release() {
		closeList();
		changeListeners.removeAllElements();
		super.release();
	}
}
