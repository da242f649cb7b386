/*
 * Base for data sources that take content from a locator string or from an already-open input
 * stream, and keep the locator in their own field.
 */
package com.zalnoren.mbs.impl.services.media.protocol;

import java.io.InputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.protocol.DataSource;

public abstract class AbstractSource extends DataSource {
	
	protected String locator = null;
	
	public AbstractSource() {
		// The superclass locator is null here; subclasses store it in the locator field instead.
		super(null);
	}
	
	public String getLocator() {
		return locator;
	}
	
	public abstract void setLocator(String locator) throws MediaException;
	
	public abstract void setInputStream(InputStream is, String contentType);
		
}
