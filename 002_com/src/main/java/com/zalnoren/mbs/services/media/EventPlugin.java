package com.zalnoren.mbs.services.media;

/**
 * An interface to be implemented by the objects that act as plugins which need
 * sending events to the engine, for example - video devices. The plugin gets
 * access to the EventSender through {@link #setEventSender(EventSender)}.
 */
public interface EventPlugin {
	/**
	 * The plugin keeps this sender to post its events to the engine.
	 */
	void setEventSender(EventSender observer);
}
