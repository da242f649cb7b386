package com.zalnoren.util.process;

/**
 * Told when a monitored process ends, or when it does not end when it is destroyed.
 */
public interface MonitoredProcessCallback {

	void onClose(MonitoredProcess process);

	void onCloseHang(MonitoredProcess process);
}
