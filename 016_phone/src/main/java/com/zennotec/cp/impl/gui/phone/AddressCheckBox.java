/*
 * Check box tied to one TelephoneAddress and always highlighted in lists; AddressPanel sets
 * isHistory for rows built from call history.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.gui.basic.KCheckBox;
import com.zennotec.cp.app.phone.TelephoneAddress;

public class AddressCheckBox extends KCheckBox
{

	TelephoneAddress contact;
	boolean isHistory = false;
	
	public AddressCheckBox(TelephoneAddress contact)
	{
		super();
		this.contact = contact;
	}
	
	@Override
	public boolean isHighlightInList()
	{
		return true;
	}
}
