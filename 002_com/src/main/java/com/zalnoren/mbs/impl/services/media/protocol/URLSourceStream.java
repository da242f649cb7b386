/*
 * Stream over a URL connection, opened at construction. Content type comes from the response
 * header when present, else from the URL path. Reads fill the buffer as far as possible, and
 * seeking is limited to the start, done by resetting or reopening the connection.
 */
package com.zalnoren.mbs.impl.services.media.protocol;

import com.zalnoren.mbs.services.media.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public class URLSourceStream implements SourceStream {
	private long currentPosition;
	private URL url;
	private URLConnection connection;
	private InputStream stream;

	public URLSourceStream(URL url) throws IOException {
		this.url = url;
		open();
	}

	/**
	 * Called from the constructor and again from seek, so each reopen restarts the position at
	 * zero.
	 */
	private void open() throws IOException {
		connection = url.openConnection();
		stream = connection.getInputStream();
		currentPosition = 0;
	}

	public URLSourceStream(String location) throws IOException,
			MalformedURLException {
		this(new URL(location));
	}

	public long getContentLength() {
		// Reported by the connection, so it can be -1 when unknown.
		return connection.getContentLength();
	}

	public Control getControl(String controlType) {
		return null;
	}

	public Control[] getControls() {
		return Util.EMPTY_CONTROLS;
	}

	public ContentDescriptor getContentDescriptor() {
		String type = connection.getContentType();
		String content = null;
		// Header values are lowercased and mapped through Util.getMimeAlias; without a header the
		// type is guessed from the URL file part.
		if (type != null) {
			type = type.toLowerCase();
			content = Util.getMimeAlias(type);
		} else {
			content = Util.getContentType(connection.getURL().getFile());
		}
		return content != null ? new ContentDescriptor(content) : null;
	}

	public int getTransferSize() {
		return -1;
	}

	public int getSeekType() {
		return SourceStream.SEEKABLE_TO_START;
	}

	/**
	 * Same fill loop as SourceStreamImpl: returns -1 only when nothing was read before the input
	 * ended.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int count = stream.read(b, off + n, len - n);
			if (count < 0) {
				return (n == 0) ? -1 : n;
			}
			n += count;
			currentPosition += count;
		}
		return n;
	}

	public long seek(long where) throws IOException {
		// Any target at or below zero rewinds; when the input stream cannot reset, it is closed
		// and a new connection is opened.
		if (where <= 0) {
			try {
				stream.reset();
				currentPosition = 0;
			} catch (IOException ioe) {
				try {
					stream.close();
				} catch (IOException ignore) {
				}
				open();
			}
		} else {
			throw new IOException("seekable to start only");
		}
		// Every successful seek ends at the start, so 0 is returned.
		return 0;
	}

	public long tell() {
		return currentPosition;
	}

	/**
	 * Closes the input stream when this object is garbage-collected.
	 */
	protected void finalize() throws Throwable {
		if (stream != null) {
			stream.close();
		}
	}
}
