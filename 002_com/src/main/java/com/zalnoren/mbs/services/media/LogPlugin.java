package com.zalnoren.mbs.services.media;

import com.zalnoren.util.ref.Log;

/**
 * Implemented by plugins that take a Log for their messages.
 */
public interface LogPlugin {
	/*
	 * Sets a log
	 * @param log - the log
	 */
	void setLog(Log log);
	
}
