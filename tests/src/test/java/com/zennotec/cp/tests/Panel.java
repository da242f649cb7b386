package com.zennotec.cp.tests;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

import com.zennotec.cp.impl.gui.qtjactivator.QtInitializer;

/**
 * Starts the panel as its main does, headless, with standard input typed by the test and
 * standard output kept for reading.
 */
class Panel {

	private static PipedOutputStream keys;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static final ExecutorService typist = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "typist");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Starts the panel and waits until every bundle of the list has been started.
	 */
	static void start() throws Exception {
		keys = new PipedOutputStream();
		System.setIn(new PipedInputStream(keys));
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
		Thread main = new Thread(new Runnable() {
			public void run() {
				QtInitializer.main(new String[0]);
			}
		}, "main");
		main.setDaemon(true);
		main.start();
		waitFor(" bundles started", 0);
	}

	/**
	 * Types one line on the console, always from the same thread: the pipe fails its reader once
	 * the thread that wrote last has ended.
	 *
	 * @return the length of the output so far, to wait for the answer after it
	 */
	static int type(final String line) throws Exception {
		int mark = printed().length();
		typist.submit(() -> {
			keys.write((line + "\n").getBytes());
			keys.flush();
			return null;
		}).get();
		return mark;
	}

	/**
	 * Waits until the output after the mark holds the text, and returns the output after the mark.
	 */
	static String waitFor(String text, int mark) throws Exception {
		for (int i = 0; i < 300; i++) {
			String out = printed().substring(mark);
			if (out.indexOf(text) >= 0) {
				return out;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no \"" + text + "\" in: " + printed().substring(mark));
	}

	/**
	 * Loads a class through the started bundle with the symbolic name.
	 */
	static Class<?> bundleClass(String symbolicName, String className) throws Exception {
		return bundle(symbolicName).loadClass(className);
	}

	static Bundle bundle(String symbolicName) {
		for (Bundle b : context().getBundles()) {
			if (symbolicName.equals(b.getSymbolicName())) {
				return b;
			}
		}
		throw new AssertionError("no bundle " + symbolicName);
	}

	/**
	 * @return the context of a started bundle, that of the security provider 004 installs
	 */
	static BundleContext context() {
		return FrameworkUtil.getBundle(Security.getProvider("Zalnoren Key/Trust Manager").getClass()).getBundleContext();
	}

	/**
	 * Calls the public method of that name whose parameters take the arguments, on the object, or
	 * on the class when the target is a Class.
	 */
	static Object call(Object target, String method, Object... args) throws Exception {
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Method m : type.getMethods()) {
			if (m.getName().equals(method) && takes(m.getParameterTypes(), args)) {
				try {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	private static boolean takes(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (!types[i].isPrimitive() && args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}
}
