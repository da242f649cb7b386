package com.zalnoren.util.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * An external process whose output is read line by line and whose end is reported to a callback.
 */
public class MonitoredProcess {

	protected final Process process;
	protected final int readDelay;
	private final boolean runGC;
	protected final MonitoredProcessCallback callback;
	private final Thread out;
	private final Thread err;

	/**
	 * @param readDelay the ms between two checks of the process while waiting for it
	 * @param runGC whether the garbage collector runs when the process has ended
	 */
	public MonitoredProcess(String[] cmd, int readDelay, boolean runGC, MonitoredProcessCallback callback) throws IOException {
		this(cmd, null, null, readDelay, runGC, callback);
	}

	protected MonitoredProcess(String[] cmd, String[] envp, File dir, int readDelay, boolean runGC, MonitoredProcessCallback callback) throws IOException {
		this.readDelay = readDelay > 0 ? readDelay : 10;
		this.runGC = runGC;
		this.callback = callback;
		process = Runtime.getRuntime().exec(cmd, envp, dir);
		out = reader(process.getInputStream(), false, cmd[0]);
		err = reader(process.getErrorStream(), true, cmd[0]);
		Thread monitor = new Thread(new Runnable() {
			public void run() {
				waitForEnd();
			}
		}, "Process monitor " + cmd[0]);
		monitor.setDaemon(true);
		monitor.start();
	}

	private Thread reader(final InputStream in, final boolean error, String name) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = r.readLine()) != null) {
						line(line, error);
					}
				} catch (IOException e) {
					// the process has ended
				}
			}
		}, (error ? "Process err " : "Process out ") + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Called with every line the process prints; the lines are dropped here.
	 */
	protected void line(String line, boolean error) {
	}

	private void waitForEnd() {
		try {
			process.waitFor();
			out.join();
			err.join();
		} catch (InterruptedException e) {
			return;
		}
		if (runGC) {
			System.gc();
		}
		if (callback != null) {
			callback.onClose(this);
		}
	}

	public boolean isRunning() {
		return process.isAlive();
	}

	/**
	 * Waits until the process has ended.
	 *
	 * @return its exit value
	 */
	public int waitFor() throws InterruptedException {
		return process.waitFor();
	}

	/**
	 * Waits at most the time for the process to end and for its output to be read.
	 *
	 * @return whether it has ended
	 */
	public boolean waitFor(int timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (process.isAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(Math.min(readDelay, Math.max(1, end - System.currentTimeMillis())));
		}
		out.join(Math.max(1, end - System.currentTimeMillis()));
		err.join(Math.max(1, end - System.currentTimeMillis()));
		return !process.isAlive();
	}

	/**
	 * Asks the process to end and waits at most the time for it; a process still running then is
	 * reported as hanging and killed.
	 *
	 * @return the exit value, or Integer.MIN_VALUE when the process did not end in time
	 */
	public int destroy(int timeout) {
		process.destroy();
		try {
			if (process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				return process.exitValue();
			}
		} catch (InterruptedException e) {
			// reported as a hang below
		}
		if (callback != null) {
			callback.onCloseHang(this);
		}
		process.destroyForcibly();
		return Integer.MIN_VALUE;
	}
}
