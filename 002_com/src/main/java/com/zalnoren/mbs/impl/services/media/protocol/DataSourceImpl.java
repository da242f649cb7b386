/*
 * Data source that exposes exactly one stream, chosen by whichever happens first: setInputStream,
 * or connect resolving the locator. A local file path gives a random-access file stream, and any
 * other locator is opened as a URL. getStreams and getContentType require a prior connect or
 * setInputStream.
 */
package com.zalnoren.mbs.impl.services.media.protocol;

import com.zalnoren.mbs.services.media.util.Util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public class DataSourceImpl extends AbstractSource {

	private SourceStream stream = null;
	
	public void setLocator(String locator) {
		this.locator = locator;
	}
	
	public void setInputStream(InputStream is, String type) {
		stream = new SourceStreamImpl(is, type);
	}

	public String getContentType() {
		SourceStream[] streams = getStreams();
		// Throws IllegalStateException via getStreams when no stream exists yet.
		ContentDescriptor cd = streams[0].getContentDescriptor();
		return cd != null ? cd.getContentType() : null;
	}

	public void connect() throws IOException {
		// Does nothing when a stream is already set, including one supplied through
		// setInputStream.
		if (stream == null) {
			String loc = locator;
			// A non-null result from Util.getFilePath selects the file stream; otherwise the
			// locator must parse as a URL or connect fails.
			String filePath = Util.getFilePath(loc);
			if (filePath != null) {
				stream = new FileSourceStream(filePath);
			} else {
				stream = new URLSourceStream(loc);
			}
		}
	}

	public void disconnect() {
		// Errors while closing are swallowed so the stream reference is always dropped.
		if (locator != null && stream != null) {
			try {
				stop();
			} catch (Throwable t) {
			}
			stream = null;
		}
	}

	public void start() throws IOException {
	}

	public void stop() throws IOException {
		// Only file streams hold a handle closed here.
		if (stream instanceof FileSourceStream) {
			((FileSourceStream) stream).close();
		}
	}

	public SourceStream[] getStreams() {
		if (stream == null) {
			throw new IllegalStateException("not connected");
		}
		return new SourceStream[] { stream };
	}

	public Control[] getControls() {
		return Util.EMPTY_CONTROLS;
	}

	public Control getControl(String controlType) {
		return null;
	}
}
