package com.zalnoren.mbs.impl.services.platform;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zalnoren.util.threadpool.ThreadPoolManager;

/**
 * Pooled threads, created as needed and kept idle for a while.
 */
class ThreadPoolManagerImpl implements ThreadPoolManager {

	private final ExecutorService pool = Executors.newCachedThreadPool();

	public void execute(final Runnable task, final String threadName) {
		pool.execute(new Runnable() {
			public void run() {
				Thread thread = Thread.currentThread();
				String name = thread.getName();
				thread.setName(threadName);
				try {
					task.run();
				} finally {
					thread.setName(name);
				}
			}
		});
	}

	void shutdown() {
		pool.shutdown();
	}
}
