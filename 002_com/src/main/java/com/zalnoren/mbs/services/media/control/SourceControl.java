/*
 * Declares a media control that sets a player's media source in one of three forms: an input
 * stream paired with a MIME type, a DataSource, or a locator string.
 */
package com.zalnoren.mbs.services.media.control;

import javax.microedition.media.Control;

public interface SourceControl extends Control {
    public void setSource(java.io.InputStream is, String mime) 
        throws java.io.IOException, javax.microedition.media.MediaException;
    public void setSource(javax.microedition.media.protocol.DataSource source) 
        throws java.io.IOException, javax.microedition.media.MediaException;
    public void setSource(String locator) 
        throws java.io.IOException, javax.microedition.media.MediaException;
}
