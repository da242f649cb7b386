/*
 * Holds a station's config name, display name and URL as final fields. The WebStream constructor
 * casts the stream to CustomFile and takes its file name and absolute path as the name and URL.
 */
package com.zennotec.cp.impl.gui.mplayer2.settings.data;

import com.zennotec.cp.app.filebrowser2.data.CustomFile;
import com.zennotec.cp.app.mplayer2.data.WebStream;

public class WebStation {
    public final String configName;
    public final String name;
    public final String url;

    public WebStation(WebStream ws) {
        this(ws.getConfigName(), ((CustomFile)ws).getName(), ((CustomFile)ws).getAbsolutePath());
    }
    public WebStation(String configName, String name , String url) {
        this.configName = configName;
        this.name = name;
        this.url = url;
    }
}
