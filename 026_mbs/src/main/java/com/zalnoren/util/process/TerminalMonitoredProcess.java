package com.zalnoren.util.process;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A monitored process that is driven through its standard input, and whose output lines go to
 * the callback.
 */
public class TerminalMonitoredProcess extends MonitoredProcess {

	private long lastLine;

	public TerminalMonitoredProcess(String[] cmd, String[] envp, File dir, int readDelay, boolean runGC,
			TerminalMonitoredProcessCallback callback) throws IOException {
		super(cmd, envp, dir, readDelay, runGC, callback);
	}

	protected void line(String line, boolean error) {
		synchronized (this) {
			lastLine = System.currentTimeMillis();
			notifyAll();
		}
		if (callback != null) {
			if (error) {
				((TerminalMonitoredProcessCallback) callback).onErrLine(line, this);
			} else {
				((TerminalMonitoredProcessCallback) callback).onOutLine(line, this);
			}
		}
	}

	public void write(String text) throws IOException {
		write(text, -1);
	}

	/**
	 * Writes the text on the standard input of the process.
	 *
	 * @param delay the ms to wait after writing, or -1 for none
	 */
	public void write(String text, int delay) throws IOException {
		OutputStream in = process.getOutputStream();
		synchronized (in) {
			in.write(text.getBytes());
			in.flush();
		}
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Lets the lines the process prints pass: returns once a line has come and the output has then
	 * been quiet for the read delay, or when the time is over.
	 */
	public void skipLines(int timeout) {
		long start = System.currentTimeMillis();
		long end = start + timeout;
		synchronized (this) {
			try {
				for (long now = start; now < end && isRunning(); now = System.currentTimeMillis()) {
					if (lastLine >= start && now - lastLine >= readDelay) {
						return;
					}
					wait(readDelay);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
