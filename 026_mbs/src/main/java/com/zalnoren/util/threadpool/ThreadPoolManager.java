package com.zalnoren.util.threadpool;

/**
 * Runs tasks on pooled threads. Registered as a service under this interface's name.
 */
public interface ThreadPoolManager {

	/**
	 * Runs the task on a pooled thread, which carries the given name while the task runs.
	 */
	void execute(Runnable task, String threadName);
}
