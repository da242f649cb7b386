package com.zennotec.cp.tests;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import com.zennotec.cp.impl.gui.qtjactivator.QtInitializer;

/**
 * Starts the panel as its main does, headless, with standard input typed by the test and
 * standard output kept for reading.
 */
class Panel {

	private static PipedOutputStream keys;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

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
	 * Types one line on the console.
	 *
	 * @return the length of the output so far, to wait for the answer after it
	 */
	static int type(String line) throws Exception {
		int mark = printed().length();
		keys.write((line + "\n").getBytes());
		keys.flush();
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

	static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}
}
