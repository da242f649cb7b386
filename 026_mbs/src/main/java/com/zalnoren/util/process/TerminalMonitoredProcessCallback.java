package com.zalnoren.util.process;

/**
 * Also gets every line the process prints on its standard output and error.
 */
public interface TerminalMonitoredProcessCallback extends MonitoredProcessCallback {

	void onOutLine(String line, TerminalMonitoredProcess process);

	void onErrLine(String line, TerminalMonitoredProcess process);
}
