/*
 * Seekable stream over a local file opened read-only. The content type comes from the decoded file
 * name. Length and position come straight from the file, and the owning data source closes it on
 * stop.
 */
package com.zalnoren.mbs.impl.services.media.protocol;

import com.zalnoren.mbs.services.media.util.Util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLDecoder;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public class FileSourceStream implements SourceStream {

	private RandomAccessFile raf;
	private String filename;

	public FileSourceStream(String filename) throws IOException {
		// The decoded name is used only to look up the content type.
		this.filename = URLDecoder.decode(filename);
		raf = new RandomAccessFile(filename, "r");
	}

	public ContentDescriptor getContentDescriptor() {
		String content = Util.getContentType(filename);
		return content != null ? new ContentDescriptor(content) : null;
	}

	public long getContentLength() {
		try {
			return raf.length();
		} catch (IOException ioe) {
			// A length of -1 reports that it is unknown.
			return -1;
		}
	}

	public int getTransferSize() {
		return -1;
	}

	public int getSeekType() {
		return SourceStream.RANDOM_ACCESSIBLE;
	}

	public Control getControl(String controlType) {
		return null;
	}

	public Control[] getControls() {
		return Util.EMPTY_CONTROLS;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return raf.read(b, off, len);
	}

	/**
	 * Clamps the target to the file bounds, e.g. for a 100-byte file seek(150) lands at 100 and
	 * seek(-5) at 0, and returns the resulting position.
	 */
	public long seek(long where) throws IOException {
		if (where < 0) {
			where = 0;
		} else if (where > raf.length()) {
			where = raf.length();
		}
		raf.seek(where);
		return raf.getFilePointer();
	}

	public long tell() {
		try {
			return raf.getFilePointer();
		} catch (IOException ioe) {
			return -1;
		}
	}

	/**
	 * Package-private so DataSourceImpl.stop can release the file handle.
	 */
	void close() throws IOException {
		if (raf != null) {
			raf.close();
		}
	}
}
