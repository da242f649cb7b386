/*
 * Panel with a header (title label and expand toggle) above a one-column, headerless KList. The
 * list renderer turns each TelephoneAddress or HistoryCall element into a PhoneListRow, and one
 * listener receives both the toggle's actions and each row's actions. The expanded state is read
 * from and written to the toggle button, not kept in a field.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListColumn;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.app.gui.basic.KToggleButton;
import com.zennotec.cp.app.gui.basic.KUtils;
import com.zennotec.cp.app.gui.skin.KSkinManager;
import com.zennotec.cp.app.phone.HistoryCall;
import com.zennotec.cp.app.phone.TelephoneAddress;

public class AddressPanel extends KPanel
{

	/**
	 * Header and icon sizes depend on KUtils.is9Inch, with the smaller values used on 9-inch
	 * screens.
	 */
	private final int HEADER_HEIGHT = KUtils.is9Inch()? 30 : 45;
	private final int HEADER_TEXT_LEFT_PADDING = KUtils.is9Inch()? 12 : 15;
	private final int EXPAND_BUTTON_SIZE = KUtils.is9Inch()? 20 : 26;
	private final int EXPAND_BUTTON_X;
	private final int ICONS_HOR_INSET = KUtils.is9Inch()? 12 : 15;

	KToggleButton expandButton;
	KList list;
	
	public AddressPanel(String title, final KActionListener l, int width, int height)
	{
		super("Phone AddressPanel: " + title, true);
		// Places the toggle at the right edge; for example, width 400 on a non-9-inch screen gives
		// 400 - (26 + 2*15) = 344.
		EXPAND_BUTTON_X = width - (EXPAND_BUTTON_SIZE + 2*ICONS_HOR_INSET);
		KPanel header = new KPanel("AddressPanel header");
		header.setBounds(0, 0, width, HEADER_HEIGHT);
		header.setBackground(KSkinManager.getLinearGradient("SelectionList", "Background", 0, 0, 0, HEADER_HEIGHT));
		add(header);
		KLabel titleLabel = new KLabel(title);
		// The title runs from the padding up to the toggle, so 344 - 15 = 329 wide in the
		// 400-pixel example.
		titleLabel.setBounds(HEADER_TEXT_LEFT_PADDING, 0, EXPAND_BUTTON_X-HEADER_TEXT_LEFT_PADDING, HEADER_HEIGHT);
		titleLabel.setForeground(KSkinManager.getColor("PageTitle", "Foreground"));
		titleLabel.setHorizontalAlignment(KLabel.ALIGNMENT_LEFT);
		titleLabel.setVerticalAlignment(KLabel.ALIGNMENT_VCENTER);
		header.add(titleLabel);
		
		expandButton = new KToggleButton(null);
		// The toggle covers the icon plus an inset on both sides, ending exactly at width.
		expandButton.setBounds(EXPAND_BUTTON_X, 0, EXPAND_BUTTON_SIZE + 2*ICONS_HOR_INSET, HEADER_HEIGHT);
		expandButton.setIcon(KSkinManager.getImage("03", "073"));
		expandButton.setToggleIcon(KSkinManager.getImage("03", "072"));
		expandButton.addKActionListener(l);
		header.add(expandButton);
		
		KListColumn col1 = new KListColumn("", 100);
		// History rows use the call's address and flag the check box as history; any other element
		// type gets a null cell component.
		list = new KList(new KListColumn[]{col1}, new KListRenderer()
			{
				public KScrollableComponent getCellComponent(KList list, Object element, int column)
				{
					PhoneListRow comp = null;
					if (element instanceof TelephoneAddress)
					{
						comp = new PhoneListRow((TelephoneAddress) element, list, l);
					}
					else if (element instanceof HistoryCall)
					{
						comp = new PhoneListRow(((HistoryCall)element).getAddress(), list, l);
						comp.chkBox.isHistory = true;
					}
					return comp;
				}
				@Override
				public boolean isVisibleHeader()
				{
					return false;
				}
				@Override
				public boolean hasShadowEffect()
				{
					return false;
				}
				@Override
				public int getInsetBetweenColumns()
				{
					return COLUMN_INSETS.left;
				}
			}, true);
		// The list fills the height left below the header.
		list.setBounds(0, HEADER_HEIGHT, width, height -HEADER_HEIGHT);
		add(list);
		
	}
	
	KList getList()
	{
		return list;
	}
	
	void toggleExpanded()
	{
		setExpanded(!isExpanded());
	}

	/**
	 * Toggled means collapsed: setExpanded(true) calls setToggled(false), and isExpanded then
	 * returns true.
	 */
	void setExpanded(boolean b)
	{
		expandButton.setToggled(!b);
	}
	
	boolean isExpanded()
	{
		return !expandButton.isToggled();
	}
	
}
