package com.zalnoren.util.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Primitive values on plain streams, in the byte order and UTF form of the data streams.
 */
public class PDataStream {

	public static void writeInt(int v, OutputStream out) throws IOException {
		new DataOutputStream(out).writeInt(v);
	}

	public static void writeLong(long v, OutputStream out) throws IOException {
		new DataOutputStream(out).writeLong(v);
	}

	public static void writeUTF(String s, OutputStream out) throws IOException {
		new DataOutputStream(out).writeUTF(s);
	}

	public static int readInt(InputStream in) throws IOException {
		return new DataInputStream(in).readInt();
	}

	public static long readLong(InputStream in) throws IOException {
		return new DataInputStream(in).readLong();
	}

	public static String readUTF(InputStream in) throws IOException {
		return new DataInputStream(in).readUTF();
	}
}
