package com.zennotec.cp.impl.gui.mplayer2.settings.ui;

import com.zennotec.cp.app.gui.basic.KLabel;
import com.zennotec.cp.app.gui.basic.KList;
import com.zennotec.cp.app.gui.basic.KListRenderer;
import com.zennotec.cp.app.gui.basic.KScrollableComponent;
import com.zennotec.cp.impl.gui.mplayer2.settings.data.WebStation;

public class StationsListRenderer extends KListRenderer {

    public KScrollableComponent getCellComponent(KList list, Object element, int column) {
        WebStation ws = (WebStation)element;
        KLabel result = new KLabel(getStationString(ws));
        result.setWordwrap(true);
        result.setWordwrapLines(2);
        return result;
    }

    public void updateCellComponent(KList instance, Object element, int column, KScrollableComponent cellComponent) {
        WebStation ws = (WebStation)element;
        KLabel l = (KLabel)cellComponent;
        l.setText(getStationString(ws));
    }

    public boolean hasSize3() {
        return true;
    }

    public int getInsetBetweenColumns() {
        return super.COLUMN_INSETS.left;
    }

    private static String getStationString(WebStation station) {
        String name = station.name;
        String url = station.url;
        if (url == null) {
            // A null URL shows as an empty second line.
            url = "";
        }
        String mbsStorateRoot = System.getProperty("mbs.storage.root");
        if (url.startsWith(mbsStorateRoot)) {
            url = "cp://" + url.substring(mbsStorateRoot.length() + 1);
        }
        return name + "\n" + url;
    }
}
