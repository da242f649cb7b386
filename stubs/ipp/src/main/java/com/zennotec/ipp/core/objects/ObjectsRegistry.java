// Stand-in for the IPP designer's registry of the current drag source.
package com.zennotec.ipp.core.objects;

public class ObjectsRegistry {
	private static Object dragSource;

	public static Object getCurrentDragSource() {
		return dragSource;
	}

	public static void setCurrentDragSource(Object source) {
		dragSource = source;
	}
}
