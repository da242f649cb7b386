package com.zalnoren.mbs.impl.services.platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import com.zalnoren.mbs.services.db.DB;
import com.zalnoren.mbs.services.db.DBNode;

/**
 * A custom DB held in memory and written to its file after every change.
 */
class DBImpl implements DB {

	static final byte NONE = 0;
	static final byte STRING = 2;
	static final byte INT = 3;
	static final byte LONG = 4;
	static final byte DOUBLE = 5;
	static final byte BOOLEAN = 10;
	static final byte OBJECT = 20;

	final String name;
	int refs;
	private final File file;
	private final Node root = new Node(null, "");
	private final ReentrantLock lock = new ReentrantLock();

	DBImpl(String name, File file) throws IOException {
		this.name = name;
		this.file = file;
		if (file.isFile()) {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				read(in, root);
			} finally {
				in.close();
			}
		}
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	public DBNode getNode(String[] path) {
		lock.lock();
		try {
			return new NodeRef(find(path));
		} finally {
			lock.unlock();
		}
	}

	public boolean isPresent(String[] path) {
		return getNode(path).isValid();
	}

	public int getType(String[] path) {
		return getNode(path).getType();
	}

	public void delete(String[] path) throws IOException {
		lock.lock();
		try {
			Node node = find(path);
			if (node != null && node != root) {
				node.detach();
				save();
			}
		} finally {
			lock.unlock();
		}
	}

	public void setValue(String[] path, Object value, byte type) throws IOException {
		if (type == OBJECT) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			call(value, "writeObject", OutputStream.class, out);
			value = out.toByteArray();
		}
		lock.lock();
		try {
			Node node = root;
			for (int i = 0; i < path.length && path[i] != null; i++) {
				Node child = node.child(path[i]);
				node = child != null ? child : new Node(node, path[i]);
			}
			node.type = value == null ? NONE : type;
			node.value = value;
			save();
		} finally {
			lock.unlock();
		}
	}

	public void setValue(String[] path, int value) throws IOException {
		setValue(path, Integer.valueOf(value), INT);
	}

	public void setValue(String[] path, long value) throws IOException {
		setValue(path, Long.valueOf(value), LONG);
	}

	public void setValue(String[] path, double value) throws IOException {
		setValue(path, Double.valueOf(value), DOUBLE);
	}

	public Object getValue(String[] path) {
		return getNode(path).getValue();
	}

	public void getValue(String[] path, Object target) throws IOException {
		getNode(path).getValue(target);
	}

	public int getIntValue(String[] path) throws IOException {
		return number(find(path)).intValue();
	}

	public double getDoubleValue(String[] path) throws IOException {
		return number(find(path)).doubleValue();
	}

	public String[] list(String[] path, byte keyType) {
		lock.lock();
		try {
			Node node = find(path);
			String[] names = new String[node == null ? 0 : node.children.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ((Node) node.children.elementAt(i)).name;
			}
			return names;
		} finally {
			lock.unlock();
		}
	}

	private Node find(String[] path) {
		Node node = root;
		for (int i = 0; node != null && i < path.length && path[i] != null; i++) {
			node = node.child(path[i]);
		}
		return node;
	}

	private static Number number(Node node) throws IOException {
		if (node == null || !(node.value instanceof Number)) {
			throw new IOException("No number at that path");
		}
		return (Number) node.value;
	}

	private static void call(Object target, String method, Class type, Object arg) throws IOException {
		try {
			target.getClass().getMethod(method, new Class[] {type}).invoke(target, new Object[] {arg});
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof IOException) {
				throw (IOException) e.getTargetException();
			}
			throw new IOException(String.valueOf(e.getTargetException()));
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	private void save() throws IOException {
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
		try {
			write(out, root);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("Cannot write " + file);
			}
		}
	}

	private static void write(DataOutputStream out, Node node) throws IOException {
		out.writeByte(node.type);
		switch (node.type) {
			case STRING: out.writeUTF((String) node.value); break;
			case INT: out.writeInt(((Number) node.value).intValue()); break;
			case LONG: out.writeLong(((Number) node.value).longValue()); break;
			case DOUBLE: out.writeDouble(((Number) node.value).doubleValue()); break;
			case BOOLEAN: out.writeBoolean(((Boolean) node.value).booleanValue()); break;
			case OBJECT: out.writeInt(((byte[]) node.value).length); out.write((byte[]) node.value); break;
		}
		out.writeInt(node.children.size());
		for (int i = 0; i < node.children.size(); i++) {
			Node child = (Node) node.children.elementAt(i);
			out.writeUTF(child.name);
			write(out, child);
		}
	}

	private static void read(DataInputStream in, Node node) throws IOException {
		node.type = in.readByte();
		switch (node.type) {
			case STRING: node.value = in.readUTF(); break;
			case INT: node.value = Integer.valueOf(in.readInt()); break;
			case LONG: node.value = Long.valueOf(in.readLong()); break;
			case DOUBLE: node.value = Double.valueOf(in.readDouble()); break;
			case BOOLEAN: node.value = Boolean.valueOf(in.readBoolean()); break;
			case OBJECT: byte[] data = new byte[in.readInt()]; in.readFully(data); node.value = data; break;
		}
		for (int n = in.readInt(); n > 0; n--) {
			read(in, new Node(node, in.readUTF()));
		}
	}

	private static class Node {
		final String name;
		Node parent;
		byte type;
		Object value;
		final Vector children = new Vector();

		Node(Node parent, String name) {
			this.parent = parent;
			this.name = name;
			if (parent != null) {
				parent.children.addElement(this);
			}
		}

		Node child(String name) {
			for (int i = 0; i < children.size(); i++) {
				Node child = (Node) children.elementAt(i);
				if (child.name.equals(name)) {
					return child;
				}
			}
			return null;
		}

		void detach() {
			parent.children.removeElement(this);
			parent = null;
		}
	}

	private class NodeRef implements DBNode {
		private final Node node;

		NodeRef(Node node) {
			this.node = node;
		}

		public boolean isValid() {
			lock.lock();
			try {
				Node n = node;
				while (n != null && n != root) {
					n = n.parent;
				}
				return n == root;
			} finally {
				lock.unlock();
			}
		}

		public DBNode firstChild() {
			lock.lock();
			try {
				return node == null || node.children.isEmpty() ? null : new NodeRef((Node) node.children.firstElement());
			} finally {
				lock.unlock();
			}
		}

		public DBNode next() {
			lock.lock();
			try {
				if (node == null || node.parent == null) {
					return null;
				}
				int i = node.parent.children.indexOf(node) + 1;
				return i < node.parent.children.size() ? new NodeRef((Node) node.parent.children.elementAt(i)) : null;
			} finally {
				lock.unlock();
			}
		}

		public String getName() {
			return node == null ? null : node.name;
		}

		public int getType() {
			return isValid() ? node.type : -1;
		}

		public Object getValue() {
			return isValid() ? node.value : null;
		}

		public void getValue(Object target) throws IOException {
			if (getType() != OBJECT) {
				throw new IOException("No object value at " + getName());
			}
			call(target, "readObject", InputStream.class, new ByteArrayInputStream((byte[]) node.value));
		}

		public long getLongValue() throws IOException {
			return number(isValid() ? node : null).longValue();
		}

		public void delete() throws IOException {
			lock.lock();
			try {
				if (isValid() && node != root) {
					node.detach();
					save();
				}
			} finally {
				lock.unlock();
			}
		}
	}
}
