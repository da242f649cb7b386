/*
 * Non-seekable stream over a caller-supplied input stream, with the content type normalised once
 * at construction. Reads fill the buffer as far as the input allows, and a running byte count
 * serves as the position.
 */
package com.zalnoren.mbs.impl.services.media.protocol;

import com.zalnoren.mbs.services.media.util.Util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public class SourceStreamImpl implements SourceStream {

	private InputStream stream;
	private String contentType;
	private long position;

	public SourceStreamImpl(InputStream is, String type) {
		stream = is;
		// With a null type, contentType stays null and the descriptor carries null.
		if (type != null) {
			type = type.toLowerCase();
			contentType = Util.getMimeAlias(type);
		}
		position = 0;
	}

	public Control[] getControls() {
		return Util.EMPTY_CONTROLS;
	}

	public Control getControl(String controlType) {
		return null;
	}

	public ContentDescriptor getContentDescriptor() {
		return new ContentDescriptor(contentType);
	}

	public long getContentLength() {
		return -1;
	}

	public int getTransferSize() {
		return -1;
	}

	public int getSeekType() {
		return SourceStream.NOT_SEEKABLE;
	}

	/**
	 * Loops until len bytes arrive or input ends, e.g. len 10 with chunks 6 then 4 gives 10, 6
	 * then end gives 6, and immediate end gives -1.
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int count = stream.read(b, off + n, len - n);
			if (count < 0) {
				return (n == 0) ? -1 : n;
			}
			n += count;
			// Tracks bytes consumed so tell reports the offset without seeking.
			position += count;
		}
		return n;
	}

	public long seek(long where) throws IOException {
		throw new IOException("not seekable");
	}

	public long tell() {
		return position;
	}
}
