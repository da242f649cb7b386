package com.zalnoren.mbs.services.media;

/**
 * An object that is given to a plugin for sending its events to the
 * engine. Passing events allows a plugin to inform the engine client about its
 * activity.
 * 
 */
public interface EventSender {
	/**
	 * A method that can be called by plugins to send events to the engine.
	 * 
	 * @param event
	 *            the event kind.
	 * @param data
	 *            any object depending on the event kind.
	 */
	void sendEvent(String event, Object data);
}
