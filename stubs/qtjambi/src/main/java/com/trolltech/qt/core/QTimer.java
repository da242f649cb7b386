// Stand-in for Qt Jambi 4's QTimer: timeouts emitted on the GUI thread.
package com.trolltech.qt.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class QTimer extends QObject {

	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "QTimer");
			t.setDaemon(true);
			return t;
		}
	});

	public final Signal0 timeout = new Signal0();

	private int interval;
	private boolean singleShot;
	private ScheduledFuture<?> task;
	private int generation;
	private boolean tickPosted;

	public QTimer() {
	}

	public void setInterval(int msec) {
		interval = msec;
		if (isActive()) {
			start();
		}
	}

	public void setSingleShot(boolean singleShot) {
		this.singleShot = singleShot;
	}

	public synchronized boolean isActive() {
		return task != null;
	}

	public void start(int msec) {
		interval = msec;
		start();
	}

	public synchronized void start() {
		stop();
		final int gen = ++generation;
		long period = Math.max(1, interval);
		Runnable tick = new Runnable() {
			public void run() {
				post(gen);
			}
		};
		task = singleShot ? scheduler.schedule(tick, period, TimeUnit.MILLISECONDS)
				: scheduler.scheduleAtFixedRate(tick, period, period, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		if (task != null) {
			task.cancel(false);
			task = null;
		}
		generation++;
	}

	private synchronized void post(final int gen) {
		if (tickPosted) {
			return;
		}
		tickPosted = true;
		QCoreApplication.invokeLater(new Runnable() {
			public void run() {
				synchronized (QTimer.this) {
					tickPosted = false;
					if (gen != generation || nativeId() == 0) {
						return;
					}
					if (singleShot) {
						task = null;
					}
				}
				timeout.emit();
			}
		});
	}

	public void dispose() {
		stop();
		super.dispose();
	}
}
