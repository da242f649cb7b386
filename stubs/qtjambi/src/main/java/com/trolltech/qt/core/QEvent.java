// Stand-in for Qt Jambi 4's QEvent.
package com.trolltech.qt.core;

public class QEvent {

	public enum Type {
		None(0), Timer(1), MouseButtonPress(2), MouseButtonRelease(3), MouseButtonDblClick(4), MouseMove(5),
		KeyPress(6), KeyRelease(7), Paint(12), Show(17), Hide(18), Close(19), GraphicsSceneMouseMove(155),
		GraphicsSceneMousePress(156), GraphicsSceneMouseRelease(157), User(1000), MaxUser(65535);

		private final int value;

		Type(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private final Type type;
	private boolean accepted = true;

	public QEvent(Type type) {
		this.type = type;
	}

	public Type type() {
		return type;
	}

	public void accept() {
		accepted = true;
	}

	public void ignore() {
		accepted = false;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public String toString() {
		return "QEvent(" + type + ")";
	}
}
