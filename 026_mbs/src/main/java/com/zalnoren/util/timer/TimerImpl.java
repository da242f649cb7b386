package com.zalnoren.util.timer;

import java.util.Vector;

/**
 * One daemon thread, started with the first listener, calls every due listener in turn.
 */
public class TimerImpl implements Timer, Runnable {

	private final Vector entries = new Vector();
	private Thread thread;

	public void addNotifyListener(TimerListener listener, int priority, int type, long period, int event) {
		synchronized (entries) {
			if (thread == null) {
				thread = new Thread(this, "mBS Timer");
				thread.setDaemon(true);
				thread.start();
			}
			entries.addElement(new Entry(listener, priority, type, period, event));
			entries.notifyAll();
		}
	}

	public void removeListener(TimerListener listener, int event) {
		synchronized (entries) {
			for (int i = entries.size() - 1; i >= 0; i--) {
				Entry e = (Entry) entries.elementAt(i);
				if (e.listener == listener && e.event == event) {
					entries.removeElementAt(i);
				}
			}
		}
	}

	public void stop() {
		synchronized (entries) {
			thread = null;
			entries.removeAllElements();
			entries.notifyAll();
		}
	}

	public void run() {
		while (true) {
			Entry due = null;
			synchronized (entries) {
				if (thread != Thread.currentThread()) {
					return;
				}
				long now = System.currentTimeMillis();
				long wait = Long.MAX_VALUE;
				for (int i = 0; i < entries.size() && due == null; i++) {
					Entry e = (Entry) entries.elementAt(i);
					if (e.time <= now) {
						due = e;
						if (e.type == ONE_SHOT) {
							entries.removeElementAt(i);
						} else {
							e.time = now + e.period;
						}
					} else {
						wait = Math.min(wait, e.time - now);
					}
				}
				if (due == null) {
					try {
						entries.wait(wait == Long.MAX_VALUE ? 0 : wait);
					} catch (InterruptedException ie) {
						return;
					}
					continue;
				}
			}
			Thread.currentThread().setPriority(due.priority);
			try {
				due.listener.timer(due.event);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private static class Entry {
		final TimerListener listener;
		final int priority;
		final int type;
		final long period;
		final int event;
		long time;

		Entry(TimerListener listener, int priority, int type, long period, int event) {
			this.listener = listener;
			this.priority = priority;
			this.type = type;
			this.period = period;
			this.event = event;
			time = System.currentTimeMillis() + period;
		}
	}
}
