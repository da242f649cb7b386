package com.zalnoren.mbs.services.media.util;

import com.zalnoren.util.threadpool.ThreadPoolManager;

class EvtQueueTP extends EvtQueue {
	private ThreadPoolManager tp;
	
	EvtQueueTP(AbstractPlayer p, ThreadPoolManager tp) {
		super(p);
		this.tp = tp;
	}
	
	/** no idle wait: the pooled thread returns once the queue is drained */
	void waitForEvents() {
	}
	
	void startQueue() {
		synchronized (this) {
			if (!running) {
				// waitForEvents does not wait here, so the pooled run returns once the queue is
				// empty. The next event submits it again.
				tp.execute(this, "MMedia Event Queue (pooled)");
				running = true;
			} else {
				notifyAll(); // wake the dispatcher
			} 
			Thread.yield();
		}
	}
	
	
}
