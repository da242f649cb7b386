// Stand-in for the IPP designer's object addition/removal event.
package com.zennotec.ipp.core.objects;

public class IObjectEvent {
	public enum Type { IOBJECT_ADD, IOBJECT_REMOVE }

	private final Object element;
	private final Type type;

	public IObjectEvent(Object element, Type type) {
		this.element = element;
		this.type = type;
	}

	public Object getElement() {
		return element;
	}

	public Type getType() {
		return type;
	}
}
