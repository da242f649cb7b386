// Stand-in for the IPP designer's metadata event (properties and group addresses).
package com.zennotec.ipp.core.properties;

public class MetaDataEvent {
	public enum Type { GA_ADDED_EVENT, GA_REMOVED_EVENT, PROPERTY_EVENT, GA_REFRESHED_EVENT }

	public enum Source { GROUP_ADDRESS, PD, DATAPOINT }

	private final Object source;
	private final Type type;
	private final Source sourceType;
	private final Object updated;
	private final Object oldValue;
	private final Object newValue;

	public MetaDataEvent(Object source, Type type) {
		this(source, type, null, null, null, null);
	}

	public MetaDataEvent(Object source, Type type, Source sourceType, Object updated, Object oldValue, Object newValue) {
		this.source = source;
		this.type = type;
		this.sourceType = sourceType;
		this.updated = updated;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getSource() {
		return source;
	}

	public Type getType() {
		return type;
	}

	public Source getSourceType() {
		return sourceType;
	}

	/** The object whose property or data point changed. */
	public Object getUpdated() {
		return updated;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
