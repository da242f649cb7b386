// Stand-in for Qt Jambi 4's QSignalEmitter: signals connected to slots by method name.
package com.trolltech.qt;

import java.lang.reflect.Method;
import java.util.Vector;

import com.trolltech.qt.core.QCoreApplication;
import com.trolltech.qt.core.QObject;

/**
 * Signals are fields of their emitter. A slot is a method named with its argument types, such as
 * <code>"animatePanels(int)"</code>, and may be non-public; it may take fewer arguments than the
 * signal. A signal emitted off the GUI thread reaches a QObject receiver on the GUI thread.
 */
public abstract class QSignalEmitter {

	public abstract class AbstractSignal {
		private final Vector connections = new Vector();

		public void connect(Object receiver, String method) {
			connections.add(new Object[] { receiver, findSlot(receiver.getClass(), method) });
		}

		public void connect(AbstractSignal signal) {
			connections.add(new Object[] { signal, null });
		}

		public void disconnect(Object receiver) {
			for (int i = connections.size() - 1; i >= 0; i--) {
				if (((Object[]) connections.elementAt(i))[0] == receiver) {
					connections.removeElementAt(i);
				}
			}
		}

		public void disconnect() {
			connections.removeAllElements();
		}

		protected void emitArgs(final Object[] args) {
			Object[] all = connections.toArray();
			for (int i = 0; i < all.length; i++) {
				final Object receiver = ((Object[]) all[i])[0];
				final Method slot = (Method) ((Object[]) all[i])[1];
				if (slot == null) {
					((AbstractSignal) receiver).emitArgs(args);
				} else if (receiver instanceof QObject && !QCoreApplication.isGuiThread()) {
					QCoreApplication.invokeLater(new Runnable() {
						public void run() {
							if (((QObject) receiver).nativeId() != 0) {
								invoke(receiver, slot, args);
							}
						}
					});
				} else {
					invoke(receiver, slot, args);
				}
			}
		}
	}

	public final class Signal0 extends AbstractSignal {
		public void emit() {
			emitArgs(new Object[0]);
		}
	}

	public final class Signal1<A> extends AbstractSignal {
		public void emit(A a) {
			emitArgs(new Object[] { a });
		}
	}

	private static void invoke(Object receiver, Method slot, Object[] args) {
		Object[] used = new Object[slot.getParameterTypes().length];
		System.arraycopy(args, 0, used, 0, used.length);
		try {
			slot.invoke(receiver, used);
		} catch (java.lang.reflect.InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Method findSlot(Class type, String signature) {
		int open = signature.indexOf('(');
		String name = open < 0 ? signature.trim() : signature.substring(0, open).trim();
		String params = open < 0 ? "" : signature.substring(open + 1, signature.lastIndexOf(')')).trim();
		String[] types = params.length() == 0 ? new String[0] : params.split(",");
		for (Class c = type; c != null; c = c.getSuperclass()) {
			Method[] methods = c.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name) && matches(methods[i].getParameterTypes(), types)) {
					methods[i].setAccessible(true);
					return methods[i];
				}
			}
		}
		throw new RuntimeException("Slot not found: " + type.getName() + "." + signature);
	}

	private static boolean matches(Class[] actual, String[] types) {
		if (actual.length != types.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			String t = types[i].trim();
			int generic = t.indexOf('<');
			t = generic < 0 ? t : t.substring(0, generic);
			if (!t.equals(actual[i].getName()) && !t.equals(actual[i].getSimpleName())) {
				return false;
			}
		}
		return true;
	}
}
