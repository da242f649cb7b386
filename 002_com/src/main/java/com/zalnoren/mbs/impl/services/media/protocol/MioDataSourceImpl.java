package com.zalnoren.mbs.impl.services.media.protocol;

import com.zalnoren.mbs.services.media.util.Util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

/**
 * Serves as its own single SourceStream over an HTTP input stream; position counts bytes consumed,
 * and length stays -1 while unknown.
 */
public class MioDataSourceImpl extends AbstractSource implements SourceStream {

	private InputStream stream;
	private String content = null;
	private long position = 0;
	private long length = -1;

	public void setLocator(String loc) throws MediaException {
		// Only http locators are accepted, in any letter case; a null locator throws
		// NullPointerException here.
		if (!loc.toLowerCase().startsWith("http://")) {
			throw new MediaException("protocol not supported");
		}
		locator = loc;
	}

	public void setInputStream(InputStream is, String type) {
		stream = is;
		content = type;
	}

	public String getContentType() {
		return content;
	}

	public synchronized void connect() throws IOException {
		if (stream == null) {
			open();
		}
	}

	public synchronized void disconnect() {
		// A stream passed in with no locator is left open, since reopen could not restore it.
		if (getLocator() != null && stream != null) {
			close();
			stream = null;
		}
	}

	public void start() {
	}

	public void stop() {
	}

	public SourceStream[] getStreams() {
		if (stream == null) {
			throw new IllegalStateException("not connected");
		}
		return new SourceStream[] { this };
	}

	public Control[] getControls() {
		return Util.EMPTY_CONTROLS;
	}

	public Control getControl(String controlType) {
		return null;
	}

	public ContentDescriptor getContentDescriptor() {
		return content != null ? new ContentDescriptor(content) : null;
	}

	public long getContentLength() {
		return length;
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (stream == null) {
			throw new IOException("data source closed");
		}
		int n = 0;
		// Loops until len bytes are read or the stream ends; -1 is returned only if nothing was
		// read, so with 300 of 500 bytes left it returns 300.
		while (n < len) {
			int count = stream.read(b, off + n, len - n);
			if (count < 0) {
				return (n == 0) ? -1 : n;
			}
			n += count;
			position += count;
		}
		return n;
	}

	public int getTransferSize() {
		return -1;
	}

	public synchronized long seek(long where) throws IOException {
		if (stream == null) {
			throw new IOException("data source closed");
		}
		// A length of -1 (unknown) or 0 turns off the upper clamp.
		if (where < 0) {
			where = 0;
		} else if (length > 0 && where > length) {
			where = length;
		}
		// An InputStream only moves forward, so going back needs a reset or a new connection, then
		// skipping from the start.
		if (where < position) {
			reopen();
			position = skip(where);
		} else {
			long old = position;
			long done = skip(where - old);
			position = old + done;
		}
		return position;
	}

	private long skip(long amount) throws IOException {
		long remaining = amount;
		// skip may move less than asked; stopping at a non-positive result avoids looping at end
		// of stream. Asked 1000, skipped 600 then 0: returns 600.
		for (long done = 0; remaining > 0; remaining -= done) {
			done = stream.skip(remaining);
			if (done <= 0) {
				break;
			}
		}
		return amount - remaining;
	}

	public long tell() {
		return position;
	}

	public int getSeekType() {
		return SourceStream.RANDOM_ACCESSIBLE;
	}

	private void open() throws IOException {
		String loc = getLocator();
		HttpConnection conn = (HttpConnection) Connector.open(loc);
		// Status codes from 400 up count as failure, and the connection is closed before throwing.
		if (conn.getResponseCode() >= HttpConnection.HTTP_BAD_REQUEST) {
			conn.close();
			throw new IOException("bad locator");
		}
		stream = ((InputConnection) conn).openInputStream();
		length = ((ContentConnection) conn).getLength();
		String type = ((ContentConnection) conn).getType();
		// The header type wins; without one the type is derived from the locator.
		if (type != null) {
			type = type.toLowerCase();
			content = Util.getMimeAlias(type);
		} else {
			content = Util.getContentType(loc);
		}
		conn.close();
	}

	private void close() {
		try {
			stream.close();
		} catch (IOException ignore) {
		}
	}

	private void reopen() throws IOException {
		try {
			stream.reset();
		} catch (IOException ioe) {
			// A stream given through setInputStream has no locator to reconnect to, so the reset
			// failure is passed on.
			if (getLocator() == null) {
				throw ioe;
			}
			close();
			open();
		}
	}
}
