// Stand-in for Qt Jambi 4's QCoreApplication: the GUI thread and its event loop.
package com.trolltech.qt.core;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The thread that initializes the application is the GUI thread; exec() runs posted runnables and
 * events on it until quit().
 */
public class QCoreApplication extends QObject {

	private static final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	private static volatile Thread guiThread;
	private static volatile boolean quit;
	private static String applicationName = "";
	private static String applicationVersion = "";
	private static QCoreApplication instance;

	protected QCoreApplication() {
		instance = this;
	}

	/**
	 * The application object, made on the GUI thread by initialize; null before.
	 */
	public static QCoreApplication instance() {
		return instance;
	}

	protected static void setGuiThread(Thread thread) {
		guiThread = thread;
	}

	public static boolean isGuiThread() {
		return guiThread == null || Thread.currentThread() == guiThread;
	}

	public static int exec() {
		quit = false;
		while (!quit) {
			Runnable r;
			try {
				r = queue.take();
			} catch (InterruptedException e) {
				return -1;
			}
			try {
				r.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return 0;
	}

	public static void quit() {
		invokeLater(new Runnable() {
			public void run() {
				quit = true;
			}
		});
	}

	public static void invokeLater(Runnable r) {
		queue.add(r);
	}

	/**
	 * Posts the runnable once msec milliseconds have passed.
	 */
	public static void invokeLater(int msec, final Runnable r) {
		CompletableFuture.delayedExecutor(msec, TimeUnit.MILLISECONDS).execute(new Runnable() {
			public void run() {
				queue.add(r);
			}
		});
	}

	/**
	 * Runs at once when called on the GUI thread, else waits until the GUI thread has run it.
	 */
	public static void invokeAndWait(Runnable r) {
		if (isGuiThread()) {
			r.run();
			return;
		}
		FutureTask<Object> task = new FutureTask<Object>(r, null);
		queue.add(task);
		try {
			task.get();
		} catch (Exception e) {
			throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
		}
	}

	public static void postEvent(final QObject receiver, final QEvent event) {
		invokeLater(new Runnable() {
			public void run() {
				sendEvent(receiver, event);
			}
		});
	}

	public static boolean sendEvent(QObject receiver, QEvent event) {
		return receiver.nativeId() != 0 && receiver.event(event);
	}

	public static void setApplicationName(String name) {
		applicationName = name;
	}

	public static void setApplicationVersion(String version) {
		applicationVersion = version;
	}

}
