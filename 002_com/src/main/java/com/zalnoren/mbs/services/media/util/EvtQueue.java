/*
 * Queues player events in a fixed ring buffer and hands them to a dispatcher thread that delivers
 * each one to a snapshot of the player's listeners. sendEvent stores at head and calls startQueue,
 * which starts a thread on run when none is running or else wakes the idle one; runInternal takes
 * events from tail. On endOfMedia the dispatcher moves a started player back to PREFETCHED and may
 * ask for a loop. On closed or error it clears the listeners, detaches itself from the player and
 * ends.
 */
package com.zalnoren.mbs.services.media.util;

import com.zalnoren.mbs.services.media.EventSender;

import javax.microedition.media.PlayerListener;

/**
 * Event dispatcher queue.
 */
class EvtQueue implements EventSender, Runnable {
	private AbstractPlayer p;
	private String evName[];
	private Object evData[];
	private int head = 0;
	private int tail = 0;
	private boolean terminated = false;
	/**
	 * One slot stays empty so head == tail means empty, giving 199 usable slots; for example head
	 * 199 and tail 0 gives (199+1)%200 == 0, which counts as full.
	 */
	private static final int size = 200;
	boolean running = false;
	
	EvtQueue(AbstractPlayer p) {
		this.p = p;
		evName = new String[size];
		evData = new Object[size];
	}
	
	public void run() { // Event Watcher thread
		running = true;
		if (p.log().getDebug()) {
			p.log().debug("[AbstractPlayer] Entering event queue", null);
		}
		try {
			runInternal();
		} finally {
			synchronized (this) {
				running = false;
				// Checked under the lock to catch an event stored after runInternal saw an empty
				// queue but before running was cleared; otherwise it would wait for the next send.
				if ((head != tail) && !terminated) {
					startQueue(); // events queued while the dispatcher was exiting
				}
			}
			if (p.log().getDebug()) {
				p.log().debug("[AbstractPlayer] Stopping event queue", null);
			}
		}
	}
	
	/** dispatcher */
	public final synchronized void sendEvent(String evt, Object data) {
		// A full queue blocks the sender, and wait releases the monitor so the dispatcher can free
		// a slot and notify.
		while ( ((head + 1) % size) == tail ) {
			try {
				wait(50); // milliseconds
			} catch (Exception e) {
			}
		}
		evName[head] = evt;
		evData[head] = data;
		if (++head == size) {
			head = 0;
		}
		startQueue();
	}
	
	/** dispatcher */
	final void runInternal() { // Event Watcher thread
		String evt = "";
		Object obj = null;
		boolean evtToGo = false;
		boolean evtSent = false;
		
		do { // the shortest loop with at least 1 event
			synchronized (this) {
				waitForEvents();
				if (head != tail) {
					evt = evName[tail];
					obj = evData[tail];
					evName[tail] = null; // gc
					evData[tail] = null; // gc
					evtToGo = true;
					if (++tail == size) {
						tail = 0;
					}
					notifyAll(); // wake senders waiting for free slots
				} else {
					evtToGo = false;
				}
			}
			if (evtToGo) {
				if ("endOfMedia".equals(evt)) {
					// Takes the player's lock because its synchronized methods change these same
					// fields.
					synchronized (p) { // STOPPED & EOM
						p.isEOM = true;
						p.mustLoop = false;
						if (p.state > AbstractPlayer.PREFETCHED) {
							p.updateTimeBase(false);
							p.state = AbstractPlayer.PREFETCHED;
							if ( (p.loopCount > 1) || (p.loopCount == -1) ) {
								p.mustLoop = true;
							}
						}
					}
				}
				// deliver to listeners - copy listeners vector
				Object listenersCopy[] = null;
				PlayerListener l;
				int i;
				synchronized (p.listeners) {
					int size = p.listeners.size();
					if (size > 0) {
						listenersCopy = new Object[size];
						p.listeners.copyInto(listenersCopy);
					}
					if ("closed".equals(evt) || "error".equals(evt)) {
						p.listeners.removeAllElements();
						terminated = true;
						synchronized (p.evtLock) { // drop everything
							p.evtQueue = null;
						}
					}
					l = null;
					i = 0;
				}
				// Delivery walks the copy outside the listeners lock, so listeners added or
				// removed during delivery don't change this pass.
				for ( ; (listenersCopy != null) && (i < listenersCopy.length); i++) {
					try {
						l = (PlayerListener)listenersCopy[i];
						if (p.log().getDebug()) {
							p.log().debug("[AbstractPlayer] Delivering '" 
							+ evt +"' to "+ l, null);
						}
						l.playerUpdate(p, evt, obj);
					} catch (Throwable e) {
						p.log().error("[AbstractPlayer] Error delivering event '" + evt 
							+"' to "+ l, e);
					}
				}
				if (p.mustLoop) {
					p.doLoop(); // reset the loop or increment
				}
				evtSent = true;
			}	
		} while (!("closed".equals(evt) || "error".equals(evt)) 
		&& !(((head == tail) && evtSent && !evtToGo)));
	}

	void waitForEvents() {
		synchronized (this) {
			if (head == tail) { // none pending
				try {
					if (p.log().getDebug()) {
						p.log().debug("[AbstractPlayer] Event queue idle.", null);
					}
					// Woken by startQueue's notifyAll or by the timeout; after an empty pass that
					// follows a sent event, the loop ends and the thread exits.
					wait(5000); // milliseconds
				} catch (Exception e) {
					p.log().warning("[AbstractPlayer] Event queue interrupted", e);
				}
			}
		}
	}
	
	void startQueue() {
		synchronized (this) {
			// running is set here as well, so a second send before run begins won't start a second
			// thread.
			if (!running) {
				new Thread(this, "Media Event Queue").start();
				running = true;
			} else {
				notifyAll(); // wake the idle dispatcher
			} 
			Thread.yield();
		}
	}
	
}
