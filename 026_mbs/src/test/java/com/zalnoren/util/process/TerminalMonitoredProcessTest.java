package com.zalnoren.util.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TerminalMonitoredProcessTest {

	private final BlockingQueue<String> told = new LinkedBlockingQueue<String>();

	private final TerminalMonitoredProcessCallback callback = new TerminalMonitoredProcessCallback() {
		public void onClose(MonitoredProcess process) {
			told.add("closed");
		}

		public void onCloseHang(MonitoredProcess process) {
			told.add("hang");
		}

		public void onOutLine(String line, TerminalMonitoredProcess process) {
			told.add("out " + line);
		}

		public void onErrLine(String line, TerminalMonitoredProcess process) {
			told.add("err " + line);
		}
	};

	@Test(timeout = 10000)
	public void linesWrittenComeBackAndTheEndIsTold() throws Exception {
		TerminalMonitoredProcess p = new TerminalMonitoredProcess(new String[] {"sh", "-c", "while read l; do echo \"$l\"; echo \"e$l\" >&2; done"},
				null, null, 10, false, callback);
		p.write("one\n");
		// the two streams are read apart, so their lines come in either order
		assertEquals(new HashSet<String>(Arrays.asList("out one", "err eone")),
				new HashSet<String>(Arrays.asList(told.poll(5, TimeUnit.SECONDS), told.poll(5, TimeUnit.SECONDS))));
		assertTrue(p.isRunning());
		p.destroy(1000);
		assertEquals("closed", told.poll(5, TimeUnit.SECONDS));
		assertTrue(!p.isRunning());
	}

	@Test(timeout = 10000)
	public void aProcessThatIgnoresTheEndIsReportedHanging() throws Exception {
		TerminalMonitoredProcess p = new TerminalMonitoredProcess(new String[] {"sh", "-c", "trap '' TERM; echo ready; while :; do sleep 0.05; done"},
				null, null, 10, false, callback);
		assertEquals("out ready", told.poll(5, TimeUnit.SECONDS));
		assertEquals(Integer.MIN_VALUE, p.destroy(300));
		assertEquals("hang", told.poll(5, TimeUnit.SECONDS));
		assertEquals("closed", told.poll(5, TimeUnit.SECONDS));
	}
}
