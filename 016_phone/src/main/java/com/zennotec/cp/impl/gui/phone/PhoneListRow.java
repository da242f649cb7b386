/*
 * Lays out one contact row inside a KList: a left-aligned push button with the display name, and
 * an AddressCheckBox at the row's end whose actions go to the given listener. Both children pass
 * mouse events on to the row, and all sizes come from the list width and its renderer's metrics.
 */
package com.zennotec.cp.impl.gui.phone;

import com.zennotec.cp.app.gui.basic.KActionListener;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KPanel;
import com.zennotec.cp.app.gui.basic.KPushButton;
import com.zennotec.cp.app.phone.TelephoneAddress;

/**
 * A row in the list of contacts.
 */
public class PhoneListRow extends KPanel {

    KPushButton nameLabel;
    AddressCheckBox chkBox;

    /**
     * Constructor.
     */
    public PhoneListRow(TelephoneAddress contact, KList list, KActionListener l) {
        super("PhoneListRow:" + contact.getDisplayName(), true);
        nameLabel = new KPushButton(contact.getDisplayName());
        nameLabel.setHorizontalAlignment(ALIGNMENT_LEFT);
        nameLabel.setPropagateMouseEvents(true);
        add(nameLabel);
        chkBox = new AddressCheckBox(contact);
        chkBox.addKActionListener(l);
        chkBox.setVerticalAlignment(ALIGNMENT_VCENTER);
        chkBox.setPropagateMouseEvents(true);
        add(chkBox);
        // the fork address cannot be selected
        if ("sip:fork@localhost:15060".equals(contact.getNumber())){
            chkBox.setEnabled(false);
        }
        // set bounds.
        double chkPosX = chkBox.isRTL() ? -list.getRenderer()
                .getInsetBetweenColumns() : list.getWidth() - list
                .getRenderer().getInsetBetweenColumns()
                - chkBox.getCheckboxBounds().width();
        // In right-to-left layout the box sits at minus the column inset; otherwise it sits at the
        // width minus the inset minus the box width, e.g. 300 - 10 - 20 = 270, and it is one row
        // tall.
        chkBox
                .setBounds(
                        chkPosX,
                        0,
                        chkBox.getCheckboxBounds().width(),
                        list.getRenderer().getRowHeight());

        // The name spans the list width less one inset on each side, e.g. 300 - 2 * 10 = 280.
        nameLabel.setSize(list.getWidth() - 2
                * list.getRenderer().getInsetBetweenColumns(), list
                .getRenderer().getRowHeight());
    }


    public void setHighlighted(boolean isHighlighted) {
        super.setHighlighted(isHighlighted);
        nameLabel.setHighlighted(isHighlighted);
        chkBox.setHighlighted(isHighlighted);
    }


}
